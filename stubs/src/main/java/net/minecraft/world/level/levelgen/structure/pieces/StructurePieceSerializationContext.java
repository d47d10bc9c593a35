// Stand-in for Minecraft 1.20.1 (not the real game): what piece save/load is handed (nothing is needed here).
package net.minecraft.world.level.levelgen.structure.pieces;

public record StructurePieceSerializationContext() {
}
