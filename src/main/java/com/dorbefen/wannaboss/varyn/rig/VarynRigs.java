package com.dorbefen.wannaboss.varyn.rig;

import com.dorbefen.wannaboss.core.rig.RigSpec;

/**
 * The Varyn rigs: the boss body and its companion models (thrown blade,
 * star shard, tether knot, spectral hand).
 *
 * <p>Each part is a bone carrying one or more
 * {@code .cube(x, y, z, sx, sy, sz[, inflate], region)} boxes. Both sides of
 * every symmetric part are built by looping {@code s} over -1 and +1;
 * {@code s < 0} yields the {@code _r} suffix, {@code s > 0} the {@code _l}
 * suffix.
 */
public final class VarynRigs
{
    // --- Bind geometry ---
    public static final float  SHOULDER_X     = 6.6F;
    /**
     * The chest cube spans y -9..0, so the shoulders sit 1 below its top; the chest's half-width
     * is 6, so x 6.6 puts them just outside it.
     */
    public static final float  SHOULDER_Y     = -8F;
    public static final float  UPPER_ARM      = 8F;
    public static final float  FOREARM        = 7F;
    /**
     * The leg cubes are 4 wide and centred, so at ±2.6 they span 0.6..4.6, leaving a gap of 1.2
     * between the legs.
     */
    public static final float  HIP_X          = 2.6F;
    public static final float  THIGH          = 9F;
    public static final float  SHIN           = 7F;
    /**
     * Equals the foot cube's height of 3.
     */
    public static final float  ANKLE_H        = 3F;
    public static final int    BLADE_LEN      = 33;
    private static final int   UPPER_ARM_I    = 8;
    private static final int   FOREARM_I      = 7;

    private VarynRigs() {}

    /** The boss body. */
    public static final RigSpec VARYN = varyn();
    /** The thrown blade: hilt and blade only. */
    public static final RigSpec BLADE = thrownBlade();
    /** The four-point star shard. */
    public static final RigSpec SHARD = starShard();
    /** The tether knot. */
    public static final RigSpec KNOT = tetherKnot();
    /** The spectral hand. */
    public static final RigSpec HAND = spectralHand();

    /**
     * Any s that is not negative, zero included, maps to "_l", so the loops must step over -1 and
     * +1 only.
     */
    private static String side(int s) { return s < 0 ? "_r" : "_l"; }

