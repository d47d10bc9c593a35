/*
 * Builds the move set for one character and registers it into an AnimLibrary through three entry
 * points: reactions, blade and current. Each move starts from a stance, shapes key poses with the
 * k builder and VarynPoser tweaks, and places them on frames with an easing in a VarynSeq. It then
 * adds root motion tracks and named markers and hands the built sequence to lib.add. Poses are
 * local values, often shared between moves in the same method. Several moves begin on the exact
 * pose another ends on, so they line up when played back to back: break_kneel into break_rise,
 * grip_cast into grip_lift, grip_hold, grip_throw and grip_release, and kneel_cast into kneel_hold
 * and kneel_end.
 */
package com.dorbefen.wannaboss.varyn.anim;

import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.Pose;

import static com.dorbefen.wannaboss.core.anim.Ease.*;
import static com.dorbefen.wannaboss.varyn.anim.VarynAnims.with;
import static com.dorbefen.wannaboss.varyn.anim.VarynSeq.of;

/**
 * Authored moves, registered into an {@link AnimLibrary}.
 *
 * A move reads top to bottom: key poses built from a stance, each placed on
 * the frame it lands on with its easing, followed by root motion and the
 * markers the engine reacts to.
 */
final class VarynMoves {
    /**
     * Holds 1.25, the same value passed literally as the third argument of of() for verdict,
     * sentence, sentence_feint, measured_step and pommel_break.
     */
    static final float SWORD = 1.25f;

    /**
     * The private constructor keeps the class from being instantiated; everything here is reached
     * through static members.
     */
    private VarynMoves() {}

    /** Starts a pose builder at the given stance. */
    static VarynK k(VarynAnims.Stance s) { return VarynK.at(s); }

    // =========================================================================
    //  SHARED LANGUAGE — poses other moves author from
    // =========================================================================

    /** Kneeling stance shared by break_kneel and kneel_cast. */
    static final VarynAnims.Stance KNEEL = new VarynAnims.Stance()
            .hips(9.0f, -0.40f, 0.6f).turn(-6)
            .right(-3.2f, 8.6f, 4f, -0.6f)
            .left(3.6f, -5.0f, -6f, 0);

    /** Plants the kneeling free foot flat. */
    static void kneelFoot(VarynPoser p) { p.footFlat(-1, 4f, -62f); }

    // =========================================================================
    //  REACTIONS — stagger, grip break, kneel, breath and the clash
    // =========================================================================

