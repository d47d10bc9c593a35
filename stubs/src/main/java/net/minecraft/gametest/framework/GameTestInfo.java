// Stand-in for Minecraft 1.20.1 (not the real game): the running state of one game test: its region, tick, scheduled work and outcome.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
    private final String name;
    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeoutTicks;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<GameTestSequence> sequences = new ArrayList<>();
    private long tick;
    private boolean done;
    private Throwable error;

    private record Scheduled(long due, Runnable task) { }

    public GameTestInfo(String name, ServerLevel level, BlockPos origin, int timeoutTicks) {
        this.name = name;
        this.level = level;
        this.origin = origin;
        this.timeoutTicks = timeoutTicks;
    }

    public String name() { return name; }
    public ServerLevel level() { return level; }
    public BlockPos origin() { return origin; }
    public long tick() { return tick; }
    public boolean isDone() { return done; }
    public boolean passed() { return done && error == null; }
    public Throwable error() { return error; }

    void schedule(long delay, Runnable task) { scheduled.add(new Scheduled(tick + delay, task)); }

    void addSequence(GameTestSequence sequence) { sequences.add(sequence); }

    public void succeed() { if (!done) done = true; }

    public void fail(Throwable t) {
        if (done) return;
        done = true;
        error = t;
    }

    /** Runs a piece of test code; a throw fails the test. */
    void run(Runnable r) {
        if (done) return;
        try {
            r.run();
        } catch (Throwable t) {
            fail(t);
        }
    }

    /** One test tick after the server ticked: due tasks, then sequences, then the timeout. */
    public void tickTest() {
        if (done) return;
        tick++;
        List<Scheduled> due = new ArrayList<>();
        scheduled.removeIf(s -> s.due() <= tick && due.add(s));
        for (Scheduled s : due) run(s.task());
        for (GameTestSequence s : new ArrayList<>(sequences)) if (!done) s.tickSequence();
        // On timeout this stub fails with a GameTestAssertException whose message adds the last
        // failed wait check; the game fails with its own timeout exception type instead.
        if (!done && tick >= timeoutTicks) {
            String last = null;
            for (GameTestSequence s : sequences) if (s.lastWaitError() != null) last = s.lastWaitError();
            fail(new GameTestAssertException("Timed out after " + timeoutTicks + " ticks" + (last == null ? "" : ": " + last)));
        }
    }
}