    // ======================================================================
    // THE BODY
    // ======================================================================
    private static RigSpec varyn()
    {
        RigSpec.Builder b = RigSpec.builder("varyn").texWidth(256);

        // ====== SPINE ======
        // root: the grounded anchor at the feet.
        b.bone("root", null, 0, 24, 0);
        // hips: pelvis with belt.
        b.bone("hips", "root", 0, -20, 0)
        .cube(-5, -2, -3, 10, 4, 6, "armor")
        .cube(-5.5F, -2.5F, -3.5F, 11, 2, 7, 0.05F, "belt");
        b.bone("buckle", "hips", 0, -1.5F, -3.6F)
        .cube(-2, -1.5F, -0.9F, 4, 3, 1, "buckle");
        // Small side terminals beside the buckle.
        for (int s = -1; s <= 1; s += 2)
        {
            b.bone("beltbox" + side(s), "hips", 4 * s, -1.6F, -3.5F)
             .cube(-1.0F, -1.0F, -0.8F, 2, 2, 1, "buckle");
        }

        // ====== LEGS ======
        for (int s = -1; s <= 1; s += 2)
        {
            String d = side(s);
            // The leg starts 1 below the hips. 1 + THIGH 9 + SHIN 7 + foot height 3 = 20, which
            // matches the hips' -20 offset, so the boot soles land on the root.
            b.bone("leg" + d, "hips", HIP_X * s, 1, 0)
             .cube(-2, 0, -2, 4, 9, 4, "suit");
            // Front and side tassets over the thigh.
            b.bone("tasset" + d, "leg" + d, 0, -1.4F, -2.1F, -6, 0, 0)
             .cube(-2.3F, 0, -0.9F, 4, 6, 1, 0.12F, "plate");
            b.bone("tasset_s" + d, "leg" + d, 2.1F * s, -1.4F, 0, 0, 0, -7 * s)
             .cube(-0.5F, 0, -2.2F, 1, 5, 4, 0.10F, "plate");
            // At 8.6 the knee plate sits just above the thigh/shin joint at 9.
            b.bone("knee" + d, "leg" + d, 0, 8.6F, -2.1F)
             .cube(-2.2F, -1.2F, -0.9F, 4, 2, 1, 0.12F, "plate");
            // The offset equals the thigh cube's height (THIGH = 9), so the shin starts where the
            // thigh ends.
            b.bone("shin" + d, "leg" + d, 0, THIGH, 0)
             .cube(-2.1F, 0, -2.1F, 4, 7, 4, 0.08F, "boot");
            // The offset equals the shin cube's height (SHIN = 7).
            b.bone("foot" + d, "shin" + d, 0, SHIN, 0)
             .cube(-2.1F, 0, -3.6F, 4, 3, 6, "boot")
             .cube(-1.6F, 1, -4.4F, 3, 2, 1, "boot");
        }

        // ====== TORSO ======
        b.bone("spine", "hips", 0, -2, 0)
         .cube(-4.5F, -5F, -2.5F, 9, 5, 5, "suit");
        // chest is tagged "starlit"; the kept star sits in front of it.
        b.bone("chest", "spine", 0, -5, 0).tag("starlit")
         .cube(-6, -9, -3.5F, 12, 9, 7, "armor");
        // This piece covers chest x -3..0 and panel_l covers 0..3, so the two meet at the centre
        // line.
        b.bone("panel_r", "chest", -3, -5, -3.6F).tag("panel")
         .cube(0, -2.5F, -0.9F, 3, 5, 1, "panel");
        b.bone("panel_l", "chest", 3, -5, -3.6F).tag("panel")
         .cube(-3, -2.5F, -0.9F, 3, 5, 1, "panel");
        b.bone("keptstar", "chest", 0, -5, -2.2F).tag("star")
         .cube(-1.5F, -1.5F, -1.5F, 3, 3, 3, "star");
        b.bone("gorget", "chest", 0, -9, 0)
         .cube(-4.5F, -1.5F, -3.8F, 9, 2, 8, "plate");
        b.bone("mantle", "chest", 0, -9, 2.6F).tag("cape")
         .cube(-6.5F, -1.5F, 0, 13, 3, 4, "mantle");
        // The cape hangs in four chained segments, each widening downward.
        b.bone("cape1", "chest", 0,-8.5F,3.8F, 2,0,0).tag("cape")
         .cube(-6.5F, 0, 0, 13, 9, 1, 0.20F, "cape");
        // Each segment hangs 9 below the last, which is the previous cube's height. The tilt
        // tapers 2, 1, 0.5, 0, and the widths grow 13..16 while staying centred.
        b.bone("cape2", "cape1", 0, 9, 0, 1, 0, 0).tag("cape")
         .cube(-7, 0, 0, 14, 9, 1, 0.20F, "cape");
        b.bone("cape3", "cape2", 0, 9, 0, .5f, 0, 0).tag("cape")
         .cube(-7.5F, 0, 0, 15, 9, 1, 0.20F, "cape");
        b.bone("cape4", "cape3", 0, 9, 0).tag("cape")
         .cube(-8, 0, 0, 16, 8, 1, 0.20F, "cape");

        // ====== ARMS + HANDS ======
        String[] names = { "index", "middle", "ring", "pinky" };
        for (int s = -1; s <= 1; s += 2)
        {
            String d = side(s);
            b.bone("shoulder" + d, "chest", SHOULDER_X * s, SHOULDER_Y, 0);
            // The roll is mirrored: +14 on the right and -14 on the left.
            b.bone("pauldron" + d, "shoulder" + d, 0, 0, 0, 0, 0, 14 * -s)
             .cube(-3, -3, -3.6F, 6, 3, 7, 0.12F, "plate")
             .cube(-2.7F, 0, -3.2F, 5, 2, 6, 0.06F, "plate");
            b.bone("arm" + d, "shoulder" + d, 0, 0, 0,0,0,-5*s)
             .cube(-2, 0, -2, 4, 8, 4, "suit")
             .cube(-2.2F, 2.5F, -2.2F, 4, 3, 4, 0.12F, "plate");
            // The offset equals the upper-arm cube's height (UPPER_ARM = 8).
            b.bone("forearm" + d, "arm" + d, 0, UPPER_ARM, 0, -6, 0, 0)
             .cube(-2.2F, 0, -2.2F, 4, 7, 4, 0.15F, "gauntlet");
             // The rune anchor rides the left forearm only.
             if(s > 0)
             {
                // The parent is named literally, and it matches "forearm" + d because only s > 0
                // reaches this line.
                b.bone("anchor", "forearm_l", 2.3F, 3.5F, 0)
                .tag("anchor").cube(-0.4F, -2, -1.5F, 1, 4, 3, -0.05F, "rune");
             }
            // The offset equals the forearm cube's height (FOREARM = 7).
            b.bone("hand" + d, "forearm" + d, 0, FOREARM, 0)
             .cube(-1, 0, -2, 2, 3, 4, 0.05F, "glove");
            for (int f = 0; f < 4; f++)
            {
                // This gives z = -1.5, -0.5, 0.5, 1.5. With 1-wide cubes the fingers butt together
                // across z -2..2, the hand cube's full depth.
                float z = -1.5F + f;   // fingers side by side: index, middle, ring, pinky
                b.bone(names[f] + d + "1", "hand" + d, 0, 2.6F, z)
                 .cube(-0.5F, 0, -0.5F, 1, 2, 1, -0.1F, "glove");
                b.bone(names[f] + d + "2", names[f] + d + "1", 0, 1.6F, 0)
                 .cube(-0.5F, 0, -0.5F, 1, 2, 1, -0.15F, "glove");
            }
            // Thumb sits at the front of the hand, angled across the palm.
            b.bone("thumb" + d + "1", "hand" + d, .6f*-s, .8f, -1.9F,-35,0,25*s)
             .cube(-0.5F, 0, -0.5F, 1, 2, 1, -0.08F, "glove");
            b.bone("thumb" + d + "2", "thumb" + d + "1", 0, 1.5F, 0)
             .cube(-0.5F, 0, -0.5F, 1, 2, 1, -0.13F, "glove");
        }

        // ====== THE BLADE (held by hand_r) ======
        b.bone("hilt", "hand_r", 0, 1.6F, 0).tag("hilt")
         .cube(-1, -1, -4, 2, 2, 10, "hilt")
         .cube(-1.3F, -1.3F, -5, 2, 2, 1, 0.30F, "emitter")
         .cube(-0.5F, -0.5F, 6, 1, 1, 1, 0.10F, "hilt");
        // The emitter spans hilt z -5..-4, so the blade starts at its front face. With BLADE_LEN
        // 33 the blade cube covers hilt z -38..-5.
        b.bone("blade", "hilt", 0, 0, -5).tag("blade")
         .cube(-1, -1, -BLADE_LEN, 2, 2, BLADE_LEN, -0.30F, "bladecore");

        // ====== HEAD ======
        b.bone("neck", "chest", 0, -9, 0)
         .cube(-2, -2, -2, 4, 2, 4, "suit");
        b.bone("head", "neck", 0, -2, 0).tag("head")
         .cube(-4.5F, -10, -4.5F, 9, 10, 9, "helmet")
         .cube(-3.5F, -11, -3.5F, 7, 1, 7, "helmet")              // crown
         .cube(-5.2F, -5, -2.2F, 10, 2, 8, "helmet")
         .cube(-6, -3, -1.6F, 12, 3, 9, "helmet")
         .cube(-4.5F, -8, -6.4F, 9, 1, 2, "helmet");    // brow ridge
        // The face lies beneath the mask.
        b.bone("face", "head", 0, -3.5F, -4.5F).tag("face")
         .cube(-3.5F, -3.5F, -0.5F, 7, 7, 1, "face");
        // The mask is split into two halves, each its own bone.
        b.bone("mask", "head", 0, -3.5F, -4.5F);
        // The halves span x -4..0 and 0..4 and meet at the mask pivot. Only the left-side pieces
        // carry the "mask_l" tag.
        b.bone("mask_r", "mask", 0, 0, 0).tag("mask")
         .cube(-4.0F, -3.5F, -0.95F, 4, 7, 1, "mask");
        b.bone("mask_l", "mask", 0, 0, 0).tag("mask","mask_l")
         .cube(0.0F, -3.5F, -0.95F, 4, 7, 1, "mask");
        // The eye rolls are mirrored: 10 on the right and -10 on the left.
        b.bone("eye_r", "mask_r",-2,-2,-1,0,0,10).tag("mask","visor")
        .cube(-1.0f, -0.5f, -0.2f, 2, 1, 1, -0.12f, "visor");
        b.bone("eye_l", "mask_l",2,-2,-1,0,0,-10).tag("mask","mask_l","visor")
        .cube(-1.0f, -0.5f, -0.2f, 2, 1, 1, -0.12f, "visor");
        // Grille with a breath light on either side.
        b.bone("grille", "mask", 0, 2, -1).tag("mask")
         .cube(-2, -1.5F, -0.8F, 4, 3, 1, "grille")
         .cube(-1.5F, 1.5F, -0.6F, 3, 1, 1, "grille");
        b.bone("breath_r", "grille", -2.6f, -0.4f, -0.4f)
        .tag("mask", "breath").cube(-0.5F, -0.5F, -0.5F, 1, 1, 1, -0.18F, "breathlight");
        b.bone("breath_l", "grille", 2.6f, -0.4f, -0.4f)
        .tag("mask", "breath").cube(-0.5F, -0.5F, -0.5F, 1, 1, 1, -0.18F, "breathlight");
        // The crack has the same footprint as the mask_r cube but sits at z -1.02 with a 0.02
        // inflate, so it lies just in front of the right half.
        b.bone("crack", "mask_r", 0, 0, 0).tag("mask","crack")
         .cube(-4.0F, -3.5F, -1.02F, 4, 7, 1, 0.02F, "crack");

        return b.build();
    }

