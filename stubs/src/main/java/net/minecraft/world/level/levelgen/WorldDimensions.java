// Stand-in for Minecraft 1.20.1 (not the real game): the dimensions a world is made with, by level key.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record WorldDimensions(Set<ResourceKey<Level>> levels) {
}
