// Stand-in for Minecraft 1.20.1 (not the real game): a registered kind of structure, naming the codec its JSON is read with.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