    static void reactions(AnimLibrary lib) {
        // Impact pose shared by three moves: stagger keys it at frame 4, grip_broken at frame 4
        // and break_kneel at frame 5, so a change here alters all three hit reactions at once.
        Pose jolt = k(VarynAnims.NEUTRAL.hips(1.8f, 0.0f, 2.6f).left(3.6f, 5.2f, -14f, 0))
                .torso(-6, 0, -12, 6, 3, -12, 8).wrist(-11, 2, 1).pole(-1, 0.4, 0.4)
                .blade(74, 30).left(11, 0.5, 2f).leftPole(0.6, 0.6, 0.2)
                .leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        // Recovery pose reached at frame 28 in stagger and at frame 34 in clash_recoil before each
        // returns to idle.
        Pose settle = k(VarynAnims.NEUTRAL.hips(1.6f, 0.0f, 1.2f).left(3.4f, 3.4f, -12f, 0))
                .torso(2, 0, 4, 2, 1, 4, 3).wrist(-8.6, 5, -1.4).blade(40, 26)
                .left(8.4, 5.5, 0.6).pose();
        // Root motion goes from 0 at frame 0 to -0.45 on the last axis by frame 8 with OUT_CUBIC,
        // then is held at -0.45 to frame 44. All the displacement happens while the jolt lands,
        // and the move ends displaced rather than back at 0. The stagger marker at frame 1 fires
        // three frames before the jolt key at frame 4.
        lib.add(of("stagger", 44).blend(2, 8)
                .key(0, VarynAnims.IDLE)
                .key(4, jolt, OUT_EXPO)                                         // the snap of impact
                .key(14, with(jolt, Pose.of().rot("chest", -10, 6, 3).build()), OUT_CUBIC)
                .key(28, settle, IN_OUT_CUBIC)                                  // weight found again
                .key(44, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(8, 0, 0, -0.45f, OUT_CUBIC)
                .motion(44, 0, 0, -0.45f, LINEAR)
                .marker(1, "stagger").marker(16, "step").build());

        // The off-hand clutches after the hit.
        Pose clutch = k(VarynAnims.NEUTRAL.hips(2.0f, 0.0f, 1.6f).left(3.4f, 4.4f, -14f, 0))
                .torso(4, 10, 8, 14, -4, 6, -10).wrist(-9.5, 4, 0).blade(60, 28)
                .left(-1, -1.5, -5f).leftPole(1, 0.6, 0.2).leftHand(0, 60, 0)
                .leftFingers(VarynPoser.CLAW, 0.6f).pose();
        // Uses the same motion shape as stagger but with a smaller push, reaching -0.35 by frame 8
        // and held to frame 40. It carries only the stagger marker, with no step.
        lib.add(of("grip_broken", 40).blend(1, 8)
                .key(0, VarynAnims.IDLE)
                .key(4, jolt, OUT_EXPO)
                .key(12, clutch, OUT_CUBIC)
                .key(26, with(clutch, Pose.of().rot("chest", 10, 12, -4).build()), IN_OUT_SINE)
                .key(40, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(8, 0, 0, -0.35f, OUT_CUBIC)
                .motion(40, 0, 0, -0.35f, LINEAR)
                .marker(1, "stagger").build());

        // Down to one knee, then heaving between the kneel and a raised chest.
        Pose kneel = k(KNEEL).torso(10, -4, 12, -6, 2, 16, 4).wrist(-8.5, 4, -3.5)
                .pole(-1, 0, 0.6).blade(12, 84).left(5.5, 6, -6.5).leftPole(1, 0.2, 0.3)
                .leftHand(-20, 0, 0).leftFingers(VarynPoser.RELAXED, 0.4f)
                .then(VarynMoves::kneelFoot).pose();
        // Derived from kneel with chest, spine and head rotations. break_kneel alternates kneel
        // and heave at frames 18, 34, 50 and 70, which is 16, 16 and 20 frames apart.
        Pose heave = with(kneel, Pose.of().rot("chest", 9, -6, 2).rot("spine", 7, -4, 0)
                .rot("head", 8, 2, 0).build());
        // Has no idle key at the end: the last key puts heave on frame 70, and break_rise keys
        // that same heave at its frame 0, so the two play as one continuous motion. No motion
        // calls are made, so no root travel is authored. The kneel marker coincides with the kneel
        // key at frame 18, and hiss follows two frames later.
        lib.add(of("break_kneel", 70).blend(2, 8)
                .key(0, VarynAnims.IDLE)
                .key(5, jolt, OUT_EXPO)
                .key(18, kneel, IN_OUT_CUBIC)           // the knee finds the stone
                .key(34, heave, IN_OUT_SINE)
                .key(50, kneel, IN_OUT_SINE)
                .key(70, heave, IN_OUT_SINE)
                .marker(1, "stagger").marker(18, "kneel").marker(20, "hiss").build());
        // Rises from the heave pose back to idle.
        lib.add(of("break_rise", 28).blend(2, 8)
                .key(0, heave)
                .key(12, k(VarynAnims.WIDE).torso(6, 0, 6, 0, 0, 4, 0).wrist(-8.8, 4.5, -2)
                        .blade(30, 30).left(8.4, 5, -1f).pose(), IN_OUT_CUBIC)
                .key(28, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(10, "step").build());

        // Spent: blade sagged.
        Pose spent = k(VarynAnims.NEUTRAL.hips(1.4f, 0.0f, 0.0f))
                .torso(6, 0, 10, 0, 0, 12, 0).wrist(-8.2, 6.5, -1.6).blade(28, 30)
                .left(8.2, 7, 0.4).leftFingers(VarynPoser.OPEN, 0).pose();
        // The inhale: chest up, shoulders lifted.
        Pose draw = k(VarynAnims.NEUTRAL.hips(0.5f, 0.0f, 0.0f))
                .torso(-4, 0, -7, 0, 0, -10, 0).wrist(-8.4, 5.4, -2).blade(24, 24)
                .left(8.6, 5.6, 0.2).leftFingers(VarynPoser.SPREAD, 0)
                .then(p -> p.pos("shoulder_r", 0, -0.6f, 0).pos("shoulder_l", 0, -0.6f, 0)).pose();
        // The inhale marker at frame 8 fires on the spent key. The draw pose is keyed at both 30
        // and 36, so the body is still for those six frames before easing back to idle by frame
        // 44.
        lib.add(of("draw_breath", 44).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(8, spent, IN_OUT_SINE)                    // blade sinks
                .key(30, draw, IN_OUT_SINE)                    // the off-hand opens, the body squares
                .key(36, draw)                                 // held
                .key(44, VarynAnims.IDLE, IN_OUT_SINE)
                .marker(8, "inhale").build());

        // =====================================================================
        //  THE CLASH — blade meets blade and locks, then recoils.
        // =====================================================================

        Pose lock = k(VarynAnims.LUNGE).torso(4, -6, 6, -8, 0, 0, 8).wrist(-2, -2.5, -10)
                .pole(-1, 0.5, 0.4).blade(-6, -18).two(1, 0.6, 0.3).pose();
        // lock2 is the lock pose with a chest rotation applied through with().
        Pose lock2 = with(lock, Pose.of().rot("chest", 7, -7, 1).build());
        // Rocks between lock and lock2 at frames 0, 4, 8 and 14. clash_recoil keys the same lock
        // pose at its frame 0.
        lib.add(of("clash_lock", 14).blend(1, 2)
                .key(0, lock).key(4, lock2, IN_OUT_SINE)
                .key(8, lock, IN_OUT_SINE).key(14, lock2, IN_OUT_SINE)
                .marker(0, "lock").build());

        // Recoil out of the lock, then settle back to idle.
        Pose thrown = k(VarynAnims.NEUTRAL.hips(2.4f, 0.0f, 3.2f).left(3.6f, 6.0f, -18f, 0))
                .torso(-8, 0, -16, 10, 4, -14, 10).wrist(-12, 0, 2).pole(-1, 0.4, 0.4)
                .blade(96, 10).left(11.5, -1.0, 3f).leftPole(0.6, 0.6, 0.2)
                .leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        // thrown lands by frame 3 with OUT_EXPO. Root motion reaches -1.2 by frame 10 and holds
        // there to frame 50, which is well past stagger's -0.45. The recoil marker is on frame 0,
        // the same frame as the lock key.
        lib.add(of("clash_recoil", 50).blend(1, 8)
                .key(0, lock).key(3, thrown, OUT_EXPO)
                .key(16, with(thrown, Pose.of().rot("chest", -12, 8, 3).build()), OUT_CUBIC)
                .key(34, settle, IN_OUT_CUBIC).key(50, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(10, 0, 0, -1.2f, OUT_CUBIC)
                .motion(50, 0, 0, -1.2f, LINEAR)
                .marker(0, "recoil").marker(18, "step").build());
    }

    // =========================================================================
    //  BLADE — the sword arts as authored moves (poser-driven).
    // =========================================================================

    static void blade(AnimLibrary lib) {
        // -- VERDICT -----------------------------------------------------------
        // Two cuts: from the right coil across, then from the left coil back.
        Pose vWind = k(VarynAnims.COIL_R).torso(2, 8, -4, 18, -2, 2, -20)
                .wrist(-5.5, -13, 3).pole(-1, 0.2, 0.6).blade(150, -45)
                .two(1, 0.6, -0.2).pose();
        // Strike pose of the first cut, keyed at frame 15 with IN_EXPO, on the same frame as
        // verdict's first hit marker.
        Pose vCut = k(VarynAnims.LUNGE).torso(6, -10, 8, -22, 2, 4, 16)
                .wrist(2, 1, -10.5).pole(-0.4, 0.6, 1).blade(-50, 22)
                .two(1, 0.4, 0.4).pose();
        // Continuation of vCut on the same LUNGE stance. The blade call moves from -50 to -80 and
        // the torso twists further.
        Pose vFollow = k(VarynAnims.LUNGE).torso(7, -12, 9, -28, 3, 6, 20)
                .wrist(4, 3.5, -8).pole(-0.4, 0.6, 1).blade(-80, 34)
                .two(1, 0.4, 0.4).pose();
        // Starts from COIL_L where vWind starts from COIL_R, and brings the off-hand in with
        // SPREAD fingers ahead of the second cut.
        Pose vCoil = k(VarynAnims.COIL_L).torso(2, -10, 3, -30, 0, 2, 26)
                .wrist(3, 0, -5).pole(-0.5, 0.5, 1).blade(-150, 2)
                .left(9.5, 2, 3f).leftPole(0.5, 0.6, 0.6).leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        // Strike pose of the second cut, keyed at frame 34 with IN_EXPO, on the frame of the
        // second hit marker. vPast at frame 38 carries it through.
        Pose vSweep = k(VarynAnims.LUNGE).torso(3, 10, 4, 24, 0, 2, -16)
                .wrist(-9, -1, -9).pole(-0.4, 1, 0.5).blade(60, 4)
                .left(8, 3, 2f).leftPole(0.6, 0.6, 0.4).leftFingers(VarynPoser.RELAXED, 0.3f).pose();
        Pose vPast = k(VarynAnims.LUNGE).torso(3, 12, 4, 34, -2, 2, -22)
                .wrist(-12, 0, -4).pole(-0.6, 1, 0.3).blade(100, 8)
                .left(7.4, 3.5, 1f).leftPole(0.6, 0.6, 0.4).pose();
        // Each cut has a smear one frame before its hit: 14 then 15, and 33 then 34. Root motion
        // stays 0 through the wind-up (frames 0 to 10) and reaches 0.55 by the first hit at 15. It
        // holds at 0.55 to frame 28, then climbs to 1.0 by the second hit at 34 and is held to the
        // end, for 1.0 of travel in total. The cancel marker at 22 and the glint at 24 fall
        // between the two cuts.
        lib.add(of("verdict", 58, 1.25f).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(10, vWind, IN_OUT_CUBIC)
                .key(15, vCut, IN_EXPO)                        // ease-in into strike (the slash accelerates)
                .key(19, vFollow, OUT_CUBIC)                   // through-cut carries on
                .key(28, vCoil, IN_OUT_CUBIC)
                .key(34, vSweep, IN_EXPO)
                .key(38, vPast, OUT_CUBIC)
                .key(58, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(10, 0, 0, 0, LINEAR)
                .motion(15, 0, 0, 0.55f, OUT_CUBIC).motion(28, 0, 0, 0.55f, LINEAR)
                .motion(34, 0, 0, 1.0f, OUT_CUBIC).motion(58, 0, 0, 1.0f, LINEAR)
                .marker(3, "tell")
                .marker(14, "smear").marker(15, "hit").marker(15, "step").marker(22, "cancel")
                .marker(24, "glint")
                .marker(33, "smear").marker(34, "hit").marker(34, "step").build());

        // -- SENTENCE ----------------------------------------------------------
        // A top-down cut, a back cut, then a draw and thrust.
        Pose sUp = k(VarynAnims.NEUTRAL.hips(0.4f, 0.0f, 0.6f))
                .torso(-4, 0, -8, 4, 0, -10, -4).wrist(-1.5, -16, -1).pole(-1, -0.2, 0.4)
                .blade(180, -48).two(1, -0.2, 0.4).pose();
        // The first cut's landing pose, keyed at frame 18 and followed by a chest-rotated variant
        // at frame 24.
        Pose sDown = k(VarynAnims.LUNGE).torso(8, 0, 12, -4, 0, 8, 4)
                .wrist(-1, 0, -11).pole(-0.8, 0.4, 0.6).blade(-2, 24)
                .two(1, 0.4, 0.6).pose();
        Pose sBack = k(VarynAnims.COIL_L).torso(2, -12, 0, -26, 2, -2, 22)
                .wrist(5, -4.5, -7).pole(-0.4, 1, 0.4).blade(-72, -12)
                .left(9, 3, 3f).leftPole(0.6, 0.5, 0.6).leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        // Draw pose for the thrust. The off-hand is opened and turned by leftHand(0, 20, 0) as the
        // body coils back to the right.
        Pose sDraw = k(VarynAnims.COIL_R.hips(2.2f, 0.6f, 1.2f))
                .torso(2, 14, 2, 20, 0, 0, -26).wrist(-6.5, 1.5, 3).pole(-1, 0.4, 0.2)
                .blade(2, 2).left(3.5, -2.5, -11).leftPole(0.6, 0.4, 0.8)
                .leftHand(0, 20, 0).leftFingers(VarynPoser.OPEN, 0).pose();
        // Thrust pose on a LUNGE stance with hips overridden. It is keyed at frame 52 with
        // IN_EXPO, on the third hit, and a chest-rotated copy follows at frame 58.
        Pose sThrust = k(VarynAnims.LUNGE.hips(3.2f, -0.40f, -2.0f))
                .torso(6, -6, 6, -10, 0, 2, 8).wrist(-2, -4, -15.5).pole(-1, 0.5, 0.3)
                .blade(0, 3).left(9, 3, 4f).leftPole(0.6, 0.5, 0.6)
                .leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        // Three hits land on the keyed strikes at frames 18, 32 and 52, each with a smear one
        // frame before; the glint uses the fractional frame 39.5. Root motion is 0 to frame 12,
        // 0.6 by frame 18 and held to 44, then 1.8 by frame 52 and held to 76. sentence_feint
        // below repeats this move's first 12 frames exactly (idle at 0, sUp at 12 with
        // IN_OUT_CUBIC, tell at 3), so the two cannot be told apart until frame 12.
        lib.add(of("sentence", 76, 1.25f).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(12, sUp, IN_OUT_CUBIC)
                .key(18, sDown, IN_EXPO)                       // quick, clean drop
                .key(24, with(sDown, Pose.of().rot("chest", 13, -4, 0).build()), OUT_CUBIC)
                .key(32, sBack, IN_OUT_EXPO)
                .key(44, sDraw, IN_OUT_CUBIC)
                .key(52, sThrust, IN_EXPO)                     // thrust drive
                .key(58, with(sThrust, Pose.of().rot("chest", 7, -11, 0).build()), OUT_CUBIC)
                .key(76, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(12, 0, 0, 0, LINEAR)
                .motion(18, 0, 0, 0.6f, OUT_CUBIC).motion(44, 0, 0, 0.6f, LINEAR)
                .motion(52, 0, 0, 1.8f, OUT_CUBIC).motion(76, 0, 0, 1.8f, LINEAR)
                .marker(3, "tell")
                .marker(17, "smear").marker(18, "hit").marker(18, "step").marker(26, "cancel")
                .marker(31, "smear").marker(32, "hit").marker(39.5f, "glint")
                .marker(51, "smear").marker(52, "hit").marker(52, "step").build());
        // The feint: lifts as for the sentence and stops high. No impact, no step.
        lib.add(of("sentence_feint", 36, 1.25f).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(12, sUp, IN_OUT_CUBIC)
                .key(20, with(sUp, Pose.of().rot("chest", -9, 4, 0).build()), IN_OUT_SINE)
                .key(36, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(3, "tell").marker(12, "feint").build());

        // -- MEASURED STEP -----------------------------------------------------
        // Coil deep, stride through with the cut, plant.
        Pose mBack = k(VarynAnims.COIL_R.hips(2.4f, 0.40f, 1.4f))
                .torso(4, 14, 6, 22, 0, 4, -24).wrist(-8.5, 5, 3.5).pole(-1, 0.4, 0.2)
                .blade(150, 24).left(5, -1, -8f).leftPole(0.6, 0.5, 0.8)
                .leftFingers(VarynPoser.RELAXED, 0.3f).pose();
        // Stride pose with the hips and both legs overridden on top of LUNGE. It is reused by
        // dark_stride at frame 16, so edits here change both moves.
        Pose mStride = k(VarynAnims.LUNGE.hips(4.2f, -0.40f, -2.4f)
                .right(-3.6f, -9.5f, 6f, 0).left(3.8f, 9f, -26f, 0))
                .torso(10, -8, 12, -16, 2, 4, 12).wrist(-3, 6, -9.5).pole(-0.8, 0.6, 0.6)
                .blade(-36, 14).left(10, 2, 3f).leftPole(0.5, 0.5, 0.6)
                .leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        // Follow-through on the same leg overrides as mStride, with slightly lower hips.
        // dark_stride also keys it, at frame 20.
        Pose mPast = k(VarynAnims.LUNGE.hips(4.0f, -0.40f, -2.4f)
                .right(-3.6f, -9.5f, 6f, 0).left(3.8f, 9f, -26f, 0))
                .torso(10, -12, 12, -26, 3, 6, 18).wrist(2, 7, -6).pole(-0.6, 0.6, 0.8)
                .blade(-84, 20).left(10, 2, 3.5f).leftPole(0.5, 0.5, 0.6).pose();
        // Root motion is held at 0 to frame 10 and then travels 3.0 by frame 21 with IN_OUT_CUBIC.
        // The stride thus spans 11 frames, running across the mBack to mStride keys, and ends
        // exactly on the hit and step markers at 21. A second step at frame 46 comes during the
        // return to idle.
        lib.add(of("measured_step", 54, 1.25f).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(10, mBack, IN_OUT_CUBIC)
                .key(20, mStride, IN_OUT_CUBIC)                // stride lands 1 frame before the strike
                .key(26, mPast, OUT_CUBIC)
                .key(54, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(10, 0, 0, 0, LINEAR)
                .motion(21, 0, 0, 3.0f, IN_OUT_CUBIC).motion(54, 0, 0, 3.0f, LINEAR)
                .marker(3, "tell")
                .marker(19, "smear").marker(21, "hit").marker(21, "step").marker(46, "step").build());
        // -- DARK STRIDE -------------------------------------------------------
        // A low crouch and glide, finishing on measured_step's stride and
        // follow-through poses.
        Pose gCrouch = k(VarynAnims.COIL_R.hips(3.4f, 0.40f, 1.4f))
                .torso(10, 12, 12, 18, 0, 4, -20).wrist(-8.5, 6, 4).pole(-1, 0.4, 0.2)
                .blade(156, 28).left(7, 0, -7f).leftPole(0.6, 0.5, 0.8)
                .leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        // Glide pose keyed at frame 7, two frames after the crouch at 5, with IN_EXPO. A
        // chest-rotated copy follows at frame 13.
        Pose gGlide = k(VarynAnims.LUNGE.hips(3.8f, -0.40f, -2.0f))
                .torso(16, 8, 18, 12, 2, 6, -14).wrist(-9, 8, 6).pole(-1, 0.4, 0.2)
                .blade(164, 36).left(6, 3, 8f).leftPole(0.5, 0.6, 0.6)
                .leftFingers(VarynPoser.OPEN, 0).pose();
        // Finishes on mStride at 16 and mPast at 20, borrowed from measured_step. Unlike that move
        // it makes no motion calls, so no root travel is authored for the glide. The launch marker
        // at 6 falls between the crouch key at 5 and the glide key at 7.
        lib.add(of("dark_stride", 40).blend(2, 8)
                .key(0, VarynAnims.IDLE)
                .key(5, gCrouch, OUT_CUBIC)
                .key(7, gGlide, IN_EXPO)                         // the glide
                .key(13, with(gGlide, Pose.of().rot("chest", 4, 2, 0).build()), IN_OUT_SINE)
                .key(16, mStride, IN_EXPO)                       // strike lands on 16
                .key(20, mPast, OUT_CUBIC)
                .key(40, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(1, "tell").marker(6, "launch").marker(15, "smear")
                .marker(16, "hit").marker(16, "step").marker(30, "step").build());

        // -- EXECUTIONER'S ARC -------------------------------------------------
        // Arms spun wide while the root turns a full revolution.
        Pose eCoil = k(VarynAnims.COIL_L.hips(2.6f, -0.40f, 0.8f))
                .torso(6, -16, 8, -30, 0, 4, 34).wrist(-8, 4.5, 5).pole(-1, 0.3, 0.2)
                .blade(160, 28).left(4, 1, -9f).leftPole(0.6, 0.4, 0.8)
                .leftFingers(VarynPoser.OPEN, 0).pose();
        // Open pose on a WIDE stance with the hips lowered. It is keyed at both 22 and 36, so the
        // limbs hold still while the root track turns the body.
        Pose eOut = k(VarynAnims.WIDE.hips(3.4f, 0.0f, 0.0f))
                .torso(4, 0, 4, 0, -6, 0, 0).wrist(-13, 0, -2).pole(-0.4, 1, 0.4)
                .blade(92, 8).left(11, 0, 1f).leftPole(0.4, 1, 0.2)
                .leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        Pose eEnd = k(VarynAnims.LUNGE).torso(8, -10, 10, -24, 2, 6, 14)
                .wrist(3, 6, -7).pole(-0.4, 0.6, 1).blade(-70, 30)
                .left(9, 3, 3f).leftPole(0.6, 0.5, 0.6).pose();
        // Held in ea rather than built inline so that a root rotation track can be attached before
        // build. The three hits at 23, 28 and 33, five frames apart, all fall inside the eOut hold
        // from 22 to 36.
        VarynSeq ea = of("executioners_arc", 66).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(12, eCoil, IN_OUT_CUBIC)
                .key(18, with(eCoil, Pose.of().rot("chest", 9, -33, 0).build()))
                .key(22, eOut, IN_CUBIC)       // arms wide, body spun open
                .key(36, eOut)                 // ...and held wide through the spin
                .key(42, eEnd, OUT_CUBIC)      // one cut closes the arc
                .key(66, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(3, "tell").marker(6, "hold")
                // three hits across the held spin
                .marker(21, "smear").marker(23, "hit")
                .marker(28, "hit")
                .marker(33, "hit")
                .marker(24, "step").marker(31, "step").marker(40, "step");
        // Traced: the root stays at 0 through frame 18 and turns to 40 by frame 22 with IN_QUAD.
        // It then goes linearly to 330 by frame 36, about 20.7 per frame over 14 frames, and
        // reaches 360 by frame 42 with OUT_CUBIC. It holds 360 to frame 65, and the STEP key at 66
        // returns it to 0.
        ea.raw().bone("root")
                .rot(0, 0, 0, 0, LINEAR).rot(18, 0, 0, 0, LINEAR).rot(22, 0, 40, 0, IN_QUAD)
                .rot(36, 0, 330, 0, LINEAR)    // the hold: the body keeps turning
                .rot(42, 0, 360, 0, OUT_CUBIC) // closes the revolution
                .rot(65, 0, 360, 0, LINEAR).rot(66, 0, 0, 0, STEP);  // snaps back to 0, same facing
        // build runs only after the root rotation track has been attached to ea.
        lib.add(ea.build());

        // =====================================================================
        //  POMMEL BREAK — a pommel jab, then a kick.
        // =====================================================================
        Pose pJab = k(VarynAnims.NEUTRAL.hips(1.0f, 0.0f, -0.6f))
                .torso(4, -8, 6, -12, 0, 2, 10).wrist(-3, -4, -10).pole(-1, 0.5, 0.2)
                .blade(176, -56).left(6, 0, -4f).leftPole(0.6, 0.5, 0.6)
                .leftFingers(VarynPoser.FIST, 0.8f).pose();
        // The then() lambda applies footFlat with 1 as its first argument. kneelFoot passes -1,
        // and dAir passes both -1 and 1.
        Pose pKick = k(VarynAnims.NEUTRAL.hips(0.8f, 0.6f, 0.6f).left(3.6f, -9f, -4f, 7f))
                .torso(-6, 4, -8, 6, 0, -2, -6).wrist(-8.5, 3.5, -1).blade(40, 20)
                .left(7, 1, 1f).leftPole(0.6, 0.5, 0.4).leftFingers(VarynPoser.FIST, 0.8f)
                .then(p -> p.footFlat(1, -4f, 18f)).pose();
        // The two hits land on OUT_EXPO keys at frames 5 (jab) and 15 (kick), so each pose arrives
        // quickly. pKick is keyed again at 20, which holds the kick for five frames.
        lib.add(of("pommel_break", 36, 1.25f).blend(2, 8)
                .key(0, VarynAnims.IDLE)
                .key(5, pJab, OUT_EXPO)
                .key(10, with(pJab, Pose.of().rot("chest", 7, -14, 0).build()))
                .key(15, pKick, OUT_EXPO)
                .key(20, pKick)                               // held
                .key(36, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(1, "tell").marker(5, "hit").marker(15, "hit").marker(26, "step").build());

        // =====================================================================
        //  RIPOSTE — guard, catch, counter.
        // =====================================================================
        Pose rGuard = k(VarynAnims.NEUTRAL.hips(1.6f, 0.0f, 0.4f))
                .torso(2, -4, 2, -6, 0, 0, 6).wrist(-1.5, -2, -8.5).pole(-1, 0.6, 0.4)
                .blade(-4, -76).two(1, 0.6, 0.4).pose();
        // Catch pose keyed at frame 8, on the catch marker. From here the root starts to move.
        Pose rCatch = k(VarynAnims.NEUTRAL.hips(2.0f, 0.0f, 0.8f))
                .torso(0, -8, -2, -12, 2, -2, 10).wrist(0, -3, -9).pole(-1, 0.6, 0.4)
                .blade(-28, -46).two(1, 0.6, 0.4).pose();
        Pose rCounter = k(VarynAnims.LUNGE).torso(6, 10, 8, 20, -2, 4, -14)
                .wrist(-8, 3, -10).pole(-0.6, 0.8, 0.6).blade(58, 24)
                .left(9, 3, 3f).leftPole(0.6, 0.5, 0.6).leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        // The guard and catch markers sit on their keys at 3 and 8. Root motion is 0 through frame
        // 8, reaches 0.8 by the counter hit at 14, and holds to frame 44. The looping guard move
        // below reuses rGuard, keying it at both 0 and 20 so that the last frame matches the first
        // where the loop wraps.
        lib.add(of("riposte", 44).blend(2, 8)
                .key(0, VarynAnims.IDLE)
                .key(3, rGuard, OUT_EXPO)
                .key(8, rCatch, OUT_CUBIC)
                .key(14, rCounter, IN_EXPO)                  // the counter lands
                .key(18, with(rCounter, Pose.of().rot("chest", 9, 26, -2).build()), OUT_CUBIC)
                .key(44, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(8, 0, 0, 0, LINEAR)
                .motion(14, 0, 0, 0.8f, OUT_CUBIC).motion(44, 0, 0, 0.8f, LINEAR)
                .marker(3, "guard").marker(8, "catch").marker(13, "smear").marker(14, "hit").marker(14, "step").build());
        // Looping raised guard built on the riposte's guard pose.
        lib.add(of("guard", 20).loop().blend(3, 4)
                .key(0, rGuard).key(10, with(rGuard, Pose.of().rot("chest", 3, -5, 0).build()), IN_OUT_SINE)
                .key(20, rGuard, IN_OUT_SINE).build());

        // -- THE DESCENDING JUDGMENT -------------------------------------------
        // Crouch, leap with the blade overhead, plunge it down on landing.
        Pose dCrouch = k(VarynAnims.WIDE.hips(4.6f, 0.0f, 0.6f))
                .torso(12, 0, 14, 0, 0, -4, 0).wrist(-4, 4, 2).pole(-1, 0.4, 0.4)
                .blade(176, 30).two(1, 0.4, 0.4).pose();
        // The then() lambda places both feet with footFlat during the leap, one call for -1 and
        // one for 1.
        Pose dAir = k(VarynAnims.NEUTRAL.hips(-1.0f, 0.0f, 0.0f)
                .right(-3.2f, -4f, 8f, 6f).left(3.4f, 3f, -8f, 8f))
                .torso(-6, 0, -10, 0, 0, -2, 0).wrist(-1.2, -15, 0).pole(-1, -0.2, 0.4)
                .blade(180, -40).two(1, -0.2, 0.4)
                .then(p -> { p.footFlat(-1, 6f, -20f); p.footFlat(1, -6f, -30f); })
                .pose();   // apex
        // Landing pose with the hips lowered to 6.0 and the blade driven down; keyed at frame 34
        // with IN_CUBIC.
        Pose dPlunge = k(VarynAnims.WIDE.hips(6.0f, 0.0f, -0.6f))
                .torso(16, 0, 18, 0, 0, 6, 0).wrist(-1, 7, -9).pole(-1, 0.4, 0.6)
                .blade(0, 78).two(1, 0.4, 0.6).pose();  // plunged
        // Per the existing comment, the middle motion value is up and the last is forward. Traced:
        // 0 through frame 16, then 3.4 up and 2.4 forward by frame 25 with OUT_QUAD, then back to
        // 0 up and 4.4 forward by frame 34 with IN_QUAD. The apex at frame 25 falls between the
        // dAir key at 22 and its chest variant at 28. The landing frame 34 carries the dPlunge
        // key, the hit, ring and slam markers, and the return of height to 0.
        lib.add(of("descending_judgment", 72).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(10, dCrouch, IN_OUT_CUBIC)                // gather
                .key(16, with(dCrouch, Pose.of().rot("chest", 16, 0, 0).build()))
                .key(22, dAir, OUT_CUBIC)                      // the leap
                .key(28, with(dAir, Pose.of().rot("chest", -12, 0, 0).build()))
                .key(34, dPlunge, IN_CUBIC)
                .key(44, with(dPlunge, Pose.of().rot("chest", 20, 0, 0).build()), OUT_CUBIC)
                .key(72, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(16, 0, 0, 0, LINEAR)
                // up and forward to the apex, then down to the landing
                .motion(25, 0, 3.4f, 2.4f, OUT_QUAD)
                .motion(34, 0, 0, 4.4f, IN_QUAD)
                .motion(72, 0, 0, 4.4f, LINEAR)
                .marker(4, "tell").marker(16, "leap").marker(24, "glint").marker(33, "smear").marker(34, "hit")
                .marker(34, "ring").marker(34, "slam").build());

        // -- RED LINE ----------------------------------------------------------
        // A deep coil, then a long lunging thrust.
        Pose redCoil = k(VarynAnims.COIL_R.hips(3.6f, 0.6f, 1.8f)
                .right(-4f, -3.5f, 12f, 0).left(3.8f, 4.6f, -14f, 0))
                .torso(8, 18, 8, 22, 0, 2, -34).wrist(-7, 2.5, 4).pole(-1, 0.4, 0.2)
                .blade(2, 4).left(4, -5, -13f).leftPole(0.6, 0.4, 0.8)
                .leftPalm(VarynPoser.heading(-4, -70), new double[]{0,0,-1})
                .leftFingers(VarynPoser.OPEN, 0).pose();
        // Lunge pose with both legs overridden; keyed at frame 28 with OUT_EXPO and again at 36 to
        // hold it.
        Pose redLunge = k(VarynAnims.LUNGE.hips(4.4f, -0.40f, -2.6f)
                .right(-3.4f, -10f, 6f, 0).left(3.8f, 10f, -26f, 0))
                .torso(12, -6, 12, -10, 0, 0, 8).wrist(-2, -2, -16).pole(-1, 0.5, 0.3)
                .blade(0, 4).left(10, 2, 6f).leftPole(0.4, 0.6, 0.6)
                .leftFingers(VarynPoser.SPREAD, 0).pose();
        // The root holds 0 through frame 26, then travels 12 by frame 36 with OUT_QUAD, by far the
        // longest travel in this file. The hit at 27 lands while most of that travel is still
        // ahead. The stop marker at 36 sits on the frame where motion reaches 12 and the redLunge
        // hold ends.
        lib.add(of("red_line", 70).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(18, redCoil, IN_OUT_CUBIC)
                .key(25, with(redCoil, Pose.of().rot("chest", 9, 24, 0).build()))
                .key(28, redLunge, OUT_EXPO)
                .key(36, redLunge)
                .key(42, with(redLunge, Pose.of().rot("chest", 14, -12, 0).build()), OUT_CUBIC)
                .key(70, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(26, 0, 0, 0, LINEAR)
                .motion(36, 0, 0, 12f, OUT_QUAD).motion(70, 0, 0, 12f, LINEAR)
                .marker(5, "tell").marker(16, "glint").marker(26, "lunge").marker(26, "smear")
                .marker(27, "hit").marker(36, "stop").marker(44, "step").build());

        // -- DEFLECT -----------------------------------------------------------
        Pose defl = k(VarynAnims.NEUTRAL.hips(1.2f, 0.0f, 0.2f))
                .torso(2, -10, 2, -16, 0, 0, 14).wrist(-3, -3, -9).pole(-1, 0.6, 0.4)
                .blade(-34, -44).left(8, 4, 0.5).pose();
        // Second half of the deflect: the same hips as defl, with the torso and blade swung the
        // other way. Keyed at frame 7.
        Pose deflB = k(VarynAnims.NEUTRAL.hips(1.2f, 0.0f, 0.2f))
                .torso(2, 8, 2, 14, 0, 0, -10).wrist(-8, -1, -8).pole(-1, 0.6, 0.4)
                .blade(46, -10).left(8, 4, 0.5).pose();
        // A 16-frame move with blend(1, 5). The deflect marker fires at frame 3, on the defl key.
        lib.add(of("deflect", 16).blend(1, 5)
                .key(0, VarynAnims.IDLE)
                .key(3, defl, OUT_EXPO)
                .key(7, deflB, OUT_CUBIC)
                .key(16, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(3, "deflect").build());
        // Deflect and cut back.
        Pose retW = k(VarynAnims.COIL_L).torso(2, -10, 2, -24, 0, 0, 22)
                .wrist(3, -1, -6).pole(-0.5, 0.6, 1).blade(-110, -6)
                .left(9, 3, 3f).pose();
        // Return cut pose keyed at frame 8 with IN_EXPO, on the return marker.
        Pose retC = k(VarynAnims.LUNGE).torso(4, 10, 4, 22, 0, 2, -16)
                .wrist(-8.5, -3, -10).pole(-0.4, 1, 0.5).blade(40, -8)
                .left(8, 3, 2f).pose();
        // The markers sit on their keys: deflect at 4 on retW, and return at 8 on retC.
        lib.add(of("deflect_return", 22).blend(1, 6)
                .key(0, VarynAnims.IDLE)
                .key(4, retW, OUT_EXPO)
                .key(8, retC, IN_EXPO)
                .key(22, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(4, "deflect").marker(8, "return").build());
    }

    // =========================================================================
    //  CURRENT — ground casts, off-hand grip and force moves, and the kneel cast.
    // =========================================================================

    static void current(AnimLibrary lib) {
        // THE SHOCK OF DOMINION — the foot lifts, then stamps the stone.
        Pose sLift = k(VarynAnims.NEUTRAL.hips(0.4f, 0.8f, 0.4f)
                .right(-3.4f, -3f, 10f, 6f))
                .torso(-4, 0, -6, 0, -3, -6, 0).wrist(-9.5, 3, -1).blade(48, 24)
                .left(9, 2, 1f).leftPole(0.6, 0.6, 0.4).leftFingers(VarynPoser.SPREAD, 0.1f)
                .then(p -> p.footFlat(-1, 10f, 8f)).pose();
        // Stamp pose on WIDE, keyed at frame 16 with IN_EXPO, where the stomp, ring and step
        // markers all fire together.
        Pose sStamp = k(VarynAnims.WIDE.hips(3.4f, 0.0f, -0.4f))
                .torso(8, 0, 10, 0, 0, 8, 0).wrist(-9, 5, -3).blade(40, 30)
                .left(9, 4, -2f).leftPole(0.6, 0.6, 0.4).leftFingers(VarynPoser.CLAW, 0.4f).pose();
        // The foot is lifted by frame 10 and a chest variant is keyed at 13, three frames before
        // the stamp lands at 16. No motion calls are made, so the root does not travel.
        lib.add(of("shock_of_dominion", 46).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(10, sLift, IN_OUT_CUBIC)
                .key(13, with(sLift, Pose.of().rot("chest", -8, 0, -3).build()))
                .key(16, sStamp, IN_EXPO)                           // the stamp — impact
                .key(24, with(sStamp, Pose.of().rot("chest", 12, 0, 0).build()), OUT_CUBIC)
                .key(46, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(3, "tell").marker(16, "stomp").marker(16, "ring").marker(16, "step").build());

        // FAULT LINES — set, drag, rip, settle.
        Pose fSet = k(VarynAnims.NEUTRAL.hips(2.6f, 0.0f, 0.4f)
                .right(-4f, -2.4f, 16f, 0)).torso(10, 10, 10, 16, 0, 6, -12)
                .wrist(-8, 7, -6).pole(-1, 0.4, 0.4).blade(42, 52)
                .left(7, 3, -2f).leftPole(0.6, 0.6, 0.6).pose();
        // Drag pose, reached at frame 30 with IN_OUT_SINE, the same frame and easing as the root
        // motion's end.
        Pose fDrag = k(VarynAnims.LUNGE.hips(3.6f, -0.40f, -2.0f))
                .torso(12, -6, 12, -10, 0, 6, 10).wrist(-1, 8, -9).pole(-1, 0.4, 0.6)
                .blade(-22, 50).left(9, 2, 3f).leftPole(0.5, 0.6, 0.6)
                .leftFingers(VarynPoser.SPREAD, 0.1f).pose();
        // Rip pose keyed at frame 36 with OUT_EXPO, where the erupt and hit markers fire.
        Pose fRip = k(VarynAnims.LUNGE.hips(2.0f, -0.40f, -1.6f))
                .torso(-4, -8, -8, -14, 0, -10, 10).wrist(3, -10, -8).pole(-1, 0.2, 0.6)
                .blade(-30, -46).left(9, 3, 3f).leftPole(0.5, 0.6, 0.6).pose();
        // Root motion stays at 0 to frame 12, then moves 0.9 by frame 30 with IN_OUT_SINE,
        // matching the drag key, and holds to the end. The step marker at 22 is listed last but
        // falls during the drag, before the smear at 35.
        lib.add(of("fault_lines", 64).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(12, fSet, IN_OUT_CUBIC)
                .key(30, fDrag, IN_OUT_SINE)    // the drag
                .key(36, fRip, OUT_EXPO)        // the rip
                .key(42, with(fRip, Pose.of().rot("chest", -10, -16, 0).build()), OUT_CUBIC)
                .key(64, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(12, 0, 0, 0, LINEAR)
                .motion(30, 0, 0, 0.9f, IN_OUT_SINE).motion(64, 0, 0, 0.9f, LINEAR)
                .marker(4, "tell").marker(12, "drag").marker(35, "smear").marker(36, "erupt").marker(36, "hit")
                .marker(22, "step").build());

        // -- GRIP PLAY ---------------------------------------------------------
        // Reach, close the hand in stages, then clasp.
        Pose gReach = k(VarynAnims.NEUTRAL.hips(0.9f, 0.0f, 0.0f))
                .torso(0, -6, -2, -10, 0, 0, 10).wrist(-8.5, 5.6, -2).blade(30, 24)
                .left(5.5, -6.5, -13.5f).leftPole(0.7, 0.4, 0.5)
                .leftPalm(VarynPoser.heading(-6, -78), new double[]{0,0,-1})
                .leftGrip(0).pose();
        // Half-closed hand as its own key pose, not a blend between open and shut.
        Pose gHalf = k(VarynAnims.NEUTRAL.hips(1.0f, 0.0f, 0.0f))
                .torso(0, -6, -1, -10, 0, 1, 10).wrist(-8.5, 5.6, -2).blade(30, 24)
                .left(5.5, -6.6, -13.4).leftPole(0.7, 0.4, 0.5)
                .leftPalm(VarynPoser.heading(-6, -76), new double[]{0,0,-1})
                .leftGrip(0.45f).pose();
        // Closure rises across the grip poses: leftGrip is 0 at reach, 0.45 half, 0.86 shut and
        // 0.90 high. The heading's second value moves from -78 to -76 to -60.
        Pose gShut = k(VarynAnims.NEUTRAL.hips(1.2f, 0.0f, 0.0f))
                .torso(1, -6, 1, -10, 0, 2, 10).wrist(-8.5, 5.6, -2).blade(30, 24)
                .left(5.5, -6.2, -13f).leftPole(0.7, 0.4, 0.5)
                .leftPalm(VarynPoser.heading(-6, -60), new double[]{0,0,-1})
                .leftGrip(0.86f).pose();
        // Has no return to idle: it ends on gShut at frame 34, held since 32. grip_lift keys that
        // same pose at its frame 0.
        lib.add(of("grip_cast", 34).blend(4, 4)
                .key(0, VarynAnims.IDLE)
                .key(9, gReach, IN_OUT_CUBIC)
                .key(22, gHalf, IN_OUT_SINE)                   // slow close
                .key(29, with(gHalf, Pose.of().rot("chest", 0, -11, 0).build()))
                .key(32, gShut, OUT_EXPO)                      // snapped shut
                .key(34, gShut)
                .marker(9, "tell").marker(32, "grip").build());

        // -- LIFT / HOLD -------------------------------------------------------
        // The clasped hand raised high.
        Pose gHigh = k(VarynAnims.NEUTRAL.hips(1.0f, 0.0f, 0.0f))
                .torso(-2, -6, -4, -10, 0, -8, 10).wrist(-8.5, 5.6, -2.0).blade(30, 24)
                .left(5.0, -13, -11f).leftPole(0.7, 0.2, 0.6)
                .leftPalm(VarynPoser.heading(-6, -50), new double[]{0,0,-1}).leftGrip(0.90f).pose();
        // A 12-frame raise from gShut to gHigh. gHigh is the pose that grip_hold, grip_throw and
        // grip_release all key at frame 0.
        lib.add(of("grip_lift", 12).blend(1, 3)
                .key(0, gShut)
                .key(12, gHigh, OUT_CUBIC)
                .marker(0, "lift").build());
        // Full squeeze with a small wrist and chest pulse; the hold loops between it and gHigh.
        Pose gSqueeze = with(gHigh, VarynPoser.of(gHigh).grip(1, 1f)
                .addRot("hand_l", -6, 0, 0).addRot("chest", 1, 0, 0).build());
        // Keys gHigh at 0, 9 and 20 and gSqueeze at 3 and 13, so the hand pulses twice per
        // 20-frame cycle. Frame 20 matches frame 0 where the loop wraps.
        lib.add(of("grip_hold", 20).loop().blend(2, 2)
                .key(0, gHigh)
                .key(3, gSqueeze, OUT_CUBIC)
                .key(9, gHigh, IN_OUT_SINE)
                .key(13, gSqueeze, OUT_CUBIC)
                .key(20, gHigh, IN_OUT_SINE).build());

        // -- THROW -------------------------------------------------------------
        // Wind the chest back, then fling the hand out to the side.
        Pose gFling = k(VarynAnims.NEUTRAL.hips(1.4f, 0.0f, 0.0f))
                .torso(2, 8, 3, 18, 0, 2, -8).wrist(-8.5, 5.6, -1.5).blade(34, 24)
                .left(12.0, -4.0, -6f).leftPole(0.4, 0.6, 0.6)
                .leftPalm(VarynPoser.heading(70, -10), new double[]{1,0,0})
                .leftFingers(VarynPoser.SPREAD, 0).pose();
        // Starts from gHigh. The chest is wound back by frame 5, and the fling arrives at 9 with
        // IN_EXPO, on the throw marker.
        lib.add(of("grip_throw", 26).blend(1, 6)
                .key(0, gHigh)
                .key(5, with(gHigh, Pose.of().rot("chest", -4, -16, 0).build()), OUT_CUBIC)
                .key(9, gFling, IN_EXPO)
                .key(26, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(9, "throw").build());

        // -- RELEASE -----------------------------------------------------------
        // The fist opens as the hand drops.
        Pose gOpen = k(VarynAnims.NEUTRAL.hips(0.9f, 0.0f, 0.0f))
                .torso(0, -4, -2, -6, 0, 2, 6).wrist(-8.5, 5.6, -2).blade(30, 24)
                .left(6.5, -2, -10f).leftPole(0.7, 0.4, 0.5)
                .leftPalm(VarynPoser.heading(-6, 10), new double[]{0,-1,0})
                .leftFingers(VarynPoser.OPEN, 0).pose();
        // Starts from gHigh. The release marker at 4 fires two frames before the gOpen key at 6.
        lib.add(of("grip_release", 18).blend(1, 6)
                .key(0, gHigh)
                .key(6, gOpen, OUT_CUBIC)
                .key(18, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(4, "release").build());

        // -- REPULSE -----------------------------------------------------------
        Pose rDraw = k(VarynAnims.COIL_R.hips(1.6f, 0.40f, 0.8f))
                .torso(0, 8, 0, 14, 0, 0, -14).wrist(-8.8, 5, -1).blade(40, 24)
                .left(3, -4.5, -5f).leftPole(0.8, 0.6, 0.2)
                .leftPalm(VarynPoser.heading(-10, -80), new double[]{0,0,-1})
                .leftFingers(VarynPoser.SPREAD, 0).pose();
        // Push pose keyed at 15 with OUT_EXPO and again at 22, which holds it for seven frames.
        Pose rPush = k(VarynAnims.LUNGE.hips(2.4f, -0.40f, -1.4f))
                .torso(4, -8, 4, -14, 0, 2, 14).wrist(-9, 5, -0.5).blade(46, 22)
                .left(4, -5.5, -15f).leftPole(0.6, 0.6, 0.4)
                .leftPalm(VarynPoser.heading(-6, -84), new double[]{0,0,-1})
                .leftFingers(VarynPoser.SPREAD, 0).pose();
        // The root holds 0 through frame 10 and reaches 0.4 by the impact at 15.
        lib.add(of("repulse", 36).blend(3, 8)
                .key(0, VarynAnims.IDLE)
                .key(10, rDraw, IN_OUT_CUBIC)
                .key(15, rPush, OUT_EXPO)                      // impact at 15
                .key(22, rPush)
                .key(36, VarynAnims.IDLE, IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, LINEAR).motion(10, 0, 0, 0, LINEAR)
                .motion(15, 0, 0, 0.4f, OUT_CUBIC).motion(36, 0, 0, 0.4f, LINEAR)
                .marker(3, "tell").marker(15, "hit").marker(15, "step").build());

        // -- COME TO ME --------------------------------------------------------
        Pose cReach = k(VarynAnims.NEUTRAL.hips(1.0f, 0.0f, -0.4f))
                .torso(2, -8, 2, -12, 0, 0, 12).wrist(-8.6, 5.4, -1.5).blade(32, 24)
                .left(5, -6, -14.5f).leftPole(0.7, 0.4, 0.5)
                .leftPalm(VarynPoser.heading(-4, 4), new double[]{0,-1,0})
                .leftFingers(VarynPoser.OPEN, 0).pose();
        // The off-hand closes to FIST at 0.9 while the body coils right; keyed at 26 and held to
        // 32.
        Pose cYank = k(VarynAnims.COIL_R.hips(2.0f, 0.60f, 1.0f))
                .torso(0, 12, -2, 20, 0, -2, -18).wrist(-7, 2.5, 3).pole(-1, 0.4, 0.2)
                .blade(140, 10).left(8.5, 2.5, 3f).leftPole(0.6, 0.6, 0.2)
                .leftHand(0, 0, 0).leftFingers(VarynPoser.FIST, 0.9f).pose();
        Pose cCut = k(VarynAnims.LUNGE).torso(4, -12, 4, -24, 0, 2, 18)
                .wrist(2, -1, -11).pole(-0.4, 1, 0.5).blade(-44, 6)
                .left(9, 3, 3f).leftPole(0.6, 0.5, 0.6).pose();
        // The frame-20 key partly curls the off-hand by applying fingers(1, CLAW, 0.3f) to cReach,
        // so the hand closes between the reach at 10 and the yank at 26. The pull marker fires on
        // the yank at 26, and the hit on the cut key at 36.
        lib.add(of("come_to_me", 58).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(10, cReach, IN_OUT_CUBIC)
                .key(20, with(cReach, VarynPoser.of(cReach)
                        .fingers(1, VarynPoser.CLAW, 0.3f).build()), IN_OUT_SINE)
                .key(26, cYank, IN_EXPO)
                .key(32, cYank)
                .key(36, cCut, IN_EXPO)
                .key(40, with(cCut, Pose.of().rot("chest", 5, -30, 0).build()), OUT_CUBIC)
                .key(58, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(3, "tell").marker(12, "flash").marker(18, "flash")
                .marker(26, "pull").marker(35, "smear").marker(36, "hit").marker(36, "step").build());

        // -- HURLED DEBRIS -----------------------------------------------------
        Pose dRaise = k(VarynAnims.NEUTRAL.hips(1.0f, 0.0f, 0.0f))
                .torso(-2, -6, -4, -8, 0, -6, 8).wrist(-8.6, 5.4, -1.5).blade(30, 24)
                .left(7, -11, -7f).leftPole(0.7, 0.3, 0.5)
                .leftPalm(VarynPoser.heading(-10, -60), new double[]{0,-1,0})
                .leftFingers(VarynPoser.SPREAD, 0).pose();
        // Wind-up pose for each throw, keyed five frames before every release.
        Pose dBack = k(VarynAnims.COIL_R.hips(1.4f, 0.40f, 0.6f))
                .torso(0, 8, -2, 16, 0, -2, -14).wrist(-8.6, 5.4, -1).blade(40, 24)
                .left(7, -9, 2f).leftPole(0.6, 0.2, 0.8)
                .leftPalm(VarynPoser.heading(10, -70), new double[]{0,0,-1})
                .leftFingers(VarynPoser.SPREAD, 0).pose();
        // Release pose, keyed on each throw frame with OUT_EXPO.
        Pose dFlick = k(VarynAnims.LUNGE.hips(2.0f, -0.2f, -1.0f))
                .torso(2, -8, 2, -14, 0, 0, 12).wrist(-8.8, 5.2, -0.5).blade(46, 22)
                .left(4.5, -5, -15f).leftPole(0.6, 0.4, 0.6)
                .leftPalm(VarynPoser.heading(-8, -20), new double[]{0,1,-1})
                .leftFingers(VarynPoser.OPEN, 0).pose();
        // Kept as a variable so that the loop can append the repeated throw keys before the final
        // idle key.
        VarynSeq hd = of("hurled_debris", 66).blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(12, dRaise, IN_OUT_CUBIC).marker(3, "tell").marker(8, "lift");
        // Appends keys in rising frame order: 17, 22, 26, 31, 35, 40, 44 and 49. They stay after
        // dRaise at 12 and before the idle key at 66.
        for (int i = 0; i < 4; i++) {                        // four throws, 9 frames apart
            // t is 22, 31, 40 and 49 for i from 0 to 3.
            int t = 22 + i * 9;
            // Each wind-up key at t - 5 (17, 26, 35, 44) comes after the previous release, so the
            // wind-ups and releases alternate.
            hd.key(t - 5, dBack, IN_OUT_CUBIC)               // wind-up
              .key(t, dFlick, OUT_EXPO).marker(t, "throw");  // <- release
        }
        // The idle key is appended only after the loop, so it follows the last throw at 49 and
        // leaves 17 frames to settle.
        lib.add(hd.key(66, VarynAnims.IDLE, IN_OUT_CUBIC)
                .build());

        // -- KNEEL CAST --------------------------------------------------------
        // Raise the blade point-down, kneel and plant it, then bow over it.
        Pose kRaise = k(VarynAnims.NEUTRAL.hips(0.8f, 0.0f, 0.4f))
                .torso(-4, 0, -8, 0, 0, -12, 0).wrist(-1, -13, -6).pole(-1, -0.2, 0.4)
                .blade(0, 88).two(1, -0.2, 0.4).pose();
        // Kneeling plant on the shared KNEEL stance, using kneelFoot like break_kneel's kneel. The
        // blade value (0, 88) is the same as in kRaise, so only the body drops between frames 20
        // and 26.
        Pose kPlant = k(KNEEL).torso(8, -4, 10, -6, 0, 12, 4).wrist(-1.5, 5, -8)
                .pole(-1, 0.3, 0.6).blade(0, 88).two(1, 0.3, 0.6)
                .then(VarynMoves::kneelFoot).pose();
        // Bow pose made from kPlant with chest, head and neck rotations. It is the final pose of
        // kneel_cast and the first of kneel_hold and kneel_end.
        Pose kBow = with(kPlant, Pose.of().rot("chest", 13, -6, 0).rot("head", 14, 3, 0)
                .rot("neck", 8, 1, 0).build());
        // Ends on kBow held from 34 to 44 with no return to idle. The plant and slam markers fire
        // at 26, on the IN_EXPO plant key.
        lib.add(of("kneel_cast", 44).blend(4, 6)
                .key(0, VarynAnims.IDLE)
                .key(14, kRaise, IN_OUT_CUBIC)
                .key(20, with(kRaise, Pose.of().rot("chest", -11, 0, 0).build()))
                .key(26, kPlant, IN_EXPO)
                .key(34, kBow, OUT_CUBIC)
                .key(44, kBow)
                .marker(2, "hold").marker(4, "tell").marker(26, "plant").marker(26, "slam").build());
        // Keys kBow at 0 and 60, with a deeper chest bend at 30, so the loop wraps onto the same
        // pose it starts from.
        lib.add(of("kneel_hold", 60).loop().blend(4, 4)
                .key(0, kBow)
                .key(30, with(kBow, Pose.of().rot("chest", 15, -6, 0).build()), IN_OUT_SINE)
                .key(60, kBow, IN_OUT_SINE).build());
        // Rips the blade up out of the ground and returns to idle.
        Pose kRip = k(VarynAnims.WIDE.hips(2.4f, 0.0f, 0.0f))
                .torso(-2, 0, -6, 0, 0, -8, 0).wrist(-2, -6, -8).pole(-1, 0.3, 0.6)
                .blade(0, -40).two(1, 0.3, 0.6).pose();
        // Starts from kBow. The ring and hit markers fire at frame 8, on the OUT_EXPO rip key, and
        // kRip holds to 14 before easing back to idle by 36.
        lib.add(of("kneel_end", 36).blend(3, 8)
                .key(0, kBow)
                .key(8, kRip, OUT_EXPO)
                .key(14, kRip)
                .key(36, VarynAnims.IDLE, IN_OUT_CUBIC)
                .marker(8, "ring").marker(8, "hit").marker(20, "step").build());
    }
}
