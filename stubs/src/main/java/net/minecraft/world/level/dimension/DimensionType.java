// Stand-in for Minecraft 1.20.1 (not the real game): the shape of a dimension (ceiling, sky light, build range).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_63856_, boolean hasSkyLight, int minY, int height) {
}
