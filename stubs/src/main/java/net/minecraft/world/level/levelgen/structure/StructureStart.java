// Stand-in for Minecraft 1.20.1 (not the real game): one generated structure instance: its structure, start chunk and pieces.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

import java.util.List;

public class StructureStart {
    /** The "nothing here" start: no structure, no pieces, not valid. */
    public static final StructureStart INVALID_START = new StructureStart(null, null, 0, List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private int references;
    private final List<StructurePiece> pieces;
    private final BoundingBox box;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = List.copyOf(pieces);
        BoundingBox b = null;
        for (StructurePiece p : this.pieces) b = b == null ? p.getBoundingBox() : b.encapsulating(p.getBoundingBox());
        this.box = b;
    }

    public List<StructurePiece> m_73602_() { return pieces; }
    public boolean m_73603_() { return !pieces.isEmpty(); }
    public boolean isValid() { return m_73603_(); }

    public Structure getStructure() { return structure; }
    public ChunkPos getChunkPos() { return chunkPos; }
    /** The box around all pieces; null for the invalid start. */
    public BoundingBox getBoundingBox() { return box; }

    /** Runs postProcess of every piece that overlaps {@code chunkBox}, each clipped to that box. */
    public void placeInChunk(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunk) {
        if (pieces.isEmpty() || !box.intersects(chunkBox)) return;
        BlockPos pivot = pieces.get(0).getBoundingBox().center();
        for (StructurePiece p : pieces) {
            if (p.getBoundingBox().intersects(chunkBox)) {
                p.m_213694_(level, structures, generator, random, chunkBox, chunk, pivot);
            }
        }
    }

    @Override
    public String toString() {
        return "StructureStart[" + (chunkPos == null ? "invalid" : chunkPos.f_45578_ + ", " + chunkPos.f_45579_) + " " + pieces + "]";
    }
}
