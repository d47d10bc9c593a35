/*
 * Builds keyframed animation clips from reusable bone poses, groups them into named libraries and
 * registers those libraries with AnimLibraries when the class is initialized. Pose constants and
 * small factories return Pose values. with() layers extra poses onto a base, and clip helpers
 * stamp out clips that share a fixed pattern of keys and markers. Each private library method
 * creates an AnimLibrary, adds clips to it and returns it to the static block, which registers it
 * and keeps the result in a public constant. Java runs static initializers in textual order, so
 * the pose constants declared above that block are ready before any library method reads them.
 */
package com.dorbefen.wannaboss.nyx.anim;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibraries;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.anim.Pose;

public final class NyxAnims {

    /**
     * Each of these static final constants must be assigned exactly once, in the static block,
     * from the value AnimLibraries.register returns; the compiler enforces this.
     */
    public static final AnimLibrary F1;
    public static final AnimLibrary F2;
    public static final AnimLibrary MOURNER;
    public static final AnimLibrary HERALD;
    public static final AnimLibrary VOIDLING;
    public static final AnimLibrary BLOSSOM;
    public static final AnimLibrary MOON;
    public static final AnimLibrary STAR;
    public static final AnimLibrary GLAIVE;
    public static final AnimLibrary METEOR;
    public static final AnimLibrary PURSUANT;
    public static final AnimLibrary MURMUR;
    public static final AnimLibrary HOLE;

    private NyxAnims() {}

    // Touching the class runs the static block below, which registers every library.
    public static void init() {}

    /**
     * Sets the right arm chain and derives the glaive angle so the pieces add up to a target. The
     * x angles of arm_r, forearm_r, hand_r and glaive sum to hx, and the glaive's z is -sz, so the
     * arm and glaive z values sum to zero; sy reaches only arm_r. For IDLE, armR(-6, 0, 4, -10, 0,
     * 5) gives glaive x = 5 + 6 + 10 - 0 = 21 and z = -4, the same (21, _, -4) that pause_twirl
     * keys on the glaive bone.
     */
    static Pose.Builder armR(Pose.Builder b, float sx, float sy, float sz,
                             float ex, float wy, float hx) {
        return b.rot("arm_r", sx, sy, sz)
                .rot("forearm_r", ex, 0, 0)
                .rot("hand_r", wy, 0, 0)
                .rot("glaive", hx - sx - ex - wy, 0, -sz);
    }

    /**
     * Like armR but without the summing rule: hand_r is zeroed and the glaive is fixed at (180, 0,
     * 0) whatever the arm angles, and there are no wrist or target arguments. Poses built with it
     * hold the glaive at one local angle, as the cadence_sweep hit and follow poses and spinOut
     * do.
     */
    static Pose.Builder armRReach(Pose.Builder b, float sx, float sy, float sz, float ex) {
        return b.rot("arm_r", sx, sy, sz).rot("forearm_r", ex, 0, 0)
                .rot("hand_r", 0, 0, 0).rot("glaive", 180, 0, 0);
    }

    /**
     * Layers poses: it starts a builder from base through Pose.extend, then copies every rotation,
     * position and scale entry of each extra pose, in argument order, into that builder before
     * building. Where several arguments set the same bone, the later argument's call comes last,
     * so with(GUARD, eyes(1, 1)) starts from GUARD and adds the eye scales. With no extra poses it
     * just rebuilds from base.
     */
    static Pose with(Pose base, Pose... more) {
        Pose.Builder b = Pose.extend(base);
        for (Pose p : more) {
            for (String k : p.rotBones()) {
                float[] v = p.rot(k);
                b.rot(k, v[0], v[1], v[2]);
            }
            for (String k : p.posBones()) {
                float[] v = p.pos(k);
                b.pos(k, v[0], v[1], v[2]);
            }
            for (String k : p.scaleBones()) {
                float[] v = p.scale(k);
                b.scale(k, v[0], v[1], v[2]);
            }
        }
        return b.build();
    }

    /**
     * Scales eye_r and eye_l by the same sx and sy, with z left at 1; eyes(1, 1) is used to set a
     * widened pair back, as aggro does at 30 after eyes(1.3f, 1.6f) at 20.
     */
    static Pose eyes(float sx, float sy) {
        return Pose.of().scale("eye_r", sx, sy, 1).scale("eye_l", sx, sy, 1).build();
    }

    /**
     * Mirrors two wing segments per side. The first segment takes -foldDeg on x and zSpread on z,
     * signed per side, and the second takes 40 percent of both. WINGS_FOLD, wings(55, 18), gives
     * wing_r1 (-18, 0, -55), wing_r2 (-7.2, 0, -22), wing_l1 (-18, 0, 55) and wing_l2 (-7.2, 0,
     * 22).
     */
    static Pose wings(float zSpread, float foldDeg) {
        Pose.Builder b = Pose.of();
        // s takes -1 and then 1 before reaching 3, so there are two passes: the negative one names
        // the _r bones and the positive one the _l bones, and s flips the z sign between them.
        for (int s = -1; s <= 1; s += 2) {
            String d = s < 0 ? "_r" : "_l";
            b.rot("wing" + d + "1", -foldDeg, 0, zSpread * s)
                    .rot("wing" + d + "2", -foldDeg * 0.4f, 0, zSpread * 0.4f * s);
        }
        return b.build();
    }

    /**
     * Resting stance that most first-library idle and pause clips start and end on; through armR
     * the glaive works out to (21, 0, -4), and the orb is scaled to 0.
     */
    static final Pose IDLE = armR(Pose.of()
            .rot("chest", -3, 0, 0).rot("neck", 3, 0, 0)
            .rot("head", 6, 4f, -5f), -6, 0, 4, -10, 0, 5)
            .rot("arm_l", -30, 15, -10).rot("forearm_l", -55, 0, 0)
            .rot("hand_l", -15, -25, 5)
            .rot("finger_l1", -15, 0, 0).rot("finger_l2", -8, 0, 0)
            .rot("finger_l3", -3, 0, 0).rot("thumb_l", -10, 0, -20)
            .scale("orb", 0)
            .build();

    /**
     * Combat stance that most attack and cast clips start and end on. Through armR(-32, 0, 22,
     * -48, 0, 40) the glaive gets x = 40 + 32 + 48 = 120 and z = -22, while the hips turn -8 on y
     * and the chest 14.
     */
    static final Pose GUARD =
            armR(Pose.of().rot("hips", 0, -8, 0).rot("chest", 6, 14, 0)
                    .rot("head", -4, -8, 0), -32, 0, 22, -48, 0, 40)
                    .rot("arm_l", -34, 0, -16).rot("forearm_l", -38, 0, 0)
                    .rot("hand_l", -10, 0, 0).rot("finger_l1", -10, 0, 0)
                    .rot("finger_l2", -6, 0, 0).scale("orb", 0)
                    .build();

    /**
     * Sets only the orb scale to 0; with() layers it onto other poses, as in vesper_end and the
     * last key of pose_gloom, so those clips end with a zero-scale orb.
     */
    static final Pose ORB_OUT = Pose.of().scale("orb", 0).build();
    /**
     * Folded wing preset layered into aggro, gloom, cast_embrace and cast_eclipse.
     */
    static final Pose WINGS_FOLD = wings(55, 18);
    /**
     * Sign-flipped preset: wings(-34, -10) gives wing_r1 (10, 0, 34), wing_r2 (4, 0, 13.6) and
     * wing_l1 (10, 0, -34); layered into aggro, gleam, cast_embrace and the end of crack.
     */
    static final Pose WINGS_SPREAD = wings(-34, -10);

