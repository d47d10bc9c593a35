package com.dorbefen.wannaboss.itaru.worldgen;

/**
 * Crow's Rest layout constants. All dimensions live here so the builders
 * and {@link CrowsRestInspector} share one source of truth.
 *
 * Coordinates are structure-local with the origin at the arena centre.
 */
public final class CrowsRestLayout {

    private CrowsRestLayout() {}

    // ---- the court -----------------------------------------------------------
    /** Arena floor height. */
    public static final int FLOOR_Y = 48;

    /** Inner fight radius. */
    public static final int ARENA_R = 26;
    /** Parapet radius. */
    public static final int PARAPET_R = 27;
    /** Dome crown height. */
    public static final int DOME_H = FLOOR_Y - 14;
    /** Basin radius. */
    public static final int BASIN_R = 21;
    /** Petal ring: count, ring radius, petal radius. */
    public static final int PETALS = 12;
    /**
     * With PETAL_R 4.6, the petals span radius 28.4 to 37.6, just outside the parapet at 27.
     */
    public static final float PETAL_RING = 33.0f;
    public static final float PETAL_R = 4.6f;

    /** The dais on the -z side. */
    public static final int DAIS_Z = -41;
    public static final int DAIS_R = 9;
    public static final int DAIS_Y = 3;
    /**
     * Altar at z −35, seat at z −44.
     */
    public static final int ALTAR_Z = DAIS_Z + 6;
    public static final int SEAT_Z = DAIS_Z - 3;
    /** The arch. */
    public static final int ARCH_Z = DAIS_Z - 6;
    public static final int ARCH_X = 6;
    public static final int ARCH_TOP = 21;

    /** Side spots on the ±x axis. */
    public static final int SIDE_X = 47;
    public static final int SIDE_R = 7;

    /** The bridge. */
    public static final int BRIDGE_START = 27;
    public static final int BRIDGE_FLAT_END = 31;
    public static final int BRIDGE_MIN = 56;
    /**
     * EXTENTS reaches BRIDGE_MAX + 8 = 126, but CrowsRestPiece.box caps it at bridgeEnd + 8.
     */
    public static final int BRIDGE_MAX = 118;
    public static final int GATE_EVERY = 12;

    /** Terrain carving: radius, bottom, and the top at the centre and at the edge. */
    public static final int CARVE_R = 58;
    /**
     * With FLOOR_Y 48 the carve spans y −16 to 42 at the centre and 22 at the edge.
     */
    public static final int CARVE_BOTTOM = FLOOR_Y - 64;
    public static final int CARVE_TOP_CENTRE = FLOOR_Y - 6;
    public static final int CARVE_TOP_EDGE = FLOOR_Y - 26;

    /** Top of the carve at radius r, falling from CARVE_TOP_CENTRE to
     *  CARVE_TOP_EDGE at CARVE_R; Integer.MIN_VALUE beyond CARVE_R. */
    public static int carveTop(double r) {
        // Integer.MIN_VALUE marks no carve; callers must not do arithmetic on it.
        if (r > CARVE_R) return Integer.MIN_VALUE;
        double k = r / CARVE_R;
        // The top falls with the square of r. For example, r = 29 gives k = 0.5 and 42 − 20 × 0.25
        // = 37.
        return (int) Math.round(CARVE_TOP_CENTRE - (CARVE_TOP_CENTRE - CARVE_TOP_EDGE) * k * k);
    }

    /** Petal k's angle in radians. */
    public static double petalAngle(int k) {
        // k = 0 to 11 gives 15°, 45° … 345°, so no petal sits on an axis.
        return Math.toRadians(15 + 30 * k);
    }

    public static double petalX(int k) {
        return Math.cos(petalAngle(k)) * PETAL_RING;
    }

    public static double petalZ(int k) {
        return Math.sin(petalAngle(k)) * PETAL_RING;
    }

    /** True if (x,z) lies on one of the petal discs. */
    public static boolean onPetal(double x, double z) {
        for (int k = 0; k < PETALS; k++) {
            double dx = x - petalX(k), dz = z - petalZ(k);
            // The edge is inclusive.
            if (dx * dx + dz * dz <= PETAL_R * PETAL_R) return true;
        }
        return false;
    }

    /** Basin centres: four diagonal basins at radius 21. */
    public static final int[][] BASINS = {
        {(int) Math.round(BASIN_R * 0.7071), (int) Math.round(BASIN_R * 0.7071)},
        {(int) -Math.round(BASIN_R * 0.7071), (int) Math.round(BASIN_R * 0.7071)},
        {(int) Math.round(BASIN_R * 0.7071), (int) -Math.round(BASIN_R * 0.7071)},
        {(int) -Math.round(BASIN_R * 0.7071), (int) -Math.round(BASIN_R * 0.7071)},
    };

    /** Perch angles in degrees. */
    public static final int[] PERCH_ANGLES = {22, 67, 112, 157, 202, 247, 292, 337};
    /** Fight radius. */
    public static final int FIGHT_RADIUS = ARENA_R;

    /**
     * The structure's extents in structure-local coordinates as
     * {minX, minY, minZ, maxX, maxY, maxZ}, used by {@link CrowsRestPiece}'s box().
     */
    public static final int[] EXTENTS = {
        -CARVE_R - 14, -47,
        -72, CARVE_R + 14,
        FLOOR_Y + 31, BRIDGE_MAX + 8
    };

    // ---- ground seal ---------------------------------------------------------
    /** Radius of the lava seal. */
    public static final int LAVA_SEAL_R = 50;
}
