// Stand-in for Minecraft 1.20.1 (not the real game): a registered kind of structure piece, able to load its pieces from NBT.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

@FunctionalInterface
public interface StructurePieceType {
    StructurePiece load(StructurePieceSerializationContext ctx, CompoundTag tag);

    /** The registry id of a piece type, or null when it is not registered. */
    static ResourceLocation idOf(StructurePieceType type) {
        return BuiltInRegistries.STRUCTURE_PIECE.m_7981_(type);
    }

    static StructurePieceType byId(ResourceLocation id) {
        return BuiltInRegistries.STRUCTURE_PIECE.get(id);
    }
}