    /**
     * Builds the first library: looping idle, glide, walk and ambient clips, short pause clips,
     * hit reactions, attacks and casts that begin and end on IDLE or GUARD, and the crack clip.
     * Clips that need per-bone tracks beyond whole poses are kept in a local builder so bone()
     * keys can be added before build().
     */
    private static AnimLibrary f1() {
        AnimLibrary lib = new AnimLibrary("nyx_f1");

        // Loops over 80 with keys at 0, 40 and 80; the last key repeats the first, so the loop
        // joins at the seam. The 40 key changes only the head and left arm on top of IDLE.
        AnimClip.Builder idle = AnimClip.builder("idle", 80).loop().blend(8, 8)
                .pose(0, IDLE)
                .pose(40, with(IDLE,
                        Pose.of().rot("head", 6, -3, -4)
                                .rot("arm_l", -33, 15, -12)
                                .rot("forearm_l", -59, 0, 0).build()))
                .pose(80, IDLE);
        // Per-bone tracks add finer motion than the three pose keys: hover dips to -1.2 at 40 and
        // returns to 0 at 80, and chest x wavers through -2, -3.5 and -2.2, ending on its starting
        // -3.
        idle.bone("hover").pos(0, 0, 0, 0).pos(20, 0, -0.8f, 0)
                .pos(40, 0, -1.2f, 0).pos(60, 0, -0.6f, 0).pos(80, 0, 0, 0);
        idle.bone("chest").rot(0, -3, 0, 0).rot(20, -2, 0, 0)
                .rot(40, -3.5f, 0, 0).rot(60, -2.2f, 0, 0).rot(80, -3, 0, 0);
        // vessel_lid rises from -0.6 to -1.6 at the midpoint and back, while horn_r and horn_l
        // tilt to z -3 and 3 in mirror; vessel_lid, horn_r and horn_l each end on their time-0
        // value.
        idle.bone("vessel_lid").pos(0, 0, -0.6f, 0).pos(40, 0, -1.6f, 0)
                .pos(80, 0, -0.6f, 0);
        idle.bone("horn_r").rot(0, 0, 0, 0).rot(40, 0, 0, -3).rot(80, 0, 0, 0);
        idle.bone("horn_l").rot(0, 0, 0, 0).rot(40, 0, 0, 3).rot(80, 0, 0, 0);
        // Adds eye scale keys for a blink centred on 50 (see blink()); the last of them, at 54,
        // stays inside the 80 length.
        blink(idle, 50);
        lib.add(idle.build());

        // Three glide() keys, with the middle one pushed further (hover -2.8, arm_r x 17, arm_l x
        // 19) and the end equal to the start, so the loop swells and settles around one stance.
        lib.add(AnimClip.builder("glide", 40).loop().blend(6, 6)
                .pose(0, glide(-2, 8, 14, 12, -20, 16))
                .pose(20, glide(-2.8f, 9, 17, 13, -22, 19))
                .pose(40, glide(-2, 8, 14, 12, -20, 16))
                .build());

        // IDLE at both ends supplies the upper body; the leg, shin, hips, hover and left-arm
        // tracks below carry the stride over a loop of 32.
        AnimClip.Builder walk = AnimClip.builder("walk", 32).loop().blend(6, 6)
                .pose(0, IDLE).pose(32, IDLE);
        // leg_r and leg_l swap between -22 and 18 at 0 and 16, half a cycle apart; shin_r bends to
        // 30 at 8 and shin_l to 30 at 24, each halfway through its own leg's swing from -22 to 18.
        walk.bone("leg_r").rot(0, -22, 0, 0).rot(16, 18, 0, 0).rot(32, -22, 0, 0);
        walk.bone("leg_l").rot(0, 18, 0, 0).rot(16, -22, 0, 0).rot(32, 18, 0, 0);
        walk.bone("shin_r").rot(0, 10, 0, 0).rot(8, 30, 0, 0)
                .rot(16, 4, 0, 0).rot(32, 10, 0, 0);
        walk.bone("shin_l").rot(0, 4, 0, 0).rot(16, 10, 0, 0)
                .rot(24, 30, 0, 0).rot(32, 4, 0, 0);
        // Hips rock on y and z with the stride, and hover dips from 4 to 3 at 8 and 24, once per
        // step; the step markers at 0 and 16 sit where one leg is at -22 and the other at 18.
        walk.bone("hips").rot(0, 0, 5, 3).rot(16, 0, -5, -3).rot(32, 0, 5, 3);
        walk.bone("hover").pos(0, 0, 4, 0).pos(8, 0, 3, 0)
                .pos(16, 0, 4, 0).pos(24, 0, 3, 0).pos(32, 0, 4, 0);
        // The left arm swings x from -26 to -36 at 16 and back, one swing per full stride, while
        // the other tracks of arm_l keep IDLE's y 15 and z -10.
        walk.bone("arm_l").rot(0, -26, 15, -10).rot(16, -36, 15, -10)
                .rot(32, -26, 15, -10);
        lib.add(walk.marker(0, "step").marker(16, "step").build());

        // A 400-long additive loop with linear easing that turns halo one full turn on z; 360
        // degrees is the same orientation as 0, so the end of the loop matches its start.
        lib.add(AnimClip.builder("halo_spin", 400).loop().additive().ease(Ease.LINEAR)
                .bone("halo").rot(0, 0, 0, 0).rot(400, 0, 0, 360)
                .build());

        // Ambient additive loop of 160 in which three mote bones orbit, one position track each.
        AnimClip.Builder motes = AnimClip.builder("motes", 160).loop().additive()
                .ease(Ease.LINEAR);
        // One row per mote: radius, height offset and starting angle in degrees, so the motes
        // start 120 degrees apart on radii 14, 11 and 17 at heights 0, -7 and 7.
        float[][] orbit = {{14, 0, 0}, {11, -7, 120}, {17, 7, 240}};
        for (int k = 0; k < 3; k++) {
            motes.bone("mote" + (k + 1));
            for (int i = 0; i <= 8; i++) {
                // Nine keys per mote, i = 0 to 8, in 45-degree steps, so the last key lands a full
                // turn from the first and the loop closes; mote2 (k == 1) runs the other way. For
                // mote2 at i = 0 the angle is 120 degrees, giving x = cos(120°)·11 = -5.5, y = -7
                // + sin(240°)·2 ≈ -8.73 and z = sin(120°)·11 ≈ 9.53.
                double a = Math.toRadians(orbit[k][2] + i * 45.0 * (k == 1 ? -1 : 1));
                // Keys fall every 20, so i = 8 reaches 160, the clip length; the y term uses twice
                // the angle, so each mote bobs through two up-and-down cycles per orbit.
                motes.pos(i * 20, (float) (Math.cos(a) * orbit[k][0]),
                        orbit[k][1] + (float) Math.sin(a * 2) * 2,
                        (float) (Math.sin(a) * orbit[k][0]));
            }
        }
        lib.add(motes.build());

        // One-shot fidget with IDLE at both ends, its own glaive and head tracks, and a twirl
        // marker at 12 during the spin.
        AnimClip.Builder twirl = AnimClip.builder("pause_twirl", 50).blend(8, 8)
                .pose(0, IDLE).pose(50, IDLE);
        // The glaive keeps IDLE's x 21 and z -4 from armR while y turns from 0 to 360: held to 10,
        // linear to 180 at 25, easing out to 360 at 40, then held. 360 matches IDLE's glaive y of
        // 0 in orientation, so the clip hands back to IDLE without a jump.
        twirl.bone("glaive").rot(0, 21, 0, -4).rot(10, 21, 0, -4)
                .rot(25, 21, 180, -4, Ease.LINEAR)
                .rot(40, 21, 360, -4, Ease.OUT_CUBIC)
                .rot(50, 21, 360, -4);
        // Head starts and ends on IDLE's (6, 4, -5), turning to (10, 14, -8) at 15 and past the
        // rest angle to (8, -6, -2) at 40.
        twirl.bone("head").rot(0, 6, 4, -5).rot(15, 10, 14, -8)
                .rot(40, 8, -6, -2).rot(50, 6, 4, -5);
        lib.add(twirl.marker(12, "twirl").build());

        // Holds a raised-head look from 18 to 42; the two middle keys are close but not equal, so
        // the hold keeps a slight drift, and IN_OUT_SINE on every key after 0 softens each change.
        lib.add(AnimClip.builder("pause_gaze", 60).blend(10, 10)
                .pose(0, IDLE)
                .pose(18, with(IDLE, Pose.of().rot("head", -24, 6, -3)
                        .rot("neck", -6, 0, 0).rot("chest", -8, 0, 0)
                        .rot("arm_l", -60, 10, -14)
                        .rot("forearm_l", -40, 0, 0)
                        .rot("hand_l", -30, -10, 0).build()), Ease.IN_OUT_SINE)
                .pose(42, with(IDLE, Pose.of().rot("head", -20, -4, 2)
                        .rot("neck", -5, 0, 0).rot("chest", -7, 0, 0)
                        .rot("arm_l", -58, 10, -14)
                        .rot("forearm_l", -42, 0, 0)
                        .rot("hand_l", -30, -10, 0).build()), Ease.IN_OUT_SINE)
                .pose(60, IDLE, Ease.IN_OUT_SINE)
                .build());

        // Changes only the glaive target in the armR call from IDLE's 5 to 22, raising the glaive
        // x to 22 + 6 + 10 = 38 at 16 while the chest and hips twist in opposite directions on y.
        lib.add(AnimClip.builder("pause_poise", 40).blend(8, 8)
                .pose(0, IDLE)
                .pose(16, with(IDLE, armR(Pose.of().rot("chest", -2, -14, 0)
                        .rot("hips", 0, 6, 0).rot("head", 4, 10, -6),
                        -6, 0, 4, -10, 0, 22).build()), Ease.IN_OUT_SINE)
                .pose(40, IDLE, Ease.IN_OUT_SINE)
                .build());

        // Recoil from GUARD: a fast OUT_CUBIC throw back by 4, a fold forward at 12, a
        // near-identical hold at 34 for a slow settle, then GUARD at 44; each key between the ends
        // zeros the orb scale. At the 4 key armR(20, 0, 50, -30, 0, -40) gives glaive x = -40 - 20
        // + 30 = -30 and z -50.
        lib.add(AnimClip.builder("stagger", 44).blend(2, 8)
                .pose(0, GUARD)
                .pose(4, armR(Pose.of().pos("hover", 0, 3, 0).rot("hips", -10, 0, 6)
                        .rot("chest", -25, 0, -10).rot("head", -20, 10, 0),
                        20, 0, 50, -30, 0, -40).rot("arm_l", 25, 0, -45)
                        .rot("forearm_l", -30, 0, 0).scale("orb", 0).build(), Ease.OUT_CUBIC)
                .pose(12, armR(Pose.of().pos("hover", 0, 5, 0).rot("hips", 6, 0, 0)
                        .rot("chest", 25, 0, 5).rot("head", 30, 0, 0),
                        10, 0, 10, -10, 0, 30).rot("arm_l", 10, 0, -10)
                        .rot("forearm_l", -10, 0, 0).scale("orb", 0).build(), Ease.IN_OUT_SINE)
                .pose(34, armR(Pose.of().pos("hover", 0, 5.5f, 0).rot("hips", 6, 0, 0)
                        .rot("chest", 27, 0, 5).rot("head", 32, 0, 0),
                        12, 0, 10, -10, 0, 30).rot("arm_l", 12, 0, -10)
                        .rot("forearm_l", -10, 0, 0).scale("orb", 0).build())
                .pose(44, GUARD, Ease.IN_OUT_SINE)
                .marker(0, "stagger")
                .build());

        // Additive and short: chest, head, hips and hover each start at zero, peak at 2 or 3 with
        // OUT_CUBIC and return to zero at 10, so every track ends with no offset.
        lib.add(AnimClip.builder("flinch", 10).additive()
                .bone("chest").rot(0, 0, 0, 0).rot(2, -9, 0, 3, Ease.OUT_CUBIC)
                .rot(10, 0, 0, 0, Ease.IN_OUT_SINE)
                .bone("head").rot(0, 0, 0, 0).rot(2, -7, 4, 0, Ease.OUT_CUBIC)
                .rot(10, 0, 0, 0, Ease.IN_OUT_SINE)
                .bone("hips").rot(0, 0, 0, 0).rot(3, -3, 0, -2, Ease.OUT_CUBIC)
                .rot(10, 0, 0, 0, Ease.IN_OUT_SINE)
                .bone("hover").pos(0, 0, 0, 0).pos(2, 0, 0.6f, 0.8f, Ease.OUT_CUBIC)
                .pos(10, 0, 0, 0, Ease.IN_OUT_SINE)
                .build());

        // Wind-up at 10 with wings folded, a flare at 20 with wings spread and eyes widened to 1.3
        // by 1.6, then GUARD with eyes(1, 1) at 30 so the eye scale is set back before the last
        // key. At the flare key armR(-20, 0, 70, -10, 0, -5) gives glaive x = -5 + 20 + 10 = 25
        // and z -70; the flare marker sits on that key.
        lib.add(AnimClip.builder("aggro", 40).blend(6, 8)
                .pose(0, IDLE)
                .pose(10, with(armR(Pose.of().pos("hover", 0, 2, 0)
                        .rot("chest", 15, 0, 0).rot("head", 20, 0, 0),
                        -10, 0, -5, -20, 0, 10).rot("arm_l", -10, 0, 5)
                        .rot("forearm_l", -20, 0, 0).scale("orb", 0).build(),
                        WINGS_FOLD), Ease.IN_OUT_SINE)
                .pose(20, with(armR(Pose.of().pos("hover", 0, -3, 0).rot("chest", -15, 0, 0)
                        .rot("head", -20, 0, 0), -20, 0, 70, -10, 0, -5)
                        .rot("arm_l", -20, 0, -70).rot("forearm_l", -10, 0, 0)
                        .scale("orb", 0).build(), WINGS_SPREAD, eyes(1.3f, 1.6f)), Ease.OUT_CUBIC)
                .pose(30, with(GUARD, eyes(1, 1)), Ease.IN_OUT_SINE)
                .marker(20, "flare")
                .build());

        // Crouched pose shared by the end of blink_out and the start of blink_in, so the pair
        // meets on the same body pose; through armR the glaive is x = -130 - 25 + 20 = -105, z
        // -20.
        Pose low = armR(Pose.of().pos("hover", 0, 3, 0).rot("hips", 10, 0, 0)
                .rot("chest", 20, 10, 0).rot("head", -18, -6, 0),
                25, 0, 20, -20, 0, -130).rot("arm_l", -20, 0, -30)
                .rot("forearm_l", -30, 0, 0).scale("orb", 0).build();
        // Reaches low with eyes widened by 6 and holds to 14; tell is marked early at 2 and vanish
        // at 12, two before the end. blink_in's first key is low without that eye scale.
        lib.add(AnimClip.builder("blink_out", 14).blend(3, 2)
                .pose(0, GUARD)
                .pose(6, with(low, eyes(1.3f, 1.8f)), Ease.OUT_CUBIC)
                .pose(14, with(low, eyes(1.3f, 1.8f)))
                .marker(2, "tell").marker(12, "vanish")
                .build());
        // Starts on low, marks appear at 0 and eases to GUARD over 14.
        lib.add(AnimClip.builder("blink_in", 14).blend(0, 6)
                .pose(0, low)
                .pose(14, GUARD, Ease.IN_OUT_SINE)
                .marker(0, "appear")
                .build());

        // Opens already raised (arm_r x -150) instead of from GUARD, snaps down by 4 with
        // OUT_EXPO, follows through at 10 and recovers at 18. At the 4 key the glaive is x = 100 +
        // 60 = 160, z -10. The motion channel's third value reaches 0.8 at 5, one after the hit
        // marker at 4, and 0.9 at the end.
        lib.add(AnimClip.builder("umbral_cut", 18).blend(0, 6)
                .pose(0, armR(Pose.of().rot("chest", -10, 10, 0),
                        -150, 0, 20, -20, 0, -40).rot("arm_l", -40, 0, -30)
                        .scale("orb", 0).build())
                .pose(4, armR(Pose.of().rot("chest", 25, -10, 0),
                        -60, 0, 10, 0, 0, 100).rot("arm_l", 10, 0, -20)
                        .scale("orb", 0).build(), Ease.OUT_EXPO)
                .pose(10, armR(Pose.of().rot("chest", 28, -20, 0),
                        -20, 0, -20, -10, 0, 140).rot("arm_l", 15, 0, -25)
                        .scale("orb", 0).build(), Ease.OUT_CUBIC)
                .pose(18, GUARD, Ease.IN_OUT_SINE)
                .motion(0, 0, 0, 0, Ease.LINEAR)
                .motion(5, 0, 0, 0.8f, Ease.OUT_CUBIC)
                .motion(18, 0, 0, 0.9f, Ease.OUT_CUBIC)
                .marker(3, "smear").marker(4, "hit")
                .build());

        // Through strike(): wind-up at 6, hit at 10, follow-through at 15, end at 22; motion's
        // third value reaches 0.6 at 12, smear is marked at 9 and hit at 10. The hit and follow
        // poses use armRReach, holding the glaive at 180 while the chest twists from y -40 to -55.
        lib.add(strike("cadence_sweep", 22, 6, 10, 15,
                armR(Pose.of().rot("hips", 0, 25, 0).rot("chest", 5, 35, 0),
                        -10, 0, 80, -25, 0, -90)
                        .rot("arm_l", -30, 0, -30).scale("orb", 0).build(),
                armRReach(Pose.of().rot("hips", 0, -20, 0).rot("chest", 8, -40, 0),
                        -85, -20, 15, -5).rot("arm_l", -10, 0, -50).scale("orb", 0).build(),
                armRReach(Pose.of().rot("hips", 0, -25, 0).rot("chest", 6, -55, 0),
                        -70, -40, -30, -10).rot("arm_l", 0, 0, -45).scale("orb", 0).build(),
                0.6f));

        // strike() with keys at 5, 9, 14 and 20: the wind-up holds the glaive at x = -160 - 30 +
        // 20 = -170 with z 10, then the hit swings arm_r to -150 with glaive x = -10 + 150 + 10 =
        // 150; motion settles at 0.5 from 11.
        lib.add(strike("cadence_rise", 20, 5, 9, 14,
                armR(Pose.of().pos("hover", 0, 2, 0).rot("hips", 8, -10, 0)
                        .rot("chest", 18, -20, 0), 30, 0, -10, -20, 0, -160)
                        .rot("arm_l", -20, 0, -40).scale("orb", 0).build(),
                armR(Pose.of().pos("hover", 0, -2, 0).rot("hips", -6, 15, 0)
                        .rot("chest", -18, 25, 0), -150, 0, 25, -10, 0, -10)
                        .rot("arm_l", 10, 0, -30).scale("orb", 0).build(),
                armR(Pose.of().pos("hover", 0, -2.5f, 0).rot("hips", -8, 18, 0)
                        .rot("chest", -22, 30, 0), -170, 0, 30, -20, 0, -35)
                        .rot("arm_l", 15, 0, -30).scale("orb", 0).build(),
                0.5f));

        // Both hands high; built once and reused for the 8 key and, with hover y -3.5 instead of
        // -3 and chest -16 instead of -14, for the 20 key.
        Pose overhead = armR(Pose.of().pos("hover", 0, -3, 0).rot("chest", -14, 0, 0)
                .rot("head", -6, 0, 0), -175, 0, 10, -25, 0, -30)
                .rot("arm_l", -160, 0, -14).rot("forearm_l", -30, 0, 0)
                .scale("orb", 0).build();
        // A delayed strike: overhead is reached at 8 and held until 20, then the hit lands at 22
        // with OUT_EXPO. Motion stays at zero through 20, so there is no travel during the hold,
        // then reaches 1.0 at 23 and 1.1 at 30. glint is marked at 10 inside the hold, smear at 21
        // and hit at 22.
        lib.add(AnimClip.builder("cadence_feint", 30).blend(4, 6)
                .pose(0, GUARD)
                .pose(8, overhead, Ease.OUT_CUBIC)
                .pose(20, with(overhead,
                        Pose.of().pos("hover", 0, -3.5f, 0).rot("chest", -16, 0, 0).build()))
                .pose(22, armR(Pose.of().pos("hover", 0, 1, 0).rot("chest", 30, 0, 0)
                        .rot("head", 10, 0, 0), -45, 0, 10, 0, 0, 115)
                        .rot("arm_l", -40, 0, -10)
                        .rot("forearm_l", -10, 0, 0).scale("orb", 0).build(), Ease.OUT_EXPO)
                .pose(30, GUARD, Ease.IN_OUT_SINE)
                .motion(0, 0, 0, 0, Ease.LINEAR)
                .motion(20, 0, 0, 0, Ease.LINEAR)
                .motion(23, 0, 0, 1.0f, Ease.OUT_CUBIC)
                .motion(30, 0, 0, 1.1f, Ease.OUT_CUBIC)
                .marker(10, "glint").marker(21, "smear").marker(22, "hit")
                .build());

        // strike() with the largest step, 1.2, and keys at 8, 12 and 17 of 24: both arms go
        // overhead (arm_l x -165), then come down together with glaive x = 120 + 40 = 160 at the
        // hit.
        lib.add(strike("cadence_cleave", 24, 8, 12, 17,
                armR(Pose.of().pos("hover", 0, -2, 0).rot("chest", -18, 10, 0),
                        -170, 0, 25, -40, 0, -50)
                        .rot("arm_l", -165, 0, -10).rot("forearm_l", -40, 0, 0)
                        .scale("orb", 0).build(),
                armR(Pose.of().pos("hover", 0, 2, 0).rot("chest", 35, 0, 0)
                        .rot("head", 15, 0, 0), -40, 0, 8, 0, 0, 120)
                        .rot("arm_l", -45, 0, 5)
                        .rot("forearm_l", -10, 0, 0).scale("orb", 0).build(),
                armR(Pose.of().pos("hover", 0, 3, 0).rot("chest", 38, 0, 0)
                        .rot("head", 18, 0, 0), -25, 0, 5, 0, 0, 135)
                        .rot("arm_l", -30, 0, 5)
                        .rot("forearm_l", -10, 0, 0).scale("orb", 0).build(),
                1.2f));

        // Outstretched pose built with armRReach, so the glaive stays at (180, 0, 0) through the
        // spin.
        Pose spinOut = armRReach(Pose.of().rot("chest", 0, 0, 6), -85, 0, 70, 0)
                .rot("arm_l", -40, 0, -60).scale("orb", 0).build();
        // The poses only move the chest's y from 30 at 6 to -20 at 24; the turn of the whole body
        // is on the hover track below.
        AnimClip.Builder spin = AnimClip.builder("cadence_spin", 30).blend(4, 6)
                .pose(0, GUARD)
                .pose(6, with(spinOut, Pose.of().rot("chest", 4, 30, 6).build()), Ease.OUT_CUBIC)
                .pose(24, with(spinOut, Pose.of().rot("chest", 4, -20, 6).build()))
                .pose(30, GUARD, Ease.IN_OUT_SINE);
        // hover y goes 0, then 20 at 6, -340 at 24 and -360 at 30; -360 is a full turn, so the
        // clip ends facing as it began. Its position dips to -2 at 12 and returns, and the hit
        // markers at 10 and 17 fall inside the long turn from 6 to 24.
        spin.bone("hover").rot(0, 0, 0, 0).rot(6, 0, 20, 0)
                .rot(24, 0, -340, 0, Ease.IN_OUT_SINE).rot(30, 0, -360, 0)
                .pos(0, 0, 0, 0).pos(12, 0, -2, 0).pos(30, 0, 0, 0);
        lib.add(spin.marker(8, "smear").marker(10, "hit").marker(17, "hit2").build());

        // IDLE with the left arm raised (arm_l x -160) and the fingers fanned on z; used as the
        // rest point of each beat in the starfall loop.
        Pose conduct = with(IDLE, Pose.of().rot("arm_l", -160, 0, -10)
                .rot("forearm_l", -10, 0, 0).rot("hand_l", -10, 0, 0)
                .rot("finger_l1", -5, 0, -10).rot("finger_l2", 0, 0, 0)
                .rot("finger_l3", 0, 0, 10).rot("head", -10, 0, 0).build());
        // A 64-long loop split into four beats of 16.
        AnimClip.Builder starfall = AnimClip.builder("cast_starfall", 64).loop().blend(6, 8)
                .pose(0, conduct);
        // For beat start t = 0, 16, 32 and 48 the arm drops to -145 at t + 3 and eases back to
        // conduct at t + 16, which is the next beat's start, and a beat marker lands on t. The
        // last beat's t + 16 is 64, the clip length, and matches the conduct key at 0, closing the
        // loop.
        for (int beat = 0; beat < 4; beat++) {
            float t = beat * 16;
            starfall.pose(t + 3, with(conduct, Pose.of().rot("arm_l", -145, 0, -10)
                    .rot("head", -4, 0, 0).build()), Ease.OUT_CUBIC)
                    .pose(t + 16, conduct, Ease.IN_OUT_SINE)
                    .marker(t, "beat");
        }
        lib.add(starfall.build());

        // From GUARD the left hand draws back with curled fingers at 8, flings forward open at 14
        // with OUT_EXPO on the release marker, eases partway back at 22 and returns to GUARD at
        // 30. All three middle keys are layered on GUARD, so the right arm and glaive keep GUARD's
        // values.
        lib.add(AnimClip.builder("cast_seekers", 30).blend(4, 6)
                .pose(0, GUARD)
                .pose(8, with(GUARD, Pose.of().rot("chest", 12, -10, 0)
                        .rot("arm_l", 30, 0, -20).rot("forearm_l", -30, 0, 0)
                        .rot("hand_l", 20, 0, 0).rot("finger_l1", -40, 0, 0)
                        .rot("finger_l2", -40, 0, 0).rot("finger_l3", -40, 0, 0)
                        .build()), Ease.IN_OUT_SINE)
                .pose(14, with(GUARD, Pose.of().rot("chest", -10, 12, 0)
                        .rot("arm_l", -120, 0, -30).rot("forearm_l", -10, 0, 0)
                        .rot("hand_l", -20, 0, 0).rot("finger_l1", 5, 0, -10)
                        .rot("finger_l2", 5, 0, 0).rot("finger_l3", 5, 0, 10)
                        .build()), Ease.OUT_EXPO)
                .pose(22, with(GUARD, Pose.of().rot("chest", -8, 10, 0)
                        .rot("arm_l", -110, 0, -30).rot("forearm_l", -15, 0, 0)
                        .build()))
                .pose(30, GUARD, Ease.IN_OUT_SINE)
                .marker(14, "release")
                .build());

        // Left arm fully raised with the fingers curled; aloft and gloom are the poses here that
        // set orb to 1. It is the end pose of vesper_raise and the base of vesper_wave and
        // vesper_end.
        Pose aloft = armR(Pose.of().rot("chest", -8, 0, 0).rot("head", -18, 0, 0),
                -10, 0, 18, -20, 0, 5).rot("arm_l", -172, 0, -12)
                .rot("forearm_l", -20, 0, 0).rot("hand_l", -30, 0, 0)
                .rot("finger_l1", -20, 0, 0).rot("finger_l2", -20, 0, 0)
                .rot("finger_l3", -20, 0, 0)
                .scale("orb", 1).build();
        // The orb goes from IDLE's 0 to 0.2 at 4 and to 1 at 12, where aloft is reached; aloft is
        // held to 40 while the hand_l keys below add a tremble.
        AnimClip.Builder vesper = AnimClip.builder("vesper_raise", 40).blend(6, 4)
                .pose(0, IDLE)
                .pose(4, with(IDLE, Pose.of().scale("orb", 0.2f).build()))
                .pose(12, aloft, Ease.OUT_CUBIC)
                .pose(40, aloft);
        vesper.bone("hand_l");
        // Seven keys, t = 16 to 28 in steps of 2; t / 2 % 2 alternates z between 6 (t = 16, 20,
        // 24, 28) and -6 (18, 22, 26) with x held at -30, then z settles to 0 at 30 on the spark
        // marker.
        for (int t = 16; t <= 28; t += 2) {
            vesper.rot(t, -30, 0, t / 2 % 2 == 0 ? 6 : -6, Ease.LINEAR);
        }
        vesper.rot(30, -30, 0, 0);
        lib.add(vesper.marker(16, "chatter").marker(30, "spark").build());

        // A short flourish from aloft and back: the left arm swings down to -95 with the hand at
        // -60 by 6, where the wave marker sits.
        lib.add(AnimClip.builder("vesper_wave", 16).blend(2, 4)
                .pose(0, aloft)
                .pose(6, with(aloft, Pose.of().rot("arm_l", -95, 0, -10)
                        .rot("forearm_l", 0, 0, 0).rot("hand_l", -60, 0, 0)
                        .rot("chest", 10, 0, 0).build()), Ease.OUT_EXPO)
                .pose(16, aloft, Ease.IN_OUT_SINE)
                .marker(6, "wave")
                .build());

        // Eases from aloft to GUARD with ORB_OUT layered on, taking the orb scale from 1 back to 0
        // by 14.
        lib.add(AnimClip.builder("vesper_end", 14).blend(2, 6)
                .pose(0, aloft)
                .pose(14, with(GUARD, ORB_OUT), Ease.IN_OUT_SINE)
                .build());

        // Arms thrown wide (z 85 and -85) with the wings spread; armR(-10, 0, 85, -10, 0, -5)
        // gives the glaive x = -5 + 10 + 10 = 15 and z -85.
        Pose gleam = with(armR(Pose.of().pos("hover", 0, -2, 0).rot("chest", -12, 0, 0)
                .rot("head", -15, 0, 0), -10, 0, 85, -10, 0, -5)
                .rot("arm_l", -10, 0, -85).rot("forearm_l", -10, 0, 0)
                .rot("hand_l", -40, 0, 0).scale("orb", 0).build(), WINGS_SPREAD);
        // tell is marked at 10 once gleam is reached, a slow hold runs to 40 where hover shifts to
        // -2.6, then an OUT_EXPO settle at 46 on the same pose with chest -4. The strike marker at
        // 40 ends the hold 6 before the clip ends, and the clip never returns to GUARD.
        lib.add(AnimClip.builder("pose_gleam", 46).blend(6, 8)
                .pose(0, GUARD)
                .pose(10, gleam, Ease.OUT_CUBIC)
                .pose(40, with(gleam, Pose.of().pos("hover", 0, -2.6f, 0).build()))
                .pose(46, with(gleam, Pose.of().rot("chest", -4, 0, 0).build()), Ease.OUT_EXPO)
                .marker(10, "tell").marker(40, "strike")
                .build());

        // The opposite shape to gleam: arms drawn in, wings folded and the orb shown at scale 1.
        Pose gloom = with(armR(Pose.of().pos("hover", 0, 1, 0).rot("chest", 14, 0, 0)
                .rot("head", 20, 0, 0), -55, 0, -22, -70, 0, 10)
                .rot("arm_l", -60, 0, 24).rot("forearm_l", -72, 0, 0)
                .rot("hand_l", -20, 30, 0).scale("orb", 1).build(), WINGS_FOLD);
        // Same timing and markers as pose_gleam; the last OUT_EXPO key layers ORB_OUT, so the orb
        // goes from 1 to 0 between 40 and 46.
        lib.add(AnimClip.builder("pose_gloom", 46).blend(6, 8)
                .pose(0, GUARD)
                .pose(10, gloom, Ease.OUT_CUBIC)
                .pose(40, with(gloom, Pose.of().rot("head", 24, 0, 0).build()))
                .pose(46, with(gloom, ORB_OUT), Ease.OUT_EXPO)
                .marker(10, "tell").marker(40, "strike")
                .build());

        // Driven by spread(): the arms open to 80 at 8 and 118 at 12, ease back to 112 by 26, then
        // at 28 spread(95, true) curls the left fingers to -80 on the ignite marker; nodes is
        // marked at 12.
        lib.add(AnimClip.builder("cast_lattice", 36).blend(5, 6)
                .pose(0, GUARD)
                .pose(8, spread(80, false), Ease.OUT_CUBIC)
                .pose(12, with(spread(118, false), Pose.of().rot("head", -12, 0, 0).build()),
                        Ease.OUT_CUBIC)
                .pose(26, spread(112, false))
                .pose(28, spread(95, true), Ease.OUT_EXPO)
                .pose(36, GUARD, Ease.IN_OUT_SINE)
                .marker(12, "nodes").marker(28, "ignite")
                .build());

        // Hover at -24, far beyond the few units used elsewhere here, with the right arm high and
        // glaive x = 110 + 110 + 10 = 230, z -20; base of the pull and slam poses.
        Pose risen = armR(Pose.of().pos("hover", 0, -24, 0).rot("chest", -6, 0, 0)
                .rot("head", 14, 0, 0), -110, 0, 20, -10, 0, 110)
                .rot("arm_l", -110, 0, -20).rot("forearm_l", -10, 0, 0)
                .rot("hand_l", 60, 0, 0).rot("finger_l1", -30, 0, 0)
                .rot("finger_l2", -30, 0, 0).rot("finger_l3", -30, 0, 0)
                .scale("orb", 0).build();
        // Reaches risen at 20; the hand_l keys below add a tremble from 10 and then a flick.
        AnimClip.Builder rise = AnimClip.builder("gravemoon_rise", 30).blend(5, 4)
                .pose(0, GUARD)
                .pose(20, risen, Ease.IN_OUT_SINE);
        rise.bone("hand_l");
        // t = 10 to 20 in steps of 2 gives six keys; t / 2 % 2 puts z at -5 for 10, 14 and 18 and
        // at 5 for 12, 16 and 20, all with x 60. The chatter markers at 10, 14 and 18 sit on the
        // -5 keys.
        for (int t = 10; t <= 20; t += 2) {
            rise.rot(t, 60, 0, t / 2 % 2 == 0 ? 5 : -5, Ease.LINEAR);
        }
        // After the tremble the hand flicks to x 75 at 24 on the spark marker and settles back to
        // 60 by 30.
        rise.rot(24, 75, 0, 0, Ease.OUT_EXPO).rot(30, 60, 0, 0);
        lib.add(rise.marker(10, "chatter").marker(14, "chatter")
                .marker(18, "chatter").marker(24, "spark").build());

        // risen with the arms opened to z 60 and -60 and the fingers clenched to -50. The layered
        // pose carries only arm and finger values, so hover, chest and head come from risen.
        Pose pull = with(risen, armR(Pose.of(), -60, 0, 60, -10, 0, 100)
                .rot("arm_l", -60, 0, -60)
                .rot("finger_l1", -50, 0, 0).rot("finger_l2", -50, 0, 0)
                .rot("finger_l3", -50, 0, 0).build());
        // A loop of 20 between pull and a slightly narrower variant at 10 with chest -9; the keys
        // at 0 and 20 are equal, so the loop closes.
        lib.add(AnimClip.builder("gravemoon_pull", 20).loop().blend(5, 3)
                .pose(0, pull)
                .pose(10, with(pull, armR(Pose.of().rot("chest", -9, 0, 0),
                        -55, 0, 55, -10, 0, 100)
                        .rot("arm_l", -55, 0, -55).build()))
                .pose(20, pull)
                .build());
        // Raises both arms to -170 by 6, slams down with OUT_EXPO at 8, where the pulse marker
        // fires, holds through 14 and recovers to GUARD by 22. The keys at 8 and 14 are whole
        // poses rather than with(risen, ...), so hover goes from risen's -24 to -10.
        lib.add(AnimClip.builder("gravemoon_slam", 22).blend(3, 8)
                .pose(0, pull)
                .pose(6, with(risen, armR(Pose.of().rot("chest", -14, 0, 0),
                        -170, 0, 10, -10, 0, -20).rot("arm_l", -170, 0, -10).build()),
                        Ease.OUT_CUBIC)
                .pose(8, armR(Pose.of().pos("hover", 0, -10, 0).rot("chest", 25, 0, 0)
                        .rot("head", 10, 0, 0), -40, 0, 15, -10, 0, 120)
                        .rot("arm_l", -40, 0, -15).rot("forearm_l", -10, 0, 0)
                        .scale("orb", 0).build(), Ease.OUT_EXPO)
                .pose(14, armR(Pose.of().pos("hover", 0, -9, 0).rot("chest", 28, 0, 0)
                        .rot("head", 12, 0, 0), -35, 0, 18, -10, 0, 125)
                        .rot("arm_l", -35, 0, -18).rot("forearm_l", -10, 0, 0)
                        .scale("orb", 0).build())
                .pose(22, GUARD, Ease.IN_OUT_SINE)
                .marker(8, "pulse")
                .build());

        // Left-hand placement layered on GUARD: a cross-body wind-up at 5, then an OUT_EXPO reach
        // to arm_l z -70 at 9 on the place marker.
        lib.add(AnimClip.builder("tide_place_l", 18).blend(4, 5)
                .pose(0, GUARD)
                .pose(5, with(GUARD, Pose.of().rot("chest", 4, 20, 0)
                        .rot("arm_l", -20, 0, 20).rot("forearm_l", -60, 0, 0)
                        .build()), Ease.IN_OUT_SINE)
                .pose(9, with(GUARD, Pose.of().rot("chest", 2, -25, 0)
                        .rot("arm_l", -80, 0, -70).rot("forearm_l", -5, 0, 0)
                        .rot("hand_l", -20, 0, 0).rot("finger_l1", 5, 0, -10)
                        .rot("finger_l3", 5, 0, 10).build()), Ease.OUT_EXPO)
                .pose(18, GUARD, Ease.IN_OUT_SINE)
                .marker(9, "place")
                .build());
        // Mirror placement with the right arm: armR for the wind-up at 5, then armRReach at 9, so
        // the glaive sits at 180 during the reach; both middle keys restate GUARD's arm_l (-34, 0,
        // -16).
        lib.add(AnimClip.builder("tide_place_r", 18).blend(4, 5)
                .pose(0, GUARD)
                .pose(5, armR(Pose.of().rot("chest", 4, -20, 0),
                        -20, 0, -20, -60, 0, 40)
                        .rot("arm_l", -34, 0, -16).scale("orb", 0).build(), Ease.IN_OUT_SINE)
                .pose(9, armRReach(Pose.of().rot("chest", 2, 25, 0),
                        -80, 0, 70, -5).rot("arm_l", -34, 0, -16).scale("orb", 0).build(),
                        Ease.OUT_EXPO)
                .pose(18, GUARD, Ease.IN_OUT_SINE)
                .marker(9, "place")
                .build());

        // With sx = -80, ex = -10 and hx = 0, armR gives the glaive x = 80 + 10 = 90 and z -60.
        Pose apart = armR(Pose.of().rot("chest", -6, 0, 0), -80, 0, 60, -10, 0, 0)
                .rot("arm_l", -80, 0, -60).rot("forearm_l", -10, 0, 0)
                .scale("orb", 0).build();
        // Arms spread to z 60 and -60 by 12, then snap together at 20 (arm_r z -12, arm_l 12) on
        // the merge marker, hold with a small drift to 28 and return to GUARD by 34.
        lib.add(AnimClip.builder("tide_merge", 34).blend(5, 6)
                .pose(0, GUARD)
                .pose(12, apart, Ease.IN_OUT_SINE)
                .pose(20, armR(Pose.of().rot("chest", 14, 0, 0), -85, 0, -12, -5, 0, 0)
                        .rot("arm_l", -85, 0, 12).rot("forearm_l", -5, 0, 0)
                        .scale("orb", 0).build(), Ease.OUT_EXPO)
                .pose(28, armR(Pose.of().rot("chest", 16, 0, 0), -82, 0, -12, -5, 0, 0)
                        .rot("arm_l", -82, 0, 12).rot("forearm_l", -5, 0, 0)
                        .scale("orb", 0).build())
                .pose(34, GUARD, Ease.IN_OUT_SINE)
                .marker(20, "merge")
                .build());

        // Defensive pose used as the end of ward_raise, the body of the ward_hold loop and both
        // ends of ward_rebuke, so the three clips chain on one stance; armR gives the glaive x = 0
        // + 50 + 30 = 80, z -6.
        Pose ward = armR(Pose.of().pos("hover", 0, 1, 0).rot("chest", 2, 8, 0)
                .rot("head", 0, -6, 0), -50, 0, 6, -30, 0, 0)
                .rot("arm_l", -100, 0, -20).rot("forearm_l", -30, 0, 0)
                .rot("hand_l", -60, 0, 0).rot("finger_l1", 5, 0, -12)
                .rot("finger_l3", 5, 0, 12).scale("orb", 0).build();
        // Reaches ward with OUT_CUBIC at 12, marks ward there and holds to 24.
        lib.add(AnimClip.builder("ward_raise", 24).blend(4, 4)
                .pose(0, GUARD)
                .pose(12, ward, Ease.OUT_CUBIC)
                .pose(24, ward)
                .marker(12, "ward")
                .build());
        // A 40 loop with a small hover and chest-y drift at 20; both ends equal ward.
        lib.add(AnimClip.builder("ward_hold", 40).loop().blend(4, 4)
                .pose(0, ward)
                .pose(20, with(ward, Pose.of().pos("hover", 0, 0.3f, 0)
                        .rot("chest", 0, 8, 0).build()))
                .pose(40, ward)
                .build());
        // Jabs at 6 with armR(-90, 0, 5, 0, 0, 90), glaive x = 90 + 90 = 180, and returns to ward
        // by 14; motion's third value reaches 0.5 at the hit and stays there.
        lib.add(AnimClip.builder("ward_rebuke", 14).blend(2, 4)
                .pose(0, ward)
                .pose(6, with(ward, armR(Pose.of().rot("chest", 16, 0, 0),
                        -90, 0, 5, 0, 0, 90).build()), Ease.OUT_EXPO)
                .pose(14, ward, Ease.IN_OUT_SINE)
                .motion(0, 0, 0, 0, Ease.LINEAR)
                .motion(6, 0, 0, 0.5f, Ease.OUT_CUBIC)
                .motion(14, 0, 0, 0.5f, Ease.LINEAR)
                .marker(5, "smear").marker(6, "hit")
                .build());

        // Gathers in with wings folded at 10, then flings both arms wide to z 90 and -90 with
        // wings spread on the copies marker at 18, easing back to GUARD by 36.
        lib.add(AnimClip.builder("cast_embrace", 36).blend(5, 6)
                .pose(0, GUARD)
                .pose(10, with(armR(Pose.of().rot("chest", 16, 0, 0)
                        .rot("head", 14, 0, 0), -70, 0, -40, -80, 0, 10)
                        .rot("arm_l", -70, 0, 40).rot("forearm_l", -80, 0, 0)
                        .scale("orb", 0).build(), WINGS_FOLD), Ease.IN_OUT_SINE)
                .pose(18, with(armR(Pose.of().rot("chest", -12, 0, 0)
                        .rot("head", -10, 0, 0), -30, 0, 90, -5, 0, -10)
                        .rot("arm_l", -30, 0, -90).rot("forearm_l", -5, 0, 0)
                        .scale("orb", 0).build(), WINGS_SPREAD), Ease.OUT_EXPO)
                .pose(36, GUARD, Ease.IN_OUT_SINE)
                .marker(18, "copies")
                .build());

        // Raises the right arm to -170 by 8, then a glaive track circles it before GUARD returns
        // at 40.
        AnimClip.Builder orrery = AnimClip.builder("cast_orrery", 40).blend(5, 6)
                .pose(0, GUARD)
                .pose(8, armR(Pose.of().rot("chest", -8, 0, 0).rot("head", -14, 0, 0),
                        -170, 0, 10, -10, 0, 0).rot("arm_l", -80, 0, -15)
                        .rot("forearm_l", -10, 0, 0).rot("hand_l", -50, 0, 0)
                        .scale("orb", 0).build(), Ease.OUT_CUBIC);
        orrery.bone("glaive");
        // Nine keys, one every 3 from 8 to 32, trace a circle of radius 18 around x 180, z -10 in
        // the glaive's x and z angles: i = 0 gives (198, 0, -10), i = 2 gives (180, 0, 8), and i =
        // 8 returns to (198, 0, -10).
        for (int i = 0; i <= 8; i++) {
            double a = Math.toRadians(i * 45);
            orrery.rot(8 + i * 3, 180 + (float) (Math.cos(a) * 18),
                    0, -10 + (float) (Math.sin(a) * 18), Ease.LINEAR);
        }
        lib.add(orrery.pose(40, GUARD, Ease.IN_OUT_SINE)
                .marker(20, "moons")
                .build());

        // Stretches both arms overhead to -175 by 16, then drops them forward with the wings
        // folded on the snuff marker at 30, holds to 40 and returns to GUARD at 48.
        lib.add(AnimClip.builder("cast_eclipse", 48).blend(6, 8)
                .pose(0, GUARD)
                .pose(16, armR(Pose.of().pos("hover", 0, -4, 0).rot("chest", -14, 0, 0)
                        .rot("head", -25, 0, 0), -175, 0, 15, -5, 0, 0)
                        .rot("arm_l", -175, 0, -15).rot("forearm_l", -5, 0, 0)
                        .scale("orb", 0).build(), Ease.IN_OUT_SINE)
                .pose(30, with(armR(Pose.of().pos("hover", 0, 0, 0).rot("chest", 18, 0, 0)
                        .rot("head", 24, 0, 0), 10, 0, 30, -5, 0, 0)
                        .rot("arm_l", 10, 0, -30).rot("forearm_l", -5, 0, 0)
                        .scale("orb", 0).build(), WINGS_FOLD), Ease.OUT_EXPO)
                .pose(40, with(armR(Pose.of().rot("chest", 16, 0, 0)
                        .rot("head", 22, 0, 0), 8, 0, 28, -5, 0, 0)
                        .rot("arm_l", 8, 0, -28).scale("orb", 0).build(), WINGS_FOLD))
                .pose(48, GUARD, Ease.IN_OUT_SINE)
                .marker(30, "snuff")
                .build());

        // Winds back at 8 and releases at 12. The glaive bone's scale holds 1 until 11.5 and drops
        // to 0 at 12, so it disappears within half a unit of the throw marker and stays at 0
        // through 24.
        lib.add(AnimClip.builder("glaive_throw", 24).blend(4, 6)
                .pose(0, GUARD)
                .pose(8, armR(Pose.of().rot("hips", 0, 20, 0)
                        .rot("chest", -6, 35, 0), 60, 0, 30, -40, 0, -110)
                        .rot("arm_l", -60, 0, -40).scale("orb", 0).build(), Ease.IN_OUT_SINE)
                .pose(12, armR(Pose.of().rot("hips", 0, -20, 0)
                        .rot("chest", 10, -30, 0), -100, 0, -10, 0, 0, 90)
                        .rot("arm_l", 10, 0, -30).scale("orb", 0).build(), Ease.OUT_EXPO)
                .pose(24, armR(Pose.of().rot("chest", 6, -10, 0), -30, 0, 20, -40, 0, 40)
                        .rot("arm_l", -30, 0, -20).scale("orb", 0).build(), Ease.IN_OUT_SINE)
                .bone("glaive").scale(0, 1).scale(11.5f, 1).scale(12, 0).scale(24, 0)
                .marker(12, "throw")
                .build());

        // Starts mid-reach with the glaive at scale 0; the scale stays 0 until 3.5, becomes 1 at 4
        // on the catch marker and stays 1 through the return to GUARD. The first key passes wy =
        // -20, so hand_r is -20 and the glaive x is 0 + 120 + 10 + 20 = 150.
        lib.add(AnimClip.builder("glaive_catch", 14).blend(2, 6)
                .pose(0, armR(Pose.of().rot("chest", -4, 0, 0), -120, 0, 20,
                        -10, -20, 0).scale("orb", 0).build())
                .pose(4, armR(Pose.of().rot("chest", 6, 0, 0), -90, 0, 20,
                        -20, 0, 0).scale("orb", 0).build(), Ease.OUT_EXPO)
                .pose(14, GUARD, Ease.IN_OUT_SINE)
                .bone("glaive").scale(0, 0).scale(3.5f, 0).scale(4, 1).scale(14, 1)
                .marker(4, "catch")
                .build());

        // Both arms forward with fingers curled and glaive and orb scaled to 0; it does not use
        // armR, so the glaive bone gets only a scale. Base of all four copy clips.
        Pose reach = Pose.of().rot("chest", 14, 0, 0).rot("head", 6, 0, 0)
                .rot("arm_r", -85, 0, -8).rot("forearm_r", -10, 0, 0)
                .rot("arm_l", -85, 0, 8).rot("forearm_l", -10, 0, 0)
                .rot("finger_r1", -30, 0, 0).rot("finger_r2", -30, 0, 0)
                .rot("finger_r3", -30, 0, 0).rot("finger_l1", -30, 0, 0)
                .rot("finger_l2", -30, 0, 0).rot("finger_l3", -30, 0, 0)
                .scale("glaive", 0).scale("orb", 0).build();
        // Starts at hover y 44 with the arms raised and eases into reach over 20, marking rise at
        // 0.
        lib.add(AnimClip.builder("copy_rise", 20).blend(0, 4)
                .pose(0, with(reach, Pose.of().pos("hover", 0, 44, 0)
                        .rot("arm_r", -170, 0, 10)
                        .rot("arm_l", -170, 0, -10).build()))
                .pose(20, reach, Ease.OUT_CUBIC)
                .marker(0, "rise")
                .build());
        // A 30 loop easing the arms to -88 and the chest to 16 at the midpoint; both ends equal
        // reach.
        lib.add(AnimClip.builder("copy_reach", 30).loop().blend(3, 3)
                .pose(0, reach)
                .pose(15, with(reach, Pose.of().rot("arm_r", -88, 0, -6)
                        .rot("arm_l", -88, 0, 6).rot("chest", 16, 0, 0).build()))
                .pose(30, reach)
                .build());
        // Clenches the fingers to -80 and throws the chest forward at 6 with OUT_EXPO on the hit
        // marker, while motion's third value reaches 2.5 at 6 and 2.6 by 14, the largest motion
        // values in the class.
        lib.add(AnimClip.builder("copy_lunge", 14).blend(1, 3)
                .pose(0, reach)
                .pose(6, with(reach, Pose.of().rot("chest", 30, 0, 0)
                        .rot("arm_r", -95, 0, 18).rot("arm_l", -95, 0, -18)
                        .rot("finger_r1", -80, 0, 0).rot("finger_r2", -80, 0, 0)
                        .rot("finger_r3", -80, 0, 0).rot("finger_l1", -80, 0, 0)
                        .rot("finger_l2", -80, 0, 0).rot("finger_l3", -80, 0, 0)
                        .build()), Ease.OUT_EXPO)
                .pose(14, with(reach, Pose.of().rot("chest", 24, 0, 0).build()))
                .motion(0, 0, 0, 0, Ease.LINEAR)
                .motion(6, 0, 0, 2.5f, Ease.OUT_CUBIC)
                .motion(14, 0, 0, 2.6f, Ease.LINEAR)
                .marker(6, "hit")
                .build());
        // A loop with the arms spread to z 20 and -20, easing to 22 with a deeper chest at 10;
        // both ends are equal.
        lib.add(AnimClip.builder("copy_hold", 20).loop().blend(2, 4)
                .pose(0, with(reach, Pose.of().rot("arm_r", -70, 0, 20)
                        .rot("arm_l", -70, 0, -20).build()))
                .pose(10, with(reach, Pose.of().rot("arm_r", -72, 0, 22)
                        .rot("arm_l", -72, 0, -22)
                        .rot("chest", 18, 0, 0).build()))
                .pose(20, with(reach, Pose.of().rot("arm_r", -70, 0, 20)
                        .rot("arm_l", -70, 0, -20).build()))
                .build());

        // Both hands drawn up to the head with the orb and glaive scaled to 0; crack layers every
        // later key on it.
        Pose clutch = Pose.of().pos("hover", 0, 2, 0).rot("chest", 30, 0, 0)
                .rot("head", 20, 0, 0)
                .rot("arm_r", -160, 0, -30).rot("forearm_r", -60, 0, 0)
                .rot("arm_l", -160, 0, 30).rot("forearm_l", -60, 0, 0)
                .scale("orb", 0).scale("glaive", 0).build();
        // Goes from GUARD to clutch at 20, snaps back with horns out and eyes widened at 30,
        // shakes from 34 to 52, then bursts open with wings spread at 56 and holds to 60.
        AnimClip.Builder crack = AnimClip.builder("crack", 60).blend(4, 0)
                .pose(0, GUARD)
                .pose(20, clutch, Ease.IN_OUT_SINE)
                .pose(30, with(clutch, Pose.of().pos("hover", 0, 0, 0)
                        .rot("chest", -10, 0, 0).rot("head", -25, 0, 0)
                        .rot("arm_r", -150, 0, -10).rot("forearm_r", -50, 0, 0)
                        .rot("arm_l", -150, 0, 10).rot("forearm_l", -50, 0, 0)
                        .rot("horn_r", 0, 0, -20).rot("horn_l", 0, 0, 20)
                        .build(), eyes(1.4f, 2.0f)), Ease.OUT_EXPO);
        // t = 34, 37, ... 52 adds seven keys; integer t / 3 is 11 to 17, so k runs -1, 1, -1, 1,
        // -1, 1, -1. Chest and head flip sign every 3, chest between (8, 4, 0) and (-8, -4, 0),
        // head between (-9, 0, 4) and (-21, 0, -4), while the arms hold still and the horns sit at
        // 22 instead of the 20 used at 30.
        for (int t = 34; t <= 52; t += 3) {
            float k = ((t / 3) % 2 == 0) ? 1 : -1;
            crack.pose(t, with(clutch, Pose.of().pos("hover", 0, 0, 0)
                    .rot("chest", 8 * k, 4 * k, 0).rot("head", -15 + 6 * k, 0, 4 * k)
                    .rot("arm_r", -150, 0, -10).rot("forearm_r", -50, 0, 0)
                    .rot("arm_l", -150, 0, 10).rot("forearm_l", -50, 0, 0)
                    .rot("horn_r", 0, 0, -22).rot("horn_l", 0, 0, 22)
                    .build(), eyes(1.4f, 2.0f)), Ease.LINEAR);
        }
        // The burst key layers WINGS_SPREAD and eyes(1.6, 2.4) on clutch with the arms flung to z
        // 85 and -85; the 60 key differs only slightly, so the clip ends on the burst shape.
        crack.pose(56, with(clutch, Pose.of().pos("hover", 0, -4, 0)
                .rot("chest", -24, 0, 0).rot("head", -30, 0, 0)
                .rot("arm_r", -30, 0, 85).rot("forearm_r", -5, 0, 0)
                .rot("arm_l", -30, 0, -85).rot("forearm_l", -5, 0, 0)
                .rot("horn_r", 0, 0, -30).rot("horn_l", 0, 0, 30)
                .build(), WINGS_SPREAD, eyes(1.6f, 2.4f)), Ease.OUT_EXPO)
                .pose(60, with(clutch, Pose.of().pos("hover", 0, -4.5f, 0)
                        .rot("chest", -25, 0, 0).rot("head", -32, 0, 0)
                        .rot("arm_r", -30, 0, 88).rot("forearm_r", -5, 0, 0)
                        .rot("arm_l", -30, 0, -88).rot("forearm_l", -5, 0, 0)
                        .rot("horn_r", 0, 0, -30).rot("horn_l", 0, 0, 30)
                        .build(), WINGS_SPREAD, eyes(1.6f, 2.4f)));
        // vessel_lid moves on y to -4 by 10, -7 by 30 and -12 by 56 and turns to (20, 0, 30) by 10
        // and (60, 0, 120) by 56; the lid and burst markers sit on the 10 and 56 keys, and
        // glaive_fades at 20 sits where clutch, with its zero glaive scale, is reached.
        crack.bone("vessel_lid").pos(0, 0, 0, 0).pos(10, 0, -4, 0, Ease.OUT_CUBIC)
                .pos(30, 0, -7, 0).pos(56, 0, -12, 0)
                .rot(0, 0, 0, 0).rot(10, 20, 0, 30, Ease.OUT_CUBIC).rot(56, 60, 0, 120);
        lib.add(crack.marker(10, "lid").marker(20, "glaive_fades")
                .marker(30, "crack").marker(56, "burst")
                .build());

        return lib;
    }

