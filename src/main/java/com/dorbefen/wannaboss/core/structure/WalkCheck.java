package com.dorbefen.wannaboss.core.structure;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Breadth-first walkability search inside a bounding box: from a start cell, walk to neighbouring
 * standable cells — a horizontal step may rise at most {@code maxRise} and drop at most {@link #DROP},
 * with headroom free above; climbable blocks (the climbable tag or the {@code lift} predicate) allow a
 * straight climb up or down. Reports whether a cell passing {@code goal} was reached.
 * <p>
 * Standing height packs as {@code half = 2*feetY}. Heights are inclusive and +Y is up.
 */
public final class WalkCheck {
    /** Clear headroom above the feet. */
    private static final double HEAD = 1.8;

    /** Deepest drop a horizontal step may take. */
    private static final double DROP = 3.0;

    /** Tolerance for height comparisons. */
    private static final double EPS = 1e-6;

    /** Whether the goal was reached, how many nodes were seen, the BFS depth of the goal ({@code -1} when
     *  not reached), and the goal cell or else the highest cell reached. */
    public record Result(boolean reached, int visited, int steps, BlockPos highest) {}

    private final Level level;
    private final BoundingBox box;
    private final double maxRise;
    private final Predicate<BlockState> lift;
    private final double thin;
    private final BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
    /** Node keys are relative to the search start, since X and Z carry only 22 bits. Set per
     *  {@link #search}. */
    private int ox, oz;

    public WalkCheck(Level level, BoundingBox box, double maxRise, Predicate<BlockState> lift) {
        this(level, box, maxRise, lift, 0);
    }

    /**
     * {@code maxRise} is the highest a horizontal step may climb. {@code thin}: a surface whose bottom
     * lies within this distance above the feet does not block a column (negative values count as 0).
     */
    public WalkCheck(Level level, BoundingBox box, double maxRise, Predicate<BlockState> lift,
                     double thin) {
        this.level = level;
        this.box = box;
        this.maxRise = maxRise;
        this.lift = lift;
        this.thin = Math.max(0, thin);
    }

    /** x/z relative to the search's start, y in half-blocks: 22 + 20 + 22 bits. */
    private long node(int x, int halfY, int z) {
        // '-' binds tighter than '&', so the offset is masked. Offsets from -2^21 to 2^21 - 1
        // (about ±2.1 million) round-trip. halfY covers -524288 to 524287 half-blocks.
        return (long) (x - ox & 0x3FFFFF) << 42 | (long) (halfY & 0xFFFFF) << 22
                | (long) (z - oz & 0x3FFFFF);
    }

    private int nx(long n) {
        // The arithmetic shift sign-extends the top 22 bits.
        return (int) (n >> 42) + ox;
    }

    private static int nh(long n) {
        // Shifting the 20-bit field to the top, then arithmetically down, sign-extends it.
        return (int) (n << 22 >> 44);
    }

    private int nz(long n) {
        return (int) (n << 42 >> 42) + oz;
    }

    /**
     * @return whether {@code goal} is reachable; stops once {@code maxNodes} nodes have been seen.
     */
    public Result search(BlockPos start, Predicate<BlockPos> goal, int maxNodes) {
        ox = start.m_123341_();
        oz = start.m_123343_();
        // The start surface is searched from y - 2 to y + 1, with no second column to clear.
        double surface = surfaceNear(
                start.m_123341_(), start.m_123343_(), start.m_123342_() - 2, start.m_123342_() + 1,
                0, 0, Double.NaN);
        // No standable start: nothing is visited, steps is -1 and highest is the start.
        if (Double.isNaN(surface)) {
            return new Result(false, 0, -1, start);
        }

        var queue = new LongArrayFIFOQueue();
        var seen = new LongOpenHashSet();
        // Example: a surface at 64.5 becomes halfY 129.
        long first = node(start.m_123341_(), start(surface), start.m_123343_());
        queue.enqueue(first);
        seen.add(first);
        // BFS pops in depth order; remaining counts the nodes left at the current depth.
        int remaining = 1;
        int depth = 0;
        /** Fallback result: the highest node popped. */
        long best = first;
        // The cap counts every node seen, including queued ones not yet popped.
        while (!queue.isEmpty() && seen.size() < maxNodes) {
            long n = queue.dequeueLong();
            int x = nx(n);
            int halfY = nh(n);
            int z = nz(n);
            double h = halfY / 2.0;
            // On ties the earlier-popped, shallower node is kept.
            if (halfY > nh(best)) {
                best = n;
            }
            // goal receives the shared mutable cursor and must copy the position to keep it.
            if (goal.test(m.m_122178_(x, (int) Math.floor(h + EPS), z))) {
                return new Result(true, seen.size(), depth, m.m_7949_());
            }

            // horizontal steps to the four neighbours inside the box
            for (Direction d : Direction.Plane.HORIZONTAL) {
                int ax = x + d.m_122429_();
                int az = z + d.m_122431_();
                // Only X and Z are bounded by the box. Y is not.
                if (ax < box.m_162395_() || ax > box.m_162399_()
                        || az < box.m_162398_() || az > box.m_162401_()) {
                    continue;
                }

                // Headroom is also checked in the current column up to the higher of the two
                // heights, so stepping up needs clearance on both sides.
                double t = surfaceNear(ax, az, h - DROP, h + maxRise, x, z, h);
                if (!Double.isNaN(t)) {
                    enqueue(queue, seen, node(ax, start(t), az));
                }
            }

            // climb one block up a climbable at the feet or above …
            int fy = (int) Math.floor(h + EPS);
            if ((climbable(x, fy, z) || climbable(x, fy + 1, z)) && free(x, z, h + 1, h + 1 + HEAD)) {
                enqueue(queue, seen, node(x, halfY + 2, z));
            }

            // … or one block down a climbable below the feet.
            if (climbable(x, fy - 1, z) && free(x, z, h - 1, h)) {
                enqueue(queue, seen, node(x, halfY - 2, z));
            }
            // When the current depth's last node is popped, everything still queued is at the next
            // depth.
            if (--remaining == 0) {
                depth++;
                remaining = queue.size();
            }
        }
        return new BlockPos(nx(best), (int) Math.floor(nh(best) / 2.0 + EPS), nz(best)) == null
                ? null
                : new Result(false, seen.size(), -1,
                        new BlockPos(nx(best), (int) Math.floor(nh(best) / 2.0 + EPS), nz(best)));
    }

    /** Queues a node unless it was seen before. */
    private static void enqueue(LongArrayFIFOQueue queue, LongOpenHashSet seen, long node) {
        if (seen.add(node)) {
            queue.enqueue(node);
        }
    }

    /** Whether the state is in the climbable tag or accepted by {@code lift}. */
    private boolean climbable(BlockState state) {
        return state.m_204336_(BlockTags.f_13082_) || lift.test(state);
    }

    private boolean climbable(int x, int y, int z) {
        return climbable(level.m_8055_(m.m_122178_(x, y, z)));
    }

    /**
     * Ladders and other climbables then never block headroom or act as a step.
     */
    private VoxelShape shape(int x, int y, int z, BlockState state) {
        // climbables count as having no collision
        return climbable(state)
                ? Shapes.m_83040_()
                : state.m_60812_(level, m.m_122178_(x, y, z));
    }

    /** @return the walkable top (feet) of the surface at (x,z) within [lo, hi] with headroom free there
     *  and, unless {@code cornerHeight} is NaN, at (cx,cz); or NaN if none. */
    private double surfaceNear(int x, int z, double lo, double hi, int cx, int cz,
                               double cornerHeight) {
        // Scans from the top down to one below lo, so the highest fitting surface wins.
        for (int y = (int) Math.floor(hi + EPS); y >= (int) Math.floor(lo) - 1; y--) {
            BlockState state = level.m_8055_(m.m_122178_(x, y, z));
            VoxelShape shape = shape(x, y, z, state);
            double top;
            if (shape.m_83281_()) {
                if (!climbable(state)) {
                    continue;
                }
                top = y; // a climbable carries no collision; stand at the bottom of its cell.
            } else {
                top = y + shape.m_83297_(Direction.Axis.Y);
                // The first solid met from above decides: if its top is too high, the search ends
                // rather than looking beneath it.
                if (top > hi + EPS) {
                    return Double.NaN; // overhead
                }
            }
            if (top < lo - EPS) {
                return Double.NaN;
            }
            double head = Double.isNaN(cornerHeight)
                    ? top
                    : Math.max(cornerHeight, top);
            // When headroom is blocked, the scan keeps going down, since a lower surface may still
            // fit.
            if (free(x, z, top, head + HEAD)
                    && (Double.isNaN(cornerHeight) || free(cx, cz, cornerHeight, head + HEAD))) {
                return top;
            }
        }
        return Double.NaN;
    }

    /** @return whether no collision occupies y∈(from, to) in column (x,z). */
    private boolean free(int x, int z, double from, double to) {
        for (int y = (int) Math.floor(from + EPS); y <= (int) Math.floor(to - EPS); y++) {
            BlockState state = level.m_8055_(m.m_122178_(x, y, z));
            VoxelShape shape = shape(x, y, z, state);
            if (shape.m_83281_()) {
                continue;
            }
            // A shape blocks when it overlaps (from, to), unless its top is at most thin above
            // from. Example: with thin = 0.0625, a shape topping out at from + 0.0625 is ignored.
            if (y + shape.m_83288_(Direction.Axis.Y) < to - EPS
                    && y + shape.m_83297_(Direction.Axis.Y) > from + Math.max(EPS, thin)) {
                return false;
            }
        }
        return true;
    }

    /** The y-quantum nodes live on: heights rounded to half-blocks. */
    private static int start(double y) {
        // Rounds to the nearest half-block. Example: 64.3 becomes 129, which is 64.5, while a 64.5
        // slab top stays exact.
        return (int) Math.round(y * 2.0);
    }
}
