package com.dorbefen.wannaboss.nyx.worldgen;

import com.dorbefen.wannaboss.core.structure.StructureWriter;
import com.dorbefen.wannaboss.core.structure.TerrainProbe;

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
 * A Night Vigil is one structure instance built as a single piece. The piece is rebuilt from its
 * origin every time a chunk it overlaps generates ({@link #m_213694_}), clipped to the chunk's
 * bounding box. The only persisted state is the origin, rotation, and seed.
 */
public class NightVigilPiece extends StructurePiece {

    private final BlockPos origin;
    private final Rotation rotation;
    private final long seed;
    /** Memoised terrain samples — see {@link TerrainProbe}. */
    private final Map<Long, Integer> noiseCache = new ConcurrentHashMap<>();

    public NightVigilPiece(BlockPos origin, Rotation rotation, long seed) {
        // Generation depth 0. The box comes from origin and rotation alone, so a reloaded piece
        // gets the same bounds.
        super(NyxWorldgen.NIGHT_VIGIL_PIECE.get(), 0, box(origin, rotation));
        this.origin = origin;
        this.rotation = rotation;
        this.seed = seed;
    }

    /** Deserialisation constructor. */
    public NightVigilPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(NyxWorldgen.NIGHT_VIGIL_PIECE.get(), tag);
        this.origin = NbtUtils.m_129239_(tag.m_128469_("Origin"));
        // floorMod keeps any stored int, including negatives, a valid index into the four Rotation
        // values written by ordinal below.
        this.rotation = Rotation.values()[Math.floorMod(tag.m_128451_("Rot"), 4)];
        this.seed = tag.m_128454_("Seed");
    }

    public BlockPos origin() { return origin; }
    public Rotation rotation() { return rotation; }
    public long seed() { return seed; }
    /**
     * The cache is never saved and starts empty after a load. It is concurrent because one piece
     * may be placed for several chunks on different worker threads.
     */
    public Map<Long, Integer> noiseCache() { return noiseCache; }

    /** The keep's world bounding box from layout-space extents rotated about the origin. */
    static BoundingBox box(BlockPos o, Rotation r) {
        // Rotating only the two opposite corners is enough for quarter turns, as min/max rebuild
        // the box. Example: x -10..20, z -5..30 under CLOCKWISE_90 gives corners (5,-10) and
        // (-30,20), so x -30..5 and z -10..20. Y is never rotated.
        int[] e = VigilLayout.EXTENTS; // minX minY minZ maxX maxY maxZ
        int[] a = NightVigilStructure.rotate(r, e[0], e[2]);
        int[] b = NightVigilStructure.rotate(r, e[3], e[5]);
        return new BoundingBox(
                o.m_123341_() + Math.min(a[0], b[0]), o.m_123342_() + e[1], o.m_123343_() + Math.min(a[1], b[1]),
                o.m_123341_() + Math.max(a[0], b[0]), o.m_123342_() + e[4], o.m_123343_() + Math.max(a[1], b[1]));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.m_128365_("Origin", NbtUtils.m_129224_(origin));
        // Saved by ordinal, so reordering Rotation would turn stored keeps.
        tag.m_128405_("Rot", rotation.ordinal());
        tag.m_128356_("Seed", seed);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Writes are clipped to chunkBox. The stored seed is used instead of the random so every
        // chunk rebuilds the same keep.
        StructureWriter w = new StructureWriter(level, origin, rotation, chunkBox, seed);
        new VigilBuilder(w, TerrainProbe.of(w, generator, noiseCache)).build();
    }
}
