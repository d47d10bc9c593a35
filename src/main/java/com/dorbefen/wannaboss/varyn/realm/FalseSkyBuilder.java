package com.dorbefen.wannaboss.varyn.realm;

import com.dorbefen.wannaboss.core.realm.RealmSpec;
import com.dorbefen.wannaboss.varyn.block.StarstoneBlock;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Builds the False Sky on the shared {@link FalseSkyLayout} plane: a rough
 * basalt/blackstone underside, the plated floor rings, the dais, the pillars,
 * the causeway with its entrance and gate, and the floating fragments.
 */
public final class FalseSkyBuilder {

    private final BlockPos center;
    private final RealmSpec.BuildSink sink;

    public FalseSkyBuilder(BlockPos center, RealmSpec.BuildSink sink) {
        this.center = center;
        this.sink = sink;
    }

    // ---- palette ----
    private static final BlockState PB_BRICKS = Blocks.f_50735_.m_49966_();
    private static final BlockState PB_CRACKED = Blocks.f_50736_.m_49966_();
    private static final BlockState PB = Blocks.f_50734_.m_49966_();
    private static final BlockState PB_CHISELED = Blocks.f_50737_.m_49966_();
    private static final BlockState PB_SLAB = Blocks.f_50708_.m_49966_();
    private static final BlockState PB_STAIRS = Blocks.f_50739_.m_49966_();
    private static final BlockState PB_WALL = Blocks.f_50740_.m_49966_();
    private static final BlockState BLACKSTONE = Blocks.f_50730_.m_49966_();
    private static final BlockState BASALT = Blocks.f_50137_.m_49966_();
    private static final BlockState SMOOTH_BASALT = Blocks.f_152597_.m_49966_();
    private static final BlockState D_TILES = Blocks.f_152559_.m_49966_();
    private static final BlockState D_BRICKS = Blocks.f_152589_.m_49966_();
    private static final BlockState D_POLISHED = Blocks.f_152555_.m_49966_();
    private static final BlockState D_CHISELED = Blocks.f_152593_.m_49966_();
    private static final BlockState D_SLAB = Blocks.f_152557_.m_49966_();
    private static final BlockState COBBLED_D = Blocks.f_152551_.m_49966_();
    private static final BlockState SOUL_LANTERN = Blocks.f_50682_.m_49966_();

    /**
     * All coordinates here are local to center, the same frame FalseSkyLayout uses.
     */
    private void put(int x, int y, int z, BlockState state) {
        sink.put(center.m_7918_(x, y, z), state);
    }

    /**
     * Deterministic per-cell noise in [0, 1): the top 24 bits of the mixed value are divided by
     * 2^24. The same x, y, z and salt always give the same block, so a rebuild places identical
     * blocks. Each feature uses its own salt so the layers don't correlate.
     */
    private static float hash(int x, int y, int z, int salt) {
        long h = (x * 0x9E3779B97F4A7C15L) ^ (y * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L) ^ (salt * 0x27D4EB2F165667C5L);
        h = (h ^ (h >>> 31)) * 0x7FB5D329728EA185L;
        h ^= (h >>> 29);
        return (float) ((h >>> 40) / (double) (1 << 24));
    }

    /**
     * Several steps write to the same positions, so reordering changes which block is sent last
     * there. Floors writes y -1 over the underside's top layer, dais writes over the dais cells,
     * and the causeway writes over the plates and rim at z -30 and -31.
     */
    public void build() {
        underside();
        floors();
        dais();
        pillars();
        causewayAndEntrance();
        fragments();
        lights();
    }