    /**
     * Builds a glide stance from six numbers: the chest gets half the hips tilt, arm_l mirrors
     * armZ plus 2 degrees and its forearm takes fore - 5. glide(-2, 8, 14, 12, -20, 16) gives hips
     * 8, chest 4, arm_r (14, 0, 12), arm_l (16, 0, -14), forearm_l -25, and glaive x = -20 - 14 +
     * 20 = -14 with z -12.
     */
    static Pose glide(float hoverY, float hips, float armX, float armZ,
                      float fore, float armLX) {
        return armR(Pose.of().pos("hover", 0, hoverY, 0).rot("hips", hips, 0, 0)
                .rot("chest", hips * 0.5f, 0, 0).rot("head", -8, 0, 0),
                armX, 0, armZ, fore, 0, -20)
                .rot("arm_l", armLX, 0, -armZ - 2)
                .rot("forearm_l", fore - 5, 0, 0)
                .scale("orb", 0).build();
    }

    /**
     * Opens both arms to z openZ and -openZ. collapse curls the three left fingers to x -80 and
     * sets their z fan of -12, 0 and 12 to 0. spread(118, false) gives the glaive x = -5 + 20 + 10
     * = 25 and z -118.
     */
    static Pose spread(float openZ, boolean collapse) {
        float f = collapse ? -80 : 0f;
        return armR(Pose.of(), -20, 0, openZ, -10, 0, -5)
                .rot("arm_l", -20, 0, -openZ).rot("forearm_l", -10, 0, 0)
                .rot("finger_l1", f, 0, collapse ? 0 : -12)
                .rot("finger_l2", f, 0, 0)
                .rot("finger_l3", f, 0, collapse ? 0 : 12)
                .scale("orb", 0).build();
    }