    // ======================================================================
    // THE THROWN BLADE
    // ======================================================================
    private static RigSpec thrownBlade()
    {
        RigSpec.Builder b = RigSpec.builder("varyn_blade").texWidth(128);
        b.bone("root", null, 0, 24, 0);
        // This hilt and blade repeat the body's held blade. Keep the two in step so the thrown
        // blade looks like the held one.
        b.bone("hilt", "root", 0, -8, 0).tag("hilt")
         .cube(-1, -1, -4, 2, 2, 10, "hilt")
         .cube(-1.3F, -1.3F, -5, 2, 2, 1, 0.30F, "emitter")
         .cube(-0.5F, -0.5F, 6, 1, 1, 1, 0.10F, "hilt");
        b.bone("blade", "hilt", 0, 0, -5).tag("blade")
         .cube(-1, -1, -BLADE_LEN, 2, 2, BLADE_LEN, -0.30F, "bladecore");
        return b.build();
    }

    // ======================================================================
    // THE FOUR-POINT STAR
    // ======================================================================
    private static RigSpec starShard()
    {
        RigSpec.Builder b = RigSpec.builder("varyn_shard").texWidth(32);
        b.bone("root", null, 0, 24, 0);
        b.bone("core", "root", 0, -8, 0).tag("star")
         .cube(-0.5f, -5, -0.5f, 1, 10, 1, "shard")
         .cube(-3, -0.5f, -0.5f, 6, 1, 1, "shard")
         .cube(-0.5f, -0.5f, -3, 1, 1, 6, "shard")
         .cube(-1, -1, -1, 2, 2, 2, 0.10F, "shard");
        return b.build();
    }

