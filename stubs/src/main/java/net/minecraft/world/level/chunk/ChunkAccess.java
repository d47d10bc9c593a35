// Stand-in for Minecraft 1.20.1 (not the real game): a 16x16 column of a level, holding the structure starts placed from it.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos) { this.chunkPos = pos; }

    public static long key(int cx, int cz) { return ChunkPos.m_45589_(cx, cz); }

    public ChunkPos m_7697_() { return chunkPos; }

    @Nullable public StructureStart m_213652_(Structure structure) { return starts.get(structure); }
    /**
     * The game also marks the chunk unsaved here, while this only stores the start.
     */
    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }
    public Map<Structure, StructureStart> getAllStarts() { return Collections.unmodifiableMap(starts); }
}
