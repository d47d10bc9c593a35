package com.dorbefen.wannaboss.varyn.client;

/**
 * Glow levels for Varyn's light passes. When {@code current} is set it is
 * used as is; otherwise a looping preview is returned.
 */
public final class VarynLook {
    public float eyes = 1f;
    public float breath = 0.7f;
    public float breathWhite = 0f;
    public float crack = 1f;
    public float star = 0.25f;
    public float panel = 0.6f;
    public float anchor;
    public float blade = 1f;
    public boolean bladeAway;

    /**
     * When set, this object is returned itself; null falls back to the preview.
     */
    public static VarynLook current;

    /** Preview: an 80-tick breath cycle and a slow crack pulse. */
    private static final VarynLook PREVIEW = new VarynLook();

    static VarynLook now(float time) {
        if (current != null) return current;
        // PREVIEW is one shared instance that every call overwrites.
        VarynLook p = PREVIEW;
        float cycle = (time % 80f) / 80f;
        // breath rises over the first 45% of the cycle, then falls
        p.breath = cycle < 0.45f
                ? 0.35f + 0.65f * (cycle / 0.45f)
                : 1f - 0.65f * ((cycle - 0.45f) / 0.55f);
        p.breathWhite = 0f;
        p.eyes = 1f;
        // The crack pulses between 0.5 and 1.
        p.crack = 0.75f + 0.25f * (float) Math.sin(time * 0.31f);
        p.star = 0.3f;
        p.panel = 0.6f;
        p.anchor = 1f;
        p.blade = 1f;
        p.bladeAway = false;
        return p;
    }
}
