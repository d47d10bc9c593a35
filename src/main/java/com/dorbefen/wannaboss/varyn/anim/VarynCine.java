/*
 * Registers the boss's scripted set-piece clips (the entrance, three mid-fight transitions and
 * four death clips) into an AnimLibrary. clips is the single entry point and calls intro,
 * transitions and death in turn, and each of those builds its key poses locally before adding
 * sequences. Each sequence is assembled with VarynSeq.of(name, length), then blend, keys at frame
 * numbers with an easing, optional root motion offsets and named markers, and finally build. The
 * only shared state is the KNEEL2 stance and the toes helper, which the death clips reuse so that
 * every knelt pose starts from the same base.
 */
package com.dorbefen.wannaboss.varyn.anim;

import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.anim.Pose;

import static com.dorbefen.wannaboss.varyn.anim.VarynAnims.IDLE;
import static com.dorbefen.wannaboss.varyn.anim.VarynAnims.LUNGE;
import static com.dorbefen.wannaboss.varyn.anim.VarynAnims.NEUTRAL;
import static com.dorbefen.wannaboss.varyn.anim.VarynAnims.WIDE;
import static com.dorbefen.wannaboss.varyn.anim.VarynAnims.presentHilt;
import static com.dorbefen.wannaboss.varyn.anim.VarynMoves.KNEEL;
import static com.dorbefen.wannaboss.varyn.anim.VarynMoves.k;
import static com.dorbefen.wannaboss.varyn.anim.VarynMoves2.DOWN;
import static com.dorbefen.wannaboss.varyn.anim.VarynMoves2.FINAL_IDLE;
import static com.dorbefen.wannaboss.varyn.anim.VarynMoves2.FWD;
import static com.dorbefen.wannaboss.varyn.anim.VarynMoves2.OPEN_REST;
import static com.dorbefen.wannaboss.varyn.anim.VarynMoves2.P3_IDLE;
import static com.dorbefen.wannaboss.varyn.anim.VarynPoser.CLAW;
import static com.dorbefen.wannaboss.varyn.anim.VarynPoser.FIST;
import static com.dorbefen.wannaboss.varyn.anim.VarynPoser.OPEN;
import static com.dorbefen.wannaboss.varyn.anim.VarynPoser.SPREAD;
import static com.dorbefen.wannaboss.varyn.anim.VarynPoser.heading;

/**
 * The clip library's big set pieces — the intro, the mid-fight transitions, and the death.
 * Every key is a curated Pose or a {@link VarynMoves} building block.
 */
final class VarynCine {
    /**
     * Private because the class only holds static members and is never instantiated.
     */
    private VarynCine() {}

    /** The knelt base used by the death beats. */
    static final VarynAnims.Stance KNEEL2 = new VarynAnims.Stance()
            .hips(9.6f, 0, 1.6f).right(-3.2f, 9.4f, 4.0f, -0.6f).left(3.2f, 9.4f, -4.0f, -0.6f);

    /** Plants both feet flat for the kneeling bases. */
    static void toes(VarynPoser p) {
        // Sides are chosen by -1 and 1, and the two feet get mirrored second arguments (4 and -4)
        // with the same -62 third argument, so the kneel stays symmetric.
        p.footFlat(-1, 4f, -62f);
        p.footFlat(1, -4f, -62f);
    }

    /**
     * Adds every set-piece clip to lib, calling each helper exactly once per call.
     */
    static void clips(AnimLibrary lib) {
        // The three helpers share no state with one another, so their order only decides the order
        // in which clips are added.
        intro(lib);
        transitions(lib);
        death(lib);
    }

