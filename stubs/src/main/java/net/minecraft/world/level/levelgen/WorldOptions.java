// Stand-in for Minecraft 1.20.1 (not the real game): a new world's seed and generation switches.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
