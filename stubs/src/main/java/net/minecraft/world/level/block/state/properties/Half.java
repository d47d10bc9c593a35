// Stand-in for Minecraft 1.20.1 (not the real game): upper or lower half of a stair or trapdoor.
package net.minecraft.world.level.block.state.properties;

public enum Half { TOP, BOTTOM }
