// Stand-in for Minecraft 1.20.1 (not the real game): small math helpers (clamp, lerp, wrap, trig).
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /**
     * These use Math.sin and Math.cos directly, while the game's versions read a precomputed
     * table, so results can differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    /**
     * This is plain Math.atan2, while the game computes its own approximation, so angles may
     * differ in the last digits.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static int m_14167_(float v) { return (int) Math.ceil(v); }

    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    /** lerp between two angles in degrees along the shorter way */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }

    public static double m_14175_(double deg) {
        double d = deg % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
    public static float m_14177_(float deg) {
        float d = deg % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }
    public static float wrapDegrees(float deg) { return m_14177_(deg); }
    public static double wrapDegrees(double deg) { return m_14175_(deg); }
    public static int wrapDegrees(int deg) { int d = deg % 360; if (d >= 180) d -= 360; if (d < -180) d += 360; return d; }

    public static int floor(double v) { return (int) Math.floor(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
}