    /**
     * Adds a y scale track to both eye bones that holds 1 until at - 2, closes to 0.12 at at,
     * stays closed until at + 2 and reopens at at + 4, with x and z at 1. The keys are in time
     * order only when at is at least 2; idle passes 50, giving keys at 0, 48, 50, 52 and 54.
     */
    static void blink(AnimClip.Builder b, float at) {
        for (String e : new String[]{"eye_r", "eye_l"}) {
            b.bone(e).scale(0, 1, 1, 1).scale(at - 2, 1, 1, 1)
                    .scale(at, 1, 0.12f, 1).scale(at + 2, 1, 0.12f, 1)
                    .scale(at + 4, 1, 1, 1);
        }
    }

    /**
     * Builds a five-key attack from GUARD back to GUARD: anticipation at tAnt, hit at tHit with
     * OUT_EXPO, follow-through at tFollow. Motion's third value stays 0 until tAnt, reaches step
     * at tHit + 2 and holds to len; smear is marked at tHit - 1 and hit at tHit. Keys stay ordered
     * only for 0 < tAnt < tHit < tFollow < len and tHit + 2 <= len; the callers pass (6, 10, 15,
     * 22), (5, 9, 14, 20) and (8, 12, 17, 24).
     */
    static AnimClip strike(String id, float len, float tAnt, float tHit,
                           float tFollow, Pose ant, Pose hit, Pose follow, float step) {
        return AnimClip.builder(id, len).blend(4, 6)
                .pose(0, GUARD)
                .pose(tAnt, ant, Ease.IN_OUT_SINE)
                .pose(tHit, hit, Ease.OUT_EXPO)
                .pose(tFollow, follow, Ease.OUT_CUBIC)
                .pose(len, GUARD, Ease.IN_OUT_SINE)
                .motion(0, 0, 0, 0, Ease.LINEAR)
                .motion(tAnt, 0, 0, 0, Ease.LINEAR)
                .motion(tHit + 2, 0, 0, step, Ease.OUT_CUBIC)
                .motion(len, 0, 0, step, Ease.LINEAR)
                .marker(tHit - 1, "smear").marker(tHit, "hit")
                .build();
    }

