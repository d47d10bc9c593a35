/*
 * Builds the four Regalia armor rig specs once, at class initialisation, each through a
 * RigSpec.Builder started by ArmorRigs.skeleton. Each method adds a stock ArmorRigs shell, then
 * hangs cubes, RigKit shapes and tagged bones off named parent bones. Glow copies go on child
 * bones tagged "glow", and their parts are prefixed "glow:". The mantle's shard bones are named by
 * SHARDS and placed with RegaliaMotion.shard at time zero.
 */
package com.dorbefen.wannaboss.nyx.rig;

import com.dorbefen.wannaboss.core.rig.ArmorRigs;
import com.dorbefen.wannaboss.core.rig.RigKit;
import com.dorbefen.wannaboss.core.rig.RigSpec;

/**
 * Rig specs for the four Vigil Regalia armor pieces: diadem, mantle, greaves
 * and sandals.
 */
public final class RegaliaArmorRigs {
    private RegaliaArmorRigs() {}

    /** Bone names of the shards orbiting behind the mantle. */
    public static final String[] SHARDS = {"shard_0", "shard_1", "shard_2"};

    /**
     * These run in declaration order during class init. SHARDS must stay above them because
     * mantle() reads it, and declared below them it would still be null at that point.
     */
    public static final RigSpec DIADEM = diadem();
    public static final RigSpec MANTLE = mantle();
    public static final RigSpec GREAVES = greaves();
    public static final RigSpec SANDALS = sandals();

    private static RigSpec diadem() {
        RigSpec.Builder b = ArmorRigs.skeleton("vigil_diadem", 64);
        ArmorRigs.helmetShell(b, "veil_shell");
        ArmorRigs.twin(b, "head", "veil_stars", "stars_a", -5, -9, -5, 10, 10, 10, 0, "veil_shell");
        b.on("head").cube(-5.5f, -7.5f, -5.5f, 11, 1, 11, "circlet");
        // The crescent is built twice: once plain, once on its own glow bone.
        RigKit.Mask moon = RigKit.crescent(0, -11f, 4, 0, -12.8f, 3.6f);
        RigKit.shape(b, RigKit.Plane.XY, -4, -13, 3, -8, -6.5f, 1, 0, "crescent", moon);
        // Creating crescent_glow makes it the target for the next shape, so the second crescent
        // lands on it rather than on head.
        b.bone("crescent_glow", "head", 0, 0, 0).tag("glow", "glow:moon");
        RigKit.shape(b, RigKit.Plane.XY, -4, -13, 3, -8, -6.5f, 1, 0, "glow:crescent", moon);
        ArmorRigs.glowing(b, "head", "diadem_gem", "gem", -1, -8.5f, -7, 2, 2, 1, "gem");
        // Nape drape, hidden while elytra are worn.
        b.bone("veil_drape", "head", 0, -6.5f, 5.5f).tag("hide_with_elytra")
         .cube(-4.5f, 0, 0, 9, 8, 1, "veil_drape");
        return b.build();
    }

    private static RigSpec mantle() {
        RigSpec.Builder b = ArmorRigs.skeleton("vigil_mantle", 128);
        ArmorRigs.chestShell(b, "robe", "sleeve_r", "sleeve_l");
        ArmorRigs.twin(b, "body", "robe_stars", "stars_b", -5, 1, -3, 10, 12, 6, 0, "robe");
        b.on("body");
        b.cube(-5.5f, 0.25f, -4.25f, 11, 2, 8, "collar");
        ArmorRigs.glowing(b, "body", "clasp_glow", "gem", -1, 0.75f, -5.25f, 2, 2, 1, "clasp");

        // The right and left arm parts mirror about x = 0. The plates span -5..0 and 0..5, the
        // guards sit at the outer edges -5..-4 and 4..5, and the cuffs span -4.5..2.5 and
        // -2.5..4.5.
        b.on("right_arm").cube(-5, -3.5f, -4, 5, 1, 8, "pauldron_plate");
        b.cube(-5, -2.5f, -4, 1, 4, 8, "pauldron_guard");
        b.cube(-4.5f, 6.75f, -3.5f, 7, 3, 7, "cuff");
        b.on("left_arm").cube(0, -3.5f, -4, 5, 1, 8, "pauldron_plate");
        b.cube(4, -2.5f, -4, 1, 4, 8, "pauldron_guard");
        b.cube(-2.5f, 6.75f, -3.5f, 7, 3, 7, "cuff");

        b.bone("cloak", "body", 0, 2.25f, 4.5f).tag("hide_with_cape")
         .cube(-5.5f, 0, 0, 11, 18, 1, "cloak");
        ArmorRigs.twin(b, "cloak", "cloak_stars", "stars_a", -5.5f, 0, 0, 11, 18, 1, 0, "cloak");

        // Shards start at their orbit position for time zero, each with a glow child.
        for (int i = 0; i < SHARDS.length; i++) {
            // At t = 0 the orbit angle is i·2π/3, so shard 0 starts at (5.5, 1.0, 8.8) and shard 1
            // at about (-2.75, -1.6, 9.49).
            float[] p = RegaliaMotion.shard(i, 0);
            b.bone(SHARDS[i], "body", p[0], p[1], p[2]).tag("hide_with_cape")
             .cube(-0.5f, -1.5f, -0.5f, 1, 3, 1, "shard")
             .cube(-1.5f, -0.5f, -0.5f, 3, 1, 1, (-0.05f), "shard_arm");
            b.bone(SHARDS[i] + "_glow", SHARDS[i], 0, 0, 0).tag("glow", "glow:shards")
             .cube(-0.5f, -1.5f, -0.5f, 1, 3, 1, "glow:shard")
             .cube(-1.5f, -0.5f, -0.5f, 3, 1, 1, (-0.05f), "glow:shard_arm");
        }
        return b.build();
    }

