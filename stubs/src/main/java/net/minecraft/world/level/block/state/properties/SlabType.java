// Stand-in for Minecraft 1.20.1 (not the real game): which part of a block a slab fills.
package net.minecraft.world.level.block.state.properties;

public enum SlabType { TOP, BOTTOM, DOUBLE }
