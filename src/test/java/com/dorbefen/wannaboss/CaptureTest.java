/*
 * Runs the example start in a separate JVM with a capture script, then checks its log and the
 * screenshots it wrote. The test writes a script into target/run-capture and launches java from
 * the current java.home with the same class path, passing the script through the wannaboss.capture
 * property. It then reads the merged output until the process ends and asserts three things: a
 * clean exit, a log line and a readable PNG for each shot, and a log line naming the unknown step.
 */
package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

/** The capture harness plays a script from the example start (its own JVM, as the harness reads its property once). */
class CaptureTest {
    @Test
    void aScriptRunsFromTheTitleScreen() throws Exception {
        Path dir = Path.of("target/run-capture"), shots = dir.resolve("client/screenshots");
        Path script = Files.createDirectories(dir).resolve("shots.txt");
        Files.writeString(script, String.join("\n", "world capture_test 42", "cmd /wannaboss nyx spawn here", "wait 200",
                "track", "shot nyx", "creative wannaboss:wannabe_bosses", "shot tab", "mods wannaboss", "shot mods", "loginv",
                "bogus", "quit"));
        List<String> names = List.of("nyx", "tab", "mods");
        // Older images are deleted first, so a screenshot left by an earlier run cannot pass the
        // ImageIO check below.
        for (String n : names) Files.deleteIfExists(shots.resolve("capture_shots_" + n + ".png"));
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "-Dwannaboss.capture=" + script, "example.Main", dir.toString())
                .redirectErrorStream(true).start();
        // Closing the child's stdin means it gets end of input at once. Reading all of its output
        // before waitFor keeps it from blocking on a full pipe.
        p.getOutputStream().close();
        String log = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(2, TimeUnit.MINUTES), log);
        assertEquals(0, p.exitValue(), log);
        assertTrue(log.contains("[capture] scenario shots in world capture_test (seed 42)"), log);
        for (String n : names) {
            assertTrue(log.contains("[capture] shot capture_shots_" + n + ".png"), log);
            assertNotNull(ImageIO.read(shots.resolve("capture_shots_" + n + ".png").toFile()));
        }
        assertTrue(log.contains("[capture] unknown step bogus"), log);
    }
}
