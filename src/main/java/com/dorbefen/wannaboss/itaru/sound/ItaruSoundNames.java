package com.dorbefen.wannaboss.itaru.sound;

/**
 * The names of Itaru's sounds: sound effects, recorded sounds and music
 * tracks. {@link ItaruSounds} registers a SoundEvent for each.
 */
public final class ItaruSoundNames {

    /**
     * Only holds name tables. SFX and RECORDED names both register under the itaru. prefix and
     * share keys in ItaruSounds' map, so a name in both lists would try to register the same id
     * twice. Keep the two lists disjoint.
     */
    private ItaruSoundNames() {}

    /** Every sound effect, registered as {@code wannaboss:itaru.&lt;id&gt;}. */
    public static final String[] SFX = {
        "kunai_draw", "kunai_swing", "kunai_throw", "shuriken_throw", "parry", "glint",
        "catch", "anchor_plant", "anchor_break",
        "seal", "seal_big", "seal_line",
        "inhale", "katon_breath", "fireball_roar", "petal_spit", "petal_land", "cinder_ring",
        "caw", "crow_flock", "crow_burst", "crow_takeoff", "crow_departure",
        "flicker", "substitute",
        "gaze_hush", "read", "mangekyou", "sigil_open", "amaterasu_ignite", "black_flame_crawl",
        "bleed", "cough", "stumble", "collapse", "cleanse", "cloak_burn",
        "illusion_enter", "illusion_white", "illusion_exit",
        "susanoo_rise", "susanoo_roar", "susanoo_tell", "susanoo_swing", "susanoo_cast",
        "susanoo_settle", "susanoo_shatter", "palm_slam", "rake", "skull_breath",
        "spectral_spin", "totsuka_thrust", "mirror_chime", "mirror_break",
        "gourd_break", "dream_channel", "dream_release", "dream_break",
        "hurt", "last_breath", "ritual_ignite",
    };

    /** Recorded sounds, also registered as {@code wannaboss:itaru.&lt;id&gt;}. */
    public static final String[] RECORDED = {
        "mangekyou_sharingan",
        "genjutsu",
    };

    /** The music tracks, registered as {@code wannaboss:music.itaru.&lt;id&gt;}. */
    public static final String[] MUSIC = {
        "quiet_crow",
        "crimson_flames",
        "illusion",
        "requiem",
    };
}