    /**
     * Resting stance for the second library: arms hang forward symmetrically and the talons on
     * both hands curl. Most f2 clips start or end on it, and cast() layers both of its poses on
     * it.
     */
    static final Pose IDLE2 = Pose.of()
            .rot("chest", 4, 0, 0).rot("head", 8, -6, 6)
            .rot("arm_r", -25, 0, 20).rot("forearm_r", -40, 0, 0)
            .rot("hand_r", -10, 0, 0)
            .rot("arm_l", -25, 0, -20).rot("forearm_l", -40, 0, 0)
            .rot("hand_l", -10, 0, 0)
            .rot("talon_r1", -20, 0, 0).rot("talon_r2", -25, 0, 0)
            .rot("talon_r3", -20, 0, 0)
            .rot("talon_l1", -20, 0, 0).rot("talon_l2", -25, 0, 0)
            .rot("talon_l3", -20, 0, 0).build();

    // Runs after the poses above are built, since the clips depend on them.
    static {
        // F1 is assigned before nyx_shadow is registered, so the second registration receives the
        // same library object that F1 holds; the return value of that call is not kept.
        F1 = AnimLibraries.register("nyx_f1", f1());
        F2 = AnimLibraries.register("nyx_f2", f2());
        AnimLibraries.register("nyx_shadow", F1);
        MOURNER = AnimLibraries.register("nyx_mourner", mourner());
        HERALD = AnimLibraries.register("nyx_herald", herald());
        VOIDLING = AnimLibraries.register("nyx_voidling", voidling());
        BLOSSOM = AnimLibraries.register("nyx_blossom", blossom());
        MOON = AnimLibraries.register("nyx_moon", moon());
        STAR = AnimLibraries.register("nyx_star", star());
        // spinner libraries: the glaive turns 360 on x over 8, the meteor's rock (360, 180, 90)
        // over 40, and the hole's disc 360 on z over 60.
        GLAIVE = AnimLibraries.register("nyx_glaive",
                spinner("nyx_glaive", "spin", 8, 360, 0, 0));
        METEOR = AnimLibraries.register("nyx_meteor",
                spinner("nyx_meteor", "rock", 40, 360, 180, 90));
        PURSUANT = AnimLibraries.register("nyx_pursuant", pursuant());
        MURMUR = AnimLibraries.register("nyx_murmur", murmur());
        HOLE = AnimLibraries.register("nyx_hole",
                spinner("nyx_hole", "disc", 60, 0, 0, 360));
    }

    /**
     * Sets ten tendrils, tendril0_1 to tendril9_2, with the first segment bent splay degrees on x
     * and the second half that; tendrils(25, 0) gives 25 and 12.5.
     */
    static Pose tendrils(float splay, float curl) {
        Pose.Builder b = Pose.of();
        for (int k = 0; k < 10; k++) {
            b.rot("tendril" + k + "_1", splay, 0, 0)
                    .rot("tendril" + k + "_2", splay * 0.5f, 0, 0);
        }
        return b.build();
    }

