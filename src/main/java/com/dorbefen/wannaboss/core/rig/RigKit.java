package com.dorbefen.wannaboss.core.rig;

/**
 * Modeling combinators for generating rig cubes without hand-typing coordinates.
 *
 * <p>A {@link Plane} projects a 2-D {@link Mask} onto cubes: on each row the filled runs
 * become cubes of the given thickness.
 */
public final class RigKit {
    private RigKit() {}

    public enum Plane {
        /** XY slab at z = t. */
        XY,
        /** ZY slab at x = t. */
        ZY,
        /** XZ slab at y = t. */
        XZ
    }

    @FunctionalInterface
    public interface Mask {
        boolean at(int u, int v);
    }

    /**
     * Mask-run shaper: rows v0..v1 (step 1), each contiguous filled run in [u0,u1] becomes a
     * cube {@code len x 1 x thick} on the given plane. {@code t0}/{@code thick} are the slab
     * offset and thickness.
     */
    public static RigSpec.Builder shape(RigSpec.Builder b, Plane p,
            int u0, int v0, int u1, int v1, float t0, int thick,
            float inflate, String mat, Mask mask) {
        // Both ranges are inclusive; v1 < v0 or u1 < u0 adds no cubes.
        for (int v = v0; v <= v1; v++) {
            int u = u0;
            while (u <= u1) {
                if (!mask.at(u, v)) {
                    u++;
                    continue;
                }
                int run = u;
                // Each maximal run becomes one cube: a mask true over u0 = 2 to u1 = 5 gives one
                // cube of length 4.
                while (u <= u1 && mask.at(u, v)) {
                    u++;
                }
                int len = u - run;
                // XY lays the run along x and the row along y. ZY lays the run along z. XZ lays
                // the row along z with thickness along y.
                switch (p) {
                    case XY -> b.cube(run, v, t0, len, 1, thick, inflate, mat);
                    case ZY -> b.cube(t0, v, run, thick, 1, len, inflate, mat);
                    case XZ -> b.cube(run, t0, v, len, thick, 1, inflate, mat);
                }
            }
        }
        return b;
    }

    /** A crescent: the disc at (cu,cv,ro) minus the disc at (iu,iv,ri). */
    public static Mask crescent(float cu, float cv, float ro, float iu, float iv, float ri) {
        return (u, v) -> {
            // Cells are sampled at their centres, so cell (0,0) is tested at (0.5, 0.5).
            float x = u + 0.5f, y = v + 0.5f;
            float dOut = (x - cu) * (x - cu) + (y - cv) * (y - cv);
            float dIn = (x - iu) * (x - iu) + (y - iv) * (y - iv);
            // The outer circle is inclusive and the inner one exclusive, so a cell exactly on the
            // inner circle is kept.
            return dOut <= ro * ro && dIn > ri * ri;
        };
    }

    /**
     * A band: the cells whose angle about (cu,cv) lies within [fromDeg, toDeg] (measured
     * counter-clockwise from +u, with v pointing down) and whose radius lies in [rIn, rOut].
     * 360 degrees of sweep means every in-radius cell.
     */
    public static Mask ring(float cu, float cv, float rIn, float rOut, float fromDeg, float toDeg) {
        return (u, v) -> {
            float x = u + 0.5f - cu, y = v + 0.5f - cv;
            float r = (float) Math.sqrt(x * x + y * y);
            if (r < rIn || r > rOut) return false;
            if (toDeg - fromDeg >= 360f) return true;
            // image coords: 0deg = +u, counter-clockwise increases toward -v
            float ang = (float) Math.toDegrees(Math.atan2(-y, x));
            if (ang < 0) ang += 360f;
            float a0 = ((fromDeg % 360f) + 360f) % 360f;
            float a1 = a0 + (toDeg - fromDeg);
            // a0 lies in [0,360) but a1 may pass 360. The ang + 360 test covers the wrap: a
            // 300..420 sweep accepts 30 via 390. toDeg < fromDeg matches nothing.
            return (ang >= a0 && ang <= a1) || (ang + 360f >= a0 && ang + 360f <= a1);
        };
    }

    /** A full disc mask. */
    public static Mask disc(float cu, float cv, float r) {
        return (u, v) -> {
            float x = u + 0.5f - cu, y = v + 0.5f - cv;
            return x * x + y * y <= r * r;
        };
    }
}