    // ======================================================================
    // THE TETHER KNOT
    // ======================================================================
    private static RigSpec tetherKnot()
    {
        RigSpec.Builder b = RigSpec.builder("varyn_knot").texWidth(64);
        b.bone("root", null, 0, 24, 0);
        b.bone("heart", "root", 0, -8, 0).tag("anchor")
         .cube(-1.5f, -1.5f, -1.5f, 3, 3, 3, "knot");
        // two interlocking square rings around the heart
        b.bone("ring_a", "heart", 0, 0, 0, 0, 0, 45).tag("anchor")
         .cube(-4, -4, -0.5f, 8, 1, 1, "knot").cube(-4, 3, -0.5f, 8, 1, 1, "knot")
         .cube(-4, -3, -0.5f, 1, 6, 1, "knot").cube(3, -3, -0.5f, 1, 6, 1, "knot");
        // ring_a's bars leave an opening of x/y -3..3, and ring_b's outer edge is exactly -3..3,
        // so the smaller ring fits inside the larger.
        b.bone("ring_b", "heart", 0, 0, 0, 0, 90, -45).tag("anchor")
         .cube(-3, -3, -0.5f, 6, 1, 1, "knot").cube(-3, 2, -0.5f, 6, 1, 1, "knot")
         .cube(-3, -2, -0.5f, 1, 4, 1, "knot").cube(2, -2, -0.5f, 1, 4, 1, "knot");
        return b.build();
    }

