package com.dorbefen.wannaboss.nyx.sound;

/**
 * The Nyx sound names, kept in a holder of their own so they can be read without touching the
 * RegistryObjects in {@link NyxSounds}.
 */
public final class NyxSoundNames {
    /**
     * Only holds names. NyxSounds prefixes SFX names with "nyx." and MUSIC names with
     * "music.nyx.", so "first_dawn" in both lists becomes two separate sounds. Renaming an entry
     * changes its registry id and lookup key.
     */
    private NyxSoundNames() {}

    /** Every effect sound name. */
    public static final String[] SFX = {
            "glaive_swing", "glaive_throw", "glaive_catch", "blink_out", "blink_in", "star_whistle",
            "star_fall", "seeker_launch", "seeker_burst", "orb_chatter", "orb_spark", "vesper_wave",
            "gleam", "gloom",
            "lanes_strike", "lattice_nodes", "thread_ignite", "gravemoon_pull", "gravemoon_slam",
            "tide_place", "tide_beam", "orrery_moons", "moon_burst", "eclipse", "long_dark",
            "stars_return", "ward_raise", "ward_shatter",
            "ward_rebuke", "copies_rise", "copy_grab", "helper_break", "helper_fade", "vessel_crack",
            "domain_open", "murmur", "murmur_silenced", "choir_sweep",
            "emerge_roar", "lash_low", "lash_high", "maw_slam", "maw_drag", "rend_tear",
            "hole_open", "devour",
            "pursuant_rise", "pursuant_burst",
            "rewind", "rewind_strike",
            "blossom_seed",
            "herald_fire", "meteor_rift", "meteor_impact",
            "invert",
            "mourner_sing", "despair",
            "voidling_bite", "voidling_birth",
            "devour_tide",
            "unmaking", "unmade",
            "dawnmote_fall", "dawnmote_catch", "death_implode", "first_dawn"
    };

    /** Every music track name. */
    public static final String[] MUSIC = {
            "nocturne", "unwoven_sky", "hymn_of_the_hollow", "first_dawn"
    };
}
