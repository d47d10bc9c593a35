package com.dorbefen.wannaboss.itaru.worldgen;

import com.dorbefen.wannaboss.core.structure.ColumnProbe;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * Crow's Rest: placed where at least six of nine probed columns at y=31 read as kind 2, with a bridge running out to the nearest standable
 * shore in one of the four directions. Cancels when no such shore is found.
 */
public class CrowsRestStructure extends Structure {

    public static final Codec<CrowsRestStructure> CODEC = m_226607_(CrowsRestStructure::new);

    public CrowsRestStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public StructureType<?> m_213658_() {
        return ItaruWorldgen.CROWS_REST.get();
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext ctx) {
        int cx = ctx.f_226628_().m_151390_();
        int cz = ctx.f_226628_().m_151393_();
        ColumnProbe probe = new ColumnProbe(ctx.f_226622_(), ctx.f_226624_(), ctx.f_226629_(), new HashMap<>());

        // Exits before any column is probed when m_141928_() is under 120.
        if (ctx.f_226629_().m_141928_() < 120) {
            return Optional.empty();
        }
        int deep = 0;
        // Index -1 is the centre at radius 0; 0..7 sit 45° apart at radius 16, e.g. i=2 probes
        // (cx, cz + 16).
        for (int i = -1; i < 8; i++) { // center plus an 8-point ring at y=31
            double ang = i < 0 ? 0 : 2 * Math.PI * i / 8.0;
            int r = i < 0 ? 0 : 16;
            if (probe.at(cx + (int) Math.round(Math.cos(ang) * r), 31, cz + (int) Math.round(Math.sin(ang) * r))
                    == 2) {
                deep++;
            }
        }
        // At least six of the nine probes must read kind 2.
        if (deep < 6) {
            return Optional.empty();
        }
        int[] best = shore(probe, cx, cz, -1);
        if (best == null) {
            return Optional.empty();
        }

        BlockPos origin = new BlockPos(cx, 48, cz);
        // best[0] is the loop index r from shore(), so it indexes Rotation.values() in the same
        // order.
        Rotation rot = Rotation.values()[best[0]];
        // Multiplication binds before XOR: the world seed is XORed with (packed origin *
        // constant).
        long seed = ctx.f_226627_() ^ origin.m_121878_() * 0x5DEECE66DL;
        int bridgeLen = best[1];
        // Height of the shore relative to the origin at y=48, e.g. a shore at y=52 gives 4.
        int shoreRise = best[2] - 48;
        return Optional.of(new GenerationStub(origin, b -> b.m_142679_(
                new CrowsRestPiece(origin, rot, seed, bridgeLen, shoreRise))));
    }

    /** The nearest standable shore over all allowed rotations, roughly level. {rot, bridgeLen, shoreY} or null. */
    public static int[] shore(ColumnProbe probe, int cx, int cz, int forceRot) {
        int rot = -1;
        int len = Integer.MAX_VALUE;
        int shoreY = 0;
        candidate:
        for (int r = 0; r < 4; r++) {
            // A negative forceRot tries all four rotations.
            if (forceRot >= 0 && r != forceRot) {
                continue;
            }
            int[] d = rotate(Rotation.values()[r], 0, 1); // local +z direction for this rotation
            // Steps of 2 from 56 to 114; dist < len means a later rotation must beat the nearest
            // shore so far, so ties keep the earlier rotation.
            for (int dist = 56; dist <= 114 && dist < len; dist += 2) {
                // Example: dist 56 gives 11, so y is searched in 37..59; from dist 78 both ends
                // are clamped to 34..70.
                int worstAbove = (dist - 3 - 31) / 2; // allowed height difference grows with distance
                int y = probe.standable(cx + d[0] * dist, cz + d[1] * dist,
                        Math.max(34, 48 - worstAbove), Math.min(70, 48 + worstAbove), 3);
                // Integer.MIN_VALUE is the "nothing standable" result.
                if (y == Integer.MIN_VALUE) {
                    continue;
                }
                // two further columns must also be standable near the same height
                int y2 = probe.standable(cx + d[0] * (dist + 2), cz + d[1] * (dist + 2), y - 3, y + 3, 3);
                int y3 = probe.standable(cx + d[0] * (dist + 4), cz + d[1] * (dist + 4), y - 4, y + 4, 3);
                if (y2 == Integer.MIN_VALUE || y3 == Integer.MIN_VALUE) {
                    continue;
                }
                rot = r;
                len = dist;
                shoreY = y;
                // The first hit is the nearest for this rotation, so the rest of its distances are
                // skipped.
                continue candidate;
            }
        }
        // Null only when no rotation found a shore.
        return rot < 0 ? null : new int[] {rot, len, shoreY};
    }

    /** Local (+x, +z) direction rotated by the structure's placement rotation. */
    static int[] rotate(Rotation r, int x, int z) {
        return switch (r) {
            case NONE -> new int[] {x, z};
            // Example: local +z (0, 1) turns into (-1, 0) under CLOCKWISE_90.
            case CLOCKWISE_90 -> new int[] {-z, x};
            case CLOCKWISE_180 -> new int[] {-x, -z};
            case COUNTERCLOCKWISE_90 -> new int[] {z, -x};
        };
    }
}
