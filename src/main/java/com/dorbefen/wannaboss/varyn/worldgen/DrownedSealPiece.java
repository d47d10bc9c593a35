/*
 * One structure piece spans the seal's whole extent; placement runs the full builder once per
 * chunk with a writer clamped to that chunk's box. The noise cache lets those per-chunk calls
 * share noise values. Origin, rotation and seed are the only saved state, written under Origin,
 * Rot and Seed and read back by the tag constructor; the cache is never written, so it starts
 * empty after loading.
 */
package com.dorbefen.wannaboss.varyn.worldgen;

import com.dorbefen.wannaboss.core.structure.StructureWriter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** The drowned seal's single structure piece; each chunk it touches runs the
 * builder clamped to that chunk. */
public class DrownedSealPiece extends StructurePiece {

    private final BlockPos origin;
    private final Rotation rotation;
    private final long seed;

    /** Noise values shared by every chunk this piece builds. */
    private final Map<Long, Integer> noiseCache = new ConcurrentHashMap<>();

    public DrownedSealPiece(BlockPos origin, Rotation rotation, long seed) {
        super(VarynWorldgen.DROWNED_SEAL_PIECE.get(), 0, box(origin));
        this.origin = origin;
        this.rotation = rotation;
        this.seed = seed;
    }

    public DrownedSealPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(VarynWorldgen.DROWNED_SEAL_PIECE.get(), tag);
        this.origin = NbtUtils.m_129239_(tag.m_128469_("Origin"));
        // floorMod keeps any stored int in 0 to 3, so a stored -1 picks index 3 instead of failing
        // the array lookup.
        this.rotation = Rotation.values()[Math.floorMod(tag.m_128451_("Rot"), 4)];
        this.seed = tag.m_128454_("Seed");
    }

    public BlockPos origin() { return origin; }

    public Rotation rotation() { return rotation; }

    public long seed() { return seed; }

    public Map<Long, Integer> noiseCache() { return noiseCache; }

    /**
     * Offsets come from EXTENTS: origin (100, 64, 200) gives a box from (86, 50, 186) to (114, 76,
     * 214).
     */
    static BoundingBox box(BlockPos o) {
        int[] e = DrownedSealLayout.EXTENTS;
        return new BoundingBox(
                o.m_123341_() + e[0], o.m_123342_() + e[1], o.m_123343_() + e[2],
                o.m_123341_() + e[3], o.m_123342_() + e[4], o.m_123343_() + e[5]);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.m_128365_("Origin", NbtUtils.m_129224_(origin));
        // Stored as the enum ordinal, so the load constructor's values() lookup depends on
        // Rotation keeping its order.
        tag.m_128405_("Rot", rotation.ordinal());
        tag.m_128356_("Seed", seed);
    }

    /** Place this chunk's part; the writer is clamped to {@code chunkBox}. */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures,
                          ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Each call makes a fresh writer and builder, so only the noise cache carries over between
        // chunks; the ConcurrentHashMap lets calls running at the same time share it.
        StructureWriter w = new StructureWriter(level, origin, rotation, chunkBox, seed);
        new DrownedSealBuilder(w, generator, noiseCache).build();
    }
}