    /** The entrance: he descends and lands, then rises, presents and ignites the blade, and points. */
    private static void intro(AnimLibrary lib) {
        // The falling pose has the blade length set to 0, so the descent plays with the blade
        // unlit. The lambda passed to then plants each foot with its own values after the builder
        // steps have run.
        Pose fall = k(NEUTRAL.hips(-0.4f, 0, 0).right(-3.4f, -0.6f, 8f, 1.6f).left(3.4f, 0.8f, -8f, 1f))
                .torso(-2f, 0, -4f, 0, 0, 14f, 0).wrist(-9.4, 4.5, 0.6).pole(-0.8, 0.4, 0.4)
                .blade(30, 50).bladeLen(0)
                .left(9.6, 4.6, 0.6).leftPole(0.6, 0.6, 0.3).leftFingers(SPREAD, 0.1f)
                .then(p -> { p.footFlat(-1, 8f, -14f); p.footFlat(1, -8f, -18f); }).pose();
        // The crouched impact pose, taken from WIDE; the lambda puts hand 1 at a point in chest
        // space with its palm facing down and its fingers spread.
        Pose land = k(WIDE.hips(6f, 0, 0.4f)).torso(16f, 0, 18f, 0, 0, 14f, 0)
                .wrist(-10, 6, -4).pole(-1, 0.3, 0.4).blade(60, 70).bladeLen(0)
                .then(p -> { p.wrist(1, new double[]{5, 21.4, -9}, p.chestDir(0.8, -0.2, 0.4));
                    p.palm(1, heading(-10, 8), DOWN); p.fingers(1, SPREAD, 0); }).pose();
        // The last key sits at 90, the length given to of. Fall is held from 0 to 62 with a chest
        // dip at 40 between, then OUT_EXPO snaps into land over only 6 frames (62 to 68). Root
        // motion eases from 0 to -14 on the middle axis between frames 0 and 66 and holds at -14
        // until 90. Both the land and ring markers fire on frame 66, two frames before the land
        // key.
        lib.add(VarynSeq.of("intro_descend", 90).blend(2, 6)
                .key(0, fall)
                .key(40, VarynAnims.with(fall, Pose.of().rot("chest", -6, 0, 0).build()), Ease.IN_OUT_SINE)
                .key(62, fall)
                .key(68, land, Ease.OUT_EXPO)
                .key(90, VarynAnims.with(land, Pose.of().rot("chest", 20, 0, 0).build()), Ease.OUT_CUBIC)
                .motion(0, 0, 0, 0, Ease.LINEAR).motion(66, 0, -14, 0, Ease.IN_OUT_SINE)
                .motion(90, 0, -14, 0, Ease.LINEAR)
                .marker(0, "descend").marker(66, "land").marker(66, "ring")
                .build());

        // Rise: straighten up, look, present the hilt and ignite, settle, then point.
        Pose risen = k(NEUTRAL.hips(0.6f, 0, 0)).torso(0, 0, 2f, 0, 0, 14f, 0)
                .wrist(-8, 6, -2).blade(24, 30).bladeLen(0).pose();
        // Same stance and arm as risen, but with the torso values flipped to a small back lean, so
        // the 26 to 36 span reads as a glance upward.
        Pose look = k(NEUTRAL.hips(0.6f, 0, 0)).torso(-1f, 0, -2f, 0, 0, 2f, 0)
                .wrist(-8, 6, -2).blade(24, 30).bladeLen(0).pose();
        // Built on the LUNGE stance with the blade near level (-2, 10) and no bladeLen(0), so the
        // blade keeps its length while he points.
        Pose point = k(LUNGE.hips(1.6f, -0.2f, -0.6f)).torso(2f, -6f, 2f, -10f, 0, 0, 8f)
                .wrist(-4, -2, -14).pole(-1, 0.5, 0.3).blade(-2, 10)
                .left(8.6, 5.0, 1.0).leftPole(0.6, 0.5, 0.4).pose();
        // Key 0 repeats the final pose of intro_descend (land with chest 20), so rise continues
        // the landing without a jump. The presentHilt argument goes 0, 0, 1.12 and then 1: it is
        // held from 48 to 54, overshoots over 3 frames with OUT_EXPO, and settles over 4 more,
        // lining up with the ignite marker at 54.
        lib.add(VarynSeq.of("intro_rise", 120).blend(4, 8)
                .key(0, VarynAnims.with(land(), Pose.of().rot("chest", 20, 0, 0).build()))
                .key(26, risen, Ease.IN_OUT_CUBIC)
                .key(36, look, Ease.IN_OUT_SINE).key(48, presentHilt(0), Ease.IN_OUT_CUBIC)
                .key(54, presentHilt(0))
                .key(57, presentHilt(1.12f), Ease.OUT_EXPO)
                .key(61, presentHilt(1f), Ease.OUT_CUBIC)
                .key(76, IDLE, Ease.IN_OUT_CUBIC)
                .key(88, point, Ease.IN_OUT_CUBIC).key(100, point)
                .key(120, IDLE, Ease.IN_OUT_CUBIC)
                .marker(12, "step").marker(54, "ignite").marker(88, "point").marker(88, "step")
                .build());
    }

