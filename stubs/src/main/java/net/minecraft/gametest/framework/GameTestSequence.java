// Stand-in for Minecraft 1.20.1 (not the real game): steps run in order across ticks: wait until a check passes, run, succeed.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

public class GameTestSequence {
    private final GameTestInfo info;
    private final List<Step> steps = new ArrayList<>();
    private int next;
    private String lastWaitError;

    private record Step(boolean waits, Runnable action) { }

    GameTestSequence(GameTestInfo info) { this.info = info; }

    // thenWaitUntil: retried every tick until it does not throw
    public GameTestSequence m_177552_(Runnable check) { steps.add(new Step(true, check)); return this; }

    // thenExecute
    public GameTestSequence m_177562_(Runnable action) { steps.add(new Step(false, action)); return this; }

    // thenSucceed
    public void m_177543_() { steps.add(new Step(false, info::succeed)); }

    String lastWaitError() { return lastWaitError; }

    void tickSequence() {
        while (next < steps.size() && !info.isDone()) {
            Step s = steps.get(next);
            if (s.waits()) {
                try {
                    s.action().run();
                } catch (GameTestAssertException e) {
                    lastWaitError = e.getMessage();
                    return;
                } catch (Throwable t) {
                    info.fail(t);
                    return;
                }
                lastWaitError = null;
            } else {
                info.run(s.action());
            }
            next++;
        }
    }
}
