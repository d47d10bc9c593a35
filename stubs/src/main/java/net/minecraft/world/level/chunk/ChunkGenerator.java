// Stand-in for Minecraft 1.20.1 (not the real game): answers terrain questions (heights, columns, sea level, biomes) from the plain terrain.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final Terrain terrain;
    private final BiomeSource biomeSource;

    public ChunkGenerator(Terrain terrain, BiomeSource biomeSource) { this.terrain = terrain; this.biomeSource = biomeSource; }

    public Terrain terrain() { return terrain; }
    public BiomeSource m_62218_() { return biomeSource; }
    public int m_6337_() { return terrain.seaLevel(); }
    public int m_142062_() { return terrain.minY(); }
    public int m_6331_() { return terrain.height(); }

    /** The y just above the top terrain block of the column that the heightmap kind counts. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random) {
        int min = heights.m_141937_();
        for (int y = Math.min(terrain.topY(x, z), heights.m_151558_() - 1); y >= min; y--)
            if (type.counts(terrain.at(x, y, z))) return y + 1;
        return min;
    }

    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heights, RandomState random) {
        int min = heights.m_141937_();
        BlockState[] column = new BlockState[heights.m_141928_()];
        for (int i = 0; i < column.length; i++) column[i] = terrain.at(x, min + i, z);
        return new NoiseColumn(min, column);
    }
}