    /**
     * Builds the second library on IDLE2 and tendrils(): idle and glide loops, ambient dial and
     * shard motion, an emerge entrance, lash and cast attacks from helpers, and a long death.
     */
    private static AnimLibrary f2() {
        AnimLibrary lib = new AnimLibrary("nyx_f2");

        // A 60 loop on IDLE2 with a small lean and deeper talon curl at 30 and a hover dip to
        // -1.6.
        AnimClip.Builder idle = AnimClip.builder("idle", 60).loop().blend(8, 8)
                .pose(0, IDLE2)
                .pose(30, with(IDLE2, Pose.of().rot("chest", 6, 4, 0)
                        .rot("head", 10, 4, 4)
                        .rot("forearm_r", -46, 0, 0)
                        .rot("forearm_l", -46, 0, 0)
                        .rot("talon_r2", -35, 0, 0).rot("talon_l2", -35, 0, 0)
                        .build()), Ease.IN_OUT_SINE)
                .pose(60, IDLE2, Ease.IN_OUT_SINE);
        idle.bone("hover").pos(0, 0, 0, 0).pos(30, 0, -1.6f, 0).pos(60, 0, 0, 0);
        lib.add(idle.build());

        // Layers a forward lean, widened arms and tendrils(25) on IDLE2, pushing to tendrils(30)
        // and hover -4 at 15; the end key equals the start.
        lib.add(AnimClip.builder("glide", 30).loop().blend(6, 6)
                .pose(0, with(IDLE2, Pose.of().pos("hover", 0, -3, 0)
                        .rot("core", 10, 0, 0).rot("chest", 8, 0, 0).rot("head", -10, 0, 0)
                        .rot("arm_r", 20, 0, 25).rot("arm_l", 20, 0, -25).build(),
                        tendrils(25, 0)))
                .pose(15, with(IDLE2, Pose.of().pos("hover", 0, -4, 0)
                        .rot("core", 12, 0, 0).rot("chest", 9, 0, 0).rot("head", -10, 0, 0)
                        .rot("arm_r", 24, 0, 27).rot("arm_l", 24, 0, -27).build(),
                        tendrils(30, 0)))
                .pose(30, with(IDLE2, Pose.of().pos("hover", 0, -3, 0)
                        .rot("core", 10, 0, 0).rot("chest", 8, 0, 0).rot("head", -10, 0, 0)
                        .rot("arm_r", 20, 0, 25).rot("arm_l", 20, 0, -25).build(),
                        tendrils(25, 0)))
                .build());

        // Additive, linear and 1200 long: dial_hand1 makes one z turn while dial_hand2 makes 4320
        // / 360 = 12, planet_ring one y turn and corona one reverse z turn, so every bone ends on
        // a whole number of turns and the loop closes.
        lib.add(AnimClip.builder("dial_spin", 1200).loop().additive().ease(Ease.LINEAR)
                .bone("dial_hand1").rot(0, 0, 0, 0).rot(1200, 0, 0, 360)
                .bone("dial_hand2").rot(0, 0, 0, 0).rot(1200, 0, 0, 4320)
                .bone("planet_ring").rot(0, 0, 0, 0).rot(1200, 0, 360, 0)
                .bone("corona").rot(0, 0, 0, 0).rot(1200, 0, 0, -360)
                .build());

        // Four additive shards orbit at radius 20, starting 90 degrees apart.
        AnimClip.Builder shards = AnimClip.builder("shards", 200).loop().additive()
                .ease(Ease.LINEAR);
        for (int k = 0; k < 4; k++) {
            shards.bone("shard" + (k + 1));
            for (int i = 0; i <= 8; i++) {
                // a = k·90 + i·45 degrees over nine keys every 25, so i = 8 at 200 is one full
                // turn on. The y bob sin(2a + k) adds k after doubling, in radians, offsetting
                // each shard's bob phase by k. Shard 1 at i = 0 gives x 20, y 0, z 0.
                double a = Math.toRadians(k * 90 + i * 45);
                shards.pos(i * 25, (float) (Math.cos(a) * 20),
                        (float) Math.sin(a * 2 + k) * 4, (float) (Math.sin(a) * 20));
            }
            // Each shard also spins 720 on y over 200, two whole turns, so the spin closes with
            // the orbit.
            shards.rot(0, 0, 0, 0).rot(200, 0, 720, 0);
        }
        lib.add(shards.build());

        // Tight start pose for emerge: hover 10, body folded forward, tendrils bent to -40, and
        // crown2, planet_ring, dial and corona scaled to 0.2 or 0.1.
        Pose curled = with(Pose.of().pos("hover", 0, 10, 0).rot("core", 30, 0, 0)
                .rot("chest", 40, 0, 0).rot("head", 40, 0, 0)
                .rot("arm_r", -60, 0, -40).rot("forearm_r", -100, 0, 0)
                .rot("arm_l", -60, 0, 40).rot("forearm_l", -100, 0, 0)
                .scale("crown2", 0.2f).scale("planet_ring", 0.1f)
                .scale("dial", 0.1f).scale("corona", 0.1f).build(), tendrils(-40, 0));
        // Open counterpart with those four bones at or above full scale (planet_ring 1.15, corona
        // 1.2) and tendrils(35).
        Pose unfurled = with(Pose.of().pos("hover", 0, -6, 0).rot("chest", -20, 0, 0)
                .rot("head", -28, 0, 0).rot("arm_r", -40, 0, 95)
                .rot("forearm_r", -10, 0, 0).rot("arm_l", -40, 0, -95)
                .rot("forearm_l", -10, 0, 0)
                .scale("crown2", 1).scale("planet_ring", 1.15f)
                .scale("dial", 1).scale("corona", 1.2f).build(), tendrils(35, 0));
        // Rises slowly in the curled shape to 30 on unfurl, bursts to unfurled with OUT_EXPO at 50
        // on roar, drifts to hover -7 by 66 and settles into IDLE2 at 80.
        lib.add(AnimClip.builder("emerge", 80).blend(0, 10)
                .pose(0, curled)
                .pose(30, with(curled, Pose.of().pos("hover", 0, 6, 0).build()))
                .pose(50, unfurled, Ease.OUT_EXPO)
                .pose(66, with(unfurled, Pose.of().pos("hover", 0, -7, 0).build()))
                .pose(80, IDLE2, Ease.IN_OUT_SINE)
                .marker(30, "unfurl").marker(50, "roar")
                .build());

        // Additive jolt like the first library's flinch, on chest, head and core instead of hips
        // and hover; every track returns to 0 at 10.
        lib.add(AnimClip.builder("flinch", 10).additive()
                .bone("chest").rot(0, 0, 0, 0).rot(2, -7, 0, 2, Ease.OUT_CUBIC)
                .rot(10, 0, 0, 0, Ease.IN_OUT_SINE)
                .bone("head").rot(0, 0, 0, 0).rot(2, -6, -4, 0, Ease.OUT_CUBIC)
                .rot(10, 0, 0, 0, Ease.IN_OUT_SINE)
                .bone("core").rot(0, 0, 0, 0).rot(3, -2, 3, 0, Ease.OUT_CUBIC)
                .rot(10, 0, 0, 0, Ease.IN_OUT_SINE)
                .build());

        // Two lash() clips with the same timing; only the tendril splay differs, 25 or -35, which
        // the sweep pose scales by 1.3 to 32.5 or -45.5.
        lib.add(lash("lash_low", 26, 25));
        lib.add(lash("lash_high", 26, -35));

        // Raises arm_r to -175 by 10, whips it down with OUT_EXPO at 14 on the hit marker, drags
        // across with chest y -30 until the drag marker at 22 and returns to IDLE2. The middle
        // keys are plain poses rather than layered on IDLE2, so they set only the bones they list.
        lib.add(AnimClip.builder("maw_whip", 34).blend(4, 6)
                .pose(0, IDLE2)
                .pose(10, Pose.of().pos("hover", 0, -3, 0).rot("chest", -18, 20, 0)
                        .rot("arm_r", -175, 0, 30).rot("forearm_r", -10, 0, 0)
                        .rot("arm_l", -40, 0, -30).rot("forearm_l", -30, 0, 0)
                        .build(), Ease.IN_OUT_SINE)
                .pose(14, Pose.of().pos("hover", 0, 2, 0).rot("chest", 35, 0, 0)
                        .rot("arm_r", -50, 0, 10).rot("forearm_r", 0, 0, 0)
                        .rot("arm_l", -20, 0, -30).build(), Ease.OUT_EXPO)
                .pose(22, Pose.of().pos("hover", 0, 2, 0).rot("chest", 30, -30, 0)
                        .rot("arm_r", -45, 0, -40).rot("forearm_r", -5, 0, 0)
                        .rot("arm_l", -10, 0, -40).build(), Ease.IN_OUT_SINE)
                .pose(34, IDLE2, Ease.IN_OUT_SINE)
                .marker(13, "smear").marker(14, "hit").marker(22, "drag")
                .build());

        // cast() with length 34 and fire at 18: gather at 12, release at 18 on the holes marker,
        // held to 26, IDLE2 at 34.
        lib.add(cast("cast_holes", 34, 18, "holes",
                Pose.of().rot("chest", 10, 0, 0).rot("arm_r", -70, 0, -20)
                        .rot("forearm_r", -80, 0, 0).rot("arm_l", -70, 0, 20)
                        .rot("forearm_l", -80, 0, 0).build(),
                Pose.of().rot("chest", -12, 0, 0).rot("arm_r", -60, 0, 80)
                        .rot("forearm_r", -10, 0, 0).rot("arm_l", -60, 0, -80)
                        .rot("forearm_l", -10, 0, 0).build()));
        // Fires at 24 of 40: both arms up at 18, chest thrown to 40 at 24, held to 32.
        lib.add(cast("cast_devour", 40, 24, "devour",
                Pose.of().pos("hover", 0, -4, 0).rot("chest", -20, 0, 0)
                        .rot("arm_r", -150, 0, 30).rot("arm_l", -150, 0, -30)
                        .build(),
                Pose.of().pos("hover", 0, 4, 0).rot("chest", 40, 0, 0)
                        .rot("head", 20, 0, 0).rot("arm_r", -20, 0, 20)
                        .rot("forearm_r", -10, 0, 0).rot("arm_l", -20, 0, -20)
                        .rot("forearm_l", -10, 0, 0).build()));
        // Left arm only: gather at 14, release at 20 with talon_l1 and talon_l2 opened to 10.
        lib.add(cast("cast_echo", 36, 20, "echo",
                Pose.of().rot("head", 10, 20, 0).rot("arm_l", -130, 0, 40)
                        .rot("forearm_l", -100, 0, 0).build(),
                Pose.of().rot("head", -4, 0, 0).rot("arm_l", -90, 0, -10)
                        .rot("forearm_l", 0, 0, 0).rot("talon_l1", 10, 0, 0)
                        .rot("talon_l2", 10, 0, 0).build()));
        // Arms sweep up and out from 12 to 28 while the dial hands run backward below.
        AnimClip.Builder rewind = AnimClip.builder("cast_rewind", 40).blend(5, 6)
                .pose(0, IDLE2)
                .pose(12, Pose.of().rot("chest", -10, 0, 0).rot("arm_r", -120, 0, 60)
                        .rot("arm_l", -120, 0, -60).build(), Ease.IN_OUT_SINE)
                .pose(28, Pose.of().rot("chest", -12, 0, 0).rot("arm_r", -60, 0, 100)
                        .rot("arm_l", -60, 0, -100).build(), Ease.IN_OUT_SINE)
                .pose(40, IDLE2, Ease.IN_OUT_SINE);
        // dial_hand1 turns -540, one and a half turns, and dial_hand2 -1440, four turns, by 30
        // with IN_OUT_CUBIC, then both hold to 40; the rewind marker at 26 falls late in that
        // turn.
        rewind.bone("dial_hand1").rot(0, 0, 0, 0).rot(30, 0, 0, -540, Ease.IN_OUT_CUBIC)
                .rot(40, 0, 0, -540);
        rewind.bone("dial_hand2").rot(0, 0, 0, 0).rot(30, 0, 0, -1440, Ease.IN_OUT_CUBIC)
                .rot(40, 0, 0, -1440);
        lib.add(rewind.marker(26, "rewind").build());
        // Right-arm cast firing at 16 of 36, with all three right talons opened to 20 in the
        // release.
        lib.add(cast("cast_blossoms", 36, 16, "seed",
                Pose.of().rot("chest", -6, 20, 0).rot("arm_r", -40, 0, -30)
                        .rot("forearm_r", -60, 0, 0).build(),
                Pose.of().rot("chest", 16, -20, 0).rot("arm_r", -60, 0, 70)
                        .rot("forearm_r", 0, 0, 0).rot("talon_r1", 20, 0, 0)
                        .rot("talon_r2", 20, 0, 0).rot("talon_r3", 20, 0, 0)
                        .build()));

        // Both arms thrown up to -175 at 14 and spread to z 35 and -35 at 20, then eased to -165
        // at 30; rift is marked twice, at 20 and 30.
        lib.add(AnimClip.builder("cast_meteors", 44).blend(5, 8)
                .pose(0, IDLE2)
                .pose(14, Pose.of().pos("hover", 0, -5, 0).rot("chest", -24, 0, 0)
                        .rot("head", -30, 0, 0).rot("arm_r", -175, 0, 20)
                        .rot("arm_l", -175, 0, -20).build(), Ease.IN_OUT_SINE)
                .pose(20, Pose.of().pos("hover", 0, -5, 0).rot("chest", -26, 0, 0)
                        .rot("head", -30, 0, 0).rot("arm_r", -178, 0, 35)
                        .rot("arm_l", -178, 0, -35)
                        .rot("talon_r1", 20, 0, 0).rot("talon_l1", 20, 0, 0)
                        .build(), Ease.OUT_EXPO)
                .pose(30, Pose.of().pos("hover", 0, -5, 0).rot("chest", -20, 0, 0)
                        .rot("head", -26, 0, 0).rot("arm_r", -165, 0, 10)
                        .rot("arm_l", -165, 0, -10).build(), Ease.OUT_EXPO)
                .pose(44, IDLE2, Ease.IN_OUT_SINE)
                .marker(20, "rift").marker(30, "rift")
                .build());

        // cast() firing at 22 of 40: the hands flex to x 80 in the gather at 16, then the arms go
        // up to -140 with the hands at -20.
        lib.add(cast("cast_invert", 40, 22, "invert",
                Pose.of().pos("hover", 0, 2, 0).rot("chest", 16, 0, 0)
                        .rot("arm_r", 20, 0, 20).rot("hand_r", 80, 0, 0)
                        .rot("arm_l", 20, 0, -20).rot("hand_l", 80, 0, 0)
                        .build(),
                Pose.of().pos("hover", 0, -6, 0).rot("chest", -18, 0, 0)
                        .rot("head", -20, 0, 0).rot("arm_r", -140, 0, 30)
                        .rot("hand_r", -20, 0, 0)
                        .rot("arm_l", -140, 0, -30).rot("hand_l", -20, 0, 0)
                        .build()));
        // Sweeps arm_r and the chest from y 40 at 8 to -40 at 22, with the beam and beam_end
        // markers on those keys.
        lib.add(AnimClip.builder("invert_sweep", 30).blend(3, 6)
                .pose(0, IDLE2)
                .pose(8, Pose.of().rot("chest", -10, 40, 0).rot("arm_r", -150, 0, 70)
                        .rot("forearm_r", -5, 0, 0).build(), Ease.IN_OUT_SINE)
                .pose(22, Pose.of().rot("chest", -10, -40, 0).rot("arm_r", -150, 0, -30)
                        .rot("forearm_r", -5, 0, 0).build(), Ease.IN_OUT_SINE)
                .pose(30, IDLE2, Ease.IN_OUT_SINE)
                .marker(8, "beam").marker(22, "beam_end")
                .build());

        // Arms out and head tilted back by 18, held with a small deepening to 40; the mourner
        // marker at 24 falls inside the hold.
        lib.add(AnimClip.builder("cast_hymn", 48).blend(6, 8)
                .pose(0, IDLE2)
                .pose(18, Pose.of().pos("hover", 0, -3, 0).rot("chest", -22, 0, 0)
                        .rot("head", -35, 0, 0).rot("arm_r", -80, 0, 70)
                        .rot("forearm_r", -20, 0, 0).rot("arm_l", -80, 0, -70)
                        .rot("forearm_l", -20, 0, 0).build(), Ease.IN_OUT_SINE)
                .pose(40, Pose.of().pos("hover", 0, -3.5f, 0).rot("chest", -24, 0, 0)
                        .rot("head", -38, 0, 0).rot("arm_r", -85, 0, 75)
                        .rot("forearm_r", -22, 0, 0).rot("arm_l", -85, 0, -75)
                        .rot("forearm_l", -22, 0, 0).build())
                .pose(48, IDLE2, Ease.IN_OUT_SINE)
                .marker(24, "mourner")
                .build());

        // Fires at 16 of 30: gather at 10, release held from 16 to 24, IDLE2 at 30, the tightest
        // cast() timing used.
        lib.add(cast("cast_voidlings", 30, 16, "birth",
                Pose.of().pos("hover", 0, 4, 0).rot("chest", 30, 0, 0)
                        .rot("arm_r", -40, 0, 20).rot("arm_l", -40, 0, -20)
                        .build(),
                Pose.of().pos("hover", 0, 2, 0).rot("chest", 20, 0, 0)
                        .rot("arm_r", 10, 0, 40).rot("arm_l", 10, 0, -40)
                        .rot("talon_r1", 30, 0, 0).rot("talon_l1", 30, 0, 0)
                        .build()));

        // Hunches to 8 and holds to 12, with tell at 2 and vanish at 11.
        lib.add(AnimClip.builder("rend_out", 12).blend(3, 2)
                .pose(0, IDLE2)
                .pose(8, with(IDLE2, Pose.of().pos("hover", 0, 3, 0)
                        .rot("chest", 25, 0, 0).rot("arm_r", 40, 0, 30).build()), Ease.OUT_CUBIC)
                .pose(12, with(IDLE2, Pose.of().pos("hover", 0, 3, 0)
                        .rot("chest", 25, 0, 0).rot("arm_r", 40, 0, 30).build()))
                .marker(2, "tell").marker(11, "vanish")
                .build());
        // Starts with the right arm high at -175 and slashes down to -30 by 8 with OUT_EXPO;
        // motion's third value reaches 1.2 at the hit and 1.3 by 22, and appear, smear and hit are
        // marked at 0, 7 and 8.
        lib.add(AnimClip.builder("rend_in", 22).blend(0, 6)
                .pose(0, Pose.of().pos("hover", 0, -4, 0).rot("chest", -20, 25, 0)
                        .rot("arm_r", -175, 0, 40).rot("forearm_r", -20, 0, 0)
                        .build())
                .pose(8, Pose.of().pos("hover", 0, 3, 0).rot("chest", 40, -15, 0)
                        .rot("arm_r", -30, 0, -20).rot("forearm_r", 0, 0, 0)
                        .build(), Ease.OUT_EXPO)
                .pose(22, IDLE2, Ease.IN_OUT_SINE)
                .motion(0, 0, 0, 0, Ease.LINEAR)
                .motion(8, 0, 0, 1.2f, Ease.OUT_CUBIC)
                .motion(22, 0, 0, 1.3f, Ease.LINEAR)
                .marker(0, "appear").marker(7, "smear").marker(8, "hit")
                .build());

        // Hover -14 with the arms spread to z 100 and -100 and tendrils(40).
        Pose channel = with(Pose.of().pos("hover", 0, -14, 0).rot("chest", -18, 0, 0)
                .rot("head", -22, 0, 0).rot("arm_r", -50, 0, 100)
                .rot("forearm_r", -10, 0, 0).rot("arm_l", -50, 0, -100)
                .rot("forearm_l", -10, 0, 0).build(), tendrils(40, 0));
        // A loop between channel and a 1.5 deeper hover with chest -20 at 20; both ends equal
        // channel.
        lib.add(AnimClip.builder("unmaking", 40).loop().blend(10, 10)
                .pose(0, channel)
                .pose(20, with(channel, Pose.of().pos("hover", 0, -15.5f, 0)
                        .rot("chest", -20, 0, 0).build()))
                .pose(40, channel)
                .build());

        // A 160-long collapse: curls in with tendrils(-30) by 20; planet_ring, dial and corona
        // shrink to 0.4, 0.4 and 0.6 by 60; those three reach 0 with crown2 at 0.3 by 110; it ends
        // at hover -40 with crown2 at 0 too.
        AnimClip.Builder death = AnimClip.builder("death", 160).blend(4, 0)
                .pose(0, IDLE2)
                .pose(20, with(Pose.of().pos("hover", 0, 2, 0).rot("chest", 40, 0, 0)
                        .rot("head", 35, 0, 0).rot("arm_r", -60, 0, -40)
                        .rot("forearm_r", -100, 0, 0)
                        .rot("arm_l", -60, 0, 40).rot("forearm_l", -100, 0, 0)
                        .build(), tendrils(-30, 0)), Ease.OUT_CUBIC)
                .pose(60, with(Pose.of().pos("hover", 0, 0, 0).rot("chest", 10, 0, 0)
                        .rot("head", 0, 0, 0).rot("arm_r", -20, 0, 20)
                        .rot("forearm_r", -30, 0, 0).rot("arm_l", -20, 0, -20)
                        .rot("forearm_l", -30, 0, 0)
                        .scale("planet_ring", 0.4f).scale("dial", 0.4f)
                        .scale("corona", 0.6f).build(), tendrils(-50, 0)), Ease.IN_OUT_SINE)
                .pose(110, with(Pose.of().pos("hover", 0, -20, 0).rot("chest", -20, 0, 0)
                        .rot("head", -35, 0, 0).rot("arm_r", -60, 0, 60)
                        .rot("forearm_r", -10, 0, 0)
                        .rot("arm_l", -60, 0, -60).rot("forearm_l", -10, 0, 0)
                        .scale("planet_ring", 0).scale("dial", 0).scale("corona", 0)
                        .scale("crown2", 0.3f).build(), tendrils(-60, 0)), Ease.IN_OUT_SINE)
                .pose(160, with(Pose.of().pos("hover", 0, -40, 0).rot("chest", -25, 0, 0)
                        .rot("head", -40, 0, 0).rot("arm_r", -80, 0, 80)
                        .rot("arm_l", -80, 0, -80)
                        .scale("planet_ring", 0).scale("dial", 0).scale("corona", 0)
                        .scale("crown2", 0).build(), tendrils(-70, 0)), Ease.IN_OUT_SINE);
        // eclipse holds until 60, then by 80 moves to (0, 20, -6) and turns to (30, 0, 90), both
        // with IN_CUBIC, while its scale goes from 1 to 0, landing on the eclipse_falls marker at
        // 80.
        death.bone("eclipse").pos(0, 0, 0, 0).pos(60, 0, 0, 0)
                .pos(80, 0, 20, -6, Ease.IN_CUBIC)
                .scale(60, 1).scale(80, 0).rot(60, 0, 0, 0).rot(80, 30, 0, 90, Ease.IN_CUBIC);
        // Only the first segment of each of the ten tendrils is scaled: 1 until 40, 0.05 by 100
        // and 0 at 160.
        for (int k = 0; k < 10; k++) {
            death.bone("tendril" + k + "_1").scale(0, 1).scale(40, 1)
                    .scale(100, 0.05f, 0.05f, 0.05f, Ease.IN_OUT_SINE).scale(160, 0);
        }
        // Five markers run from implode at 20 to gone at 150, ten before the clip's end.
        lib.add(death.marker(20, "implode").marker(60, "stars")
                .marker(80, "eclipse_falls").marker(100, "dawn")
                .marker(150, "gone")
                .build());
        return lib;
    }

