// Stand-in for Minecraft 1.20.1 (not the real game): converts block coordinates to biome (4-block) coordinates.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}
    public static int m_175400_(int block) { return block >> 2; }
}
