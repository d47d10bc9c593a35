// Stand-in for Minecraft 1.20.1 (not the real game): climate sampling; the plain terrain chooses biomes by position, so the sampler only carries the seed.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    public static final class Sampler {
        private final long seed;

        public Sampler(long seed) { this.seed = seed; }
        public long seed() { return seed; }
    }
}
