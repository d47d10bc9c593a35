// Stand-in for Minecraft 1.20.1 (not the real game): the world-generation view of a server level around one chunk (reads and writes go to the level).
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkPos center;

    public WorldGenRegion(ServerLevel level, ChunkPos center) { this.level = level; this.center = center; }

    public ChunkPos m_143488_() { return center; }
    @Override public ServerLevel m_6018_() { return level; }
    @Override public long m_7328_() { return level.m_7328_(); }
    /**
     * Reads and writes here reach the level at any position, unlike the game's region, which
     * refuses blocks outside the chunks it covers around its center.
     */
    @Override public BlockState m_8055_(BlockPos pos) { return level.m_8055_(pos); }
    @Nullable @Override public BlockEntity m_7702_(BlockPos pos) { return level.m_7702_(pos); }
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return level.m_7731_(pos, state, flags); }
    @Override public boolean m_7967_(Entity entity) { return level.m_7967_(entity); }
    /** World-generation heightmaps read the blocks as they stand now. */
    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return level.m_6924_(type, x, z); }
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return level.m_204166_(pos); }
    @Override public DimensionType m_6042_() { return level.m_6042_(); }
    @Override public MinecraftServer m_7654_() { return level.m_7654_(); }
    @Override public RandomSource m_213780_() { return level.m_213780_(); }
    @Override public int m_141928_() { return level.m_141928_(); }
    @Override public int m_141937_() { return level.m_141937_(); }
}
