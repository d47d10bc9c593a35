package com.dorbefen.wannaboss.varyn.rig;

/**
 * The surface's TIME: equipment that animates itself. Stateless functions of
 * world time and motion fraction — no client state, no drift, and any method of
 * the render funnel can ask "where is the cape now?" and always get the same
 * answer for the same tick.
 */
public final class LumeMotion {
    private LumeMotion() {}

    /**
     * The cloak bone: a slow self-sway, lifting behind the wearer as they
     * walk, a touch more in a crouch, and flaring fully while riding. Small
     * sums on purpose: a cloak that moves is alive; a cloak that orbits is a
     * prop.
     */
    public static float cape(float time, float walk, boolean crouching, boolean riding) {
        // The two waves add up to at most ±0.055.
        float sway = 0.035f * (float) Math.sin(time * 0.07f)
                + 0.02f * (float) Math.sin(time * 0.163f + 1.3f);
        if (riding) return 1.0f + sway;                 // riding: a full flare of cloak
        // Walk is capped at 1, so lift runs 0.06 to 0.61. Adding crouch and sway, the peak is
        // about 0.725, well below the riding flare of 0.945 to 1.055.
        float lift = 0.06f + Math.min(1f, walk) * 0.55f;
        return lift + sway + (crouching ? 0.06f : 0.0f);
    }

    /** A kilt flap: follows the stride like cloth dragged by running (forward
     *  relative to body = negative x-rot), settling to a slow breeze-flutter. */
    public static float flap(float legXRot, float time, float walk, float phase) {
        // Only a forward leg (negative rotation) drags the flap; a backward swing adds nothing.
        float follow = Math.min(0f, legXRot) * 1.05f;
        // The flutter amplitude is 0.012 standing still and 0.042 at walk 1.
        float idle = 0.03f * (float) Math.sin(time * 0.11f + phase) * (0.4f + walk);
        return follow + idle;
    }

    /** An ember flame: three detuned waves over tick time, keyed by seed so
     *  panels that share a look never pulse in lockstep. */
    public static float flame(float time, float seed) {
        // The weights sum to 1, so f stays within -1 to 1 and the result within 0.72 to 1.0.
        float f = 0.50f * (float) Math.sin(time * 0.31f + seed)
                + 0.30f * (float) Math.sin(time * 0.71f + seed * 2.1f)
                + 0.20f * (float) Math.sin(time * 1.37f + seed * 0.7f);
        return 0.86f + 0.14f * f;   // never out: the dimmest this gets is still a lamp
    }

    /** The lamp's glow: a dim slow pulse while resting, a flame flicker otherwise. */
    public static float lamp(float time, boolean resting) {
        // At rest the lamp glows 0.22 to 0.34, always dimmer than the flame's floor of 0.72.
        return resting ? 0.28f + 0.06f * (float) Math.sin(time * 0.05f) : flame(time, 0.4f);
    }

    /** Hot glass: a slow, steady pulse. */
    public static float glass(float time) {
        // The output stays between 0.48 and 0.76.
        return 0.62f + 0.14f * (float) Math.sin(time * 0.045f);
    }
}
