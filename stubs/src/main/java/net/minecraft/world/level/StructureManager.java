// Stand-in for Minecraft 1.20.1 (not the real game): finds structure starts of a level, from the starts its chunks hold (the worldgen side may plug in a locator).
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    /** Plain hook the worldgen side sets to search structures that are not generated yet; null means only generated starts are searched. */
    @Nullable public static Locator locator;

    private final ServerLevel level;

    public StructureManager(ServerLevel level) { this.level = level; }

    public ServerLevel level() { return level; }

    /** The start of that structure with a piece holding the position, or the invalid start. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (LevelChunk c : level.loadedChunks()) {
            StructureStart s = c.m_213652_(structure);
            if (s == null || !s.m_73603_()) continue;
            for (StructurePiece p : s.m_73602_()) if (p.getBoundingBox().isInside(pos)) return s;
        }
        return StructureStart.INVALID_START;
    }

    /** Nearest start (by its box centre) of a structure in the tag, within the radius in chunks; the locator's answer when one is set. */
    @Nullable
    public BlockPos findNearest(TagKey<Structure> tag, BlockPos from, int radiusChunks, boolean skipKnown) {
        if (locator != null) return locator.findNearest(level, tag, from, radiusChunks, skipKnown);
        var registry = level.m_9598_().m_175515_(Registries.f_256944_);
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (LevelChunk c : level.loadedChunks()) {
            if (Math.abs(c.m_7697_().f_45578_ - (from.m_123341_() >> 4)) > radiusChunks
                    || Math.abs(c.m_7697_().f_45579_ - (from.m_123343_() >> 4)) > radiusChunks) continue;
            for (var e : c.getAllStarts().entrySet()) {
                if (!e.getValue().m_73603_() || !registry.isInTag(tag, e.getKey())) continue;
                BoundingBox b = e.getValue().getBoundingBox();
                BlockPos at = b.center();
                double d = at.m_123331_(from);
                if (d < bestD) { bestD = d; best = at; }
            }
        }
        return best;
    }

    public interface Locator {
        @Nullable BlockPos findNearest(ServerLevel level, TagKey<Structure> tag, BlockPos from, int radiusChunks, boolean skipKnown);
    }
}
