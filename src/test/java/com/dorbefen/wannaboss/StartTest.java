package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import standin.Host;

class StartTest {
    @Test
    void arenaListOnAFreshWorld() {
        Host host = Host.start(WannabeBosses.class, Path.of("target/run"));
        assertEquals(0, host.command("/wannaboss arena list"));
        System.out.println(host.player().messages);
    }
}
