package com.dorbefen.wannaboss.varyn.sound;

/**
 * Every Varyn sound, by name: the effects and the music tracks that
 * {@link VarynSounds} registers.
 */
public final class VarynSoundNames {

    /**
     * Only the name lists live here. "new_star" is both an effect and a track, and the two never
     * collide because VarynSounds keys tracks with a "music:" prefix.
     */
    private VarynSoundNames() {}

    /** Registered as {@code varyn.<name>}. */
    public static final String[] SFX = {
        "breath_in", "breath_out", "breath_hold", "hiss", "human_inhale",
        "human_exhale", "cough",
        "ignite", "extinguish", "hum", "swing", "clash", "deflect",
        "blade_throw", "blade_catch", "glint",
        "grip_cast", "grip_crush", "grip_release",
        "repulse", "pull", "tether", "lightning", "current_step",
        "step", "stomp", "shock_ring", "slam", "rumble", "crack", "lift",
        "debris_land", "star_fall", "world_impact",
        "nova", "exhale_blast", "well",
        "mask_crack", "mask_fall", "panel_open", "star_blaze",
        "star_hit",
        "shield", "starlit", "star_death",
        "new_star", "descend", "land", "countdown", "gate",
    };

    /** Registered as {@code music.varyn.<name>}. */
    public static final String[] MUSIC = {
        "inevitable", "breaker", "last_breath", "kept_star", "new_star",
    };
}
