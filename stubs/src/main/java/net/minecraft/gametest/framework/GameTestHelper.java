// Stand-in for Minecraft 1.20.1 (not the real game): what a game test uses: its level, positions relative to its region, checks, delays, sequences.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

public class GameTestHelper {
    private final GameTestInfo info;

    public GameTestHelper(GameTestInfo info) { this.info = info; }

    public GameTestInfo info() { return info; }

    // getLevel
    public ServerLevel m_177100_() { return info.level(); }

    // absolutePos: a position relative to the test region's origin, in the level
    public BlockPos m_177449_(BlockPos relative) {
        return info.origin().m_7918_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
    }

    // setBlock at a relative position, default state
    public void m_177245_(BlockPos relative, Block block) {
        info.level().m_7731_(m_177449_(relative), block.m_49966_(), 3);
    }

    // assertTrue
    public void m_246336_(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    // succeed
    public void m_177412_() { info.succeed(); }

    // fail
    public void m_177284_(String message) { throw new GameTestAssertException(message); }

    // runAfterDelay: runs the task that many ticks later; a throw fails the test
    public void m_177306_(long delay, Runnable task) { info.schedule(delay, task); }

    // startSequence
    public GameTestSequence m_177425_() {
        GameTestSequence s = new GameTestSequence(info);
        info.addSequence(s);
        return s;
    }
}
