// Stand-in for Minecraft 1.20.1 (not the real game): the per-world seeded state terrain and structure queries use.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public class RandomState {
    private final long seed;
    private final Climate.Sampler sampler;

    public RandomState(long seed) {
        this.seed = seed;
        this.sampler = new Climate.Sampler(seed);
    }

    /** The world seed this state was made from. */
    public long seed() {
        return seed;
    }

    public Climate.Sampler m_224579_() {
        return sampler;
    }
}