    /**
     * Builds a tendril lash from IDLE2: wind-up with core and chest turned y 50 and 40 at 9, sweep
     * to -70 and -50 with OUT_EXPO at 14 on the hit marker (smear at 13), core on to -85 at 19,
     * then IDLE2 at len. len must exceed 19 for the keys to stay ordered; both callers pass 26.
     */
    static AnimClip lash(String id, float len, float splay) {
        Pose wind = with(Pose.of().rot("core", 0, 50, 0).rot("chest", 0, 40, 0)
                .rot("arm_r", -30, 0, 70).rot("arm_l", -60, 0, -20).build(),
                tendrils(splay, 0));
        Pose sweep = with(Pose.of().rot("core", 0, -70, 0).rot("chest", 5, -50, 0)
                .rot("arm_r", -60, 0, -20).rot("arm_l", -20, 0, -80).build(),
                tendrils(splay * 1.3f, 0));
        return AnimClip.builder(id, len).blend(4, 6)
                .pose(0, IDLE2)
                .pose(9, wind, Ease.IN_OUT_SINE)
                .pose(14, sweep, Ease.OUT_EXPO)
                .pose(19, with(sweep, Pose.of().rot("core", 0, -85, 0).build()), Ease.OUT_CUBIC)
                .pose(len, IDLE2, Ease.IN_OUT_SINE)
                .marker(13, "smear").marker(14, "hit")
                .build();
    }

    /**
     * Five keys with IDLE2 under both gather and release: gather at tFire - 6, release at tFire
     * with OUT_EXPO and the marker, release held until tFire + 8, then IDLE2 at len. Key order
     * needs tFire > 6 and tFire + 8 < len; cast_holes (34, 18) gives keys at 0, 12, 18, 26 and 34.
     */
    static AnimClip cast(String id, float len, float tFire, String marker,
                         Pose gather, Pose release) {
        return AnimClip.builder(id, len).blend(5, 6)
                .pose(0, IDLE2)
                .pose(tFire - 6, with(IDLE2, gather), Ease.IN_OUT_SINE)
                .pose(tFire, with(IDLE2, release), Ease.OUT_EXPO)
                .pose(tFire + 8, with(IDLE2, release))
                .pose(len, IDLE2, Ease.IN_OUT_SINE)
                .marker(tFire, marker)
                .build();
    }

    /**
     * Builds a small library: a weeping idle, a rise entrance, a singing loop and a death.
     */
    private static AnimLibrary mourner() {
        AnimLibrary lib = new AnimLibrary("nyx_mourner");
        // Body and head bowed with both arms raised to -140; the base for idle and rise and the
        // first key of death.
        Pose weep = Pose.of().rot("body", 8, 0, 0).rot("head", 28, 0, 0)
                .rot("arm_r", -140, 0, -25).rot("hand_r", -20, 0, 0)
                .rot("arm_l", -140, 0, 25).rot("hand_l", -20, 0, 0).build();
        AnimClip.Builder idle = AnimClip.builder("idle", 36).loop().blend(6, 6)
                .pose(0, weep);
        // Keys at 6, 12, 18, 24 and 30; t % 12 == 0 picks 12 and 24, where the body tilts to 11,
        // while 6, 18 and 30 dip to 7, so the body heaves twice per 36 loop around weep's 8.
        for (int t = 6; t <= 30; t += 6) {
            idle.pose(t, with(weep, Pose.of().rot("body", 8 + (t % 12 == 0 ? 3 : -1), 0, 0).build()),
                    Ease.IN_OUT_SINE);
        }
        idle.pose(36, weep, Ease.IN_OUT_SINE);
        idle.bone("hover").pos(0, 0, 0, 0).pos(18, 0, -1.5f, 0).pos(36, 0, 0, 0);
        lib.add(idle.build());
        // Starts at hover 34 with the arms raised higher and eases into weep over 30; sob is
        // marked at 24.
        lib.add(AnimClip.builder("rise", 30).blend(0, 6)
                .pose(0, with(weep, Pose.of().pos("hover", 0, 34, 0)
                        .rot("arm_r", -170, 0, 30).rot("arm_l", -170, 0, -30).build()))
                .pose(30, weep, Ease.OUT_CUBIC)
                .marker(0, "rise").marker(24, "sob")
                .build());
        // A 40 loop with head back and arms out, deepening slightly at 20; both ends are equal.
        lib.add(AnimClip.builder("sing", 40).loop().blend(6, 6)
                .pose(0, Pose.of().rot("body", -10, 0, 0).rot("head", -25, 0, 0)
                        .rot("arm_r", -60, 0, 50).rot("arm_l", -60, 0, -50).build())
                .pose(20, Pose.of().rot("body", -12, 0, 0).rot("head", -28, 0, 0)
                        .rot("arm_r", -65, 0, 55).rot("arm_l", -65, 0, -55).build(), Ease.IN_OUT_SINE)
                .pose(40, Pose.of().rot("body", -10, 0, 0).rot("head", -25, 0, 0)
                        .rot("arm_r", -60, 0, 50).rot("arm_l", -60, 0, -50).build(), Ease.IN_OUT_SINE)
                .build());
        // Wails open with OUT_EXPO at 10, then folds forward and drifts to hover 30 with the halo
        // scaled to 0 by 40 on IN_CUBIC; gone is marked at 36.
        lib.add(AnimClip.builder("death", 40).blend(2, 0)
                .pose(0, weep)
                .pose(10, Pose.of().pos("hover", 0, 2, 0).rot("body", -20, 0, 0)
                        .rot("head", -40, 0, 0).rot("arm_r", -90, 0, 80)
                        .rot("arm_l", -90, 0, -80).build(), Ease.OUT_EXPO)
                .pose(40, Pose.of().pos("hover", 0, 30, 0).rot("body", 30, 0, 0)
                        .rot("head", 40, 0, 0).rot("arm_r", -20, 0, 20)
                        .rot("arm_l", -20, 0, -20).scale("halo", 0).build(), Ease.IN_CUBIC)
                .marker(10, "wail").marker(36, "gone")
                .build());
        return lib;
    }

    /**
     * Builds four clips that move only the head and jaw.
     */
    private static AnimLibrary herald() {
        AnimLibrary lib = new AnimLibrary("nyx_herald");
        // head grows from scale 0.15 at y 10 to 1.1 at y -1 by 16 with OUT_BACK, then settles at
        // scale 1 and y 0 by 24; risen is marked at 16.
        lib.add(AnimClip.builder("rise", 24).blend(0, 4)
                .pose(0, Pose.of().pos("head", 0, 10, 0).scale("head", 0.15f)
                        .rot("jaw", 0, 0, 0).build())
                .pose(16, Pose.of().pos("head", 0, -1, 0).scale("head", 1.1f)
                        .rot("jaw", 10, 0, 0).build(), Ease.OUT_BACK)
                .pose(24, Pose.of().pos("head", 0, 0, 0).scale("head", 1)
                        .rot("jaw", 0, 0, 0).build(), Ease.IN_OUT_SINE)
                .marker(16, "risen")
                .build());
        // A 40 loop: the head dips to -1.2 and the jaw opens from 4 to 10 at 20.
        lib.add(AnimClip.builder("idle", 40).loop().blend(4, 4)
                .pose(0, Pose.of().pos("head", 0, 0, 0).rot("jaw", 4, 0, 0).build())
                .pose(20, Pose.of().pos("head", 0, -1.2f, 0).rot("jaw", 10, 0, 0).build(),
                        Ease.IN_OUT_SINE)
                .pose(40, Pose.of().pos("head", 0, 0, 0).rot("jaw", 4, 0, 0).build(),
                        Ease.IN_OUT_SINE)
                .build());
        // The jaw opens from 4 to 40 with OUT_EXPO by 6, stays near it until 16 and closes by 22;
        // charge is marked at 2 and fire at 8, just after the jaw peak.
        lib.add(AnimClip.builder("fire", 22).blend(2, 5)
                .pose(0, Pose.of().rot("head", 0, 0, 0).rot("jaw", 4, 0, 0).build())
                .pose(6, Pose.of().rot("head", -12, 0, 0).rot("jaw", 40, 0, 0).build(), Ease.OUT_EXPO)
                .pose(16, Pose.of().rot("head", -10, 0, 0).rot("jaw", 38, 0, 0).build())
                .pose(22, Pose.of().rot("head", 0, 0, 0).rot("jaw", 4, 0, 0).build(), Ease.IN_OUT_SINE)
                .marker(2, "charge").marker(8, "fire")
                .build());
        // The head swells to 1.2 and the jaw gapes to 50 by 5 on the burst marker, then shrinks to
        // 0.05 while moving to y 6 by 16.
        lib.add(AnimClip.builder("death", 16).blend(1, 0)
                .pose(0, Pose.of().scale("head", 1).rot("jaw", 4, 0, 0).build())
                .pose(5, Pose.of().scale("head", 1.2f).rot("jaw", 50, 0, 0).build(), Ease.OUT_EXPO)
                .pose(16, Pose.of().pos("head", 0, 6, 0).scale("head", 0.05f)
                        .rot("jaw", 60, 0, 0).build(), Ease.IN_CUBIC)
                .marker(5, "burst")
                .build());
        return lib;
    }

