/*
 * Maps a normalized time through a named easing curve: apply clamps the input, pins both
 * endpoints, then picks a closed-form formula built from the sq, cube and bounce helpers.
 * Track.sample handles STEP and CATMULL itself and calls apply only for the other constants.
 */
package com.dorbefen.wannaboss.core.anim;

/**
 * Easing function: a pure mapping from a normalized time {@code t} in [0,1] to a normalized
 * progress.
 */
public enum Ease {

    /**
     * CATMULL has no case in apply, so there it falls through to the default and behaves as
     * LINEAR.
     */
    LINEAR, STEP, CATMULL, SMOOTH, SMOOTHER,
    IN_QUAD, OUT_QUAD, IN_OUT_QUAD,
    IN_CUBIC, OUT_CUBIC, IN_OUT_CUBIC,
    IN_QUART, OUT_QUART, IN_OUT_QUART,
    IN_EXPO, OUT_EXPO, IN_OUT_EXPO,
    IN_SINE, OUT_SINE, IN_OUT_SINE,
    IN_BACK, OUT_BACK, IN_OUT_BACK,
    OUT_ELASTIC, OUT_BOUNCE;

    private static final float BACK = 1.70158f;
    /**
     * Equals BACK times 1.525 within float rounding and is used only by IN_OUT_BACK.
     */
    private static final float BACK_IO = 2.5949094f;

    /** Remaps {@code t} (clamped to [0,1]) through this easing. Endpoints are always exact. */
    public float apply(float t) {
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        switch (this) {
            // STEP returns 0 everywhere inside the open interval, so the value reaches 1 only at t
            // = 1.
            case STEP: return 0f;
            case SMOOTH: return t * t * (3f - 2f * t);
            case SMOOTHER: return t * t * t * (t * (t * 6f - 15f) + 10f);
            case IN_QUAD: return t * t;
            case OUT_QUAD: return 1f - (1f - t) * (1f - t);
            case IN_OUT_QUAD: return t < 0.5f ? 2f * t * t : 1f - sq(-2f * t + 2f) / 2f;
            case IN_CUBIC: return t * t * t;
            case OUT_CUBIC: return 1f - cube(1f - t);
            case IN_OUT_CUBIC: return t < 0.5f ? 4f * t * t * t : 1f - cube(-2f * t + 2f) / 2f;
            case IN_QUART: return sq(t * t);
            case OUT_QUART: return 1f - sq(sq(1f - t));
            case IN_OUT_QUART: return t < 0.5f ? 8f * sq(t * t) : 1f - sq(sq(-2f * t + 2f)) / 2f;
            // Just above t = 0 this yields about 2^-10 rather than 0; the guard above supplies the
            // exact 0.
            case IN_EXPO: return (float) Math.pow(2.0, 10.0f * t - 10.0f);
            case OUT_EXPO: return 1f - (float) Math.pow(2.0, -10.0f * t);
            case IN_OUT_EXPO:
                return t < 0.5f ? (float) Math.pow(2.0, 20.0f * t - 10.0f) / 2f
                        : (2f - (float) Math.pow(2.0, -20.0f * t + 10.0f)) / 2f;
            case IN_SINE: return 1f - (float) Math.cos(t * Math.PI / 2.0);
            case OUT_SINE: return (float) Math.sin(t * Math.PI / 2.0);
            case IN_OUT_SINE: return -((float) Math.cos(Math.PI * t) - 1f) / 2f;
            // The BACK curves leave [0,1]: at t = 0.25 IN_BACK gives about -0.064.
            case IN_BACK: return (BACK + 1f) * t * t * t - BACK * t * t;
            case OUT_BACK: return 1f + (BACK + 1f) * cube(t - 1f) + BACK * sq(t - 1f);
            case IN_OUT_BACK:
                return t < 0.5f ? (sq(2f * t) * ((BACK_IO + 1f) * 2f * t - BACK_IO)) / 2f
                        : (sq(2f * t - 2f) * ((BACK_IO + 1f) * (t * 2f - 2f) + BACK_IO) + 2f) / 2f;
            case OUT_ELASTIC:
                return (float) (Math.pow(2.0, -10.0f * t) * Math.sin((t * 10f - 0.75) * (2.0 * Math.PI / 3.0)) + 1.0);
            case OUT_BOUNCE: return bounce(t);
            case LINEAR:
            default: return t;
        }
    }

    private static float sq(float v) {
        return v * v;
    }

    private static float cube(float v) {
        return v * v * v;
    }

    /**
     * Four parabolic arcs split at 1/2.75, 2/2.75 and 2.5/2.75, each shifted to its segment and
     * raised closer to 1. For t = 0.5, t becomes about -0.04545 and 7.5625 * 0.002066 + 0.75 gives
     * 0.765625.
     */
    private static float bounce(float t) {
        final float n = 7.5625f, d = 2.75f;
        if (t < 1f / d) return n * t * t;
        if (t < 2f / d) { t -= 1.5f / d; return n * t * t + 0.75f; }
        if (t < 2.5f / d) { t -= 2.25f / d; return n * t * t + 0.9375f; }
        t -= 2.625f / d; return n * t * t + 0.984375f;
    }
}
