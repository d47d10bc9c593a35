// Stand-in for Minecraft 1.20.1 (not the real game): one part of a structure: its type, box, and the blocks it writes per chunk.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    private final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** Load constructor: reads the box and depth written by {@link #createTag}. */
    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), readBox(tag.m_128469_("BB")));
    }

    /** Writes the piece's own fields into {@code tag}. */
    protected abstract void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag);

    /** Writes this piece's blocks that fall inside {@code chunkBox}. */
    public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    public StructurePieceType getType() { return type; }
    public BoundingBox getBoundingBox() { return boundingBox; }

    /** Rebuilds a piece from {@link #createTag} through its registered type; null for an unknown type. */
    public static StructurePiece load(StructurePieceSerializationContext ctx, CompoundTag tag) {
        StructurePieceType t = StructurePieceType.byId(ResourceLocation.parse(tag.m_128461_("id")));
        return t == null ? null : t.load(ctx, tag);
    }

    private static CompoundTag writeBox(BoundingBox b) {
        CompoundTag t = new CompoundTag();
        int[] a = b.toArray();
        for (int i = 0; i < 6; i++) t.m_128405_("v" + i, a[i]);
        return t;
    }

    private static BoundingBox readBox(CompoundTag t) {
        int[] a = new int[6];
        for (int i = 0; i < 6; i++) a[i] = t.m_128451_("v" + i);
        return BoundingBox.fromArray(a);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + boundingBox;
    }
}
