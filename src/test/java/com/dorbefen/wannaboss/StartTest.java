package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The start: the mod loads on the stand-in host, commands run as the player, and a fight begins. */
class StartTest {
    /** The text of every message the player was shown, oldest first. */
    static List<String> shown(Host host) {
        return host.player().messages.stream().map(m -> m.text().getString()).toList();
    }

    static String last(Host host) {
        List<String> s = shown(host);
        return s.get(s.size() - 1);
    }

    @Test
    void commandsRunAndAFightStarts() {
        Host host = Host.start(WannabeBosses.class, Path.of("target/run-start"));
        assertEquals(0, host.command("/wannaboss arena list"));
        assertEquals(1, host.command("/wannaboss preset hard"));
        assertEquals(0, host.command("/wannaboss preset bogus"));
        assertEquals(1, host.command("/wannaboss nyx spawn here"));
        host.tick(200);
        assertEquals(List.of("No arenas registered in this dimension.", "Difficulty preset: HARD (applies to the next fight)",
                "Unknown preset BOGUS", "Nyx rises (0, 62, 0)"), shown(host).subList(0, 4));
        assertEquals(1, host.command("/wannaboss arena list"));
        assertTrue(shown(host).get(4).startsWith("nyx@0,62,0  state=STARTING  players=1"), shown(host).get(4));
        host.stop();
    }
}
