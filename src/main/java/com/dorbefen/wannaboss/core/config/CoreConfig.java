/*
 * Declares the mod's settings as three Forge config specs, each built once in its own static
 * initializer. Each initializer pushes named sections, defines ranged, boolean or enum values, and
 * freezes the result with build(). register() hands the common, server and client specs to Forge
 * under fixed file names. Until Forge loads a file, reading one of its values throws
 * IllegalStateException, and the helper getters and safe() catch that and return a default
 * instead. The Preset enum carries per-difficulty multipliers and an enrage time, and the server
 * spec's preset entry stores one of its constants.
 */
package com.dorbefen.wannaboss.core.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * The three configuration specs (common, server, client). The helper getters fall back to a default
 * while the configs are not loaded yet.
 */
public final class CoreConfig {
    /**
     * Private and empty so the holder is never instantiated; everything is reached through static
     * members.
     */
    private CoreConfig() {
    }

    // ---- worldgen -----------------------------------------------------------------------------
    public static final ForgeConfigSpec COMMON_SPEC;
    /**
     * Spacing and separation are chunk counts, so the default spacing of 48 chunks is a grid cell
     * 768 blocks wide.
     */
    public static final ForgeConfigSpec.IntValue VIGIL_SPACING;
    public static final ForgeConfigSpec.IntValue VIGIL_SEPARATION;
    /**
     * Measured in blocks, not chunks: the default 1300 blocks is a little over 81 chunks, and the
     * floor of 1100 keeps it from being set any closer.
     */
    public static final ForgeConfigSpec.IntValue VIGIL_MIN_ORIGIN_DISTANCE;
    public static final ForgeConfigSpec.IntValue HIDEOUT_SPACING;
    public static final ForgeConfigSpec.IntValue HIDEOUT_SEPARATION;
    public static final ForgeConfigSpec.IntValue SHRINE_SPACING;
    public static final ForgeConfigSpec.IntValue SHRINE_SEPARATION;

    static {
        // Each static block starts its own builder, so sections pushed here belong only to
        // COMMON_SPEC; the three blocks run in textual order when the class is first initialised.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // comment() holds its text for the next thing the builder defines or pushes, here the
        // worldgen section itself.
        b.comment("World generation. Changing these in an existing world only affects newly generated chunks.")
                .push("worldgen");
        // defineInRange takes the key, the default and the inclusive minimum and maximum that the
        // stored value is checked against.
        VIGIL_SPACING = b.comment(
                "Average distance between two Vigils of the First Night, in chunks (grid cell size).")
                .defineInRange("vigilSpacing", 48, 12, 512);
        VIGIL_SEPARATION = b.comment(
                "Minimum distance between two Vigils, in chunks. Must be lower than vigilSpacing.")
                .defineInRange("vigilSeparation", 20, 4, 500);
        VIGIL_MIN_ORIGIN_DISTANCE = b.comment(
                "Vigils never generate closer than this many blocks to 0,0 of the End (keeps the dragon fight"
                        + " and exit gateways clear).")
                .defineInRange("vigilMinOriginDistance", 1300, 1100, 100000);
        HIDEOUT_SPACING = b.comment("Average distance between two Crow's Rest hideouts in the Nether, in chunks (grid cell size).")
                .defineInRange("hideoutSpacing", 32, 12, 512);
        HIDEOUT_SEPARATION = b.comment("Minimum distance between two Crow's Rest hideouts, in chunks. Must be lower than hideoutSpacing.")
                .defineInRange("hideoutSeparation", 12, 4, 500);
        SHRINE_SPACING = b.comment("Average distance between two Drowned Seal shrines (swamps only), in chunks (grid cell size).")
                .defineInRange("shrineSpacing", 16, 8, 512);
        SHRINE_SEPARATION = b.comment("Minimum distance between two Drowned Seal shrines, in chunks. Must be lower than shrineSpacing.")
                .defineInRange("shrineSeparation", 6, 2, 500);
        // Closes the worldgen section so the builder is back at the root before build() runs.
        b.pop();
        // build() freezes the spec; the handles assigned above exist from here on, but their get()
        // still throws until Forge loads a file into this spec.
        COMMON_SPEC = b.build();
    }

    // ---- server / gameplay --------------------------------------------------------------------

    public static final ForgeConfigSpec SERVER_SPEC;

