// Stand-in for Minecraft 1.20.1 (not the real game): which biome is where, answered from the plain terrain.
package net.minecraft.world.level.biome;

import java.util.function.Function;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.Terrain;

public class BiomeSource {
    private final Terrain terrain;
    private final Function<ResourceKey<Biome>, Holder<Biome>> holders;

    public BiomeSource(Terrain terrain, Function<ResourceKey<Biome>, Holder<Biome>> holders) {
        this.terrain = terrain; this.holders = holders;
    }

    /** The biome at quart coordinates (block coordinates divided by 4). */
    public Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler) {
        return holders.apply(terrain.biome(qx << 2, qy << 2, qz << 2));
    }
}
