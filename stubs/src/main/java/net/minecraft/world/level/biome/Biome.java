// Stand-in for Minecraft 1.20.1 (not the real game): a biome; the stand-in only tells biomes apart by their key.
package net.minecraft.world.level.biome;

public class Biome {
    public Biome() {}
}