    // ======================================================================
    // THE SPECTRAL HAND
    // ======================================================================
    private static RigSpec spectralHand()
    {
        RigSpec.Builder b = RigSpec.builder("varyn_hand").texWidth(64);
        b.bone("root", null, 0, 24, 0);
        b.bone("palm", "root", 0, -6, 0).cube(-4, -1.5f, -3, 8, 3, 7, "spectral");
        b.bone("wrist", "palm", 0, 0, 4).cube(-3, -1.5f, 0, 6, 3, 5, "spectral");
        // four fingers, each three phalanges reaching toward -z; the last finger has a shorter tip
        for (int f = 0; f < 4; f++)
        {
            String n = "finger" + f;
            int tip = (f == 3) ? 2 : 3;
            // x = -3, -1, 1, 3. With 2-wide cubes the fingers cover -4..4, the palm's full width.
            b.bone(n + "_1", "palm", -3 + (f * 2.0F), 0, -3).cube(-1, -1, -3, 2, 2, 3, -0.2f, "spectral");
            b.bone(n + "_2", n + "_1", 0, 0, -3).cube(-1, -1, -3, 2, 2, 3, -0.28f, "spectral");
            // Each joint sits 3 forward, the previous segment's length. The tip cube runs from
            // -tip to 0, so the shorter tip still starts at the joint.
            b.bone(n + "_3", n + "_2", 0, 0, -3).cube(-1, -1, -tip, 2, 2, tip, -0.36f, "spectral");
        }
        // thumb on the palm's -x side, turned outward
        b.bone("thumb_1", "palm", -4.5f, 0.5f, 0, 0, -40, 0).cube(-1, -1, -3, 2, 2, 3, -0.18f, "spectral");
        b.bone("thumb_2", "thumb_1", 0, 0, -3).cube(-1, -1, -3, 2, 2, 3, -0.26f, "spectral");
        return b.build();
    }
}
