/*
 * Holds the placement parameters of one Crow's Rest palace (origin, rotation, seed, bridge end and
 * shore offset). It saves them to NBT and restores them from it. On each chunk's placement call it
 * reruns the whole builder through a StructureWriter bounded by that chunk's box. The static box()
 * gives the piece's extent and is also used by CrowsRestInspector.
 */
package com.dorbefen.wannaboss.itaru.worldgen;

import com.dorbefen.wannaboss.core.structure.ColumnProbe;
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

/**
 * The Crow's Rest palace as a single piece: each chunk runs the builder
 * through a writer clipped to that chunk's box.
 */
public class CrowsRestPiece extends StructurePiece {

    private final BlockPos origin;
    private final Rotation rotation;
    private final long seed;
    private final int bridgeEnd;  // local z where the bridge ends
    private final int shoreDy;
    /**
     * This map is shared by every ColumnProbe this piece creates. It is not saved, so a piece read
     * back from NBT starts with an empty map.
     */
    private final Map<Long, byte[]> noiseCache =
            new ConcurrentHashMap<>();

    public CrowsRestPiece(BlockPos origin, Rotation rotation, long seed,
                          int bridgeEnd, int shoreDy) {
        // The bounding box is fixed at construction from origin, rotation and bridgeEnd.
        super(ItaruWorldgen.CROWS_REST_PIECE.get(), 0, box(origin, rotation, bridgeEnd));
        this.origin = origin;
        this.rotation = rotation;
        this.seed = seed;
        this.bridgeEnd = bridgeEnd;
        this.shoreDy = shoreDy;
    }

    public CrowsRestPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ItaruWorldgen.CROWS_REST_PIECE.get(), tag);
        this.origin = NbtUtils.m_129239_(tag.m_128469_("Origin"));
        // floorMod keeps a stored value outside 0–3 from indexing past Rotation's four values.
        this.rotation = Rotation.values()[Math.floorMod(tag.m_128451_("Rot"), 4)];
        this.seed = tag.m_128454_("Seed");
        this.bridgeEnd = tag.m_128451_("BridgeEnd");
        this.shoreDy = tag.m_128451_("ShoreDy");
    }

    public BlockPos origin() { return origin; }
    public Rotation rotation() { return rotation; }
    public long seed() { return seed; }
    public int bridgeEnd() { return bridgeEnd; }
    public int shoreDy() { return shoreDy; }
    public Map<Long, byte[]> noiseCache() { return noiseCache; }

    /** World box spanned by the rotated layout extents, with the far z
     *  capped at bridgeEnd + 8. */
    static BoundingBox box(BlockPos o, Rotation r, int bridgeEnd) {
        int[] e = CrowsRestLayout.EXTENTS;
        // Example: bridgeEnd 80 gives maxZ = min(126, 88) = 88; only a bridge end beyond 118
        // reaches the layout's limit.
        int maxZ = Math.min(e[5], bridgeEnd + 8);
        // Only two opposite corners are rotated; taking the min and max per axis gives a proper
        // box whatever the rotation swapped or negated. Y is not rotated and spans origin y − 47
        // to origin y + 79.
        int[] a = CrowsRestStructure.rotate(r, e[0], e[2]);
        int[] b = CrowsRestStructure.rotate(r, e[3], maxZ);
        return new BoundingBox(
                o.m_123341_() + Math.min(a[0], b[0]), o.m_123342_() + e[1],
                o.m_123343_() + Math.min(a[1], b[1]),
                o.m_123341_() + Math.max(a[0], b[0]), o.m_123342_() + e[4],
                o.m_123343_() + Math.max(a[1], b[1]));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // These keys must match those read by the tag constructor.
        tag.m_128365_("Origin", NbtUtils.m_129224_(origin));
        tag.m_128405_("Rot", rotation.ordinal());
        tag.m_128356_("Seed", seed);
        tag.m_128405_("BridgeEnd", bridgeEnd);
        tag.m_128405_("ShoreDy", shoreDy);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures,
                          ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Each call builds the whole structure again; the chunk box given to the writer limits it
        // to this chunk.
        StructureWriter w = new StructureWriter(level, origin, rotation, chunkBox, seed);
        // This uses the generator passed in, while the inspector takes its generator from the
        // level's chunk source.
        ColumnProbe probe = new ColumnProbe(generator,
                level.m_6018_().m_7726_().m_214994_(), level, noiseCache);
        new CrowsRestBuilder(w, probe, bridgeEnd, shoreDy).build();
    }
}