    /** The landing pose, rebuilt for the rise's first key. */
    private static Pose land() {
        // Rebuilds the same pose as the local land in intro, because that local is out of scope
        // here; any change to one must be copied to the other or the cut between the two clips
        // will jump.
        return k(WIDE.hips(6f, 0, 0.4f)).torso(16f, 0, 18f, 0, 0, 14f, 0)
                .wrist(-10, 6, -4).pole(-1, 0.3, 0.4).blade(60, 70).bladeLen(0)
                .then(p -> { p.wrist(1, new double[]{5, 21.4, -9}, p.chestDir(0.8, -0.2, 0.4));
                    // Hand 1 placement is identical to intro's land lambda.
                    p.palm(1, heading(-10, 8), DOWN); p.fingers(1, SPREAD, 0); }).pose();
    }

    /** Mid-fight set pieces: the act break, the mask cracking and the panel opening. */
    private static void transitions(AnimLibrary lib) {
        // Act break: look up, reach out, clench and drag down into a slam.
        Pose up = k(NEUTRAL.hips(0.4f, 0, 0.4f)).torso(-3f, 0, -6f, 0, 0, -34f, 0)
                .wrist(-8.4, 6, -1.6).blade(20, 34).left(8.6, 5.6, -0.6).pose();
        // Only the left arm moves far from up, to (5.0, -16.0, -5.0) with the palm turned forward,
        // so the 58 to 72 span reads as a reach.
        Pose reach = k(NEUTRAL.hips(0.4f, 0, 0.4f)).torso(-4f, -4f, -8f, -6f, 0, -30f, 4f)
                .wrist(-8.4, 6, -1.6).blade(20, 34).left(5.0, -16.0, -5.0).leftPole(0.7, -0.1, 0.6)
                .leftPalm(heading(-6, -84), FWD).leftFingers(SPREAD, 0).pose();
        // Clench is reach with grip(1, 0.8f) applied and everything else left unchanged, so the 72
        // to 88 span changes only the grip.
        Pose clench = VarynPoser.of(reach).grip(1, 0.8f).build();
        // Built from WIDE with a deeper forward torso and the left fingers in a 0.9 fist, the pose
        // that the slam drives into.
        Pose drag = k(WIDE.hips(3.6f, 0, -0.4f)).torso(10f, -6f, 14f, -10f, 0, 8f, 6f)
                .wrist(-9, 5.4, -2).blade(40, 30).left(9.0, 4.0, 1.0)
                .leftPole(0.6, 0.6, 0.3).leftHand(0, 0, 0).leftFingers(FIST, 0.9f).pose();
        // After key 92 the drag key uses IN_EXPO over 5 frames (92 to 97), so the motion
        // accelerates into the slam. The break and slam markers both fire on frame 97, the same
        // frame the drag key lands.
        lib.add(VarynSeq.of("act_break", 140).blend(6, 8)
                .key(0, IDLE)
                .key(24, up, Ease.IN_OUT_SINE)
                .key(58, VarynAnims.with(up, Pose.of().rot("head", -24f, 4f, 2f).build()), Ease.IN_OUT_SINE)
                .key(72, reach, Ease.IN_OUT_CUBIC)
                .key(88, clench, Ease.IN_OUT_SINE)
                .key(92, VarynAnims.with(clench, Pose.of().rot("chest", -10f, -6f, 1f).build()))
                .key(97, drag, Ease.IN_EXPO)
                .key(112, VarynAnims.with(drag, Pose.of().rot("chest", 16f, -10f, 0).build()), Ease.OUT_CUBIC)
                .key(140, IDLE, Ease.IN_OUT_CUBIC)
                .marker(20, "line").marker(72, "tell").marker(97, "break").marker(97, "slam").marker(120, "step")
                .build());

        // Mask crack: struck, hand to the face, shaking, the left mask half is torn off and dropped.
        Pose struck = k(NEUTRAL.hips(1.8f, 0, 2.4f).left(3.6f, 5f, -14f, 0))
                .torso(-4f, 10f, -10f, 18f, -6f, -10f, 34f).headTilt(-10f).wrist(-11, 2, 1)
                .pole(-1, 0.4, 0.4).blade(80, 30).left(11.0, 0.0, 2.0).leftPole(0.6, 0.6, 0.2)
                .leftFingers(SPREAD, 0.1f).pose();
        // The left hand is brought up to roughly face height, (1.6, -14.5, -7.5), with the fingers
        // clawed at 0.4, the pose that shake oscillates around.
        Pose hand = k(NEUTRAL.hips(2.4f, 0, 1.2f)).torso(10f, 4f, 14f, 6f, -2f, 14f, -6f)
                .wrist(-9, 6, -1).blade(40, 40).left(1.6, -14.5, -7.5).leftPole(1.0, 0.3, 0.3)
                .leftPalm(heading(14, -66), new double[]{0, 0.2, 1}).leftFingers(CLAW, 0.4f).pose();
        // Shake adds chest and head rotation on top of hand. Keys alternate hand and shake at 36,
        // 44, 52, 60 and 72, giving three 8-frame swings and a final 12-frame one.
        Pose shake = VarynAnims.with(hand, Pose.of().rot("chest", 16f, 6f, -4f).rot("head", 12f, -4f, 4f).build());
        // The lambda moves the separate mask_l part to (4.5, 3.5, -6.5), so the left mask half
        // comes away with the hand.
        Pose torn = k(NEUTRAL.hips(2.4f, 0, 1.2f)).torso(6f, 6f, 8f, 10f, -2f, 8f, -10f)
                .wrist(-9, 6, -1).blade(40, 40).left(9.0, -9.0, -11.0).leftPole(0.8, 0.3, 0.5)
                .leftPalm(heading(-30, -50), new double[]{0, 0, 1}).leftFingers(CLAW, 0.55f)
                .then(p -> p.pos("mask_l", 4.5f, 3.5f, -6.5f).rot("mask_l", 18f, -46f, 12f)).pose();
        // Mask_l is placed at (7, 40, -14) and rotated 90 on the first axis; this placement is
        // repeated in lift so the mask half stays put while the body moves.
        Pose dropped = k(NEUTRAL.hips(2.2f, 0, 1.0f)).torso(8f, 6f, 10f, 10f, -2f, 18f, -6f)
                .wrist(-9, 6, -1).blade(40, 40).left(8.6, 4.0, -2.0).leftPole(0.7, 0.5, 0.3).leftFingers(OPEN, 0)
                .then(p -> p.pos("mask_l", 7f, 40f, -14f).rot("mask_l", 90f, -60f, 30f)).pose();
        // Lift combines dropped, a P3_IDLE copy that carries the same mask_l transform, and a
        // head, neck and chest tweak, so the mask half keeps its dropped position while the body
        // moves toward P3_IDLE.
        Pose lift = VarynAnims.with(dropped,
                VarynPoser.of(P3_IDLE).pos("mask_l", 7f, 40f, -14f).rot("mask_l", 90f, -60f, 30f).build(),
                Pose.of().rot("head", -10f, 0, -4f).rot("neck", -4f, 0, 0).rot("chest", 2f, 6f, -3f).build());
        // Mask_l moves (4.5, 3.5, -6.5) at key 84, then (5.5, 8, -9) at 90, then (7, 40, -14) at
        // 98 with IN_QUAD, so the fall speeds up. Lift is held from 126 to 150 before P3_IDLE at
        // 180, and root motion steps -0.4 on the last axis by frame 8.
        lib.add(VarynSeq.of("mask_crack", 180).blend(1, 8)
                .key(0, IDLE)
                .key(5, struck, Ease.OUT_EXPO)
                .key(20, VarynAnims.with(struck, Pose.of().rot("chest", -6f, 14f, -4f).build()), Ease.OUT_CUBIC)
                .key(36, hand, Ease.IN_OUT_CUBIC)
                .key(44, shake, Ease.IN_OUT_SINE).key(52, hand, Ease.IN_OUT_SINE)
                .key(60, shake, Ease.IN_OUT_SINE).key(72, hand, Ease.IN_OUT_SINE)
                .key(84, torn, Ease.IN_EXPO)
                .key(90, VarynAnims.with(torn, Pose.of().pos("mask_l", 5.5f, 8f, -9f).build()))
                .key(98, dropped, Ease.IN_QUAD)
                .key(126, lift, Ease.IN_OUT_SINE).key(150, lift)
                .key(180, P3_IDLE, Ease.IN_OUT_CUBIC)
                .motion(0, 0, 0, 0, Ease.LINEAR).motion(8, 0, 0, -0.4f, Ease.OUT_CUBIC)
                .motion(180, 0, 0, -0.4f, Ease.LINEAR)
                .marker(4, "crack").marker(4, "stagger").marker(64, "silence").marker(84, "tear")
                .marker(98, "drop").marker(130, "line")
                .build());

        // Panel open: kneel, rise, claw at the chest and rip it open.
        Pose knee = k(KNEEL).torso(12f, -4f, 14f, -6f, 2f, 16f, 4f)
                .wrist(-8.5, 4, -3.5).pole(-1, 0, 0.6).blade(12, 84).left(5.5, 6.0, -6.5)
                .leftPole(1.0, 0.2, 0.3).leftHand(-20, 0, 0).then(VarynMoves::kneelFoot).pose();
        // The left palm is pressed toward the chest with fingers clawed at 0.5, the pose held
        // before rip.
        Pose claw = k(NEUTRAL.hips(1.6f, 0, 0.6f)).torso(8f, 0, 10f, 0, 0, 14f, 0)
                .wrist(-9, 6, -1).blade(40, 40).left(0.5, -4.5, -6.0).leftPole(1.0, 0.4, 0.2)
                .leftPalm(heading(10, -40), new double[]{0, 0, 1}).leftFingers(CLAW, 0.5f).pose();
        // Base OPEN_REST is applied here, which neither knee nor claw sets, and both arms are
        // flung wide with the blade swung to 110.
        Pose rip = k(NEUTRAL.hips(1.4f, 0, 1.4f)).base(OPEN_REST).torso(-8f, 0, -16f, 0, 0, -22f, 0)
                .wrist(-12.5, -2, 1).pole(-0.4, 1, 0.4).blade(110, 10).left(12.5, -2.0, 1.0).leftPole(0.4, 1.0, 0.4)
                .leftPalm(heading(-100, -10), FWD).leftFingers(SPREAD, 0).pose();
        // Starts from P3_IDLE and ends on FINAL_IDLE, so this clip hands over from one idle pose
        // to the other. Rip arrives with OUT_EXPO over 4 frames (70 to 74) and blaze is marked 2
        // frames later, at 76.
        lib.add(VarynSeq.of("panel_open", 140).blend(2, 8)
                .key(0, P3_IDLE)
                .key(14, knee, Ease.IN_OUT_CUBIC)
                .key(30, VarynAnims.with(knee, Pose.of().rot("chest", 16f, -6f, 2f).build()), Ease.IN_OUT_SINE)
                .key(48, P3_IDLE, Ease.IN_OUT_CUBIC)
                .key(60, claw, Ease.IN_OUT_CUBIC)
                .key(70, VarynAnims.with(claw, Pose.of().rot("chest", 12f, 0, 0).build()), Ease.IN_OUT_SINE)
                .key(74, rip, Ease.OUT_EXPO)
                .key(100, VarynAnims.with(rip, Pose.of().rot("chest", -12f, 0, 0).build()), Ease.OUT_CUBIC)
                .key(140, FINAL_IDLE, Ease.IN_OUT_CUBIC)
                .marker(14, "kneel").marker(48, "step").marker(74, "panel").marker(76, "blaze").marker(104, "line")
                .build());
    }

