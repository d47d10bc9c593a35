// Stand-in for Minecraft 1.20.1 (not the real game): a registered kind of structure placement, naming its codec.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructurePlacementType<SP extends StructurePlacement> {
    /** The vanilla grid placement ("minecraft:random_spread"). */
    StructurePlacementType<RandomSpreadStructurePlacement> RANDOM_SPREAD = () -> RandomSpreadStructurePlacement.CODEC;

    Codec<SP> codec();
}
