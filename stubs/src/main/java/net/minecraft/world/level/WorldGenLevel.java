// Stand-in for Minecraft 1.20.1 (not the real game): the world as structure pieces see it while they place blocks.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel extends LevelAccessor {
    ServerLevel m_6018_();
    long m_7328_();
}