    private static RigSpec greaves() {
        RigSpec.Builder b = ArmorRigs.skeleton("vigil_greaves", 64);
        ArmorRigs.leggingsShell(b, "waist", "leg_r", "leg_l");

        b.on("body");
        b.cube(-5.5f, 11.4f, -4, 11, 1, 8, "belt");

        // Front veil hangs off the belt; side veils hang off each leg.
        b.bone("veil_front", "body", 0, 12.4f, -4.5f)
         .cube(-2.5f, 0, -0.5f, 5, 9, 1, "veil_front");
        // The side veils mirror each other: the right cube spans x -3.6..-2.6 and the left spans
        // 2.6..3.6.
        b.bone("veil_r", "right_leg", -3, 1.2f, 0).cube(-0.6f, 0, -2, 1, 7, 4, "veil_side");
        b.bone("veil_l", "left_leg", 3, 1.2f, 0).cube(-0.4f, 0, -2, 1, 7, 4, "veil_side");

        ArmorRigs.glowing(b, "right_leg", "right_knee_glow", "stars_a", -2.1f, 4.5f, -3.75f, 3, 3, 2, "knee");
        ArmorRigs.glowing(b, "left_leg", "left_knee_glow", "stars_b", -0.9f, 4.5f, -3.75f, 3, 3, 2, "knee");
        return b.build();
    }

    private static RigSpec sandals() {
        RigSpec.Builder b = ArmorRigs.skeleton("vigil_sandals", 64);
        ArmorRigs.bootsShell(b, "sandal_r", "sandal_l");

        b.on("right_leg");
        b.cube(-3.5f, 7.4f, -3.5f, 7, 1, 7, "anklet");
        // Each gem sits 0.25 off its anklet's y (7.15 against 7.4, 7.4 against 7.65), and in x the
        // gems span -4.25..-3.25 and 3.25..4.25.
        ArmorRigs.glowing(b, "right_leg", "right_anklet_gem", "gem", -4.25f, 7.15f, -0.5f, 1, 1, 1, "anklet_gem");

        b.on("left_leg");
        // The left anklet is not a copy of the right: it starts at y 7.65 instead of 7.4 and is 8
        // deep from z -4 instead of 7 deep from -3.5.
        b.cube(-3.5f, 7.65f, -4, 7, 1, 8, "anklet");
        ArmorRigs.glowing(b, "left_leg", "left_anklet_gem", "gem", 3.25f, 7.4f, -0.5f, 1, 1, 1, "anklet_gem");

        // Crescent-shaped wing at each heel.
        String[] feet = {"right_leg", "left_leg"};
        for (String f : feet) {
            // on(f) retargets the builder before each shape, so both legs get the same ZY-plane
            // wing, each built from a fresh crescent mask.
            b.on(f);
            RigKit.shape(b, RigKit.Plane.ZY, 3, 8, 6, 11, -0.5f, 1, 0, "heel_wing",
                    RigKit.crescent(2.6f, 8.6f, 3.2f, 1.9f, 7.6f, 3.0f));
        }
        return b.build();
    }
}