    /**
     * Builds idle, crawl, bite and death clips for a six-legged body with mandibles.
     */
    private static AnimLibrary voidling() {
        AnimLibrary lib = new AnimLibrary("nyx_voidling");
        // A 30 loop: the body dips 0.5 and the mandibles open to y 15 and -15 at 15.
        lib.add(AnimClip.builder("idle", 30).loop().blend(4, 4)
                .pose(0, Pose.of().pos("body", 0, 0, 0).rot("mandible_r", 0, 0, 0)
                        .rot("mandible_l", 0, 0, 0).build())
                .pose(15, Pose.of().pos("body", 0, -0.5f, 0)
                        .rot("mandible_r", 0, 15, 0).rot("mandible_l", 0, -15, 0).build(),
                        Ease.IN_OUT_SINE)
                .pose(30, Pose.of().pos("body", 0, 0, 0).rot("mandible_r", 0, 0, 0)
                        .rot("mandible_l", 0, 0, 0).build(), Ease.IN_OUT_SINE)
                .build());

        // A 12-long loop for six legs.
        AnimClip.Builder crawl = AnimClip.builder("crawl", 12).loop().blend(3, 3);
        // s = -1 names the _r legs and s = 1 the _l legs, k = 0 to 2 each. groupA is true for
        // leg_r1, leg_l0 and leg_l2 and false for the other three, giving two alternating sets of
        // three.
        for (int s = -1; s <= 1; s += 2) {
            String d = s < 0 ? "_r" : "_l";
            for (int k = 0; k < 3; k++) {
                // (k == 1) == (s < 0): on the right only k = 1 matches, on the left k = 0 and 2
                // do.
                boolean groupA = (k == 1) == (s < 0);
                // lift is -25 on the right and 25 on the left, so raised legs tilt on z in mirror.
                float lift = 25 * s;
                float swing = 22f;
                // Group A swings y from 22 to -22 by 6 and is raised on z at 3; group B swings the
                // opposite way and is raised at 9; every leg ends at 12 on its time-0 value,
                // closing the loop.
                crawl.bone("leg" + d + k)
                        .rot(0, 0, groupA ? swing : -swing, 0, Ease.IN_OUT_SINE)
                        .rot(3, 0, 0, groupA ? lift : 0, Ease.IN_OUT_SINE)
                        .rot(6, 0, groupA ? -swing : swing, 0, Ease.IN_OUT_SINE)
                        .rot(9, 0, 0, groupA ? 0 : lift, Ease.IN_OUT_SINE)
                        .rot(12, 0, groupA ? swing : -swing, 0, Ease.IN_OUT_SINE);
            }
        }
        // The body dips to -0.6 at 3 and 9, once for each group's raise.
        crawl.bone("body").pos(0, 0, 0, 0).pos(3, 0, -0.6f, 0).pos(6, 0, 0, 0)
                .pos(9, 0, -0.6f, 0).pos(12, 0, 0, 0);
        lib.add(crawl.build());

        // Rears back with the mandibles open to 40 at 5, snaps forward at 7 with OUT_EXPO with the
        // mandibles crossed to -10 and 10, while motion's third value reaches 1.0; hit is marked
        // at 7.
        lib.add(AnimClip.builder("bite", 14).blend(2, 4)
                .pose(0, Pose.of().rot("body", 0, 0, 0).rot("head", 0, 0, 0)
                        .rot("mandible_r", 0, 0, 0).rot("mandible_l", 0, 0, 0).build())
                .pose(5, Pose.of().rot("body", -12, 0, 0).rot("head", -15, 0, 0)
                        .rot("mandible_r", 0, 40, 0).rot("mandible_l", 0, -40, 0).build(), Ease.OUT_CUBIC)
                .pose(7, Pose.of().rot("body", 10, 0, 0).rot("head", 10, 0, 0)
                        .rot("mandible_r", 0, -10, 0).rot("mandible_l", 0, 10, 0).build(), Ease.OUT_EXPO)
                .pose(14, Pose.of().rot("body", 0, 0, 0).rot("head", 0, 0, 0)
                        .rot("mandible_r", 0, 0, 0).rot("mandible_l", 0, 0, 0).build(), Ease.IN_OUT_SINE)
                .motion(0, 0, 0, 0, Ease.LINEAR)
                .motion(7, 0, 0, 1.0f, Ease.OUT_CUBIC)
                .motion(14, 0, 0, 1.0f, Ease.LINEAR)
                .marker(7, "hit")
                .build());

        // Body keys only: it rolls to z 160 by 8, dips to y -3 then rises to y 3 by 16, and
        // shrinks from 1 at 10 to 0.1 at 16; burst is marked at 10.
        AnimClip.Builder ldeath = AnimClip.builder("death", 16).blend(1, 0);
        ldeath.bone("body").rot(0, 0, 0, 0).rot(8, 0, 0, 160, Ease.OUT_CUBIC)
                .pos(0, 0, 0, 0).pos(8, 0, -3, 0, Ease.OUT_CUBIC).pos(16, 0, 3, 0, Ease.IN_CUBIC)
                .scale(0, 1).scale(10, 1).scale(16, 0.1f, 0.1f, 0.1f, Ease.IN_CUBIC);
        lib.add(ldeath.marker(10, "burst").build());
        return lib;
    }

    /**
     * Builds bloom, idle and burst clips on petals().
     */
    private static AnimLibrary blossom() {
        AnimLibrary lib = new AnimLibrary("nyx_blossom");
        // closed folds the first petal segments to 65 and the second to 39 with the bud at 0.2;
        // open lays them flat with the bud at 1.
        Pose closed = petals(65, 0.2f);
        Pose open = petals(0, 1);
        // Grows the puddle from 0.3 and the stem's y from 0.2 to full by 30 while closed, opens by
        // 70 and overshoots with OUT_BACK to petals(-8, 1.1) at 80 on bloomed; idle and burst both
        // start on that same petals(-8, 1.1).
        lib.add(AnimClip.builder("bloom", 80).blend(0, 4)
                .pose(0, with(closed, Pose.of().scale("puddle", 0.3f)
                        .scale("stem", 1, 0.2f, 1).build()))
                .pose(30, with(closed, Pose.of().scale("puddle", 1)
                        .scale("stem", 1, 1, 1).build()), Ease.OUT_CUBIC)
                .pose(70, with(open, Pose.of().scale("puddle", 1)
                        .scale("stem", 1, 1, 1).build()), Ease.IN_OUT_SINE)
                .pose(80, with(petals(-8, 1.1f), Pose.of().scale("puddle", 1)
                        .scale("stem", 1, 1.1f, 1).build()), Ease.OUT_BACK)
                .marker(80, "bloomed")
                .build());
        // A 40 loop around petals(-8, 1.1), relaxing to -2 and 1.05 at 20.
        lib.add(AnimClip.builder("idle", 40).loop().blend(4, 4)
                .pose(0, petals(-8, 1.1f))
                .pose(20, petals(-2, 1.05f), Ease.IN_OUT_SINE)
                .pose(40, petals(-8, 1.1f), Ease.IN_OUT_SINE)
                .build());
        // Flares to petals(-60, 1.4) at 4 on the burst marker, then shrinks bud and puddle to 0.01
        // by 12.
        lib.add(AnimClip.builder("burst", 12).blend(1, 0)
                .pose(0, petals(-8, 1.1f))
                .pose(4, petals(-60, 1.4f), Ease.OUT_EXPO)
                .pose(12, with(petals(-80, 0.01f), Pose.of().scale("puddle", 0.01f).build()),
                        Ease.IN_CUBIC)
                .marker(4, "burst")
                .build());
        return lib;
    }

    /**
     * Scales the bud and bends six petals, petal0_1 to petal5_2; the second segment takes 60
     * percent of fold, so petals(65, 0.2) gives 65 and 39.
     */
    static Pose petals(float fold, float bud) {
        Pose.Builder b = Pose.of().scale("bud", bud);
        for (int k = 0; k < 6; k++) {
            b.rot("petal" + k + "_1", fold, 0, 0)
                    .rot("petal" + k + "_2", fold * 0.6f, 0, 0);
        }
        return b.build();
    }

    /**
     * Makes a library with one looping linear clip, named spin whatever the library id, that turns
     * one bone from zero to (rx, ry, rz) over len.
     */
    private static AnimLibrary spinner(String id, String bone, float len,
                                       float rx, float ry, float rz) {
        AnimLibrary lib = new AnimLibrary(id);
        lib.add(AnimClip.builder("spin", len).loop().ease(Ease.LINEAR)
                .bone(bone).rot(0, 0, 0, 0).rot(len, rx, ry, rz)
                .build());
        return lib;
    }

    /**
     * Starts from spinner, with moon turning 360 on y over 120, and adds an additive ring clip
     * turning moon_ring 360 on z over 200.
     */
    private static AnimLibrary moon() {
        AnimLibrary lib = spinner("nyx_moon", "moon", 120, 0, 360, 0);
        lib.add(AnimClip.builder("ring", 200).loop().additive().ease(Ease.LINEAR)
                .bone("moon_ring").rot(0, 0, 0, 0).rot(200, 0, 0, 360)
                .build());
        return lib;
    }

    private static AnimLibrary star() {
        AnimLibrary lib = new AnimLibrary("nyx_star");
        // The star turns (180, 360, 0) over 80 while its scale pulses to 1.2 at 20 and 60 and back
        // to 1 at 40 and 80.
        lib.add(AnimClip.builder("spin", 80).loop().ease(Ease.LINEAR)
                .bone("star").rot(0, 0, 0, 0).rot(80, 180, 360, 0)
                .scale(0, 1).scale(20, 1.2f, 1.2f, 1.2f, Ease.IN_OUT_SINE)
                .scale(40, 1, 1, 1, Ease.IN_OUT_SINE)
                .scale(60, 1.2f, 1.2f, 1.2f, Ease.IN_OUT_SINE)
                .scale(80, 1, 1, 1, Ease.IN_OUT_SINE)
                .build());
        // Swells to 1.6 by 3 on the shatter marker, then shrinks to 0.05 by 10.
        lib.add(AnimClip.builder("shatter", 10).blend(1, 0)
                .bone("star").scale(0, 1).scale(3, 1.6f, 1.6f, 1.6f, Ease.OUT_EXPO)
                .scale(10, 0.05f, 0.05f, 0.05f, Ease.IN_CUBIC)
                .marker(3, "shatter")
                .build());
        return lib;
    }

    /**
     * Builds walk, idle and detonate clips.
     */
    private static AnimLibrary pursuant() {
        AnimLibrary lib = new AnimLibrary("nyx_pursuant");
        // A 16 loop with IN_OUT_SINE as the default ease: legs swing ±30 in opposition, each arm
        // swings ±25 against the leg on its side, and the head holds at 4.
        lib.add(AnimClip.builder("walk", 16).loop().ease(Ease.IN_OUT_SINE)
                .bone("leg_r").rot(0, 30, 0, 0).rot(8, -30, 0, 0).rot(16, 30, 0, 0)
                .bone("leg_l").rot(0, -30, 0, 0).rot(8, 30, 0, 0).rot(16, -30, 0, 0)
                .bone("arm_r").rot(0, -25, 0, 0).rot(8, 25, 0, 0).rot(16, -25, 0, 0)
                .bone("arm_l").rot(0, 25, 0, 0).rot(8, -25, 0, 0).rot(16, 25, 0, 0)
                .bone("head").rot(0, 4, 0, 0).rot(8, 4, 0, 0).rot(16, 4, 0, 0)
                .build());
        // Arms sway on z from 3 to 6 and from -3 to -6 at 20, in mirror.
        lib.add(AnimClip.builder("idle", 40).loop().ease(Ease.IN_OUT_SINE)
                .bone("arm_r").rot(0, 0, 0, 3).rot(20, 0, 0, 6).rot(40, 0, 0, 3)
                .bone("arm_l").rot(0, 0, 0, -3).rot(20, 0, 0, -6).rot(40, 0, 0, -3)
                .build());
        // The arms fly to z 120 and -120 and the body swells to 1.25 by 8 on the detonate marker,
        // then the body shrinks to 0.05 by 12.
        lib.add(AnimClip.builder("detonate", 12).blend(1, 0)
                .pose(0, Pose.of().rot("arm_r", 0, 0, 0).rot("arm_l", 0, 0, 0)
                        .scale("body", 1).build())
                .pose(8, Pose.of().rot("arm_r", 0, 0, 120).rot("arm_l", 0, 0, -120)
                        .rot("head", -30, 0, 0).scale("body", 1.25f).build(), Ease.OUT_EXPO)
                .pose(12, Pose.of().rot("arm_r", 0, 0, 130).rot("arm_l", 0, 0, -130)
                        .scale("body", 0.05f).build(), Ease.IN_CUBIC)
                .marker(8, "detonate")
                .build());
        return lib;
    }

    /**
     * Builds an idle loop and a silence clip on one core bone.
     */
    private static AnimLibrary murmur() {
        AnimLibrary lib = new AnimLibrary("nyx_murmur");
        // core turns 360 on y over 60, linear, while its position eases down 1.5 at 30 and back.
        lib.add(AnimClip.builder("idle", 60).loop().ease(Ease.LINEAR)
                .bone("core").rot(0, 0, 0, 0).rot(60, 0, 360, 0)
                .pos(0, 0, 0, 0).pos(30, 0, -1.5f, 0, Ease.IN_OUT_SINE).pos(60, 0, 0, 0, Ease.IN_OUT_SINE)
                .build());
        // core swells to 1.4 by 5 on silenced, then shrinks to 0.05 and spins 720 on y by 16 with
        // IN_CUBIC.
        lib.add(AnimClip.builder("silence", 16).blend(1, 0)
                .bone("core").scale(0, 1).scale(5, 1.4f, 1.4f, 1.4f, Ease.OUT_EXPO)
                .scale(16, 0.05f, 0.05f, 0.05f, Ease.IN_CUBIC)
                .rot(0, 0, 0, 0).rot(16, 0, 720, 0, Ease.IN_CUBIC)
                .marker(5, "silenced")
                .build());
        return lib;
    }
}
