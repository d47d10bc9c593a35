package com.dorbefen.wannaboss.varyn.sky;

/**
 * The False Sky's layout in sky space: +Y is up, azimuth is measured from +X toward +Z and
 * elevation from the horizon, both in degrees; directions are unit vectors.
 */
public final class SkyGeometry {

    private SkyGeometry() {
    }

    /** Unit direction for an azimuth and elevation in degrees. */
    public static float[] dir(double azDeg, double elDeg) {
        final double az = Math.toRadians(azDeg), el = Math.toRadians(elDeg);
        return new float[]{(float) (Math.cos(el) * Math.cos(az)), (float) Math.sin(el), (float) (Math.cos(el) * Math.sin(az))};
    }

    public static double dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /**
     * Cube faces in cube-map order (+X, -X, +Y, -Y, +Z, -Z): centre, u axis, v axis. u × v is the
     * centre, so each cell reads unmirrored from inside, with v pointing down on the side faces.
     */
    public static final float[][][] FACES = {
            {{1, 0, 0}, {0, 0, 1}, {0, -1, 0}},
            {{-1, 0, 0}, {0, 0, -1}, {0, -1, 0}},
            {{0, 1, 0}, {1, 0, 0}, {0, 0, -1}},
            {{0, -1, 0}, {1, 0, 0}, {0, 0, 1}},
            {{0, 0, 1}, {-1, 0, 0}, {0, -1, 0}},
            {{0, 0, -1}, {1, 0, 0}, {0, -1, 0}}};

    /** Pole of the star band; the band is the great circle 65° above the horizon at its top. */
    public static final float[] BAND_POLE = dir(300, 25);

    /** Azimuths of the four nails (fight marks sky.nail.0..3). */
    public static final double[] NAILS = {20, 110, 200, 290};

    /** The star that dies (az, el); it is also the lamp's first node. */
    public static final double[] DYING_STAR = {62, 48};

    /** Node lists (az, el): 0 lamp, 1 ladder, 2 crown, the order of SkyState.constellation. */
    public static final double[][][] CONSTELLATIONS = {
            {DYING_STAR, {58, 43}, {56, 36}, {62, 31}, {68, 36}, {66, 43}},
            {{150, 22}, {156, 28}, {151, 34}, {157, 40}, {152, 46}, {158, 52}},
            {{245, 38}, {249, 46}, {253, 40}, {257, 48}, {261, 40}, {265, 46}, {269, 38}}};

    /**
     * Painted bodies: az, el, size (degrees), then x, y, w, h of the cell in the 256×320 objects
     * atlas (bodies use rows 0-128). Row 0 has its second frame 64 px to the right, row 1 is wide
     * (drawn as two halves), rows 3-5 spin, row 6 is the 48 px echoed body.
     */
    public static final double[][] BODIES = {
            {100, 40, 9, 0, 0, 64, 64},
            {205, 25, 12, 128, 0, 128, 64},
            {320, 55, 4, 0, 64, 32, 32},
            {30, 62, 5, 32, 64, 32, 32},
            {175, 65, 3.5, 64, 64, 32, 32},
            {285, 22, 3, 96, 64, 32, 32},
            {345, 30, 6, 128, 64, 48, 48}};

    public static final float[] GREAT_NEBULA = dir(135, 35);

    /** Tears (az, el, size in degrees), in the order they open. */
    public static final double[][] TEARS = {
            {80, 25, 14}, {185, 45, 12}, {300, 35, 16}, {20, 50, 10}, {235, 60, 12}, {120, 58, 10}};

    public static final float[] NEW_STAR = dir(90, 68);
}