    /**
     * defineEnum stores a constant's name, so renaming a constant of Preset, SkipPolicy, PostMode,
     * BreathCue or SkyQuality changes which values existing config files may hold.
     */
    public static final ForgeConfigSpec.EnumValue<Preset> PRESET;
    public static final ForgeConfigSpec.BooleanValue MULTIPLAYER_SCALING;
    public static final ForgeConfigSpec.IntValue VIGIL_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.IntValue DOMAIN_SECONDS;
    public static final ForgeConfigSpec.BooleanValue RHYTHM_SYNC;
    public static final ForgeConfigSpec.BooleanValue POSE_HINTS;
    // ---- cinematics ---------------------------------------------------------------------------

    public static final ForgeConfigSpec.EnumValue<SkipPolicy> CINEMATIC_SKIP;
    public static final ForgeConfigSpec.BooleanValue CINEMATICS_ENABLED;

    // ---- fight --------------------------------------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue BLOCK_BUILDING_IN_ARENA;
    public static final ForgeConfigSpec.IntValue LEASH_EMPTY_SECONDS;
    public static final ForgeConfigSpec.IntValue HIDEOUT_COOLDOWN_TICKS;
    public static final ForgeConfigSpec.IntValue ILLUSION_SECONDS;

    // ---- The False Sky: one arena per group, far apart ----------------------------------------
    public static final ForgeConfigSpec.IntValue FALSE_SKY_SLOTS;
    public static final ForgeConfigSpec.IntValue VOID_CATCHES;
    public static final ForgeConfigSpec.IntValue SEAL_OPEN_SECONDS;
    public static final ForgeConfigSpec.IntValue SLOT_IDLE_SECONDS;
    public static final ForgeConfigSpec.BooleanValue ALLOW_FOLLOWERS;
    // ---- Darth Varyn's rewards: the first victory per player is always rewarded; after that the
    //      player's rewards rest for a while ---------------------------------------------------
    public static final ForgeConfigSpec.IntValue VARYN_REWARD_REST_TICKS;

    // ---- Accessibility (server-side fight assists) --------------------------------------------
    public static final ForgeConfigSpec.BooleanValue GRIP_ASSIST;
    public static final ForgeConfigSpec.BooleanValue DUEL_ASSIST;

