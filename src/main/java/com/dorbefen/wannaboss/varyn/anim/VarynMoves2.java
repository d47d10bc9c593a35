/*
 * Builds Varyn's later animation clips and registers them in an AnimLibrary. Each of the four
 * methods that take a library builds Pose values through builder chains and places them as
 * keyframes on VarynSeq timelines, with eases, named markers and, for three clips, root motion. It
 * then builds each timeline and adds it to the library. Many clips start and end on a shared
 * static rest pose (VarynAnims.IDLE, P3_IDLE or FINAL_IDLE), so one clip can hand off to the next
 * without a jump. Static fields are initialized in textual order, which is why OPEN_REST sits
 * above FINAL_IDLE, the field that reads it.
 */
package com.dorbefen.wannaboss.varyn.anim;

import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.anim.Pose;

/** Varyn's later arts: breaker moves, Last Breath, the Final Star and Red Tempest. */
final class VarynMoves2 {

    /**
     * Private constructor, because the class holds only static members and is not meant to be
     * instantiated.
     */
    private VarynMoves2() {}

    /**
     * Direction arrays passed to the palm builder calls below. UP and DOWN are opposite along y,
     * and FWD points along negative z. Every call that names one of these receives the same array
     * object.
     */
    static final double[] UP = {0, -1, 0}, DOWN = {0, 1, 0}, FWD = {0, 0, -1};

    // ===================== I - Blade Break (Whirlwind of One) =====================