    // ============================================================
    // Underside: a rough layer under the inner plane, thickest at the
    // centre, with occasional basalt stalactites.
    // ============================================================
    private void underside() {
        // The ±12 square covers every cell with r ≤ INNER_R. Because r is measured to block
        // centres, only x and z from -11 to 10 pass.
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                double r = FalseSkyLayout.r(x, z);
                if (r > FalseSkyLayout.INNER_R) continue;
                // thickness varies: thin near the edge, thick at the centre
                int thickness = (int) Math.round(2 + (FalseSkyLayout.INNER_R - r) * 0.9
                        + hash(x, 0, z, 1) * 2.2);
                // Worked: near the centre the thickness is about 11–13 (2 + 10.3·0.9, plus up to
                // 2.2 from the hash). At r = 11 it is 2–4. Layers run downward from y -1.
                for (int d = 0; d < thickness; d++) {
                    int y = -1 - d;
                    float h = hash(x, y, z, 2);
                    put(x, y, z, h < 0.45f ? BLACKSTONE : h < 0.7f ? BASALT : h < 0.88f ? SMOOTH_BASALT : COBBLED_D);
                }
                // occasional stalactite dripping further down
                if (r < 6 && hash(x, 9, z, 3) < 0.05f) {
                    // About 5% of cells within r 6 get three basalt blocks directly under the
                    // bottom layer, at y -(thickness+1) to -(thickness+3). At the centre this
                    // reaches y -16.
                    for (int d = thickness + 1; d <= thickness + 3; d++) put(x, -d, z, BASALT);
                }
            }
        }
    }

    // ============================================================
    // The floor itself: the star map inside, then the seam, middle and
    // outer plate rings, and the metal rim.
    // ============================================================
    private void floors() {
        // ±32 reaches every RIM cell (x and z from -31 to 30). DAIS cells hit default here,
        // because dais() lays them.
        for (int x = -32; x <= 32; x++) {
            for (int z = -32; z <= 32; z++) {
                var zone = FalseSkyLayout.zone(x, z);
                switch (zone) {
                    case INNER, STEP -> { // star-map floor
                        put(x, -1, z, BLACKSTONE);
                        put(x, 0, z, starMap(x, z));
                    }
                    case SEAM1 -> { // inner seam ring
                        put(x, -1, z, BLACKSTONE);
                        put(x, 0, z, VarynBlocks.SEAM.get().m_49966_());
                    }
                    case MIDDLE -> {
                        put(x, -1, z, hash(x, -1, z, 4) < 0.6f ? BLACKSTONE : BASALT);
                        BlockState top;
                        double r = FalseSkyLayout.r(x, z);
                        // The MIDDLE zone runs out to SEAM2_R (22), so its outermost band, 21 < r
                        // ≤ 22, becomes the outer seam ring.
                        if (r > 21) { // outer seam ring
                            top = VarynBlocks.SEAM.get().m_49966_();
                        } else if (FalseSkyLayout.radialSeam(x, z, false)) {
                            top = VarynBlocks.METAL.get().m_49966_();
                        } else {
                            top = plate(x, z, 5);
                        }
                        put(x, 0, z, top);
                    }
                    case OUTER -> {
                        put(x, -1, z, hash(x, -1, z, 6) < 0.6f ? BLACKSTONE : BASALT);
                        BlockState top;
                        double r = FalseSkyLayout.r(x, z);
                        if (FalseSkyLayout.radialSeam(x, z, true)) {
                            top = VarynBlocks.SEAM.get().m_49966_();
                        } else if (Math.abs(r - 26) < 0.5) { // ring joint between plate groups
                            top = VarynBlocks.METAL.get().m_49966_();
                        } else {
                            top = plate(x, z, 7);
                        }
                        put(x, 0, z, top);
                    }
                    case RIM -> { // metal rim with a bevel slab on top
                        put(x, -1, z, BLACKSTONE);
                        put(x, 0, z, VarynBlocks.METAL.get().m_49966_());
                        // No slab for x -3..2 on the z < 0 side, where the causeway crosses the
                        // rim.
                        if (Math.abs(x + 0.5) < 2.6 && z < 0) continue; // leave the causeway mouth open
                        put(x, 1, z, PB_SLAB.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
                    }
                    default -> { }
                }
            }
        }
    }

    private BlockState plate(int x, int z, int salt) {
        float h = hash(x, 0, z, salt);
        return h < 0.58f ? PB_BRICKS : h < 0.73f ? PB_CRACKED
                : h < 0.88f ? PB : D_TILES;
    }

    /** The star-map texture on the inner floor: starstone variants crossed
     *  by seam constellation lines. */
    private BlockState starMap(int x, int z) {
        // constellation lines — short polylines between hand-placed points
        if (constellation(x, z)) return VarynBlocks.SEAM.get().m_49966_();
        // hash stays below 1, so this only yields variants 0–2. Variant 3 is placed only at the
        // dais and entrance centres.
        int variant = (int) (hash(x, 1, z, 8) * 3);
        return VarynBlocks.STARSTONE.get().m_49966_()
                .m_61124_(StarstoneBlock.VARIANT, variant);
    }

    /** Constellation polylines on the inner plane, as {x, z} points. */
    static final int[][][] CONSTELLATIONS = {
            {{-9, -3}, {-7, -6}, {-4, -8}, {-6, -9}},
            {{6, -8}, {8, -5}, {9, -1}, {7, 2}, {8, 5}},
            {{-5, 7}, {-2, 9}, {1, 8}, {3, 10}, {5, 7}},
    };

    /** True when (x,z) lies on any constellation line (rasterised segment). */
    static boolean constellation(int x, int z) {
        for (int[][] pts : CONSTELLATIONS) {
            for (int i = 0; i + 1 < pts.length; i++) {
                if (onSegment(x, z, pts[i][0], pts[i][1], pts[i + 1][0], pts[i + 1][1])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Projects the cell onto the segment; t outside 0..1 means the cell lies past an end. The
     * half-block test on each axis draws a line about one cell wide. A zero-length segment reduces
     * to its single point. Lines only show where starMap runs, so a point like (3, 10), at r ≈
     * 11.07, is clipped.
     */
    private static boolean onSegment(int x, int z, int x0, int z0, int x1, int z1) {
        double dx = x1 - x0, dz = z1 - z0;
        double len2 = dx * dx + dz * dz;
        double t = len2 == 0 ? 0 : ((x - x0) * dx + (z - z0) * dz) / len2;
        if (t < 0 || t > 1) return false;
        double px = x0 + t * dx, pz = z0 + t * dz;
        return Math.abs(px - x) <= 0.5 && Math.abs(pz - z) <= 0.5;
    }

    // ============================================================
    // Dais: a raised deepslate disc with a chiseled centre, a metal ring,
    // starstone at the very middle, and a slab step around it.
    // ============================================================
    private void dais() {
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                double r = FalseSkyLayout.r(x, z);
                // Cells with 4.5 < r ≤ 5.5 are the STEP zone. Floors has already laid star map at
                // y 0 there, so only the slab at y 1 is added.
                if (r > 4.5) {
                    // slab step ring around the dais
                    if (r <= 5.5) put(x, 1, z, D_SLAB.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM));
                    continue;
                }
                // Floors writes nothing for DAIS cells, so y -1 and 0 are laid here. The dais top
                // is at y 1, one block above the floor.
                put(x, -1, z, BLACKSTONE);
                put(x, 0, z, D_POLISHED);
                BlockState top;
                if (x == 0 && z == 0) {
                    top = VarynBlocks.STARSTONE.get().m_49966_()
                            .m_61124_(StarstoneBlock.VARIANT, 3);
                } else if (r <= 1.6) top = D_CHISELED;
                else if (r > 3.2 && r <= 3.9) top = VarynBlocks.METAL.get().m_49966_(); // metal ring
                else top = hash(x, 1, z, 9) < 0.7f ? D_TILES : D_BRICKS;
                put(x, 1, z, top);
            }
        }
    }

    // ============================================================
    // Pillars: eight 2×2 columns on a ring, banded with metal every fifth
    // course; tops rough-cut so the heights read as broken.
    // ============================================================
    private void pillars() {
        for (int[] p : FalseSkyLayout.pillars()) {
            int h = p[2];
            for (int[] cell : FalseSkyLayout.pillarCells(p)) {
                // hash·3 truncates to 0–2, so each cell tops out between h-2 and h. The wall lip
                // is therefore at most at h + 1, which is the highest y that
                // FalseSkyLayout.segments lists for a pillar.
                int top = h - (int) (hash(cell[0], h, cell[1], 10) * 3); // rough-cut tops
                for (int y = 1; y <= top; y++) {
                    BlockState s;
                    // Course 1 is always chiseled, and every multiple of 5 below the top is a
                    // metal band.
                    if (y == 1) s = PB_CHISELED; // base course
                    else if (y % 5 == 0) s = VarynBlocks.METAL.get().m_49966_(); // banding
                    else {
                        float r = hash(cell[0], y, cell[1], 11);
                        s = r < 0.6f ? PB_BRICKS : r < 0.85f ? PB_CRACKED : BLACKSTONE;
                    }
                    put(cell[0], y, cell[1], s);
                }
                put(cell[0], top + 1, cell[1], PB_WALL); // broken lip
            }
        }
    }

    // ============================================================
    // Causeway + entrance: the 3-wide approach with a metal centre line and
    // wall posts, a round entrance plaza, then the gate with its seam
    // keystone.
    // ============================================================
    private void causewayAndEntrance() {
        // causeway approach z -52..-30
        for (int z = FalseSkyLayout.CAUSEWAY_Z0; z <= FalseSkyLayout.CAUSEWAY_Z1; z++) {
            // x -1..1 matches the CAUSEWAY zone width. Rows z -30 and -31 are OUTER and RIM cells,
            // so this replaces what floors laid there.
            for (int x = -1; x <= 1; x++) {
                put(x, -1, z, BLACKSTONE);
                put(x, 0, z, x == 0 ? VarynBlocks.METAL.get().m_49966_()
                        : hash(x, 0, z, 12) < 0.7f ? D_BRICKS : D_TILES);
            }
            // floorMod keeps the spacing right for negative z: posts stand at z -52, -48, …, -32.
            if (Math.floorMod(z, 4) == 0) { // wall posts on both sides
                for (int side : new int[]{-2, 2}) {
                    put(side, -1, z, BLACKSTONE);
                    put(side, 0, z, PB_BRICKS);
                    put(side, 1, z, PB_WALL);
                }
            }
        }
        // entrance z -66..-50: a disc, deepest at its centre
        for (int x = -8; x <= 8; x++) {
            for (int z = -66; z <= -50; z++) {
                // Cells at x -1..1, z -52 are CAUSEWAY, because zone() tests the causeway first.
                // The causeway surface is kept there.
                if (FalseSkyLayout.zone(x, z) != FalseSkyLayout.Zone.ENTRANCE) continue;
                // These offsets match the disc centre used by FalseSkyLayout.zone, which is block
                // (0, ENTRANCE_Z).
                double dx = x + 0.5 - 0.5, dz = z + 0.5 - (FalseSkyLayout.ENTRANCE_Z + 0.5);
                double mouthR = Math.sqrt(dx * dx + dz * dz);
                // Worked: at the centre, mouthR 0 gives round(1 + 4.55) = 6 layers. At the edge
                // (6.5) it gives 1.
                int depth = (int) Math.round(1 + (FalseSkyLayout.ENTRANCE_R - mouthR) * 0.7);
                for (int d = 1; d <= depth; d++) put(x, -d, z, hash(x, -d, z, 13) < 0.6f ? BLACKSTONE : BASALT);
                // Past 5.6 is the metal ring. Within 1.5 is the starstone centre, the cell
                // rescueLocal points to.
                BlockState top = mouthR > 5.6 ? VarynBlocks.METAL.get().m_49966_()
                        : mouthR < 1.5 ? VarynBlocks.STARSTONE.get().m_49966_()
                        .m_61124_(StarstoneBlock.VARIANT, 3)
                        : hash(x, 0, z, 14) < 0.65f ? D_TILES : D_POLISHED;
                put(x, 0, z, top);
            }
        }
        // gate at z -63: metal frame posts, gate blocks between
        int gz = -63;
        // z -63 is 5 blocks from the entrance centre, inside the disc. lights() puts lanterns at x
        // ±3 beside these posts.
        for (int y = 1; y <= 4; y++) { // frame posts
            put(-2, y, gz, VarynBlocks.METAL.get().m_49966_());
            put(2, y, gz, VarynBlocks.METAL.get().m_49966_());
            for (int x = -1; x <= 1; x++) put(x, y, gz, VarynBlocks.GATE.get().m_49966_());
        }
        for (int x = -2; x <= 2; x++) // lintel + seam keystone
            put(x, 5, gz, x == 0 ? VarynBlocks.SEAM.get().m_49966_() : VarynBlocks.METAL.get().m_49966_());
        put(-2, 6, gz, PB_STAIRS.m_61124_(StairBlock.f_56841_, Direction.EAST)
                .m_61124_(StairBlock.f_56842_, Half.BOTTOM));
        put(2, 6, gz, PB_STAIRS.m_61124_(StairBlock.f_56841_, Direction.WEST)
                .m_61124_(StairBlock.f_56842_, Half.BOTTOM));
    }

    // ============================================================
    // Twelve floating fragments — blob islands around the plane,
    // varied size/material/height.
    // ============================================================
    private void fragments() {
        for (int i = 0; i < FRAGMENTS; i++) {
            int[] f = fragment(i);
            int fx = f[0], fy = f[1], fz = f[2], rad = f[3];
            for (int dx = -rad - 1; dx <= rad + 1; dx++)
                for (int dy = -rad - 1; dy <= rad + 1; dy++)
                    for (int dz = -rad - 1; dz <= rad + 1; dz++) {
                        // dy is weighted by 1.6, so blobs come out flatter than they are wide. The
                        // hash term (0–0.9) only adds to d, which roughens the edge inward.
                        double d = Math.sqrt(dx * dx + dy * dy * 1.6 + dz * dz)
                                + hash(fx + dx, fy + dy, fz + dz, 15) * 0.9;
                        // The loops span rad + 1 each way, but only cells with d ≤ rad + 0.3 are
                        // placed.
                        if (d > rad + 0.3) continue;
                        float h = hash(fx + dx, fy + dy, fz + dz, 16);
                        BlockState s = h < 0.08f ? VarynBlocks.SEAM.get().m_49966_()
                                : h < 0.5f ? BLACKSTONE : h < 0.8f ? BASALT : COBBLED_D;
                        put(fx + dx, fy + dy, fz + dz, s);
                    }
        }
    }

    public static final int FRAGMENTS = 12;

    /** Fragment placement — {x, y, z, radius} — spread around the ring. */
    public static int[] fragment(int i) {
        // deterministic spread: 30° steps with varied radius/height
        double a = Math.toRadians(i * 30 + 17 + (i % 3) * 7);
        double dist = 41 + (i % 4) * 2.2;
        int y = -8 + (int) Math.round((i * 7 % 11) * 2.4);
        return new int[]{(int) Math.round(Math.cos(a) * dist), y,
                (int) Math.round(Math.sin(a) * dist), 1 + (i % 3)};
    }

    private void lights() {
        // soul lanterns along the causeway posts
        for (int z = FalseSkyLayout.CAUSEWAY_Z0; z <= FalseSkyLayout.CAUSEWAY_Z1; z++) {
            // Posts stand every 4 blocks, so each multiple of 8 is a post. Lanterns go at z -48,
            // -40 and -32, above the wall at y 1.
            if (Math.floorMod(z, 8) != 0) continue;
            put(-2, 2, z, SOUL_LANTERN);
            put(2, 2, z, SOUL_LANTERN);
        }
        // light at the gate
        put(-3, 1, -63, SOUL_LANTERN);
        put(3, 1, -63, SOUL_LANTERN);
    }

    // ============================================================
    // Output
    // ============================================================
    public static final int[] BOUNDS = new int[]{
            -52, -20, -70,
            52, 24, 52
    };
}
