package com.dorbefen.wannaboss.nyx.rig;

/**
 * Animation curves for the Vigil Regalia, as pure functions of render time.
 */
public final class RegaliaMotion {
    private RegaliaMotion() {}

    /** Position {x, y, z} of shard {@code i} on its orbit behind the body. */
    public static float[] shard(int i, float t) {
        // This form allocates a new array per call. Per-frame callers can use the out form, which
        // needs an array of length at least 3.
        float[] out = new float[3];
        shard(i, t, out);
        return out;
    }

    /** Allocation-free form of {@link #shard(int, float)} writing into {@code out}. */
    public static void shard(int i, float t, float[] out) {
        // The three shards sit a third of a turn (2π/3) apart on one orbit. At 0.035 rad per time
        // unit, one lap takes about 180 units.
        double a = t * 0.035 + i * (Math.PI * 2 / 3);
        // The orbit is an ellipse. x spans ±5.5, y runs from -2 to 4, and z runs from 8.0 to 9.6,
        // so shards move in depth as they rise and fall.
        out[0] = (float) (5.5 * Math.cos(a));
        out[1] = (float) (1.0 - 3.0 * Math.sin(a));
        out[2] = (float) (8.8 + 0.8 * Math.sin(a));
    }

    /** Spin angle of shard {@code i}. */
    public static float shardSpin(int i, float t) {
        return t * 0.09f + i * 1.7f;
    }

    /**
     * Cloak swing behind the back: a small idle sway, raised with walk speed
     * and crouching, and held far out while riding.
     */
    public static float cloak(float t, float walk, boolean crouching, boolean riding) {
        float idle = 0.03f * (float) Math.sin(t * 0.05f) + 0.015f * (float) Math.sin(t * 0.121f + 2.1f);
        if (riding) {
            return 1.05f + idle;
        }
        // walk is clamped at 1. Without idle the swing tops out at 0.46, or 0.52 when crouching.
        // Riding ignores walk and crouching.
        return 0.08f + Math.min(1.0f, walk) * 0.38f + idle
                + (crouching ? 0.06f : 0.0f);
    }

    /**
     * Front veil swing: follows whichever leg swings further back, plus a
     * gentle float that grows with walk speed.
     */
    public static float veilFront(float rightLeg, float leftLeg, float t, float walk) {
        // Only negative leg angles pull the veil, and the more negative one wins. If both angles
        // are positive, drag is 0.
        float drag = Math.min(0.0f, Math.min(rightLeg, leftLeg));
        return 1.05f * drag + 0.025f * (float) Math.sin(t * 0.09f) * (0.4f + walk);
    }

    /** Side veils: outward splay growing with walk speed, with a slight flutter. */
    public static float veilSide(float t, float walk, float side) {
        return side * (0.03f + 0.12f * Math.min(1.0f, walk)
                + 0.02f * (float) Math.sin(t * 0.07f + side));
    }

    /** Gem glow brightness, pulsing between 0.68 and 1. */
    public static float gem(float t) {
        return 0.68f + 0.32f * (0.5f + 0.5f * (float) Math.sin(t * 0.06f));
    }

    /** Star glow brightness with a phase offset; sharp peaks over a 0.5 floor. */
    public static float stars(float t, float phase) {
        float s = 0.5f + 0.5f * (float) Math.sin(t * 0.045f + phase);
        // Cubing keeps the value near the floor except close to each peak. For example, s = 0.5
        // gives only 0.5625.
        return 0.5f + 0.5f * s * s * s;
    }

    /** Crescent glow brightness. */
    public static float moon(float t) {
        return 0.6f + 0.1f * (float) Math.sin(t * 0.03f);
    }

    /** Shard glow brightness. */
    public static float shards(float t) {
        return 0.8f + 0.2f * (float) Math.sin(t * 0.23f);
    }
}
