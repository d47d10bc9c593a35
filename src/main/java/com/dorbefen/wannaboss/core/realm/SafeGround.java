/*
 * Tests whether a block position can hold a standing body and searches outwards for one. standable
 * needs a floor that is sturdy on its top face below the feet, plus open feet and head blocks as
 * judged by open. floorBelow scans straight down for the first colliding block. nearest walks
 * square rings of growing radius, tries heights alternately above and below, and filters each cell
 * through standable and the caller's predicate. All members are static and keep no state.
 */
package com.dorbefen.wannaboss.core.realm;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Standing-space checks: a sturdy floor with two open, fluid-free blocks above it.
 */
public final class SafeGround {
    private SafeGround() {}

    public static boolean standable(Level level, BlockPos feet) {
        BlockPos below = feet.m_7495_();
        BlockState floor = level.m_8055_(below);
        // Returns early so the two open checks run only when there is a floor.
        if (!floor.m_60783_(level, below, Direction.UP)) return false;
        return open(level, feet) && open(level, feet.m_7494_());
    }

    private static boolean open(Level level, BlockPos p) {
        BlockState s = level.m_8055_(p);
        // Open needs both an empty collision shape and no fluid, so water with no collision still
        // fails.
        return s.m_60812_(level, p).m_83281_() && s.m_60819_().m_76178_();
    }

    /** True if the first colliding block within {@code depth} blocks below is sturdy on top. */
    public static boolean floorBelow(Level level, double x, double y, double z, int depth) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, y, z);
        // Checks depth + 1 blocks, from the block holding y downwards; y = 64.3 with depth 2
        // checks 64, 63 and 62.
        for (int i = 0; i <= depth; i++) {
            m.m_142448_((int) Math.floor(y) - i);
            BlockState s = level.m_8055_(m);
            if (!s.m_60812_(level, m).m_83281_()) {
                return s.m_60783_(level, m, Direction.UP);
            }
        }
        // No colliding block was found in range.
        return false;
    }

    /**
     * The closest standable spot to {@code near}, searched ring by ring outwards; the first
     * ring with any match returns its nearest one.
     */
    @Nullable
    public static Vec3 nearest(Level level, Vec3 near, int radius, int up, int down,
            Predicate<BlockPos> ok) {
        BlockPos base = BlockPos.m_274446_(near);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int r = 0; r <= radius; r++) {
            Vec3 best = null;
            double bestD = Double.MAX_VALUE;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only cells on the ring's border, so each cell belongs to exactly one
                    // ring; r = 0 gives just the centre.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = 0; dy <= Math.max(up, down); dy++) {
                        for (int sgn = 0; sgn < 2; sgn++) {
                            int y = sgn == 0 ? dy : -dy;
                            // Height offset 0 is tried once, not once per sign.
                            if (sgn == 1 && dy == 0) continue;
                            // With up = 2 and down = 1, dy runs 0 to 2, and -2 is skipped here.
                            if (y > up || -y > down) continue;
                            m.m_122178_(base.m_123341_() + dx, base.m_123342_() + y, base.m_123343_() + dz);
                            if (!standable(level, m) || !ok.test(m)) continue;
                            Vec3 v = new Vec3(m.m_123341_() + 0.5, m.m_123342_(), m.m_123343_() + 0.5);
                            // Squared distance to near ranks hits only within the current ring; an
                            // earlier ring's hit always wins.
                            double d = v.m_82557_(near);
                            if (d < bestD) {
                                bestD = d;
                                best = v;
                            }
                        }
                    }
                }
            }
            if (best != null) return best;
        }
        // Null when no cell within the radius passes.
        return null;
    }
}
