package com.dorbefen.wannaboss.core.structure;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The writer-half of a structure build context: the target, rotation and the two modes a scene can
 * be built in — <b>world-write</b> (place/remove real blocks) and <b>dry-run</b> (the scene body is
 * recorded into a {@code BlockPos.asLong() → BlockState} <i>plan</i> instead of touching the world).
 * Both modes share the identical planned-local → world transform. The seeded
 * {@linkplain #rand spatial RNG} lives here too so the plan and the rendered build agree.
 */
public final class StructureWriter {

    public final WorldGenLevel level;
    public final BlockPos origin;
    public final Rotation rotation;
    /** World-space clip box ({@code null} = none). Writes outside it are dropped. */
    @Nullable
    public final BoundingBox clip;
    public final long seed;

    /**
     * Shared scratch position that cursor() overwrites on every call, so a returned cursor is
     * valid only until the next cursor(), world-read or set() on this writer. clear() depends on
     * it still holding the cell it just read.
     */
    private final BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
    /**
     * Counts set() calls that pass the clip, in both modes, including repeat writes to the same
     * cell. clear() does not count.
     */
    private int written;

    // --- clip box in origin-relative planned-local coordinates ---
    private final int cx0, cy0, cz0, cx1, cy1, cz1;

    // --- dry-run plan: world pos (BlockPos.asLong) -> planned BlockState; null for build. ---
    @Nullable private final Long2ObjectMap<BlockState> plan;

    // --- positions written while soft or decor mode was on (dry-run only) ---
    @Nullable private final LongSet softPlan;
    /**
     * Stays on for every following set() until soft(false). It only affects softPlan in dry-run.
     */
    private boolean soft;

    // --- positions written while decor mode was on (dry-run only) ---
    @Nullable private final LongSet decorPlan;
    private boolean decor;

    public StructureWriter(WorldGenLevel level, BlockPos origin, Rotation rotation,
            @Nullable BoundingBox clip, long seed) {
        // The public constructor always builds a world-write writer.
        this(level, origin, rotation, clip, seed, false);
    }

    private StructureWriter(WorldGenLevel level, BlockPos origin, Rotation rotation,
            @Nullable BoundingBox clip, long seed, boolean dry) {
        this.level = level;
        this.origin = origin;
        this.rotation = rotation;
        this.clip = clip;
        this.seed = seed;
        // plan, softPlan and decorPlan are either all null or all present, so the single plan !=
        // null test in set() also guards the two sets.
        this.plan = dry ? new Long2ObjectOpenHashMap<>() : null;
        this.softPlan = dry ? new LongOpenHashSet() : null;
        this.decorPlan = dry ? new LongOpenHashSet() : null;
        if (clip == null) {
            // Effectively unbounded: about -536 million to +536 million on every axis.
            cx0 = cy0 = cz0 = Integer.MIN_VALUE / 4;
            cx1 = cy1 = cz1 = Integer.MAX_VALUE / 4;
        } else {
            // the clip box is world-space; bound the planned-local box that maps onto it so a fill
            // loop can clip in constant time instead of testing every cell.
            int[] corner = toLocal(clip.m_162395_() - origin.m_123341_(), clip.m_162398_() - origin.m_123343_());
            int[] other = toLocal(clip.m_162399_() - origin.m_123341_(), clip.m_162401_() - origin.m_123343_());
            // A quarter turn swaps and/or negates the axes, so either transformed corner may be
            // the low one. Taking min/max per axis restores lo <= hi.
            cx0 = Math.min(corner[0], other[0]);
            cx1 = Math.max(corner[0], other[0]);
            cz0 = Math.min(corner[1], other[1]);
            cz1 = Math.max(corner[1], other[1]);
            // Y is never rotated, only rebased on the origin.
            cy0 = clip.m_162396_() - origin.m_123342_();
            cy1 = clip.m_162400_() - origin.m_123342_();
        }
    }

    /** A dry-run writer without a clip box: writes are recorded into the plan, not the world. */
    public static StructureWriter dryRun(WorldGenLevel level, BlockPos origin, Rotation rotation,
            long seed) {
        // Dry-run writers never clip.
        return new StructureWriter(level, origin, rotation, null, seed, true);
    }

    public int written() {
        return written;
    }

    /** True when this writer records a plan instead of touching the world. */
    public boolean isDryRun() {
        return plan != null;
    }

    /** The recorded plan, or {@code null} when this is a world-write writer. */
    @Nullable
    public Long2ObjectMap<BlockState> plan() {
        return plan;
    }

    /** Positions last written in soft or decor mode, or {@code null} when this is a world-write writer. */
    @Nullable
    public LongSet softPlan() {
        return softPlan;
    }

    /**
     * Writes made with decor on are also added to softPlan, so decor implies soft.
     */
    public void soft(boolean on) {
        this.soft = on;
    }

    /** Positions last written in decor mode, or {@code null} when this is a world-write writer. */
    @Nullable
    public LongSet decorPlan() {
        return decorPlan;
    }

    public void decor(boolean on) {
        this.decor = on;
    }

    /** The world-space (rotated) XZ delta for planned-local {@code (dx, dz)}. */
    public int[] toWorldXZ(int dx, int dz) {
        // Example: CLOCKWISE_90 maps local (1, 0) to world delta (0, 1).
        return switch (rotation) {
            case NONE -> new int[] {dx, dz};
            case CLOCKWISE_90 -> new int[] {-dz, dx};
            case CLOCKWISE_180 -> new int[] {-dx, -dz};
            case COUNTERCLOCKWISE_90 -> new int[] {dz, -dx};
        };
    }

    /** Inverse of {@link #toWorldXZ}: the planned-local delta for a world-space {@code (dx, dz)}. */
    public int[] toLocal(int dx, int dz) {
        // Example: CLOCKWISE_90 maps world (0, 1) back to local (1, 0). This must stay the exact
        // inverse of toWorldXZ or the clip box goes wrong.
        return switch (rotation) {
            case NONE -> new int[] {dx, dz};
            case CLOCKWISE_90 -> new int[] {dz, -dx};
            case CLOCKWISE_180 -> new int[] {-dx, -dz};
            case COUNTERCLOCKWISE_90 -> new int[] {-dz, dx};
        };
    }

    /** World position for a planned-local {@code (x, y, z)}. */
    public BlockPos world(int x, int y, int z) {
        // Same mapping as toWorldXZ and cursor, all three must change together. Returns a new
        // BlockPos each call, unlike cursor.
        int wx, wz;
        switch (rotation) {
            case CLOCKWISE_90 -> { // wx += -z, wz += x
                wx = -z;
                wz = x;
            }
            case CLOCKWISE_180 -> {
                wx = -x;
                wz = -z;
            }
            case COUNTERCLOCKWISE_90 -> { // wx += z, wz += -x
                wx = z;
                wz = -x;
            }
            // Covers NONE.
            default -> {
                wx = x;
                wz = z;
            }
        }
        return new BlockPos(origin.m_123341_() + wx, origin.m_123342_() + y, origin.m_123343_() + wz);
    }

    private BlockPos.MutableBlockPos cursor(int x, int y, int z) {
        int wx, wz;
        switch (rotation) {
            case CLOCKWISE_90 -> { // wx += -z, wz += x
                wx = -z;
                wz = x;
            }
            case CLOCKWISE_180 -> {
                wx = -x;
                wz = -z;
            }
            case COUNTERCLOCKWISE_90 -> { // wx += z, wz += -x
                wx = z;
                wz = -x;
            }
            default -> {
                wx = x;
                wz = z;
            }
        }
        return m.m_122178_(origin.m_123341_() + wx, origin.m_123342_() + y, origin.m_123343_() + wz);
    }

    /** The yaw in degrees matching {@link #rotation}: 90 per quarter turn. */
    public float facingYaw() {
        // Relies on the Rotation order NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90,
        // giving 0, 90, 180 and 270.
        return rotation.ordinal() * 90.0F;
    }

    public boolean inClip(int x, int y, int z) {
        // Inclusive at both ends, in origin-relative planned-local coordinates.
        return x >= cx0 && x <= cx1 && y >= cy0 && y <= cy1 && z >= cz0 && z <= cz1;
    }

    /** True when the planned-local {@code (x, z)} column passes the clip box (any height). */
    public boolean inClipXZ(int x, int z) {
        return x >= cx0 && x <= cx1 && z >= cz0 && z <= cz1;
    }

    /** True when the planned-local box {@code [x0..x1, y0..y1, z0..z1]} overlaps the clip box. */
    public boolean touches(int x0, int y0, int z0, int x1, int y1, int z1) {
        // Expects x0 <= x1, y0 <= y1 and z0 <= z1. Unlike fill, it does not sort the corners.
        return x1 >= cx0 && x0 <= cx1 && y1 >= cy0 && y0 <= cy1 && z1 >= cz0 && z0 <= cz1;
    }

    /** Clamps a planned-local range's low end to the clip box, so a fill loop can walk only the
     *  in-clip part in constant time instead of testing every cell. */
    public int clipX0(int x) {
        return Math.max(x, cx0);
    }

    /**
     * When clipX0(a) > clipX1(b), the range lies outside the clip and a loop over it runs zero
     * times.
     */
    public int clipX1(int x) {
        return Math.min(x, cx1);
    }

    public int clipY0(int y) {
        return Math.max(y, cy0);
    }

    public int clipY1(int y) {
        return Math.min(y, cy1);
    }

    public int clipZ0(int z) {
        return Math.max(z, cz0);
    }

    public int clipZ1(int z) {
        return Math.min(z, cz1);
    }

    /**
     * Place {@code state} at the planned-local {@code (x, y, z)}, dropping anything outside the clip
     * box. In dry-run mode this records the state instead of writing; in world mode it places a real
     * block and sends the change to clients.
     */
    public void set(int x, int y, int z, BlockState state) {
        if (!inClip(x, y, z)) {
            return;
        }
        // Rotate to the target frame once here, so the plan store and the world write share this
        // single transform.
        BlockState rs = state.m_60717_(rotation);
        if (plan != null) {
            // The key is the world position, so it matches what get() looks up after the same
            // transform.
            long k = cursor(x, y, z).m_121878_();
            plan.put(k, rs);
            // Each cell's soft and decor membership reflects only its latest write.
            if (soft || decor) {
                softPlan.add(k);
            } else {
                softPlan.remove(k); // a later hard write reclaims a spot an earlier soft write took
            }
            if (decor) {
                decorPlan.add(k);
            } else {
                decorPlan.remove(k);
            }
        } else {
            level.m_7731_(cursor(x, y, z), rs, 2);
        }
        written++;
    }

    /**
     * Place {@code state} only if the planned-local {@code (x, y, z)} currently holds air, skipping
     * anything else.
     */
    public void setIfAir(int x, int y, int z, BlockState state) {
        if (!inClip(x, y, z)) {
            return;
        }
        // In dry-run, get() reads the plan first, so a cell planned earlier counts as occupied
        // even where the world is still air.
        if (!get(x, y, z).m_60795_()) {
            return; // never overwrite a real block
        }
        set(x, y, z, state);
    }

    /**
     * Replace the block at the planned-local {@code (x, y, z)} with air, dropping anything outside the
     * clip box. In dry-run mode this is a no-op; in world mode an already-air cell is left untouched.
     */
    public void clear(int x, int y, int z) {
        // Clearing never records air into the plan. Earlier planned states for that cell stay.
        if (plan != null || !inClip(x, y, z)) {
            return;
        }
        // cursor() leaves m on this cell. The write below reuses m, so no other cursor call may
        // come between them.
        if (level.m_8055_(cursor(x, y, z)).m_60795_()) {
            return;
        }
        level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
    }

    /** The state the scene body would see at the relative {@code (x, y, z)}: the plan in dry-run
     *  mode when it holds that cell, else the world. */
    public BlockState get(int x, int y, int z) {
        // Each branch calls cursor() again, so m ends on this cell either way.
        if (plan != null) {
            BlockState s = plan.get(cursor(x, y, z).m_121878_());
            if (s != null) {
                return s;
            }
        }
        return level.m_8055_(cursor(x, y, z));
    }

    /**
     * Corners may be given in any order and the box is inclusive. Example: fill(3,0,0, 1,0,0, s)
     * sets x = 1, 2, 3. Cells are visited y-outermost.
     */
    public void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState s) {
        // clip each axis to the writer's clip box up front, so the loops only walk in-clip cells.
        int ax = Math.max(Math.min(x0, x1), cx0), bx = Math.min(Math.max(x0, x1), cx1);
        int ay = Math.max(Math.min(y0, y1), cy0), by = Math.min(Math.max(y0, y1), cy1);
        int az = Math.max(Math.min(z0, z1), cz0), bz = Math.min(Math.max(z0, z1), cz1);
        for (int y = ay; y <= by; y++) {
            for (int x = ax; x <= bx; x++) {
                for (int z = az; z <= bz; z++) {
                    set(x, y, z, s);
                }
            }
        }
    }

    /**
     * Deterministic, position-keyed random in [0,1) — a cheap splitmix over {@code seed}, the
     * <b>relative</b> cell and a salt. Depends only on (cell, seed, salt), not on previously rolled
     * cells.
     */
    public float rand(int x, int y, int z, int salt) {
        // Keyed on planned-local cells, so the same seed gives the same pattern whatever the
        // origin or rotation.
        long h = seed;
        h ^= x * 0x9E3779B97F4A7C15L;
        h ^= y * 0xC2B2AE3D27D4EB4FL;
        h ^= z * 0x165667B19E3779F1L;
        h ^= salt * 0x27D4EB2F165667C5L;
        h = (h ^ (h >>> 31)) * 0x7FB5D329728EA185L;
        h = (h ^ (h >>> 27)) * 0x81DADEF4BC2DD44DL;
        h ^= h >>> 33;
        // 24 bits fit a float exactly. The largest result is (2^24 - 1) / 2^24, which is below 1.
        return (h >>> 40) / 16777216.0F; // top 24 bits → [0,1)
    }

    /**
     * Smooth value noise in [0,1) on a unit grid: {@code rand} blended (smoothstep) between its four
     * surrounding integer cells, so small coordinate steps give small value steps.
     */
    public float noise(float x, float z, int salt) {
        // floor rather than a cast keeps negatives on the lower cell. Example: x = -0.5 gives xi =
        // -1 and fx = 0.5.
        int xi = (int) Math.floor(x);
        int zi = (int) Math.floor(z);
        float fx = x - xi;
        float fz = z - zi;
        fx = fx * fx * (3 - 2 * fx); // smoothstep, so the field eases between cells rather than ticking
        fz = fz * fz * (3 - 2 * fz);
        // y is fixed at 0, so these corners equal rand(x, 0, z, salt) for the same salt.
        float a = rand(xi, 0, zi, salt);
        float b = rand(xi + 1, 0, zi, salt);
        float c = rand(xi, 0, zi + 1, salt);
        float d = rand(xi + 1, 0, zi + 1, salt);
        // Bilinear blend. It equals a at (0, 0) and d at (1, 1), and stays within the corner
        // values, so it stays within [0, 1).
        return a + (b - a) * fx + (c - a) * fz + (a - b - c + d) * fx * fz;
    }
}
