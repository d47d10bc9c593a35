// Stand-in for Minecraft 1.20.1 (not the real game): a live chunk of a level; its sections read the level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, int cx, int cz) {
        super(new ChunkPos(cx, cz));
        this.level = level;
    }

    public Level m_62953_() { return level; }
    /** The 16-high section with the given index counted from the bottom of the level. */
    public LevelChunkSection m_183278_(int index) {
        return new LevelChunkSection(level, chunkPos.f_45578_ << 4, level.m_141937_() + (index << 4), chunkPos.f_45579_ << 4);
    }
}
