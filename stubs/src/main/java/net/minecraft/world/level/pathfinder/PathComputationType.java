// Stand-in for Minecraft 1.20.1 (not the real game): the kind of path being asked about.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType { LAND, WATER, AIR }
