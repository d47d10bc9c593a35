package com.dorbefen.wannaboss.varyn.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * The False Sky's shared plane: zone radii, plate wedges, radial seams,
 * pillars and segment lists, all in floorplate-local coordinates.
 */
public final class FalseSkyLayout {

    private FalseSkyLayout() {
    }

    // ---- Origin ----
    public static final int FLOOR_Y = 96;
    public static final int SLOT_SPACING = 4096;
    public static final int SLOT_COLUMNS = 8;     // slots wrap at 8, then stack
    public static final int SLOT_OFFSET = 2048;

    /**
     * Worked: slot 9 gives column 1, row 1, so the centre is (6144, 96, 6144). The wrapping holds
     * only for non-negative slots.
     */
    public static BlockPos center(int slot) {
        int col = slot % SLOT_COLUMNS;
        int row = slot / SLOT_COLUMNS;
        return new BlockPos(SLOT_OFFSET + col * SLOT_SPACING, FLOOR_Y, SLOT_OFFSET + row * SLOT_SPACING);
    }

    /** The arrival point on the causeway, just past its outer end. */
    public static Vec3 arrivalLocal() {
        // x 0.5 is the centre of block column 0, and y 1.0 is the top face of the y 0 surface. z
        // -54.5 lies inside the entrance disc.
        return new Vec3(0.5, 1.0, (double) CAUSEWAY_Z0 - 2.5);
    }

    /** Rescue point: the centre of the entrance disc. */
    public static Vec3 rescueLocal() {
        // This is block (0, ENTRANCE_Z), the starstone centre of the entrance disc; y 1.2 is just
        // above its top.
        return new Vec3(0.5, 1.2, (double) ENTRANCE_Z + 0.5);
    }

    // ---- Zones (radii around the chamber centre, in blocks) ----
    public static final double DAIS_R = 4.5;
    public static final double STEP_R = 5.5;     // dais step ring
    public static final double INNER_R = 11.0;   // star-map floor
    public static final double SEAM1_R = 12.0;   // inner seam ring
    public static final double MIDDLE_R = 21.0;  // 12 plates
    public static final double SEAM2_R = 22.0;   // outer seam ring
    public static final double OUTER_R = 30.0;   // 16 plates
    public static final double RIM_R = 31.0;     // bevel slabs

    public static final int DOME_R = 38;
    public static final int DOME_H = 36;

    public static final int MIDDLE_PLATES = 12;  // 30° wedges
    public static final int OUTER_PLATES = 16;   // 22.5° wedges

    public static final int PILLARS = 8;
    public static final double PILLAR_R = 26.0;

    // ---- Approach ----
    public static final int CAUSEWAY_Z0 = -52;
    public static final int CAUSEWAY_Z1 = -30;

    public static final int ENTRANCE_Z = -58;
    public static final double ENTRANCE_R = 6.5;
    public static final int GATE_Z = -64;

    public static final int ENTRANCE_PLATE = 12;

    // ---- Local geometry ----

    /** Distance from the chamber centre over the X/Z plane, measured to
     *  block centres. */
    public static double r(int x, int z) {
        // With the +0.5 the centre falls on the corner between blocks -1 and 0, which keeps the
        // plane symmetric: r(0,0) = r(-1,-1) ≈ 0.71.
        return Math.sqrt((x + 0.5) * (x + 0.5) + (z + 0.5) * (z + 0.5));
    }

    /** Angle in degrees [0, 360) — 0° is +X, increasing toward +Z. */
    public static double angle(int x, int z) {
        double a = Math.toDegrees(Math.atan2(z + 0.5, x + 0.5));
        return a < 0 ? a + 360 : a;
    }

    public enum Zone {NONE, DAIS, STEP, INNER, SEAM1, MIDDLE, OUTER, RIM, CAUSEWAY, ENTRANCE}

    /**
     * The checks go outward and the first match wins, so each ring covers (previous radius, own
     * radius]. SEAM2_R has no zone of its own. CAUSEWAY and ENTRANCE only apply beyond RIM_R: (0,
     * -31) is RIM and (0, -32) is CAUSEWAY.
     */
    public static Zone zone(int x, int z) {
        double r = r(x, z);
        if (r <= DAIS_R) return Zone.DAIS;
        if (r <= STEP_R) return Zone.STEP;
        if (r <= INNER_R) return Zone.INNER;
        if (r <= SEAM1_R) return Zone.SEAM1;
        if (r <= SEAM2_R) return Zone.MIDDLE;
        if (r <= OUTER_R) return Zone.OUTER;
        if (r <= RIM_R) return Zone.RIM;
        if (x >= -1 && x <= 1 && z >= CAUSEWAY_Z0 && z <= CAUSEWAY_Z1) return Zone.CAUSEWAY;
        // entrance disc centred on (0.5, ENTRANCE_Z + 0.5)
        double dx = x + 0.5 - 0.5;
        double dz = z + 0.5 - (ENTRANCE_Z + 0.5);
        if (Math.sqrt(dx * dx + dz * dz) <= ENTRANCE_R) return Zone.ENTRANCE;
        return Zone.NONE;
    }

