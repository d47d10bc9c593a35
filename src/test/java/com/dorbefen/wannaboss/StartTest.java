package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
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

    /** The run dir without the world an earlier test saved there (its config files stay). */
    static Path fresh(Path run) {
        Path world = run.resolve("world");
        if (Files.exists(world)) try (Stream<Path> s = Files.walk(world)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return run;
    }

    @Test
    void commandsRunAndAFightStarts() {
        Host host = Host.start(WannabeBosses.class, fresh(Path.of("target/run-start")));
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