    // ---- Darth Varyn's blows: each class multiplies a blow's authored value and a share of it
    //      ignores the armour; the guard compares him with the other bosses against full Protection IV.
    public static final ForgeConfigSpec.DoubleValue VARYN_MIN_DAMAGE_RATIO;
    public static final ForgeConfigSpec.DoubleValue VARYN_LIGHT;
    public static final ForgeConfigSpec.DoubleValue VARYN_ORDINARY;
    public static final ForgeConfigSpec.DoubleValue VARYN_HEAVY;
    public static final ForgeConfigSpec.DoubleValue VARYN_FINISHER;
    public static final ForgeConfigSpec.DoubleValue VARYN_PIERCE_LIGHT;
    public static final ForgeConfigSpec.DoubleValue VARYN_PIERCE_ORDINARY;
    public static final ForgeConfigSpec.DoubleValue VARYN_PIERCE_HEAVY;
    public static final ForgeConfigSpec.DoubleValue VARYN_PIERCE_FINISHER;
    public static final ForgeConfigSpec.DoubleValue VARYN_PIERCE_PER_ACT;
    public static final ForgeConfigSpec.DoubleValue VARYN_ACT2;
    public static final ForgeConfigSpec.DoubleValue VARYN_ACT3;
    public static final ForgeConfigSpec.DoubleValue VARYN_FINAL;
    public static final ForgeConfigSpec.DoubleValue VARYN_ENRAGE;
    public static final ForgeConfigSpec.DoubleValue VARYN_EASY;
    public static final ForgeConfigSpec.DoubleValue VARYN_HARD;
    public static final ForgeConfigSpec.DoubleValue VARYN_MAX_BLOW;
    public static final ForgeConfigSpec.DoubleValue VARYN_BONUS;
    public static final ForgeConfigSpec.BooleanValue VARYN_OVERFLOW;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // The server spec is split into difficulty, fight, false_sky, varyn_power and cinematics
        // sections; pop() returns the builder, so pop().push() closes one section and opens the
        // next in one chain.
        b.push("difficulty");
        PRESET = b.comment("NORMAL, HARD or LEGENDARY: health, damage, cooldowns, telegraph speed and enrage timer.")
                .defineEnum("preset", Preset.NORMAL);
        MULTIPLAYER_SCALING = b.comment("Scale boss health and mechanic counts with the number of participants.")
                .define("multiplayerScaling", true);
        b.pop().push("fight");
        // With the default 24000, the braziers stay dark for one Minecraft day; the maximum of
        // 720000 is 30 such days, and 0 means no rest at all.
        VIGIL_COOLDOWN_TICKS = b.comment(
                "After a victory, a Vigil's braziers stay dark for this many ticks (24000 = one Minecraft day).")
                .defineInRange("vigilCooldownTicks", 24000, 0, 720000);
        DOMAIN_SECONDS = b.comment("Hard cap for the domain gauntlet, in seconds (5-25).")
                .defineInRange("domainSeconds", 22, 5, 25);
        RHYTHM_SYNC = b.comment("Lock attack rhythm to the music's beat grid. Off = natural timings.")
                .define("rhythmSync", true);
        POSE_HINTS = b.comment("Faintly tint the deadly lanes during pose-read attacks on NORMAL.")
                .define("poseHints", true);
        BLOCK_BUILDING_IN_ARENA = b.comment("Players cannot place or break blocks inside an active arena (anti-cheese).")
                .define("blockBuildingInArena", true);
        LEASH_EMPTY_SECONDS = b.comment("An arena with no living participants left resets after this many seconds.")
                .defineInRange("leashEmptySeconds", 6, 1, 120);
        HIDEOUT_COOLDOWN_TICKS = b.comment(
                "After a victory, a Crow's Rest altar sleeps for this many ticks (24000 = one Minecraft day).")
                .defineInRange("hideoutCooldownTicks", 24000, 0, 720000);
        ILLUSION_SECONDS = b.comment("Length of the Tsukuyomi illusion for a caught player, in seconds (4-8).")
                .defineInRange("illusionSeconds", 7, 4, 8);
        b.pop().push("false_sky");
        FALSE_SKY_SLOTS = b.comment("How many groups may be inside the False Sky at once (each gets its own arena, far apart).")
                .defineInRange("slots", 8, 1, 64);
        // The range begins at -1 so the by-preset default passes validation; 0 is a distinct
        // explicit value.
        VOID_CATCHES = b.comment("Falls into the void caught per player per fight before the void takes them. -1 = by preset (Normal 3, Hard 2, Legendary 1).")
                .defineInRange("voidCatches", -1, -1, 100);
        SEAL_OPEN_SECONDS = b.comment("After the seal opens, others may follow through the altar for this long (until the fight starts).")
                .defineInRange("sealOpenSeconds", 60, 10, 300);
        SLOT_IDLE_SECONDS = b.comment("A False Sky with nobody inside is cleaned up and freed after this many seconds.")
                .defineInRange("slotIdleSeconds", 60, 10, 600);
        ALLOW_FOLLOWERS = b.comment("Let other players follow a party through an open seal (no blade needed).")
                .define("allowFollowers", true);
        // This entry and the two assist flags after it are defined while false_sky is still
        // pushed, so their keys sit under that section in the file; the key is rewardRestTicks,
        // not the field's name.
        VARYN_REWARD_REST_TICKS = b.comment("After claiming Darth Varyn's rewards, a player gets no new rewards for this many ticks (24000 = one Minecraft day). The first victory is always rewarded.")
                .defineInRange("rewardRestTicks", 24000, 0, 720000);
        GRIP_ASSIST = b.comment("Accessibility: the Grip lets go by itself after 2 seconds.")
                .define("gripAssist", false);
        DUEL_ASSIST = b.comment("Accessibility: clash windows last 3 ticks longer.")
                .define("duelAssist", false);
        b.pop().push("varyn_power");
        // For example, with the default 1.25, if the strongest other boss averaged 8 damage per
        // blow against that armour, his average would need to reach 10 to satisfy the guard.
        VARYN_MIN_DAMAGE_RATIO = b.comment("Guard: Darth Varyn's average damage per blow against full Protection IV diamond must be at least this multiple of "
                + "the strongest other boss's. The damage audit and a check at server start warn (in the log) when it is lower.")
                .defineInRange("minDamageRatio", 1.25, 0.0, 10.0);
        // A bare comment() with no define chained is held by the builder and attached to the next
        // define, so this text documents lightMultiplier only and the other three multipliers are
        // written without one. From the text: a light blow authored at 5 deals 5 × 2.8 = 14 on
        // Normal, and HARD's damage factor of 1.25 would lift that to 17.5.
        b.comment("Darth Varyn's blows by class (from each blow's authored value on Normal: light up to 5, ordinary up to 9, heavy under 14, finisher 14 and up). "
                + "A blow deals its authored value times its class multiplier; the preset multiplies on top.");
        VARYN_LIGHT = b.defineInRange("lightMultiplier", 2.8, 0.0, 10.0);
        VARYN_ORDINARY = b.defineInRange("ordinaryMultiplier", 2.4, 0.0, 10.0);
        VARYN_HEAVY = b.defineInRange("heavyMultiplier", 2.2, 0.0, 10.0);
        VARYN_FINISHER = b.defineInRange("finisherMultiplier", 1.65, 0.0, 10.0);
        // Likewise attached only to piercingLight. The upper bound of 0.9 keeps at least a tenth
        // of each blow's base share subject to armour; at the default 0.15, 2.1 of a 14-point
        // light blow bypasses it.
        b.comment("The piercing part of each class: this share of a blow ignores armour and Protection (Resistance, absorption, a shield block and a totem still work on it).");
        VARYN_PIERCE_LIGHT = b.defineInRange("piercingLight", 0.15, 0.0, 0.9);
        VARYN_PIERCE_ORDINARY = b.defineInRange("piercingOrdinary", 0.15, 0.0, 0.9);
        VARYN_PIERCE_HEAVY = b.defineInRange("piercingHeavy", 0.2, 0.0, 0.9);
        VARYN_PIERCE_FINISHER = b.defineInRange("piercingFinisher", 0.25, 0.0, 0.9);
        // Acts after the first count 1 for act 2, 2 for act 3 and 3 for the final stand, so with
        // the default 0.02 a heavy blow's 0.2 share becomes 0.26 in the final stand.
        VARYN_PIERCE_PER_ACT = b.comment("Added to every class's piercing share for each act after the first (act 2, act 3, the final stand).")
                .defineInRange("piercingPerAct", 0.02, 0.0, 0.2);
        // This comment too attaches only to act2Multiplier; act3Multiplier, finalStandMultiplier
        // and enrageMultiplier follow with no comment. Unlike the class multipliers, these four
        // floor at 0.1, so they can weaken a blow but never zero it.
        VARYN_ACT2 = b.comment("Every blow is multiplied by this in the second act, the third act and the final stand; all but the finishers also while enraged.")
                .defineInRange("act2Multiplier", 1.07, 0.1, 5.0);
        VARYN_ACT3 = b.defineInRange("act3Multiplier", 1.14, 0.1, 5.0);
        VARYN_FINAL = b.defineInRange("finalStandMultiplier", 1.2, 0.1, 5.0);
        VARYN_ENRAGE = b.defineInRange("enrageMultiplier", 1.1, 0.1, 5.0);
        // Easy and Hard also floor at 0.1; there is no Normal entry because the comment fixes
        // Normal at 1.
        VARYN_EASY = b.comment("World difficulty: his blows on Easy and on Hard (Normal is 1). The other bosses don't change with difficulty.")
                .defineInRange("easyMultiplier", 0.75, 0.1, 5.0);
        VARYN_HARD = b.defineInRange("hardMultiplier", 1.15, 0.1, 5.0);
        // For example, with the default 0.8 and a player at 20 maximum health, no single blow may
        // take more than 16.
        VARYN_MAX_BLOW = b.comment("No single blow of his takes more than this share of a player's maximum health (so none can kill from full health).")
                .defineInRange("maxBlowFraction", 0.8, 0.1, 1.0);
        // With the default 2.0, every blow authored at 4 or more adds one heart; below 4 the bonus
        // scales in proportion, so a field tick authored at 2 would add 1.0.
        VARYN_BONUS = b.comment("Health every blow of his takes on top (2.4: 2 = one heart), whatever the armour: Resistance, absorption, a shield and a totem "
                + "still work on it. In full from a blow authored at 4 up (every attack), in proportion below (the cuts of his long strings, the ticks of his "
                + "fields). The preset and the world difficulty scale it; maxBlowFraction still caps the whole blow.")
                .defineInRange("bonusPerBlow", 2.0, 0.0, 10.0);
        VARYN_OVERFLOW = b.comment("The Overflow: below half health the dark current leaks from him. Every few seconds the floor under each fighter is marked for "
                + "1.2 seconds and then struck by a bolt (a light blow); faster below a quarter health. Off = his later acts press only with his own moves.")
                .define("overflow", true);
        // This cinematics section is in the server spec and its file; the client spec has its own
        // cinematics section in a separate file, so the two keys do not clash.
        b.pop().push("cinematics");
        CINEMATICS_ENABLED = b.comment("Play the boss cinematics. Off = short fades instead.").define("enabled", true);
        CINEMATIC_SKIP = b.comment("Who may skip a cinematic: NOBODY, OPS or EVERYONE (a skip vote needs every participant).")
                .defineEnum("skipPolicy", SkipPolicy.EVERYONE);
        b.pop();
        SERVER_SPEC = b.build();
    }

    // ---- client -------------------------------------------------------------------------------

    public static final ForgeConfigSpec CLIENT_SPEC;

    public static final ForgeConfigSpec.BooleanValue REDUCED_VISUALS;
    public static final ForgeConfigSpec.BooleanValue REDUCE_FLASHES;
    public static final ForgeConfigSpec.DoubleValue SHAKE_SCALE;
    public static final ForgeConfigSpec.EnumValue<PostMode> POST_PROCESSING;
    public static final ForgeConfigSpec.BooleanValue SKIP_CINEMATICS;
    public static final ForgeConfigSpec.DoubleValue MUSIC_VOLUME;
    public static final ForgeConfigSpec.IntValue MAX_SPRITES;
    public static final ForgeConfigSpec.BooleanValue REDUCED_BLOOD;
    public static final ForgeConfigSpec.EnumValue<BreathCue> BREATH_CUE;

    static {
        // Client values go to wannaboss-client.toml; the accessibility, rendering, audio and
        // cinematics sections are pushed in that order.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("accessibility");
        REDUCED_VISUALS = b.comment(
                "Reduced mode: no strobing or colour inversion, no camera drift, no input drift, dimmed and "
                        + "simplified overlays. Gameplay is identical.").define("reducedVisuals", false);
        REDUCE_FLASHES = b.comment("Disable impact flashes and soften screen shake.")
                .define("reduceFlashesAndShake", false);
        REDUCED_BLOOD = b.comment("Reduced blood: eye-bleed and coughing become subtle, stylised dark marks "
                        + "(no droplets, no decals).")
                .define("reducedBlood", false);
        // A plain multiplier from 0 to 2: at 0.5 shake is halved, and at 0 it is off.
        SHAKE_SCALE = b.comment("Screen shake multiplier (0 = off).").defineInRange("shakeScale", 1.0, 0.0, 2.0);
        BREATH_CUE = b.comment("Visual cue for Darth Varyn's breath (the tell before his biggest attacks): "
                        + "OFF, ICON (under the boss bar) or ICON_AND_PULSE (also a soft screen-edge pulse).")
                .defineEnum("breathCue", BreathCue.ICON);
        // BOSS_GAUGES and the SKY_* handles are declared further down the class; Java lets a
        // static initializer assign a static final field before its declaration when the use is
        // the left side of an assignment, so these lines compile.
        BOSS_GAUGES = b.comment("Show boss poise and stamina gauges under the boss bar.").define("bossGauges", true);
        b.pop().push("rendering");
        POST_PROCESSING = b.comment("Screen post-processing: AUTO (off while a shader pack is active), ALWAYS, "
                        + "NEVER (overlay-only fallback).").defineEnum("postProcessing", PostMode.AUTO);
        MAX_SPRITES = b.comment("Upper bound on simultaneously drawn sprite effects.")
                .defineInRange("maxSprites", 1200, 100, 8000);
        SKY_QUALITY = b.comment("False Sky quality: HIGH, MEDIUM, LOW (star counts, nebula layers, animation) or OFF (a plain painted dome).")
                .defineEnum("skyQuality", SkyQuality.HIGH);
        SKY_PLANETS = b.comment("Draw the planets and dead worlds of the False Sky.").define("skyPlanets", true);
        SKY_NEBULAE = b.comment("Draw the nebulae of the False Sky.").define("skyNebulae", true);
        SKY_STAR_DENSITY = b.comment("Star density multiplier for the False Sky (0.25-1.5).")
                .defineInRange("skyStarDensity", 1.0, 0.25, 1.5);
        b.pop().push("audio");
        MUSIC_VOLUME = b.comment("Boss music volume multiplier (on top of the Music slider).")
                .defineInRange("musicVolume", 1.0, 0.0, 1.0);
        b.pop().push("cinematics");
        SKIP_CINEMATICS = b.comment(
                "Automatically request a skip for every cinematic (honoured only if the server allows skipping).")
                .define("autoSkip", false);
        b.pop();
        CLIENT_SPEC = b.build();
    }

    // ---- helpers ------------------------------------------------------------------------------

    public static Preset preset() {
        // Falls back to NORMAL, whose four factors are all 1.0, so a caller asking before the
        // server config loads gets unscaled values and a 14-minute enrage instead of an exception.
        try {
            return PRESET.get();
        } catch (IllegalStateException e) {
            return Preset.NORMAL;
        }
    }

    public static boolean reducedVisuals() {
        try {
            return REDUCED_VISUALS.get();
        } catch (IllegalStateException e) {
            // False keeps full visuals while the client config is not yet loaded.
            return false;
        }
    }

    public static boolean reducedBlood() {
        try {
            return REDUCED_BLOOD.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static boolean reduceFlashes() {
        try {
            // Either flag turns flash reduction on, since reduced visuals imply it. The ||
            // short-circuits, so once REDUCE_FLASHES is true REDUCED_VISUALS is not read. Both
            // flags are in the client spec, so an unloaded client config makes the first read
            // throw and the method return false.
            return REDUCE_FLASHES.get() || REDUCED_VISUALS.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Safe getter: returns the fallback until configs are loaded. */
    public static <T> T safe(ForgeConfigSpec.ConfigValue<T> value, T fallback) {
        try {
            // Only IllegalStateException is caught; any other exception from get() propagates. The
            // fallback may be null, in which case the caller receives null.
            return value.get();
        } catch (IllegalStateException e) {
            return fallback;
        }
    }

    public static void register() {
        // ModLoadingContext.get() returns the context of the mod currently loading, so this must
        // be called during the mod's own loading for the three configs to be tied to it.
        ModLoadingContext ctx = ModLoadingContext.get();
        // Each spec is registered under its own type and a fixed file name; renaming a file makes
        // Forge read and create that new file, starting from the defaults.
        ctx.registerConfig(ModConfig.Type.COMMON, COMMON_SPEC, "wannaboss-common.toml");
        ctx.registerConfig(ModConfig.Type.SERVER, SERVER_SPEC, "wannaboss-server.toml");
        ctx.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC, "wannaboss-client.toml");
    }

    public static enum SkyQuality {
        HIGH, MEDIUM, LOW, OFF
    }

    public static final ForgeConfigSpec.EnumValue<SkyQuality> SKY_QUALITY;
    public static final ForgeConfigSpec.BooleanValue SKY_PLANETS;
    public static final ForgeConfigSpec.BooleanValue SKY_NEBULAE;
    public static final ForgeConfigSpec.DoubleValue SKY_STAR_DENSITY;
    /**
     * Defined in the client spec's accessibility section, while the sky handles above belong to
     * rendering.
     */
    public static final ForgeConfigSpec.BooleanValue BOSS_GAUGES;

    public static enum PostMode {
        AUTO, ALWAYS, NEVER
    }

    public static enum BreathCue {
        OFF, ICON, ICON_AND_PULSE
    }

    public static enum SkipPolicy {
        NOBODY, OPS, EVERYONE
    }

    /**
     * Harder presets raise the health and damage factors and lower cooldown, telegraph and enrage
     * time. For example, a 14-point Normal blow multiplied by LEGENDARY's damage factor becomes 14
     * × 1.5 = 21, and its enrage comes at 10 minutes instead of 14.
     */
    public static enum Preset {
        NORMAL(1.0D, 1.0D, 1.0D, 1.0D, 14),
        HARD(1.35D, 1.25D, 0.85D, 0.9D, 12),
        LEGENDARY(1.8D, 1.5D, 0.7D, 0.8D, 10);

        public final double health;
        public final double damage;
        public final double cooldown;
        public final double telegraph;
        /**
         * Whole minutes, unlike the double factors; NORMAL's 14 is 16800 ticks at the standard 20
         * ticks a second.
         */
        public final int enrageMinutes;

        /**
         * Enum constructors are implicitly private and the fields are final, so each preset's
         * factors are fixed once the enum is initialised and cannot be tuned at runtime.
         */
        private Preset(double health, double damage, double cooldown, double telegraph, int enrageMinutes) {
            this.health = health;
            this.damage = damage;
            this.cooldown = cooldown;
            this.telegraph = telegraph;
            this.enrageMinutes = enrageMinutes;
        }
    }
}
