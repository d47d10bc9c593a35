/*
 * Starts the mod in its own run directory under target/run-gametests and runs its game tests,
 * passing null to gameTests. It prints each result, then requires exactly 30 results and every one
 * passed.
 */
package com.dorbefen.wannaboss;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.GameTestRunner;
import standin.Host;

class GameTestsTest {
    @Test
    void theModsGameTestsPass() {
        Host host = Host.start(WannabeBosses.class, StartTest.fresh(Path.of("target/run-gametests")));
        List<GameTestRunner.Result> results = host.gameTests(null);
        results.forEach(System.out::println);
        assertEquals(30, results.size());
        assertTrue(results.stream().allMatch(GameTestRunner.Result::passed), "a game test failed");
    }
}
