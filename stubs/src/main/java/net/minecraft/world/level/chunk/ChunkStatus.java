// Stand-in for Minecraft 1.20.1 (not the real game): how far a chunk has been generated (the stand-in's chunks are always complete).
package net.minecraft.world.level.chunk;

public final class ChunkStatus {
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