    /** 12-plate middle-ring wedge index [0, 12). */
    public static int middlePlate(int x, int z) {
        // Wedge 0 spans 345°–15°. Adding 15 can reach 375, giving 12, which floorMod wraps to 0.
        return Math.floorMod((int) Math.floor((angle(x, z) + 15) / 30.0), MIDDLE_PLATES);
    }

    /** 16-plate outer-ring wedge index [0, 16). */
    public static int outerPlate(int x, int z) {
        return Math.floorMod((int) Math.floor((angle(x, z) + 11.25) / 22.5), OUTER_PLATES);
    }

    /**
     * True when (x,z) lies on a zone's radial seam line — a narrow band
     * (under 0.9 blocks of arc at the cell's radius) starting at the
     * wedge boundaries: every 30° for the middle grid, every 22.5° for
     * the outer grid (its wedges don't align with the middle ones).
     */
    public static boolean radialSeam(int x, int z, boolean outerGrid) {
        double period = outerGrid ? 22.5 : 30.0;
        double a = angle(x, z);
        double offset = a + period / 2;
        // Worked: at r 16 the 0.9-block limit is about 3.2° of arc, so seams stay near one block
        // wide at every radius. Each seam sits on the larger-angle side of its boundary.
        offset -= Math.floor(offset / period) * period; // [0, period) past the wedge boundary
        double arcBlocks = Math.toRadians(offset) * r(x, z);
        return arcBlocks < 0.9;
    }

    // ---- Pillars ----

    /** Each pillar: {x, z, height} of its 2×2 base corner; eight on
     *  PILLAR_R in 45° steps starting at 22.5°. */
    public static List<int[]> pillars() {
        List<int[]> out = new ArrayList<>();
        int[] heights = {11, 7, 14, 9, 12, 6, 13, 8};
        for (int i = 0; i < PILLARS; i++) {
            double a = Math.toRadians(22.5 + i * 45);
            // Worked: i = 0 gives corner (24, 9), so its footprint covers x 24–25 and z 9–10.
            int px = (int) Math.round(Math.cos(a) * PILLAR_R - 0.5);
            int pz = (int) Math.round(Math.sin(a) * PILLAR_R - 0.5);
            out.add(new int[]{px, pz, heights[i]});
        }
        return out;
    }

    /** The 2×2 block footprint of one pillar, as (x,z) pairs. */
    public static int[][] pillarCells(int[] pillar) {
        return new int[][]{{pillar[0], pillar[1]}, {pillar[0] + 1, pillar[1]},
                {pillar[0], pillar[1] + 1}, {pillar[0] + 1, pillar[1] + 1}};
    }

    // ---- Segments ----

    /**
     * Every floor and pillar cell, keyed by segment id, in
     * floorplate-local coordinates (y 0 = the surface, y -1 = the layer
     * beneath it).
     */
    public static Map<String, List<BlockPos>> segments() {
        Map<String, List<BlockPos>> map = new LinkedHashMap<>();
        // Every key is inserted up front, in a fixed order, so map.get below always finds a list
        // and empty segments still appear.
        for (int i = 0; i < OUTER_PLATES; i++) map.put("outer_" + i, new ArrayList<>());
        for (int i = 0; i < MIDDLE_PLATES; i++) map.put("middle_" + i, new ArrayList<>());
        for (int i = 0; i < MIDDLE_PLATES; i++) map.put("seam_" + i, new ArrayList<>());
        for (int i = 0; i < PILLARS; i++) map.put("pillar_" + i, new ArrayList<>());

        for (int x = -32; x <= 32; x++) for (int z = -32; z <= 32; z++) {
            Zone zone = zone(x, z);
            String key = switch (zone) {
                case OUTER, RIM -> "outer_" + outerPlate(x, z);
                case MIDDLE -> "middle_" + middlePlate(x, z);
                // Seam cells take the middle wedge index, so seam_i lines up with middle_i.
                case SEAM1 -> "seam_" + middlePlate(x, z);
                default -> null;
            };
            if (key == null) continue;
            List<BlockPos> list = map.get(key);
            list.add(new BlockPos(x, 0, z)); // the surface block
            list.add(new BlockPos(x, -1, z)); // and the one beneath it
            if (zone == Zone.RIM) list.add(new BlockPos(x, 1, z)); // the bevel slabs
        }
        var ps = pillars();
        for (int i = 0; i < ps.size(); i++) {
            var p = ps.get(i);
            List<BlockPos> list = map.get("pillar_" + i);
            for (int[] cell : pillarCells(p)) {
                // y up to height + 1 covers the tallest column the builder can place plus its wall
                // lip. Pillar cells start at y 1, so they never share a position with the outer
                // segments.
                for (int y = 1; y <= p[2] + 1; y++) list.add(new BlockPos(cell[0], y, cell[1]));
            }
        }
        return map;
    }
}
