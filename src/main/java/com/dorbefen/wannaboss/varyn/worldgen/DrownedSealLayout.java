package com.dorbefen.wannaboss.varyn.worldgen;

/**
 * The drowned seal's geometry in local coordinates relative to the
 * structure origin.
 */
public final class DrownedSealLayout {

    private DrownedSealLayout() {}

    /** The rim radius the round part of the platform aims for. */
    public static final double RIM = 8.3;

    /** ± rim wobble, blocks, scaled by the rim noise. */
    public static final double RIM_WOBBLE = 0.8;

    // ---- The pool.

    public static final int POOL_X0 = -2;
    public static final int POOL_X1 = 2;
    public static final int POOL_Z0 = -7;
    public static final int POOL_Z1 = -4;

    public static final int WALL_Z = 7;
    public static final int ALCOVE_Z = 8;
    public static final int ALCOVE_BACK_Z = 9;
    public static final int FOUNDATION_MIN_Y = -14;

    // ---- The steps.
    public static final int STEP_X0 = -1;
    public static final int STEP_X1 = 1;
    public static final int STEP_Z0 = -11;
    public static final int STEP_Z1 = -9;

    /** Bounding box: {minX, minY, minZ, maxX, maxY, maxZ} from the origin. */
    public static final int[] EXTENTS = {-14, -14, -14, 14, 12, 14};

    /** The pillars; the first two values are the local x and z centre. */
    public static final int[][] PILLARS = {
            {-4, 5, 7},
            {4, 5, 7},
            {-7, 1, 5},
            {7, 1, 5},
            {7, -3, 5},
            {-7, -3, 2},
            {-3, -7, 3},
            {3, -7, 3},
    };

    /**
     * The fixed strips and pillars are always on the platform, whatever the noise. Only the round
     * part wobbles.
     */
    public static boolean onPlatform(int x, int z, double rimNoise) {
        // This runs to z = -8, one row past STEP_Z1. That row can fall outside the circle (r = 8 >
        // 7.5 at minimum noise), so without it the steps could detach.
        if (x >= -1 && x <= 1 && z >= -11 && z <= -8) return true;
        if (z >= WALL_Z && z <= ALCOVE_BACK_Z && x >= -4 && x <= 3) return true;

        for (int[] p : PILLARS) {
            // Each pillar claims a 3x3 footprint around its centre; the third value is not used
            // here.
            if (Math.abs(x - p[0]) <= 1 && Math.abs(z - p[1]) <= 1) return true;
        }

        double r = Math.sqrt(x * x + z * z);
        // rimNoise in [0, 1] maps to a radius of 7.5..9.1, e.g. 0.5 gives 8.3 and 1.0 gives 9.1.
        return r <= RIM + (rimNoise * 2.0 - 1.0) * RIM_WOBBLE;
    }

    public static boolean inPool(int x, int z) {
        return x >= POOL_X0 && x <= POOL_X1 && z >= POOL_Z0 && z <= POOL_Z1;
    }

    public static boolean onSteps(int x, int z) {
        return x >= STEP_X0 && x <= STEP_X1 && z >= STEP_Z0 && z <= STEP_Z1;
    }
}