    /** The ending: he falls to his knees, takes off the mask and looks up. */
    private static void death(AnimLibrary lib) {
        // Fall: struck, drop to the knees, the blade goes out and he slumps.
        VarynAnims.Stance fl = NEUTRAL.hips(1.8f, 0, 2.2f).left(3.6f, 5f, -14f, 0);
        // Starts from the fl stance on an OPEN_REST base; from FINAL_IDLE it snaps in over 5
        // frames, with the stagger marker at frame 2.
        Pose struck = k(fl).base(OPEN_REST).torso(-6f, 0, -12f, 6f, 3f, -12f, 8f)
                .wrist(-11, 2, 1).pole(-1, 0.4, 0.4).blade(74, 30).left(11.0, 0.5, 2.0).leftPole(0.6, 0.6, 0.2)
                .leftFingers(SPREAD, 0.1f).pose();
        // Uses KNEEL2 and toes, the same base as every later death pose, so the kneel stays steady
        // through death_fall and death_unmask.
        Pose knees = k(KNEEL2).base(OPEN_REST).torso(6f, 0, 8f, 0, 0, 12f, 0)
                .wrist(-8.5, 5, -3).pole(-1, 0, 0.6).blade(20, 70)
                .left(6.5, 6.0, -4.0).leftPole(1.0, 0.2, 0.3).leftHand(-20, 0, 0).then(VarynCine::toes).pose();
        // Scales the blade to 0 on its third axis instead of using bladeLen; knees is held from 24
        // to 34 and out lands at 38, two frames after the extinguish marker.
        Pose out = VarynPoser.of(knees).scale("blade", 1, 1, 0).build();
        // Stacks chest, spine and head pitch on the unlit pose; it is held from 56 to 74, the end
        // of the clip.
        Pose slump = VarynAnims.with(out, Pose.of().rot("chest", 16f, 0, 0).rot("spine", 10f, 0, 0).rot("head", 18f, 0, 0).build());
        // The last key at 74 matches the length and repeats slump, so the clip ends held on that
        // pose.
        lib.add(VarynSeq.of("death_fall", 74).blend(1, 8)
                .key(0, FINAL_IDLE)
                .key(5, struck, Ease.OUT_EXPO)
                .key(24, knees, Ease.IN_OUT_CUBIC)
                .key(34, knees)
                .key(38, out, Ease.IN_CUBIC)
                .key(56, slump, Ease.IN_OUT_SINE).key(74, slump)
                .marker(2, "stagger").marker(24, "kneel").marker(36, "extinguish")
                .build());

        // Unmask: kneel, reach up to the face, pull the mask off and away, drop it,
        // and end gazing skyward.
        Pose reach = k(KNEEL2).base(OPEN_REST).torso(4f, 0, 4f, 0, 0, 6f, 0)
                .wrist(-8.5, 5, -3).pole(-1, 0, 0.6).blade(20, 70).bladeLen(0)
                .left(-1.6, -14.5, -7.4).leftPole(1.0, 0.3, 0.3)
                .leftPalm(heading(-14, -66), new double[]{0, 0.2, 1}).leftFingers(CLAW, 0.45f)
                .then(VarynCine::toes).pose();
        // The lambda plants the feet and moves the mask_r part to (1.5, 6, -8), so the right mask
        // half travels with the hand.
        Pose away = k(KNEEL2).base(OPEN_REST).torso(2f, 0, 2f, 0, 0, 2f, 0)
                .wrist(-8.5, 5, -3).pole(-1, 0, 0.6).blade(20, 70).bladeLen(0)
                .left(6.0, -6.0, -11.0).leftPole(0.8, 0.3, 0.5)
                .leftPalm(heading(-20, -30), new double[]{0, 0, 1}).leftFingers(CLAW, 0.6f)
                .then(p -> { toes(p); p.pos("mask_r", 1.5f, 6f, -8f).rot("mask_r", 30f, 30f, -10f); }).pose();
        // Mask_r ends at (2, 38, -16) and rotated 80 on the first axis; both skyward and bowed
        // build on this pose and inherit that placement.
        Pose lowered = k(KNEEL2).base(OPEN_REST).torso(4f, 0, 6f, 0, 0, 10f, 0)
                .wrist(-8.5, 5, -3).pole(-1, 0, 0.6).blade(20, 70).bladeLen(0)
                .left(7.0, 6.0, -5.0).leftPole(1.0, 0.2, 0.3).leftHand(-20, 0, 0).leftFingers(OPEN, 0)
                .then(p -> { toes(p); p.pos("mask_r", 2f, 38f, -16f).rot("mask_r", 80f, 30f, -10f); }).pose();
        // Uses addRot on lowered, tilting the head -28, the neck -10 and the chest -6 on the first
        // axis so he looks upward.
        Pose skyward = VarynPoser.of(lowered).addRot("head", -28, 0, 0).addRot("neck", -10, 0, 0).addRot("chest", -6, 0, 0).build();
        // Key 0 starts from slump with the blade zero-scaled, the pose death_fall ends on. The
        // mask pull is a 14-frame IN_OUT_CUBIC (52 to 66), and the drop is an IN_QUAD over 14
        // frames.
        lib.add(VarynSeq.of("death_unmask", 140).blend(2, 8)
                .key(0, VarynPoser.of(slump).scale("blade", 1, 1, 0).build())
                .key(30, reach, Ease.IN_OUT_CUBIC).key(52, reach)
                .key(66, away, Ease.IN_OUT_CUBIC)
                .key(80, lowered, Ease.IN_QUAD).key(120, skyward, Ease.IN_OUT_SINE).key(140, skyward)
                .marker(56, "unmask").marker(80, "drop").marker(110, "line")
                .build());

        // Looping skyward hold, then the final bow.
        Pose skyward2 = VarynAnims.with(skyward, Pose.of().rot("chest", -7f, 0, 0).rot("head", -18f, 2f, 1f).build());
        // The only looping clip here: keys go skyward, skyward2 and back to skyward at 80, equal
        // to the length, so the end matches the start.
        lib.add(VarynSeq.of("death_lookup", 80).loop().blend(6, 6)
                .key(0, skyward).key(40, skyward2, Ease.IN_OUT_SINE).key(80, skyward, Ease.IN_OUT_SINE)
                .build());
        // Bowed is lowered with addRot tilts of +16 on the head, +12 on the chest and +6 on the
        // spine on the first axis, the opposite direction from skyward.
        Pose bowed = VarynPoser.of(lowered).addRot("head", 16, 0, 0).addRot("chest", 12, 0, 0).addRot("spine", 6, 0, 0).build();
        // Its first 40 frames repeat death_lookup's opening half, so it can follow the loop, then
        // it bows by 80 and holds until 100.
        lib.add(VarynSeq.of("death_end", 100).blend(6, 6)
                .key(0, skyward).key(40, skyward2, Ease.IN_OUT_SINE).key(80, bowed, Ease.IN_OUT_SINE).key(100, bowed)
                .marker(10, "line").marker(60, "fade")
                .build());
    }
}