    static void breaker(AnimLibrary lib) {
        // Gather: coiled, blade cocked back, off-hand forward
        Pose tBack = VarynMoves.k(VarynAnims.COIL_R.hips(2f, 0.6f, 1f))
                .torso(2f, 14f, 0f, 26f, 0f, 0f, -30f)
                .wrist(-9, -4, 6).pole(-1, 0.2, 0.2)
                .blade(160, -2)
                .left(4, -5, -10).leftPole(0.6, 0.4, 0.8)
                .leftPalm(VarynPoser.heading(-4, -60), FWD).leftFingers(VarynPoser.OPEN, 0f).pose();
        // Throw: arm whips across, the hand opens and the hilt is hidden
        Pose tOut = VarynMoves.k(VarynAnims.LUNGE)
                .torso(4f, -10f, 4f, -20f, 0f, 2f, 14f)
                .wrist(-2, -4, -14).pole(-1, 0.4, 0.4)
                .blade(-40, 0)
                .left(9, 3, 3).leftPole(0.6, 0.5, 0.6).pose();
        // Derived from tOut rather than built fresh, so the arm and torso match the throw pose
        // exactly. Only the spread fingers and the hilt scaled to 0 differ, and the hilt reaches
        // scale 0 at the frame-15 key.
        Pose tOpen = VarynPoser.of(tOut).fingers(-1, VarynPoser.SPREAD, 0.10f).scale("hilt", 0).build();
        // Idle with relaxed fingers and the hilt at scale 0. blade_throw ends here instead of on
        // VarynAnims.IDLE, so the clip finishes with the hilt hidden.
        Pose emptyIdle = VarynPoser.of(VarynAnims.IDLE).fingers(-1, VarynPoser.RELAXED, 0.30f).scale("hilt", 0).build();
        // 30-frame clip. The wind-up reaches tBack at 10, and key 13 holds it with only the chest
        // yawed 30 further. The release reaches tOpen two frames later with OUT_EXPO, on frame 15,
        // where "throw" fires one frame after "smear".
        lib.add(VarynSeq.of("blade_throw", 30)
                .blend(4, 6)
                .key(0, VarynAnims.IDLE)
                .key(10, tBack, Ease.IN_OUT_CUBIC)
                .key(13, VarynAnims.with(tBack, Pose.of().rot("chest", 0, 30, 0).build()))
                .key(15, tOpen, Ease.OUT_EXPO)
                .key(30, emptyIdle, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(14, "smear").marker(15, "throw")
                .build());

        // While the blade is away: right palm open, hilt hidden
        Pose cWait = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.2f, 0, 0))
                .torso(-2f, 6f, -4f, 10f, 0f, -6f, -8f)
                .wrist(-7, -9, -10).pole(-1, 0.2, 0.4)
                .rightPalm(VarynPoser.heading(10, -50), FWD, VarynPoser.OPEN, 0f)
                .left(8.4, 5, -0.6).pose();
        // Same pose as cWait with the hilt scaled to 0. The wait and catch clips use this copy so
        // the hilt stays hidden until the catch.
        Pose cWaitE = VarynPoser.of(cWait).scale("hilt", 0).build();
        // Catch: the blade is back in hand
        Pose cGot = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.6f, 0, 0.6f))
                .torso(0f, 6f, -2f, 10f, 0f, -4f, -8f)
                .wrist(-7.5, -8, -8).pole(-1, 0.2, 0.4)
                .blade(30, -40)
                .left(8.4, 5, -0.6).pose();
        // Keys at 0 and 5 are both cWaitE, which holds the pose still. cGot follows one frame
        // later at 6 with OUT_EXPO, on the "catch" marker. cGot does not scale the hilt the way
        // cWaitE does.
        lib.add(VarynSeq.of("blade_catch", 26)
                .blend(3, 6)
                .key(0, cWaitE).key(5, cWaitE)
                .key(6, cGot, Ease.OUT_EXPO)
                .key(12, VarynAnims.with(cGot, Pose.of().rot("chest", 3, 12, 0).build()))
                .key(26, VarynAnims.IDLE, Ease.IN_OUT_CUBIC)
                .marker(6, "catch")
                .build());
        // Looping clip whose first and last keys are both cWaitE, so the wrap from frame 30 back
        // to 0 has no jump. The key at 15 only adds a small chest sway.
        lib.add(VarynSeq.of("blade_wait", 30)
                .loop().blend(4, 4)
                .key(0, cWaitE)
                .key(15, VarynAnims.with(cWaitE, Pose.of().rot("chest", -3, 8, 0).build()), Ease.IN_OUT_SINE)
                .key(30, cWaitE, Ease.IN_OUT_SINE)
                .build());

        // ===================== J - Falling Star Verdict =====================
        Pose fRaise = VarynMoves.k(VarynAnims.NEUTRAL.hips(0.6f, 0, 0))
                .torso(-4f, 0f, -10f, 0f, 0f, -26f, 0f)
                .wrist(-1, -15.5, -3).pole(-1, -0.2, 0.3)
                .blade(0, -88)
                .two(1, -0.2, 0.3).pose();
        // Downswing end pose, on the LUNGE stance where fRaise uses NEUTRAL.
        Pose fSweep = VarynMoves.k(VarynAnims.LUNGE)
                .torso(8f, 0f, 12f, -4f, 0f, 8f, 0f)
                .wrist(-1, 2.5, -10).pole(-0.8, 0.4, 0.6)
                .blade(-2, 38)
                .two(1, 0.4, 0.6).pose();
        // After the raise at 16, keys 30 and 40 hold fRaise with the chest leaned and its third
        // rotation value at +1, then -1, so the hold is not frozen. The drop to fSweep takes six
        // frames with IN_EXPO and ends on 46, where both "fall" and "step" fire; one frame can
        // carry several markers.
        lib.add(VarynSeq.of("starfall_verdict", 66)
                .blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(16, fRaise, Ease.IN_OUT_CUBIC)
                .key(30, VarynAnims.with(fRaise, Pose.of().rot("chest", -12, 0, 1).build()), Ease.IN_OUT_SINE)
                .key(40, VarynAnims.with(fRaise, Pose.of().rot("chest", -11, 0, -1).build()), Ease.IN_OUT_SINE)
                .key(46, fSweep, Ease.IN_EXPO)
                .key(52, VarynAnims.with(fSweep, Pose.of().rot("chest", 14, 0, 0).build()), Ease.OUT_CUBIC)
                .key(66, VarynAnims.IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(18, "call").marker(45, "smear")
                .marker(46, "fall").marker(46, "step")
                .build());

        // ===================== K - Dark Lightning =====================
        Pose lAim = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.4f, 0, 0))
                .torso(2f, -10f, 2f, -16f, 0f, 0f, 14f)
                .wrist(-8.8, 5, -1).blade(36, 24)
                .left(5, -5.5, -14).leftPole(0.7, 0.3, 0.5)
                .leftPalm(VarynPoser.heading(-6, -20), new double[]{0, 0.4, -1})
                .leftFingers(VarynPoser.CLAW, 0.30f).pose();
        // lAim with extra rotations on the left hand, forearm and chest, plus four per-finger
        // values for hand 1. Each bolt flicks from lAim to this pose and back.
        Pose lJolt = VarynPoser.of(lAim).addRot("hand_l", -14, 0, 0).addRot("forearm_l", -6, 0, 0)
                .addRot("chest", -2, 2, 0).fingers(1, new float[]{0.40f, 0.48f, 0.52f, 0.60f}, 0.20f).build();
        // Kept in a variable so the loop below can append the bolts before the closing key is
        // added.
        VarynSeq dl = VarynSeq.of("dark_lightning", 58)
                .blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(12, lAim, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(10, "charge");
        for (int i = 0; i < 3; i++) {
            // Bolt frames are 18, 26 and 34. Each jolt eases back to lAim five frames later, at
            // 23, 31 and 39, which leaves three frames of aim before the next bolt.
            int t = 18 + i * 8;
            dl.key(t, lJolt, Ease.OUT_EXPO).key(t + 5, lAim, Ease.IN_OUT_SINE).marker(t, "bolt");
        }
        // The closing idle key at 58 comes 19 frames after the last return to aim at 39.
        lib.add(dl.key(58, VarynAnims.IDLE, Ease.IN_OUT_CUBIC).build());

        // ===================== L - Storm Crown (Maelstrom Pulse) =====================
        Pose cPlant = VarynMoves.k(VarynMoves.KNEEL)
                .torso(12f, 6f, 14f, 10f, -2f, 10f, -8f)
                .wrist(-10, 2, -4).pole(-1, 0.4, 0.4)
                .blade(90, 26)
                .then(p -> {
                    // Applies the kneeling-foot adjustment inside the builder callback, before the
                    // hand placement. chokeK applies the same method through a method reference.
                    VarynMoves.kneelFoot(p);
                    // Off hand planted flat, palm down
                    p.wrist(1, new double[]{5.5, 21.5, -10}, p.chestDir(0.8, -0.2, 0.4));
                    p.palm(1, VarynPoser.heading(-10, 10), DOWN);
                    p.fingers(1, VarynPoser.SPREAD, 0f);
                }).pose();
        // One pulse: cPlant with an extra chest rotation. storm_crown alternates between this pose
        // and cPlant.
        Pose cPulse = VarynAnims.with(cPlant, Pose.of().rot("chest", 16, 10, -2).build());
        // Recovery pose between the last pulse and idle, standing on the WIDE stance after the
        // kneel.
        Pose cRise = VarynMoves.k(VarynAnims.WIDE)
                .torso(4f, 0f, 4f, 0f, 0f, 2f, 0f)
                .wrist(-9, 4, -2).blade(40, 28)
                .left(8.6, 4, -1).pose();
        // cPulse is keyed at 24, 36 and 48, each with a "ring" marker, and keys at 32 and 44
        // return to cPlant between them. After the last pulse the pose rises to cRise at 60. The
        // "step" marker at 66 falls inside the 60 to 80 return to idle.
        lib.add(VarynSeq.of("storm_crown", 80)
                .blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(16, cPlant, Ease.IN_OUT_CUBIC)
                .key(24, cPulse, Ease.OUT_CUBIC).key(32, cPlant)
                .key(36, cPulse, Ease.OUT_CUBIC).key(44, cPlant)
                .key(48, cPulse, Ease.OUT_CUBIC)
                .key(60, cRise, Ease.IN_OUT_CUBIC)
                .key(80, VarynAnims.IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(16, "plant")
                .marker(24, "ring").marker(36, "ring").marker(48, "ring")
                .marker(66, "step")
                .build());
        // Four rings, each pressed down by the off hand
        VarynSeq cr = VarynSeq.of("collapsing_rings", 66)
                .blend(4, 8).key(0, VarynAnims.IDLE).marker(4, "tell");
        for (int i = 0; i < 4; i++) {
            // Ring frames are 14, 24, 34 and 44. The approach key at t - 4 (10, 20, 30, 40) comes
            // six frames after the previous press, so each press has its own four-frame lead-in.
            int t = 14 + i * 10;
            // The pose shifts with i. The hip value runs 1.6, 1.8, 2.0, 2.2, the first torso value
            // runs 4, 2, 0, -2, and the left hand's second coordinate runs 3, -0.5, -4, -7.5. For
            // i = 3 the torso call works out to torso(-2, 0, -3, 0, 0, -8, 0).
            Pose low = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.6f + i * 0.2f, 0, 0))
                    .torso(4 - i * 2, 0f, 6 - i * 3, 0f, 0f, 4 - i * 4, 0f)
                    .wrist(-9.4, 5, -1.6).blade(44, 26)
                    .left(7, 3 - i * 3.5, -9).leftPole(0.7, 0.3, 0.5)
                    .leftPalm(VarynPoser.heading(-8, 0), UP).leftFingers(VarynPoser.SPREAD, 0f).pose();
            // The press rotates hand_l by -18 on top of low and lands with OUT_EXPO on the ring
            // frame itself, where "ring" fires.
            cr.key(t - 4, low, Ease.IN_OUT_CUBIC)
              .key(t, VarynAnims.with(low, Pose.of().rot("hand_l", -18, 0, 0).build()), Ease.OUT_EXPO)
              .marker(t, "ring");
        }
        // Idle at 66, 22 frames after the last ring at 44.
        lib.add(cr.key(66, VarynAnims.IDLE, Ease.IN_OUT_CUBIC).build());

        // ===================== M - Lift & Slam =====================
        Pose sRaise = VarynMoves.k(VarynAnims.NEUTRAL.hips(0.8f, 0, 0))
                .torso(-4f, -6f, -8f, -8f, 0f, -14f, 8f)
                .wrist(-8.8, 5, -1.5).blade(32, 24)
                .left(5, -15.5, -5).leftPole(0.7, 0.0, 0.6)
                .leftPalm(VarynPoser.heading(-6, -70), UP).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Matches sRaise except for one chest value, the left hand's third coordinate, the palm
        // facing DOWN instead of UP, and CLAW fingers. The key at 24 eases between the two poses,
        // so the change is mostly in the hand.
        Pose sTurn = VarynMoves.k(VarynAnims.NEUTRAL.hips(0.8f, 0, 0))
                .torso(-4f, -6f, -8f, -8f, 0f, -12f, 8f)
                .wrist(-8.8, 5, -1.5).blade(32, 24)
                .left(5, -15.5, -6).leftPole(0.7, 0.0, 0.6)
                .leftPalm(VarynPoser.heading(-6, -70), DOWN).leftFingers(VarynPoser.CLAW, 0.20f).pose();
        // Slam pose on the WIDE stance with the hips at 3.6, palm down and fingers spread.
        Pose sDown = VarynMoves.k(VarynAnims.WIDE.hips(3.6f, 0, -0.6f))
                .torso(10f, -6f, 14f, -10f, 0f, 10f, 8f)
                .wrist(-9.4, 5, -2).blade(40, 30)
                .left(5, 5, -11).leftPole(0.7, 0.4, 0.5)
                .leftPalm(VarynPoser.heading(-6, 40), DOWN).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // The drop from sTurn at 24 to sDown at 30 uses IN_EXPO and ends on frame 30, where "slam"
        // and "step" fire. The key at 38 adds chest rotation after the impact, before the 24-frame
        // return to idle.
        lib.add(VarynSeq.of("lift_and_slam", 62)
                .blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(16, sRaise, Ease.IN_OUT_CUBIC)
                .key(24, sTurn, Ease.IN_OUT_SINE)
                .key(30, sDown, Ease.IN_EXPO)
                .key(38, VarynAnims.with(sDown, Pose.of().rot("chest", 16, -10, 0).build()), Ease.OUT_CUBIC)
                .key(62, VarynAnims.IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(10, "lift")
                .marker(30, "slam").marker(30, "step")
                .build());

        // ===================== N - Pillar Toss =====================
        Pose pReach = VarynMoves.k(VarynAnims.COIL_L.hips(1.8f, -0.6f, 0.4f))
                .torso(2f, -16f, 2f, -30f, 0f, 0f, 0f)
                .wrist(-8, 5, -1).blade(20, 26)
                .left(12, -4, -2).leftPole(0.4, 0.6, 0.6)
                .leftPalm(VarynPoser.heading(-90, -10), new double[]{1, 0, 0})
                .leftFingers(VarynPoser.CLAW, 0.40f).pose();
        // pReach with the off hand closed to FIST and a small chest turn. The key at 24 reaches it
        // in eight frames with OUT_EXPO, on the "rip" marker.
        Pose pRip = VarynPoser.of(pReach).fingers(1, VarynPoser.FIST, 0.9f).addRot("chest", -4, 4, 0).build();
        // Overhead carry pose, with the left hand high, palm UP and CLAW fingers at 0.50.
        Pose pOver = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.0f, 0, 0.4f))
                .torso(-6f, 0f, -10f, 0f, 0f, -18f, 0f)
                .wrist(-8.8, 5, -1.5).blade(32, 24)
                .left(4, -16, -2).leftPole(0.7, -0.1, 0.6)
                .leftPalm(VarynPoser.heading(-6, -80), UP).leftFingers(VarynPoser.CLAW, 0.50f).pose();
        // Release pose on the LUNGE stance, with the palm toward FWD and fingers open.
        Pose pHurl = VarynMoves.k(VarynAnims.LUNGE)
                .torso(8f, -4f, 12f, -8f, 0f, 6f, 4f)
                .wrist(-9, 5, -0.5).blade(46, 22)
                .left(4, -1, -15).leftPole(0.6, 0.4, 0.6)
                .leftPalm(VarynPoser.heading(-6, 30), FWD).leftFingers(VarynPoser.OPEN, 0f).pose();
        // Reach at 16, rip at 24, carry overhead by 40, hold with the chest leaned back at 46,
        // then hurl at 50 with IN_EXPO, where "hurl" and "step" fire. The "lift" marker at 30
        // falls during the move from pRip to pOver.
        lib.add(VarynSeq.of("pillar_toss", 78)
                .blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(16, pReach, Ease.IN_OUT_CUBIC)
                .key(24, pRip, Ease.OUT_EXPO)
                .key(40, pOver, Ease.IN_OUT_CUBIC)
                .key(46, VarynAnims.with(pOver, Pose.of().rot("chest", -14, 0, 0).build()))
                .key(50, pHurl, Ease.IN_EXPO)
                .key(58, VarynAnims.with(pHurl, Pose.of().rot("chest", 15, -8, 0).build()), Ease.OUT_CUBIC)
                .key(78, VarynAnims.IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(24, "rip")
                .marker(30, "lift").marker(50, "hurl").marker(50, "step")
                .build());

        // ===================== O - Ring of Ruin (Orbit & Dive) =====================
        Pose oOpen = VarynMoves.k(VarynAnims.WIDE.hips(2f, 0, 0))
                .torso(-2f, 0f, -6f, 0f, 0f, -10f, 0f)
                .wrist(-12.5, -3, -3).pole(-0.4, 1, 0.4)
                .blade(96, 6).left(12.5, -3, -3).leftPole(0.4, 1, 0.4)
                .leftPalm(VarynPoser.heading(-90, 0), UP).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Keeps oOpen's right-arm and blade values and changes only the torso and left arm, so
        // each dive moves mainly the off hand.
        Pose oPoint = VarynMoves.k(VarynAnims.WIDE.hips(2f, 0, 0))
                .torso(2f, -6f, 2f, -10f, 0f, 2f, 8f)
                .wrist(-12.5, -3, -3).pole(-0.4, 1, 0.4)
                .blade(96, 6).left(5, -6, -14).leftPole(0.7, 0.3, 0.5)
                .leftPalm(VarynPoser.heading(-6, -10), DOWN).leftFingers(VarynPoser.POINT, 0.90f).pose();
        VarynSeq rr = VarynSeq.of("ring_of_ruin", 84)
                .blend(4, 8).key(0, VarynAnims.IDLE)
                .key(20, oOpen, Ease.IN_OUT_CUBIC).marker(4, "tell").marker(12, "orbit");
        for (int i = 0; i < 4; i++) {
            // Dive frames are 34, 44, 54 and 64. At t - 5 (29, 39, 49, 59) the pose returns to
            // oOpen, so each dive starts from the open pose. The first return, at 29, repeats the
            // oOpen key at 20, which holds that pose from 20 to 29.
            int t = 34 + i * 10;
            rr.key(t - 5, oOpen, Ease.IN_OUT_SINE)
              .key(t, oPoint, Ease.OUT_EXPO)
              .marker(t, "dive");
        }
        // Idle at 84, 20 frames after the last dive at 64.
        lib.add(rr.key(84, VarynAnims.IDLE, Ease.IN_OUT_CUBIC).build());

        // ===================== P - Current Step (step out / strike in) =====================
        Pose sCrouch = VarynMoves.k(VarynAnims.NEUTRAL.hips(2.4f, 0, 0.4f))
                .torso(10f, 0f, 12f, 0f, 0f, 6f, 0f)
                .wrist(-8.6, 5.4, 1.0).blade(150, 20)
                .left(8.6, 4, 2).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // 12-frame exit clip that ends on sCrouch instead of idle. Keys at 6 and 12 are both
        // sCrouch and hold it after "vanish" fires at 6. current_step_in does not start from this
        // pose; it starts from sAppear.
        lib.add(VarynSeq.of("current_step_out", 12)
                .blend(2, 2)
                .key(0, VarynAnims.IDLE)
                .key(6, sCrouch, Ease.IN_CUBIC)
                .key(12, sCrouch)
                .marker(2, "tell").marker(6, "vanish")
                .build());
        Pose sAppear = VarynMoves.k(VarynAnims.COIL_R.hips(2.4f, 0.6f, 1f))
                .torso(4f, 16f, 4f, 26f, 0f, 2f, -30f)
                .wrist(-6, -11, 3).pole(-1, 0.2, 0.6)
                .blade(150, -40)
                .two(1, 0.6, -0.2).pose();
        // Cut pose, reached from the wound-up sAppear in five frames with IN_EXPO.
        Pose sSlash = VarynMoves.k(VarynAnims.LUNGE)
                .torso(6f, -10f, 8f, -24f, 2f, 4f, 18f)
                .wrist(2.5, 1, -10).pole(-0.4, 0.6, 1)
                .blade(-55, 22)
                .two(1, 0.4, 0.4).pose();
        // Starts directly on sAppear at frame 0 with "appear", rather than from idle. Key 4 winds
        // the chest 30 further. The slash lands at 9 with "hit" and "step", one frame after
        // "smear", and key 14 carries the follow-through before the 20-frame return to idle.
        lib.add(VarynSeq.of("current_step_in", 34)
                .blend(1, 8)
                .key(0, sAppear)
                .key(4, VarynAnims.with(sAppear, Pose.of().rot("chest", -4, 30, 0).build()))
                .key(9, sSlash, Ease.IN_EXPO)
                .key(14, VarynAnims.with(sSlash, Pose.of().rot("chest", 10, -30, 3).build()), Ease.OUT_CUBIC)
                .key(34, VarynAnims.IDLE, Ease.IN_OUT_CUBIC)
                .marker(0, "appear").marker(8, "smear").marker(9, "hit").marker(9, "step")
                .build());

        // ===================== Q - Collapse =====================
        Pose kFist = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.0f, 0, 0))
                .torso(0f, -6f, 0f, -8f, 0f, 0f, 8f)
                .wrist(-8.8, 5.2, -1.5).blade(32, 24)
                .left(4, -6, -11).leftPole(0.8, 0.4, 0.4)
                .leftPalm(VarynPoser.heading(-6, -60), FWD).leftFingers(VarynPoser.CLAW, 0.50f).pose();
        // kFist with the off hand closed to FIST and a chest rotation of 3 added.
        Pose kSqueeze = VarynPoser.of(kFist).fingers(1, VarynPoser.FIST, 0.9f).addRot("chest", 3, 0, 0).build();
        // Turns the palm to DOWN with a different heading. The fingers call repeats FIST so the
        // hand stays closed through the turn.
        Pose kTurn = VarynPoser.of(kSqueeze).palm(1, VarynPoser.heading(-6, 60), DOWN)
                .fingers(1, VarynPoser.FIST, 0.9f).build();
        // The squeeze lands at 16 with "crack". The unchanged key at 22 holds it for six frames
        // before the turn at 28.
        lib.add(VarynSeq.of("collapse", 46)
                .blend(4, 8)
                .key(0, VarynAnims.IDLE)
                .key(12, kFist, Ease.IN_OUT_CUBIC)
                .key(16, kSqueeze, Ease.OUT_EXPO)
                .key(22, kSqueeze)                      // the hold
                .key(28, kTurn, Ease.IN_OUT_CUBIC)
                .key(46, VarynAnims.IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(16, "crack")
                .build());

        // ===================== R - Eleven Stars Dance =====================
        Pose eUp = VarynMoves.k(VarynAnims.NEUTRAL.hips(0.6f, 0, 0.4f))
                .torso(-6f, 0f, -12f, 0f, 0f, -30f, 0f)
                .wrist(-7, -16, -3).pole(-1, -0.2, 0.3)
                .blade(4, -84)
                .left(7, -16, -3).leftPole(1, -0.2, 0.3)
                .leftPalm(VarynPoser.heading(0, -88), FWD).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Wave pose on the WIDE stance with the palm down. eleven_wave holds it from 10 to 16.
        Pose eDrag = VarynMoves.k(VarynAnims.WIDE.hips(2.6f, 0, 0))
                .torso(6f, 0f, 10f, 0f, 0f, -6f, 0f)
                .wrist(-8, -4, -9).pole(-1, 0.3, 0.3)
                .blade(20, -20)
                .left(7, 0, -11).leftPole(0.7, 0.3, 0.5)
                .leftPalm(VarynPoser.heading(-6, 40), DOWN).leftFingers(VarynPoser.CLAW, 0.50f).pose();
        // Slam pose for eleven_final, with the hips at 4 and the off hand in a FIST.
        Pose eFinal = VarynMoves.k(VarynAnims.WIDE.hips(4f, 0, -0.4f))
                .torso(12f, 0f, 16f, 0f, 0f, 6f, 0f)
                .wrist(-8.5, 5, -7).pole(-1, 0.3, 0.3)
                .blade(20, 40)
                .left(6, 6, -9).leftPole(0.7, 0.3, 0.5)
                .leftPalm(VarynPoser.heading(-6, 80), DOWN).leftFingers(VarynPoser.FIST, 0.90f).pose();
        // Ends on eUp rather than idle. eleven_wave and eleven_final both open on eUp, so either
        // one picks up where this clip stops.
        lib.add(VarynSeq.of("eleven_cast", 40)
                .blend(4, 4).key(0, VarynAnims.IDLE)
                .key(20, eUp, Ease.IN_OUT_CUBIC)
                .key(30, VarynAnims.with(eUp, Pose.of().rot("chest", -14, 0, 0).build()), Ease.IN_OUT_SINE)
                .key(40, eUp, Ease.IN_OUT_SINE)
                .marker(2, "hold").marker(4, "tell").marker(30, "call")
                .build());
        // Starts and ends on eUp, so it can follow itself or lead into eleven_final without a
        // jump.
        lib.add(VarynSeq.of("eleven_wave", 28)
                .blend(2, 2).key(0, eUp)
                .key(10, eDrag, Ease.IN_EXPO).key(16, eDrag)
                .key(28, eUp, Ease.IN_OUT_CUBIC)
                .marker(10, "wave").marker(10, "step")
                .build());
        // The only one of the three eleven clips that returns to VarynAnims.IDLE. The slam reaches
        // eFinal at 20, where "final" and "slam" fire, and holds until 32.
        lib.add(VarynSeq.of("eleven_final", 50)
                .blend(2, 8).key(0, eUp)
                .key(14, VarynAnims.with(eUp, Pose.of().rot("chest", -16, 0, 0).build()), Ease.IN_OUT_SINE)
                .key(20, eFinal, Ease.IN_EXPO).key(32, eFinal)
                .key(50, VarynAnims.IDLE, Ease.IN_OUT_CUBIC)
                .marker(20, "final").marker(20, "slam")
                .build());
    }

    // ===================== S - Last Breath (Phase 3) =====================

    /** Phase 3 idle: hunched, off hand clawed. */
    static final Pose P3_IDLE = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.9f, 0.4f, 0.4f)
            .right(-3.8f, -1.8f, 16f, 0f)
            .left(3.6f, 2.2f, -16f, 0f))
            .torso(6f, 4f, 10f, 6f, -3f, 10f, -8f).headTilt(-4f)
            .wrist(-8.4, 7, -2.6).blade(30, 30)
            .left(6.5, 2, -4).leftPole(0.8, 0.5, 0.3)
            .leftHand(-10, 20, 0).leftFingers(VarynPoser.CLAW, 0.40f).pose();

    /**
     * Registers the Phase 3 set. Most clips begin and end on P3_IDLE; lastbreath_exhale and
     * lastbreath_choke instead begin on bIn2, the peak of the looping inhale.
     */
    static void lastBreath(AnimLibrary lib) {
        // P3_IDLE with added chest and head rotation, used as the loop's first peak.
        Pose sway = VarynAnims.with(P3_IDLE, Pose.of()
                .rot("chest", 12, 2, -5).rot("head", 8, -9, -4).build());
        // 100-frame loop whose frames 0 and 100 are both P3_IDLE, so the wrap is seamless. The
        // middle keys at 34 and 60 use different chest rotations, so the sway is uneven.
        lib.add(VarynSeq.of("p3_idle", 100)
                .loop().blend(8, 8)
                .key(0, P3_IDLE)
                .key(34, sway, Ease.IN_OUT_SINE)
                .key(60, VarynAnims.with(P3_IDLE, Pose.of().rot("chest", 9, 8, -1).build()), Ease.IN_OUT_SINE)
                .key(100, P3_IDLE, Ease.IN_OUT_SINE)
                .build());
        // The Phase 3 walk is generated from P3_IDLE by VarynAnims.walk.
        lib.add(VarynAnims.walk("p3_walk", P3_IDLE, 32, 10, 1.5f));

        // ----- Q - Ember Flurry -----
        // Five fast cuts, each with its own wind-up.
        Pose[] blows = {
                VarynMoves.k(VarynAnims.LUNGE).torso(6f, -10f, 8f, -22f, 2f, 4f, 14f)
                        .wrist(2, 1, -10.5).pole(-0.4, 0.6, 1).blade(-50, 22).pose(),
                VarynMoves.k(VarynAnims.COIL_R.hips(2.4f, 0.4f, 0f))
                        .torso(4f, 12f, 6f, 24f, 0f, 2f, -16f)
                        .wrist(-9, -2, -8).pole(-0.4, 1, 0.5).blade(70, 0).pose(),
                VarynMoves.k(VarynAnims.LUNGE).torso(8f, -8f, 10f, -16f, 0f, 6f, 10f)
                        .wrist(1, 0, -11.5).pole(-0.6, 0.8, 0.6).blade(-30, 18).pose(),
                VarynMoves.k(VarynAnims.COIL_L).torso(4f, 10f, 6f, 20f, 0f, 2f, -16f)
                        .wrist(-8, -6, -9).pole(-0.6, 1, 0.4).blade(60, -16).pose(),
                // 5: two-handed
                VarynMoves.k(VarynAnims.LUNGE.hips(3.6f, -0.4f, -2f))
                        .torso(14f, 0f, 16f, -2f, 0f, 10f, 0f)
                        .wrist(-1, 4, -11).pole(-0.8, 0.4, 0.6).blade(0, 50)
                        .two(1, 0.4, 0.6).pose() };
        // Indexed in parallel with blows: winds[i] is the wind-up keyed just before blows[i]. Both
        // arrays and hitT need five entries to match the loop bound below.
        Pose[] winds = {
                VarynMoves.k(VarynAnims.COIL_R).torso(2f, 8f, -2f, 16f, -2f, 2f, -16f)
                        .wrist(-6, -12, 2).pole(-1, 0.2, 0.6).blade(140, -40).pose(),
                VarynMoves.k(VarynAnims.COIL_L).torso(2f, -10f, 2f, -24f, 0f, 2f, 20f)
                        .wrist(3, 1, -6).pole(-0.5, 0.5, 1).blade(-140, 6).pose(),
                VarynMoves.k(VarynAnims.COIL_R).torso(2f, 10f, 0f, 18f, 0f, 2f, -18f)
                        .wrist(-8, -6, 2).pole(-1, 0.4, 0.4).blade(120, -30).pose(),
                VarynMoves.k(VarynAnims.COIL_R.hips(2f, 0.4f, 0.6f))
                        .torso(2f, -8f, 2f, -18f, 0f, 2f, 14f)
                        .wrist(2, -8, -7).pole(-0.6, 0.4, 0.8).blade(-90, -30).pose(),
                VarynMoves.k(VarynAnims.NEUTRAL.hips(0.6f, 0, 0.6f))
                        .torso(-6f, 0f, -10f, 0f, 0f, -12f, 0f)
                        .wrist(-1.5, -16, -1).pole(-1, -0.2, 0.4).blade(180, -48)
                        .two(1, -0.2, 0.4).pose() };
        // The first four blows are eight frames apart; the two-handed fifth comes twelve frames
        // later, at 46.
        int[] hitT = {10, 18, 26, 34, 46};
        // 80 frames, with a third argument of 1.25f that the other clips in this class don't pass.
        VarynSeq ef = VarynSeq.of("ember_flurry", 80, 1.25f).blend(3, 8).key(0, P3_IDLE).marker(2, "tell");
        // A bound of 5 reads every entry of hitT, winds and blows; a shorter array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 5; i++) {
            int t = hitT[i];
            // Each wind-up leads its blow by 4 frames, or by 7 for the last. Wind keys fall at 6,
            // 14, 22, 30 and 39, blows at 10, 18, 26, 34 and 46, and each "smear" one frame before
            // its hit, at 9, 17, 25, 33 and 45.
            ef.key(t - (i == 4 ? 7 : 4), winds[i], Ease.IN_OUT_CUBIC)
              .key(t, blows[i], Ease.IN_EXPO)
              .marker(t - 1, "smear").marker(t, "hit").marker(t, "step");
        }
        // The flurry ends in a stumble, off hand pressed to the body
        Pose stumble = VarynMoves.k(VarynAnims.LUNGE.hips(5.2f, -0.6f, -2.6f))
                .torso(18f, -6f, 22f, -8f, 4f, 16f, 6f)
                .wrist(-2, 6, -9).pole(-0.8, 0.3, 0.6).blade(4, 70)
                .left(5, 7, -8).leftPole(0.8, 0.3, 0.4).leftHand(-30, 0, 0)
                .leftFingers(VarynPoser.SPREAD, 0.2f).pose();
        // The stumble lands at 54, two frames after its marker. Root motion changes only the last
        // value: 0 at frame 0, 2.4 at the last blow (46), 2.9 at the stumble (54), then held to
        // 80, so the clip ends displaced by 2.9.
        lib.add(ef.key(54, stumble, Ease.OUT_CUBIC)
                .key(66, VarynAnims.with(stumble, Pose.of().rot("chest", 24, -6, 4).build()), Ease.IN_OUT_SINE)
                .key(80, P3_IDLE, Ease.IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, Ease.LINEAR)
                .motion(46, 0, 0, 2.4f, Ease.IN_OUT_SINE)
                .motion(54, 0, 0, 2.9f, Ease.OUT_CUBIC)
                .motion(80, 0, 0, 2.9f, Ease.LINEAR)
                .marker(52, "stumble")
                .build());

        // ----- R - Desperate Charge -----
        // Strides with explicit feet while the root translates forward, ending in a hard stop.
        Pose chLow = VarynMoves.k(VarynAnims.COIL_L.hips(3f, -0.4f, 0.4f))
                .torso(14f, -14f, 16f, -24f, 0f, 6f, 18f)
                .wrist(-8, 2, 5).pole(-1, 0.4, 0.2).blade(170, 10)
                .left(3, 0, -7).leftPole(0.8, 0.4, 0.4).leftFingers(VarynPoser.FIST, 0.9f).pose();
        // Crouches into chLow by 12; the loop below appends the strides.
        VarynSeq dc = VarynSeq.of("desperate_charge", 68)
                .blend(4, 8).key(0, P3_IDLE).key(12, chLow, Ease.IN_OUT_CUBIC).marker(4, "tell");
        for (int i = 0; i < 5; i++) {
            // Stride frames are 16, 22, 28, 34 and 40.
            int t = 16 + i * 6;                       // six frames per stride
            // r is true, false, true, false, true, which swaps which leg's second value is -9 and
            // which is 7, and alternates the turn between -10 and -16.
            boolean r = i % 2 == 0;
            // For i = 1 (r false) the stance is turn(-16), right(-3.2, 7, 6, 4) and left(3.2, -9,
            // -6, 0). The arm, blade and off-hand fist repeat chLow's values, so only the hips,
            // legs and torso change between chLow and the strides.
            Pose stride = VarynMoves.k(
                    new VarynAnims.Stance().hips(3.4f, 0f, -1.4f).turn(r ? -10f : -16f)
                            .right(-3.2f, r ? -9f : 7f, 6f, r ? 0f : 4f)
                            .left(3.2f, r ? 7f : -9f, -6f, r ? 4f : 0f))
                    .torso(16f, -14f, 18f, -22f, 0f, 4f, 18f)
                    .wrist(-8, 2, 5).pole(-1, 0.4, 0.2).blade(170, 10)
                    .left(3, 0, -7).leftPole(0.8, 0.4, 0.4).leftFingers(VarynPoser.FIST, 0.9f).pose();
            dc.key(t, stride, Ease.CATMULL).marker(t, "step");  // catmull: a run does not stop between strides
        }
        // Braking pose on the LUNGE stance, with off-hand values close to the stumble pose in
        // ember_flurry.
        Pose chStop = VarynMoves.k(VarynAnims.LUNGE.hips(4.6f, -0.4f, -2.2f))
                .torso(18f, -4f, 20f, -8f, 2f, 12f, 6f)
                .wrist(-8.5, 6, -2).blade(40, 40)
                .left(5, 6, -8).leftPole(0.8, 0.3, 0.4).leftHand(-30, 0, 0)
                .leftFingers(VarynPoser.SPREAD, 0.2f).pose();
        // chStop is keyed at 46, six frames after the last stride at 40. Root motion holds 0 until
        // 14, accelerates with IN_QUAD to 10.0 at 42, where "stop" fires, eases to 10.8 by 48 and
        // holds to 68, for 10.8 of travel in all.
        lib.add(dc.key(46, chStop, Ease.OUT_CUBIC)
                .key(68, P3_IDLE, Ease.IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, Ease.LINEAR)
                .motion(14, 0, 0, 0, Ease.LINEAR)
                .motion(42, 0, 0, 10.0f, Ease.IN_QUAD)
                .motion(48, 0, 0, 10.8f, Ease.OUT_CUBIC)
                .motion(68, 0, 0, 10.8f, Ease.LINEAR)
                .marker(14, "charge").marker(16, "hit").marker(42, "stop")
                .build());

        // ----- M - Crushing Hand -----
        // The off hand opens, then closes into a fist on the crush.
        Pose hOpen = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.6f, 0, 0))
                .torso(0f, -6f, 2f, -8f, 0f, -8f, 8f)
                .wrist(-8.4, 7, -2.6).blade(30, 30)
                .left(5, -14, -8).leftPole(0.7, 0.0, 0.6)
                .leftPalm(VarynPoser.heading(-6, -30), DOWN).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Adds a FIST, a chest lean and a hand_l rotation on top of hOpen, so the crush changes
        // only those values.
        Pose hShut = VarynPoser.of(hOpen).fingers(1, VarynPoser.FIST, 0.9f)
                .addRot("chest", 6, 0, 0).addRot("hand_l", 16, 0, 0).build();
        // The open hand is keyed at 20 and shifted at 28. The crush reaches hShut at 32 with
        // IN_EXPO, and the key at 42 holds it for ten frames.
        lib.add(VarynSeq.of("crushing_hand", 66)
                .blend(4, 8).key(0, P3_IDLE)
                .key(20, hOpen, Ease.IN_OUT_CUBIC).key(28, VarynAnims.with(hOpen, Pose.of().rot("chest", -2, -8, 0).build()), Ease.IN_OUT_SINE)
                .key(32, hShut, Ease.IN_EXPO).key(42, hShut)               // the hold
                .key(66, P3_IDLE, Ease.IN_OUT_CUBIC)
                .marker(6, "tell").marker(32, "crush")
                .build());

        // ----- L - Twin Grip -----
        // Grip, hurl, release.
        Pose twHold = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.6f, 0, 0))
                .torso(0f, -8f, 0f, -12f, 0f, -2f, 10f)
                .wrist(-10, 2, -6).pole(-0.6, 0.6, 0.4)
                .blade(60, 0)
                .left(5, -10, -11).leftPole(0.7, 0.2, 0.5)
                .leftPalm(VarynPoser.heading(-6, -60), FWD).leftGrip(0.86f).pose();
        // Keeps twHold's left-arm values but turns the torso the other way and tightens leftGrip
        // from 0.86 to 0.95.
        Pose twFlick = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.8f, 0, 0))
                .torso(0f, 4f, 0f, 10f, 0f, -2f, -6f)
                .wrist(-11, -3, -8).pole(-0.4, 1, 0.4)
                .blade(80, -14)
                .left(5, -10, -11).leftPole(0.7, 0.2, 0.5)
                .leftPalm(VarynPoser.heading(-6, -60), FWD).leftGrip(0.95f).pose();
        // leftGrip climbs through 0.20 at 14, 0.86 at 24 and 0.95 at 38. The frame-14 pose is
        // built inline, and its right arm uses the same wrist and blade values as P3_IDLE.
        lib.add(VarynSeq.of("twin_grip", 72)
                .blend(4, 8).key(0, P3_IDLE)
                .key(14, VarynMoves.k(VarynAnims.NEUTRAL.hips(1.6f, 0, 0))
                        .torso(0f, -8f, 0f, -12f, 0f, -2f, 10f)
                        .wrist(-8.4, 7, -2.6).blade(30, 30)
                        .left(5, -7, -13).leftPole(0.7, 0.3, 0.5)
                        .leftPalm(VarynPoser.heading(-6, -76), FWD).leftGrip(0.20f).pose(), Ease.IN_OUT_CUBIC)
                .key(24, twHold, Ease.IN_OUT_SINE).key(32, twHold)
                .key(38, twFlick, Ease.OUT_EXPO)
                .key(52, twFlick)
                .key(72, P3_IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(24, "grip").marker(38, "hurl").marker(52, "release")
                .build());

        // ----- N - Shifting Ground -----
        Pose shA = VarynMoves.k(VarynAnims.COIL_R.hips(2f, 0.4f, 0.4f))
                .torso(2f, 12f, 2f, 20f, 0f, 0f, -16f)
                .wrist(-8.4, 7, -2).blade(30, 30)
                .left(-2, -5, -10).leftPole(1.0, 0.4, 0.4)
                .leftPalm(VarynPoser.heading(-6, -70), new double[]{-1, 0, 0}).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Mirror of shA: torso signs flipped, the second hip value negated and the palm facing +x
        // instead of -x.
        Pose shB = VarynMoves.k(VarynAnims.COIL_L.hips(2f, -0.4f, 0.4f))
                .torso(2f, -12f, 2f, -22f, 0f, 0f, 16f)
                .wrist(-8.4, 7, -2).blade(30, 30)
                .left(12, -5, -6).leftPole(0.6, 0.4, 0.6)
                .leftPalm(VarynPoser.heading(-6, -70), new double[]{1, 0, 0}).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Swings to shA by 14 and across to shB by 30, holding shB until 36. "shift" fires at 16,
        // two frames after shA is reached.
        lib.add(VarynSeq.of("shifting_ground", 58)
                .blend(4, 8).key(0, P3_IDLE)
                .key(14, shA, Ease.IN_OUT_CUBIC)
                .key(30, shB, Ease.IN_OUT_SINE)
                .key(36, shB)
                .key(58, P3_IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(16, "shift")
                .build());

        // ----- U - Nova (close-range explosion) -----
        Pose nIn = VarynMoves.k(VarynAnims.NEUTRAL.hips(3f, 0, 0.6f))
                .torso(14f, 0f, 18f, 0f, 0f, 14f, 0f)
                .wrist(2, -2, -6).pole(-1, 0.6, 0.2)
                .blade(-120, 20).left(-2, -2, -6).leftPole(1, 0.6, 0.2)
                .leftHand(0, 40, 0).leftFingers(VarynPoser.FIST, 0.9f).pose();
        // Arms flung wide on the WIDE stance with the off hand spread. nova reaches it four frames
        // after the deepened curl.
        Pose nOut = VarynMoves.k(VarynAnims.WIDE.hips(1.4f, 0, 0))
                .torso(-8f, 0f, -16f, 0f, 0f, -24f, 0f)
                .wrist(-13, -4, 0).pole(-0.4, 1, 0.4)
                .blade(110, -10).left(13, -4, 0).leftPole(0.4, 1, 0.4)
                .leftPalm(VarynPoser.heading(-100, -10), FWD).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Curls into nIn by 24 and deepens the chest at 30. It bursts to nOut at 34, where "nova"
        // and "step" fire, then holds with the chest thrown back at 46.
        lib.add(VarynSeq.of("nova", 78)
                .blend(4, 8).key(0, P3_IDLE)
                .key(24, nIn, Ease.IN_OUT_CUBIC)
                .key(30, VarynAnims.with(nIn, Pose.of().rot("chest", 20, 0, 0).build()), Ease.IN_OUT_SINE)
                .key(34, nOut, Ease.OUT_EXPO).key(46, VarynAnims.with(nOut, Pose.of().rot("chest", -18, 0, 0).build()))
                .key(78, P3_IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(34, "nova").marker(34, "step")
                .build());

        // ----- H - Last Breath: Breath of Annihilation -----
        // Arms spread wide with shoulders raised for the inhale, then a lunging exhale.
        Pose bIn = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.4f, 0, 0.4f))
                .torso(-8f, 0f, -16f, 0f, 0f, -28f, 0f)
                .wrist(-12, 0, -2).pole(-0.4, 1, 0.4)
                .blade(100, 20).left(12, 0, -2).leftPole(0.4, 1, 0.4)
                .leftPalm(VarynPoser.heading(-90, 10), UP).leftFingers(VarynPoser.SPREAD, 0f)
                .then(p -> p.pos("shoulder_r", 0, -0.8f, 0f).pos("shoulder_l", 0, -0.8f, 0f)).pose();
        // Peak of the inhale: bIn with the chest and head tilted back. The exhale and choke clips
        // start from this pose.
        Pose bIn2 = VarynAnims.with(bIn, Pose.of().rot("chest", -18, 0, 1).rot("head", -20, 0, 2).build());
        // 40-frame loop bIn, bIn2, bIn, with equal keys at 0 and 40 so the wrap has no jump.
        // "inhale" fires at frame 0.
        lib.add(VarynSeq.of("lastbreath_inhale", 40)
                .loop().blend(10, 4).key(0, bIn).key(20, bIn2, Ease.IN_OUT_SINE)
                .key(40, bIn, Ease.IN_OUT_SINE)
                .marker(0, "inhale").build());
        // Exhale lunge, with the two arm targets nearly mirrored and the off-hand palm toward FWD.
        Pose bOut = VarynMoves.k(VarynAnims.LUNGE.hips(3f, -0.4f, -1.6f))
                .torso(10f, 0f, 16f, 0f, 0f, 18f, 0f)
                .wrist(-6, -2, -12).pole(-0.6, 0.6, 0.6)
                .blade(30, 10).left(6, -2, -13).leftPole(0.6, 0.6, 0.6)
                .leftPalm(VarynPoser.heading(-6, -10), FWD).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Starts at bIn2 and reaches bOut in six frames with OUT_EXPO, on the "exhale" marker.
        lib.add(VarynSeq.of("lastbreath_exhale", 46)
                .blend(2, 8).key(0, bIn2)
                .key(6, bOut, Ease.OUT_EXPO)
                .key(24, VarynAnims.with(bOut, Pose.of().rot("chest", 18, 0, 0).build()))
                .key(46, P3_IDLE, Ease.IN_OUT_CUBIC)
                .marker(6, "exhale").build());

        // Choke, then kneel
        Pose choke = VarynMoves.k(VarynAnims.NEUTRAL.hips(3.6f, 0, 1.4f))
                .torso(16f, 0f, 22f, 0f, 4f, 18f, 0f)
                .wrist(-9, 6, -1).blade(40, 40)
                .left(1.5, -12, -7).leftPole(1, 0.4, 0.2)
                .leftPalm(VarynPoser.heading(10, -60), new double[]{0, 0, 1})
                .leftFingers(VarynPoser.CLAW, 0.50f).pose();
        // Kneeling version of choke with the same off-hand values. kneelFoot is applied by method
        // reference, as the storm_crown plant applies it inside a lambda.
        Pose chokeK = VarynMoves.k(VarynMoves.KNEEL)
                .torso(16f, 0f, 20f, 0f, 4f, 16f, 0f)
                .wrist(-9, 6, -1).blade(30, 70)
                .left(1.5, -12, -7).leftPole(1, 0.4, 0.2)
                .leftPalm(VarynPoser.heading(10, -60), new double[]{0, 0, 1})
                .leftFingers(VarynPoser.CLAW, 0.50f)
                .then(VarynMoves::kneelFoot).pose();
        // Two coughs, at 14 and 26, each rotate the chest 28 over choke, and key 20 returns to
        // choke between them. The kneel lands at 34 and is held to 56 before the return to
        // P3_IDLE.
        lib.add(VarynSeq.of("lastbreath_choke", 76)
                .blend(2, 8)
                .key(0, bIn2)
                .key(5, choke, Ease.OUT_EXPO)
                .key(14, VarynAnims.with(choke, Pose.of().rot("chest", 28, 0, 4).build()), Ease.OUT_EXPO)
                .key(20, choke)
                .key(26, VarynAnims.with(choke, Pose.of().rot("chest", 28, 0, 4).build()), Ease.OUT_EXPO)
                .key(34, chokeK, Ease.IN_OUT_CUBIC)
                .key(56, chokeK)
                .key(76, P3_IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "choke").marker(14, "cough").marker(26, "cough")
                .marker(34, "kneel").build());
    }

    // ===================== T - The Final Star (Phase 4) =====================

    /** Rest pose with both panels swung open. */
    static final Pose OPEN_REST = VarynPoser.of(VarynAnims.REST)
            .rot("panel_r", 0, 112, 0).rot("panel_l", 0, -112, 0).build();

    /** Phase 4 idle, built on the open rest pose. */
    static final Pose FINAL_IDLE = VarynMoves.k(VarynAnims.NEUTRAL.hips(1.2f, 0, 0)).base(OPEN_REST)
            .torso(-2f, 0f, -6f, 0f, 0f, -6f, 0f)
            .wrist(-9.2, 5.6, -1.6).blade(38, 26)
            .left(9.6, 4.8, -1.4).leftFingers(VarynPoser.SPREAD, 0.10f).pose();

    /** Keyframe builder for Phase 4 poses, seeded with the open panels. */
    static VarynK f(VarynAnims.Stance s) {
        // Every Phase 4 pose built through here shares OPEN_REST as its base. OPEN_REST is a
        // static field set during class initialization, so it is ready before any call can reach
        // this method.
        return VarynK.at(s).base(OPEN_REST);
    }

    /**
     * Registers the Phase 4 set. Apart from the walk, which is generated from FINAL_IDLE, every
     * clip starts and ends on FINAL_IDLE.
     */
    static void keptStar(AnimLibrary lib) {
        // 90-frame loop with identical first and last keys and one breathing key at 45.
        lib.add(VarynSeq.of("final_idle", 90)
                .loop().blend(8, 8)
                .key(0, FINAL_IDLE)
                .key(45, VarynAnims.with(FINAL_IDLE, Pose.of().rot("chest", -8, 0, 1).rot("head", -8, 3, 0).build()), Ease.IN_OUT_SINE)
                .key(90, FINAL_IDLE, Ease.IN_OUT_SINE)
                .build());
        // The Phase 4 walk is generated from FINAL_IDLE.
        lib.add(VarynAnims.walk("final_walk", FINAL_IDLE, 40, 8, 1.2f));

        // A - Star Lance
        Pose lBrace = f(VarynAnims.WIDE.hips(3.4f, 0, 0.4f))
                .torso(-6f, 0f, -10f, 0f, 0f, -4f, 0f)
                .wrist(-11, 2, 4).pole(-0.6, 0.6, 0.2).blade(120, 30)
                .left(11, 2, 4).leftPole(0.6, 0.6, 0.2)
                .leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Firing pose, with the hips at 3.8 and 1.2 and the chest leaned back further than in
        // lBrace.
        Pose lFire = f(VarynAnims.WIDE.hips(3.8f, 0, 1.2f))
                .torso(-10f, 0f, -16f, 0f, 0f, -8f, 0f)
                .wrist(-12, 0, 5).pole(-0.6, 0.6, 0.2).blade(130, 24)
                .left(12, 0, 5).leftPole(0.6, 0.6, 0.2)
                .leftFingers(VarynPoser.SPREAD, 0f).pose();
        // Braces at 12 and leans back slowly until 40. The fire reaches lFire three frames later,
        // at 43, with OUT_EXPO and holds to 54. The "fire" marker is on 42, one frame before lFire
        // is reached.
        lib.add(VarynSeq.of("star_lance", 72)
                .blend(4, 8).key(0, FINAL_IDLE)
                .key(12, lBrace, Ease.IN_OUT_CUBIC)
                .key(40, VarynAnims.with(lBrace, Pose.of().rot("chest", -12, 0, 0).build()), Ease.IN_OUT_SINE)
                .key(43, lFire, Ease.OUT_EXPO).key(54, lFire)
                .key(72, FINAL_IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(12, "aim").marker(42, "fire")
                .build());

        // B - Gravity Well
        Pose wOpen = f(VarynAnims.WIDE.hips(2.4f, 0, 0))
                .torso(-4f, 0f, -8f, 0f, 0f, -12f, 0f)
                .wrist(-12, -1, -4).pole(-0.4, 1, 0.4)
                .blade(100, 10).left(12, -1, -4).leftPole(0.4, 1, 0.4)
                .leftPalm(VarynPoser.heading(-90, 0), UP).leftFingers(VarynPoser.SPREAD, 0f).pose();
        // wOpen is held from 16 to 62 with one chest breath at 40. "end" fires at 64, two frames
        // into the return to idle.
        lib.add(VarynSeq.of("gravity_well", 84)
                .blend(4, 8).key(0, FINAL_IDLE)
                .key(16, wOpen, Ease.IN_OUT_CUBIC)
                .key(40, VarynAnims.with(wOpen, Pose.of().rot("chest", -11, 0, 1).build()), Ease.IN_OUT_SINE)
                .key(62, wOpen, Ease.IN_OUT_SINE)
                .key(84, FINAL_IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(16, "well").marker(64, "end")
                .build());

        // C - Collapse Wave
        Pose cFlat = f(VarynAnims.NEUTRAL.hips(1.4f, 0, 0))
                .torso(0f, -6f, -2f, -8f, 0f, -4f, 8f)
                .wrist(-9.2, 5.6, -1.6).blade(38, 26)
                .left(6, -6, -12).leftPole(0.7, 0.3, 0.5)
                .leftPalm(VarynPoser.heading(-6, 0), DOWN).leftFingers(VarynPoser.OPEN, 0f).pose();
        // Rolls the off hand by -38, the forearm by -10 and the chest by 4 on top of cFlat; only
        // the third rotation component changes.
        Pose cTilt = VarynPoser.of(cFlat).addRot("hand_l", 0, 0, -38).addRot("forearm_l", 0, 0, -10)
                .addRot("chest", 0, 0, 4).build();
        // The tilt completes at 24 with "tilt" and is held to 40. "wave" fires at 32, in the
        // middle of that hold.
        lib.add(VarynSeq.of("collapse_wave", 66)
                .blend(4, 8).key(0, FINAL_IDLE)
                .key(14, cFlat, Ease.IN_OUT_CUBIC)
                .key(24, cTilt, Ease.IN_OUT_CUBIC)         // the hand tilts
                .key(40, cTilt)
                .key(66, FINAL_IDLE, Ease.IN_OUT_CUBIC)
                .marker(4, "tell").marker(24, "tilt").marker(32, "wave")
                .build());
    }

    // ===================== U - Red Tempest (Phase 5) =====================
    // A launch into the air, cuts aloft and after landing, and a rising finisher.

    static final VarynAnims.Stance AIR = new VarynAnims.Stance()
            .hips(-1.2f, 0f, 0.4f)
            .right(-3.4f, 2.4f, 10f, 6f).left(3.4f, -2.2f, -12f, 4f);

    /**
     * Builds the single Phase 5 clip. It strings ground and AIR poses on one timeline, lays three
     * groups of cuts with fractional frame times through loops, and adds a root-motion track whose
     * airborne span matches the AIR keys.
     */
    static void tempest(AnimLibrary lib) {
        // Launch wind-up, held from 10 to 14 before the rise.
        Pose crouch = VarynMoves.k(VarynAnims.WIDE.hips(3.8f, 0.4f, 1.4f))
                .torso(12f, 12f, 14f, 18f, 0f, 6f, -20f)
                .wrist(-8.5, 6, 4).pole(-1, 0.4, 0.2).blade(156, 28)
                .left(7, 0, -7).leftPole(0.6, 0.5, 0.8).leftFingers(VarynPoser.SPREAD, 0.10f).pose();
        // Same arm, blade and two values as fRaise in breaker, on the AIR stance with a slightly
        // different torso. The two poses are separate literals.
        Pose rise = VarynMoves.k(AIR)
                .torso(-4f, 0f, -10f, 0f, 0f, -22f, 0f)
                .wrist(-1, -15.5, -3).pole(-1, -0.2, 0.3)
                .blade(0, -88).two(1, -0.2, 0.3).pose();
        Pose hang = VarynMoves.k(AIR.turn(10f))
                .torso(-2f, 6f, -8f, 10f, 0f, -18f, -6f)
                .wrist(-5, -13, 2).pole(-1, 0.2, 0.6).blade(130, -46).pose();
        // Repeats the values of blows[0] in ember_flurry, and cutR repeats blows[1]. They are
        // separate literals, so editing one set does not change the other.
        Pose cutL = VarynMoves.k(VarynAnims.LUNGE)
                .torso(6f, -10f, 8f, -22f, 2f, 4f, 14f)
                .wrist(2, 1, -10.5).pole(-0.4, 0.6, 1).blade(-50, 22).pose();
        Pose cutR = VarynMoves.k(VarynAnims.COIL_R.hips(2.4f, 0.4f, 0f))
                .torso(4f, 12f, 6f, 24f, 0f, 2f, -16f)
                .wrist(-9, -2, -8).pole(-0.4, 1, 0.5).blade(70, 0).pose();
        // the same cuts with airborne legs
        Pose airL = VarynMoves.k(AIR)
                .torso(6f, -10f, 8f, -22f, 2f, 4f, 14f)
                .wrist(2, 1, -10.5).pole(-0.4, 0.6, 1).blade(-50, 22).pose();
        // cutR's upper body on AIR turned by 14; airL likewise reuses cutL's upper body on AIR.
        Pose airR = VarynMoves.k(AIR.turn(14f))
                .torso(4f, 12f, 6f, 24f, 0f, 2f, -16f)
                .wrist(-9, -2, -8).pole(-0.4, 1, 0.5).blade(70, 0).pose();
        // Repeats winds[0] from ember_flurry, and gather repeats winds[1].
        Pose back = VarynMoves.k(VarynAnims.COIL_R)
                .torso(2f, 8f, -2f, 16f, -2f, 2f, -16f)
                .wrist(-6, -12, 2).pole(-1, 0.2, 0.6).blade(140, -40).pose();
        Pose gather = VarynMoves.k(VarynAnims.COIL_L)
                .torso(2f, -10f, 2f, -24f, 0f, 2f, 20f)
                .wrist(3, 1, -6).pole(-0.5, 0.5, 1).blade(-140, 6).pose();
        // Crouch before the rising finisher, keyed at 84.
        Pose low = VarynMoves.k(VarynAnims.LUNGE.hips(3.6f, -0.4f, -1.6f))
                .torso(14f, 8f, 16f, 14f, 0f, 8f, -12f)
                .wrist(-8, 7, 4).pole(-1, 0.4, 0.2).blade(160, 32)
                .left(6, 2, -6).leftPole(0.6, 0.5, 0.8).leftFingers(VarynPoser.SPREAD, 0.10f).pose();
        // Same torso, arm and blade values as winds[4] in ember_flurry, with the first hip value
        // at 0.4 instead of 0.6.
        Pose rising = VarynMoves.k(VarynAnims.NEUTRAL.hips(0.4f, 0, 0.6f))
                .torso(-6f, 0f, -10f, 0f, 0f, -12f, 0f)
                .wrist(-1.5, -16, -1).pole(-1, -0.2, 0.4).blade(180, -48)
                .two(1, -0.2, 0.4).pose();

        // Goes from idle to crouch at 10 and holds it to 14, where "launch" fires. It rises at 22,
        // shifts the chest at 30 and hangs at 32; the three cut groups are appended after this.
        VarynSeq rt = VarynSeq.of("red_tempest", 112)
                .blend(4, 8).key(0, VarynAnims.IDLE)
                .key(10, crouch, Ease.IN_OUT_CUBIC).key(14, crouch)
                .key(22, rise, Ease.OUT_CUBIC)
                .key(30, VarynAnims.with(rise, Pose.of().rot("chest", -4, 6, 0).build()), Ease.IN_OUT_SINE)
                .key(32, hang, Ease.IN_OUT_CUBIC)
                .marker(2, "tell").marker(14, "launch");
        // five cuts in the air, alternating; the last one lands grounded
        float[] f1 = {34, 36.5f, 39, 41.5f, 44};
        // Five cuts at 34, 36.5, 39, 41.5 and 44, two and a half frames apart, so their keys and
        // markers fall on half frames.
        for (int i = 0; i < f1.length; i++) {
            boolean last = i == f1.length - 1;
            // Even indices pick airL and odd ones airR, except the last (i = 4), which picks cutL.
            // The order is airL, airR, airL, airR, cutL, with smear markers at 33, 35.5, 38, 40.5
            // and 43.
            rt.key(f1[i], i % 2 == 0 ? (last ? cutL : airL) : airR, Ease.IN_EXPO)
                    .marker(f1[i] - 1, "smear").marker(f1[i], "hit");
        }
        // The grounded fifth cut at 44 gets a "step", on the same frame where root motion's second
        // value returns to 0.
        rt.marker(44, "step");
        // back is keyed at 48 with its own "step", four frames after the grounded cut.
        rt.key(48, back, Ease.OUT_CUBIC).marker(48, "step");
        float[] f2 = {53, 55.5f, 58, 60.5f, 63};
        // Second group at 53 through 63. Even indices pick cutL and odd ones cutR, giving cutL,
        // cutR, cutL, cutR, cutL.
        for (int i = 0; i < f2.length; i++) {
            rt.key(f2[i], i % 2 == 0 ? cutL : cutR, Ease.IN_EXPO)
                    .marker(f2[i] - 1, "smear").marker(f2[i], "hit");
        }
        // Only the first and last cuts of the second group get a step.
        rt.marker(53, "step").marker(63, "step");
        // gather, four more cuts, then the rising finisher
        rt.key(69, gather, Ease.IN_OUT_CUBIC);
        // Third group: cutR, cutL, cutR, cutL at 72, 74.5, 77 and 79.5, starting three frames
        // after gather at 69.
        float[] f3 = {72, 74.5f, 77, 79.5f};
        for (int i = 0; i < f3.length; i++) {
            rt.key(f3[i], i % 2 == 0 ? cutR : cutL, Ease.IN_EXPO)
                    .marker(f3[i] - 1, "smear").marker(f3[i], "hit");
        }
        // One "step", on the first cut of the third group.
        rt.marker(72, "step");
        // Finisher: low at 84, rising at 88 with smear, hit and step, chest follow-through at 96,
        // then idle at 112.
        rt.key(84, low, Ease.IN_OUT_CUBIC)
                .key(88, rising, Ease.IN_EXPO).marker(87, "smear").marker(88, "hit").marker(88, "step")
                .key(96, VarynAnims.with(rising, Pose.of().rot("chest", -6, 4, 0).build()), Ease.OUT_CUBIC)
                .key(112, VarynAnims.IDLE, Ease.IN_OUT_CUBIC);
        // root motion, synced to the keys above
        rt.motion(0, 0, 0, 0, Ease.LINEAR).motion(14, 0, 0, 0, Ease.LINEAR)
                .motion(22, 0, 3.2f, 0.6f, Ease.OUT_QUAD)
                .motion(31, 0, 3.6f, 1.0f, Ease.OUT_SINE)
                .motion(44, 0, 0, 5.0f, Ease.IN_QUAD)
                .motion(48, 0, 0, 3.6f, Ease.OUT_CUBIC)
                .motion(53, 0, 0, 4.0f, Ease.IN_OUT_SINE)
                .motion(63, 0, 0, 6.8f, Ease.LINEAR)
                .motion(69, 0, 0, 7.0f, Ease.OUT_CUBIC)
                .motion(80, 0, 0, 9.0f, Ease.LINEAR)
                .motion(88, 0, 0, 9.8f, Ease.OUT_CUBIC).motion(112, 0, 0, 9.8f, Ease.LINEAR);
        // Root motion's second value rises to 3.2 at 22 and 3.6 at 31 while the AIR poses play,
        // then falls to 0 at 44 on the grounded cut. The last value climbs 0.6, 1.0, 5.0, dips to
        // 3.6 at 48 where back is keyed, then climbs 4.0, 6.8, 7.0, 9.0 and reaches 9.8 at 88,
        // held to 112.
        lib.add(rt.build());
    }
}
