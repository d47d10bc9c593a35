/*
 * Builds and registers keyframed animation libraries for a humanoid character and its phase-two
 * and reduced rigs, a Susanoo construct, a crow and four spinning thrown objects. Static stance
 * poses (IDLE, GUARD, the six seals, FIRE_LIPS, P2_IDLE, S_IDLE) are built first with Pose
 * builders, using helpers for fingers, face parts and ArmIK calls. The library factories then
 * stack those poses, with eases, markers and per-bone tracks, into AnimClips. All of this runs
 * during class initialization in textual order, so every static pose must be declared above the
 * field whose factory reads it. Calling init() is what triggers that initialization and the
 * registrations.
 */
package com.dorbefen.wannaboss.itaru.anim;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibraries;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.anim.Pose;

/**
 * Itaru's keyframed clip libraries. Poses are built by inheritance: a stance
 * is a full {@link Pose}; timelines override only what they move and default
 * everything else to the base pose, so a kunai strike is "guard stance plus a
 * right-arm snap" rather than a full-skeleton paste.
 */
public final class ItaruAnims {

    /**
     * Holds only static data and factories, so no instance is created.
     */
    private ItaruAnims() {
    }

    /** Force class init so animations register with the registry. */
    public static void init() {
    }

    // ---------- pose composition ----------

    /** Start from {@code base} and override the listed bones. */
    static Pose with(Pose base, Pose... more) {
        // Extends base first, then replays every rotation, position and scale bone of each extra
        // pose onto the same builder, in varargs order. An extra pose's values are therefore
        // written after base's and after any earlier extra pose's. Bones that no extra pose
        // touches keep base's values. With no extra poses, as in with(IDLE), the result is just
        // base rebuilt.
        Pose.Builder b = Pose.extend(base);
        for (Pose p : more) {
            for (String k : p.rotBones()) {
                // Each bone value is read as a three-element array and copied as x, y, z.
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
     * Curls the four fingers and the thumb on one side (s = -1 right, +1 left).
     * c holds each finger's closure 0..1 (index, middle, ring, pinky); both
     * finger joints bend about local Z.
     */
    private static final String[] FINGERS = {"index", "middle", "ring", "pinky"};

    /**
     * The side sign s picks the suffix and flips every Z bend, so one call mirrors for either
     * hand. For the right hand (s = -1), a closure of 1 gives the first joint +70° and the second
     * +85°; the left hand gets -70° and -85°. Joint names are the finger name, the side suffix and
     * 1 or 2, as in index_r1.
     */
    static Pose.Builder fingers(Pose.Builder b, int s, float[] c, float thumb) {
        String d = s < 0 ? "_r" : "_l";
        // c must hold at least four values; only indices 0 to 3 are read, and they match FINGERS
        // by position.
        for (int f = 0; f < 4; f++) {
            float k = c[f];
            b.rot(FINGERS[f] + d + "1", 0f, 0f, 70f * k * -s);
            b.rot(FINGERS[f] + d + "2", 0f, 0f, 85f * k * -s);
        }
        // The thumb uses its own closure value instead of c. With thumb = .8 on the right hand,
        // the base joint gets x = -8° and z = +32°, and the tip gets z = +36°. At 0, both thumb
        // joints are written with zero rotation rather than left untouched.
        b.rot("thumb" + d + "1", -10f * thumb, 0f, -40f * thumb * s);
        b.rot("thumb" + d + "2", 0f, 0f, -45f * thumb * s);
        return b;
    }

    // closure shapes shared across stances
    static final float[] RELAXED = {.25f, .3f, .35f, .4f};
    /**
     * Each shape lists closure for index, middle, ring and pinky in that order. FIST bends every
     * joint fully, OPEN writes zero on all of them, TWO_UP closes only ring and pinky, and POINT
     * leaves only the index straight. RELAXED curls a little more toward the pinky.
     */
    static final float[] FIST = {1f, 1f, 1f, 1f};
    static final float[] OPEN = {0f, 0f, 0f, 0f};
    static final float[] TWO_UP = {0f, 0f, 1f, 1f};
    static final float[] POINT = {0f, 1f, 1f, 1f};
    /** Local z offset that brings lids, brows and lip in front of the face. */
    static final float FRONT = -0.42f;

    /**
     * Hides all three props with a uniform zero scale. A stance that holds a kunai must set
     * kunai_r back to 1 afterward, as GUARD does by hand.
     */
    static Pose.Builder noKunai(Pose.Builder b) {
        return b.scale("kunai_r", 0f).scale("kunai_l", 0f).scale("tsk_prop", 0f);
    }

    /** The default face: eye glow off, no bleeding, lids at rest. */
    static Pose.Builder calmFace(Pose.Builder b) {
        // Bleed is flattened with a zero Y scale while X and Z stay 1. Both lids go back to
        // position zero, away from the FRONT offset that lid() and blink() use to show them.
        // Anything that wants bleeding or a closed lid must set it after this call, as p2Idle
        // does.
        return b.scale("eyeglow_r", 0f).scale("eyeglow_l", 0f)
                .scale("bleed_r", 1f, 0f, 1f).scale("bleed_l", 1f, 0f, 1f)
                .pos("lid_r", 0f, 0f, 0f).pos("lid_l", 0f, 0f, 0f);
    }

    /** Brings one lid in front of the eye and sets its vertical scale to k (1 = fully shut). */
    static Pose.Builder lid(Pose.Builder b, String side, float k) {
        // Both position and scale are needed: the FRONT offset brings the lid forward, and k sets
        // its vertical extent. So k = .55 in eyeFocus gives a partly closed lid, and k = 1 in
        // peace shuts it. side is the suffix with its underscore, "_r" or "_l".
        return b.pos("lid" + side, 0f, 0f, FRONT).scale("lid" + side, 1f, k, 1f);
    }

    /** Brings the brows forward and tilts them by {@code tilt} degrees, mirrored. */
    static Pose.Builder brows(Pose.Builder b, float tilt) {
        // The right brow turns by -tilt and the left by +tilt about Z, so brows(b, 14) writes -14°
        // and +14°. Both brows also move to FRONT, which calmFace does not reset.
        return b.pos("brow_r", 0f, 0f, FRONT).rot("brow_r", 0f, 0f, -tilt)
                .pos("brow_l", 0f, 0f, FRONT).rot("brow_l", 0f, 0f, tilt);
    }

    /**
     * Only moves the lip to FRONT; cough() is its only caller.
     */
    static Pose.Builder mouth(Pose.Builder b) {
        return b.pos("lip", 0f, 0f, FRONT);
    }

    /** Both eye glows to scale k (0 = off). */
    static Pose.Builder eyesLit(Pose.Builder b, float k) {
        // Writes a uniform scale on both glow bones. Values above 1 are used as well, such as 1.5
        // in read_flash and 1.2 in p2_channel.
        return b.scale("eyeglow_r", k).scale("eyeglow_l", k);
    }

    // ---------- stances ----------

    /** Relaxed standing stance — the base most other poses inherit. */
    static final Pose IDLE = idle();

    /**
     * Starts from Pose.of() rather than extending another pose, so its bone values are the ones
     * every with(IDLE, ...) and Pose.extend(IDLE) starts from.
     */
    private static Pose idle() {
        Pose.Builder b = Pose.of()
                .rot("hips", 0f, 0f, 2f)
                .rot("spine", 0f, 0f, -1f)
                .rot("chest", -2f, 0f, -1f)
                .rot("neck", 4f, 0f, 0f).rot("head", 6f, -3f, 2f)
                .rot("leg_l", 0f, 0f, -2f)
                .rot("leg_r", -3f, 6f, 4f).rot("shin_r", 6f, 0f, 0f).rot("foot_r", -3f, -6f, 0f);
        // right hand brought in at the waist; left arm hangs
        ArmIK.solve(b, -1, 1.2f, -1.4f, -3.9f, -1f, .8f, .6f);
        // The hand rotation and finger curls are written after the ArmIK call on the same builder.
        // The left arm below gets direct rotations only, with no ArmIK call.
        b.rot("hand_r", 0f, -70f, -10f);
        fingers(b, -1, RELAXED, .4f);
        b.rot("arm_l", 2f, 0f, -2f).rot("forearm_l", -6f, 0f, 0f).rot("hand_l", 0f, 10f, 0f);
        fingers(b, 1, RELAXED, .3f);
        // noKunai runs before calmFace, and both run before build. IDLE therefore carries hidden
        // props, zero glow and flattened bleed. A clip starting from IDLE shows a kunai only if a
        // later keyframe scales it back up, as kunai_draw does.
        return calmFace(noKunai(b)).build();
    }

    /** Guard stance — kunai forward high, left forward low, weight back. */
    static final Pose GUARD = guard();

    /**
     * Compared with IDLE, the hips lift by .6 and yaw -12°, and both knees bend. The right arm is
     * solved for the kunai and the left hand is left nearly open.
     */
    private static Pose guard() {
        Pose.Builder b = Pose.of()
                .pos("hips", 0f, 0.6f, 0f).rot("hips", 0f, -12f, 0f)
                .rot("spine", 4f, 4f, 0f).rot("chest", 6f, 8f, 0f).rot("head", -6f, -10f, 0f)
                .rot("leg_r", -24f, 0f, 4f).rot("shin_r", 30f, 0f, 0f).rot("foot_r", -8f, 0f, 0f)
                .rot("leg_l", 14f, 0f, -4f).rot("shin_l", 16f, 0f, 0f).rot("foot_l", -10f, 0f, 0f);
        ArmIK.solve(b, -1, -3.6f, 1.5f, -4.8f, -1f, .5f, .2f);
        // The props are set by hand here instead of through noKunai, because noKunai would also
        // zero kunai_r, which this stance shows at scale 1.
        b.rot("hand_r", 20f, 0f, 0f).rot("kunai_r", 160f, 0f, 0f).scale("kunai_r", 1f)
                .scale("kunai_l", 0f).scale("tsk_prop", 0f);
        fingers(b, -1, FIST, .8f);
        ArmIK.solve(b, 1, 2.2f, -3.4f, -6.2f, 1f, .6f, .3f);
        b.rot("hand_l", -10f, 30f, 0f);
        // A fresh closure array from .05 to .2 gives a looser curl than RELAXED.
        fingers(b, 1, new float[]{.05f, .1f, .15f, .2f}, .1f);
        // Only calmFace is applied because the three prop scales were already written above.
        return calmFace(b).build();
    }

    // ---------- hand seals ----------

    static final Pose SEAL_1 = seal(-3.2f, -5.0f, .45f, new float[]{-150f, -20f, 10f}, new float[]{-150f, 20f, -10f}, TWO_UP, TWO_UP, .9f, .9f);
    /**
     * Each seal passes height y, depth z and half gap, then right and left hand angles, right and
     * left finger shapes, and right and left thumb closures. SEAL_2 uses a negative gap, which
     * flips the signs of the x values each hand is sent to. SEAL_4 pairs an open right hand with a
     * full left fist.
     */
    static final Pose SEAL_2 = seal(-3.8f, -4.6f, -.6f, new float[]{-160f, -40f, 30f}, new float[]{-160f, 40f, -30f}, OPEN, OPEN, 0f, 0f);
    static final Pose SEAL_3 = seal(-3.6f, -4.8f, .4f, new float[]{-165f, -15f, 0f}, new float[]{-165f, 15f, 0f}, OPEN, OPEN, .2f, .2f);
    static final Pose SEAL_4 = seal(-2.6f, -5.2f, .5f, new float[]{-110f, -60f, 20f}, new float[]{-150f, 30f, 0f}, OPEN, FIST, .1f, 1f);
    static final Pose SEAL_5 = seal(-2.8f, -5.4f, .4f, new float[]{-120f, -30f, 0f}, new float[]{-120f, 30f, 0f}, POINT, POINT, 1f, 1f);
    /**
     * SEAL_6 is the only seal with a uniform .7 curl. It is also the base of the p2_channel pose.
     */
    static final Pose SEAL_6 = seal(-2.4f, -5.0f, .6f, new float[]{-90f, -80f, 0f}, new float[]{-90f, 80f, 0f}, new float[]{.7f, .7f, .7f, .7f}, new float[]{.7f, .7f, .7f, .7f}, 0f, 0f);

    /** Both hands brought together in front of the chest at height y, depth z, half-spacing gap. */
    static Pose seal(float y, float z, float gap, float[] hr, float[] hl, float[] fr, float[] fl, float tr, float tl) {
        // Seals extend IDLE, so the legs and face come from the idle stance; only the head and
        // chest tilt forward and both arms are re-solved.
        Pose.Builder b = Pose.extend(IDLE).rot("head", 8f, 0f, 0f).rot("chest", 2f, 0f, 0f);
        // The hands mirror about x = 0: the right goes to -gap and the left to +gap at the same y
        // and z, with side signs -1 and 1 and the same trailing values. With gap .45, that is x =
        // -.45 and x = .45.
        ArmIK.solve(b, -1, -gap, y, z, -1f, .4f, .5f);
        ArmIK.solve(b, 1, gap, y, z, 1f, .4f, .5f);
        // hr and hl are read as x, y, z, so each needs three values; fr and fl need four.
        b.rot("hand_r", hr[0], hr[1], hr[2]).rot("hand_l", hl[0], hl[1], hl[2]);
        fingers(b, -1, fr, tr);
        fingers(b, 1, fl, tl);
        // noKunai is applied again here even though IDLE already hides the props.
        return noKunai(b).build();
    }

    /**
     * Order is seal number minus one. The katon order table and the seal_ clip loop both index
     * into this array, so reordering it changes which seal each clip shows.
     */
    static final Pose[] SEALS = {SEAL_1, SEAL_2, SEAL_3, SEAL_4, SEAL_5, SEAL_6};

    /**
     * Declared after SEALS and before the library fields, so it is initialized before itaru()
     * reads it.
     */
    static final Pose FIRE_LIPS = fireLips();

    /** The fire-breathing pose — right hand raised to the mouth, left fist low. */
    private static Pose fireLips() {
        // The chest, neck and head tilt back from IDLE before either arm is placed.
        Pose.Builder b = Pose.extend(IDLE).rot("chest", -6f, 0f, 0f).rot("neck", -4f, 0f, 0f).rot("head", -8f, 0f, 0f);
        ArmIK.solve(b, -1, -.4f, -7f, -4.8f, -1f, .5f, .3f);
        // The right hand turns -170° on X and -80° on Y, with the index only .45 closed while the
        // other fingers close fully.
        b.rot("hand_r", -170f, -80f, 0f);
        fingers(b, -1, new float[]{.45f, 1f, 1f, 1f}, .6f);
        // The left arm goes through its own ArmIK call and ends in a FIST with the thumb at .8.
        ArmIK.solve(b, 1, 1.4f, -2f, -3.4f, 1f, .8f, .4f);
        b.rot("hand_l", 0f, 40f, 0f);
        fingers(b, 1, FIST, .8f);
        return noKunai(b).build();
    }

    // ---------- phase 2 ----------

    static final Pose P2_IDLE = p2Idle();

    /**
     * Like IDLE, this starts from Pose.of() rather than from IDLE, so it shares no values with
     * IDLE beyond those written here. The spine, chest, neck and head all lean further forward
     * than in IDLE.
     */
    private static Pose p2Idle() {
        Pose.Builder b = Pose.of()
                .rot("hips", 0f, 0f, 3f)
                .rot("spine", 3f, 0f, -2f) // crouched forward
                .rot("chest", 6f, 0f, -2f)
                .rot("neck", 6f, 0f, 0f).rot("head", 10f, -4f, 4f)
                .rot("leg_l", 0f, 0f, -3f)
                .rot("leg_r", -2f, 8f, 5f).rot("shin_r", 8f, 0f, 0f);
        // The right arm is solved with a forward lean; the left arm uses direct rotations, as in
        // IDLE.
        ArmIK.solve(b, -1, .8f, -3.6f, -3.4f, -1f, .8f, .4f);
        b.rot("hand_r", 0f, -80f, 0f);
        fingers(b, -1, RELAXED, .4f);
        b.rot("arm_l", 4f, 0f, -4f).rot("forearm_l", -10f, 0f, 0f);
        // In the return below, calmFace first zeroes both bleeds, and the bleed scales are written
        // again after it so they take effect: Y becomes .45 on the right and .6 on the left.
        fingers(b, 1, RELAXED, .3f);
        // both eyes bleed partway
        return calmFace(noKunai(b)).scale("bleed_r", 1f, .45f, 1f).scale("bleed_l", 1f, .6f, 1f).build();
    }

    // ---------- the library ----------

    public static final AnimLibrary ITARU = AnimLibraries.register("itaru", itaru());
    static {
        // phase 2 and the reduced rigs share the same clips
        AnimLibraries.register("itaru_p2", ITARU);
        // These static-block registrations run after the ITARU initializer in textual order, so
        // ITARU is already built. Each alias is registered with that same instance.
        AnimLibraries.register("itaru_reduced", ITARU);
        AnimLibraries.register("itaru_p2_reduced", ITARU);
    }

    /**
     * Builds the humanoid library: ambient loops, seal and fire clips, kunai and throw attacks,
     * eye clips, coughs and kneeling, after which moreClips adds the rest. Clip builders take an
     * id and a length in ticks. Pose keyframes carry a tick, a Pose and an optional Ease; markers
     * name a tick.
     */
    private static AnimLibrary itaru() {
        AnimLibrary lib = new AnimLibrary("itaru");

        // ---- locomotion / ambient ----
        AnimClip.Builder idle = AnimClip.builder("idle", 90).loop().blend(8, 8)
                .pose(0f, IDLE)
                .pose(45f, with(IDLE, Pose.of().rot("head", 7f, -1f, 1f).rot("chest", -2.6f, 0f, -1f).build()))
                .pose(90f, IDLE);
        // slight bob from the hips
        idle.bone("hips").pos(0f, 0f, 0f, 0f).pos(45f, 0f, .12f, 0f).pos(90f, 0f, 0f, 0f);
        // A blink at tick 60 holds the lids forward from 60 to 62 and returns them by 63, well
        // inside the 90-tick loop.
        blink(idle, 60);
        lib.add(idle.build());

        // Both walk keyframes are IDLE; the gait comes entirely from the bone tracks below, whose
        // first argument is the tick.
        AnimClip.Builder walk = AnimClip.builder("walk", 30).loop().blend(6, 6)
                .pose(0f, IDLE).pose(30f, IDLE);
        // the gait swings the legs around the idle stance
        walk.bone("leg_r").rot(0f, -24f, 0f, 0f).rot(15f, 20f, 0f, 0f).rot(30f, -24f, 0f, 0f);
        // The legs mirror each other. At 0 the right is at -24° and the left at +20°; they swap at
        // 15 and return at 30, so the loop closes on matching values.
        walk.bone("leg_l").rot(0f, 20f, 0f, 0f).rot(15f, -24f, 0f, 0f).rot(30f, 20f, 0f, 0f);
        // Each shin peaks at 32° once per cycle, the right at 7 and the left at 22, half a cycle
        // apart.
        walk.bone("shin_r").rot(0f, 8f, 0f, 0f).rot(7f, 32f, 0f, 0f).rot(15f, 4f, 0f, 0f).rot(30f, 8f, 0f, 0f);
        walk.bone("shin_l").rot(0f, 4f, 0f, 0f).rot(15f, 8f, 0f, 0f).rot(22f, 32f, 0f, 0f).rot(30f, 4f, 0f, 0f);
        walk.bone("foot_r").rot(0f, -10f, 0f, 0f).rot(15f, 8f, 0f, 0f).rot(30f, -10f, 0f, 0f);
        walk.bone("foot_l").rot(0f, 8f, 0f, 0f).rot(15f, -10f, 0f, 0f).rot(30f, 8f, 0f, 0f);
        // The hips rise to .3 at 0, 15 and 30 and drop to 0 at 7 and 22, giving two bobs per
        // 30-tick stride. Hip yaw and roll flip sign every 15 ticks.
        walk.bone("hips").rot(0f, 0f, 4f, 2f).rot(15f, 0f, -4f, -2f).rot(30f, 0f, 4f, 2f)
                .pos(0f, 0f, .3f, 0f).pos(7f, 0f, 0f, 0f).pos(15f, 0f, .3f, 0f)
                .pos(22f, 0f, 0f, 0f).pos(30f, 0f, .3f, 0f);
        walk.bone("arm_l").rot(0f, -10f, 0f, -2f).rot(15f, 12f, 0f, -2f).rot(30f, -10f, 0f, -2f);
        // front cloak panels swing with the legs
        walk.bone("cloak_f_r1").rot(0f, -9f, 0f, 0f).rot(15f, 3f, 0f, 0f).rot(30f, -9f, 0f, 0f);
        walk.bone("cloak_f_l1").rot(0f, 3f, 0f, 0f).rot(15f, -9f, 0f, 0f).rot(30f, 3f, 0f, 0f);
        // The second cloak panels add mid-cycle keys at 7 and 22, lagging the first panels.
        walk.bone("cloak_f_r2").rot(0f, -8f, 0f, 0f).rot(7f, 2f, 0f, 0f).rot(15f, 4f, 0f, 0f).rot(30f, -8f, 0f, 0f);
        walk.bone("cloak_f_l2").rot(0f, 4f, 0f, 0f).rot(15f, -8f, 0f, 0f).rot(22f, 2f, 0f, 0f).rot(30f, 4f, 0f, 0f);
        // The two step markers at 0 and 15 line up with the leg swaps.
        lib.add(walk.marker(0f, "step").marker(15f, "step").build());

        // This additive loop carries only small offsets for chest and collar_b, zero at 0 and 70
        // and peaking at -1.2° and -1° at tick 35.
        lib.add(AnimClip.builder("breathe", 70).loop().additive()
                .bone("chest").rot(0f, 0f, 0f, 0f).rot(35f, -1.2f, 0f, 0f).rot(70f, 0f, 0f, 0f)
                .bone("collar_b").rot(0f, 0f, 0f, 0f).rot(35f, -1f, 0f, 0f).rot(70f, 0f, 0f, 0f)
                .build());

        // Same layout as idle but over P2_IDLE, stretched to 110 ticks with its midpoint at 55.
        AnimClip.Builder p2idle = AnimClip.builder("p2_idle", 110).loop().blend(8, 8)
                .pose(0f, P2_IDLE)
                .pose(55f, with(P2_IDLE, Pose.of().rot("chest", 8f, 0f, -3f).rot("head", 13f, -3f, 6f).rot("hips", 0f, 0f, 4f).build()))
                .pose(110f, P2_IDLE);
        // The hips trace a small loop: x moves to -.2 at 30 and .2 at 80 while y peaks at .35 at
        // 55, with zero at both ends.
        p2idle.bone("hips").pos(0f, 0f, 0f, 0f).pos(30f, -.2f, .2f, 0f).pos(55f, 0f, .35f, 0f).pos(80f, .2f, .2f, 0f).pos(110f, 0f, 0f, 0f);
        // Here the blink covers ticks 40 to 43.
        blink(p2idle, 40);
        lib.add(p2idle.build());

        AnimClip.Builder p2walk = AnimClip.builder("p2_walk", 40).loop().blend(6, 6)
                .pose(0f, P2_IDLE).pose(40f, P2_IDLE);
        // Strides are shorter than in walk, -18° and +14° over a 40-tick cycle.
        p2walk.bone("leg_r").rot(0f, -18f, 0f, 0f).rot(20f, 14f, 0f, 0f).rot(40f, -18f, 0f, 0f);
        p2walk.bone("leg_l").rot(0f, 14f, 0f, 0f).rot(20f, -18f, 0f, 0f).rot(40f, 14f, 0f, 0f);
        p2walk.bone("shin_r").rot(0f, 6f, 0f, 0f).rot(10f, 26f, 0f, 0f).rot(20f, 4f, 0f, 0f).rot(40f, 6f, 0f, 0f);
        p2walk.bone("shin_l").rot(0f, 4f, 0f, 0f).rot(20f, 6f, 0f, 0f).rot(30f, 26f, 0f, 0f).rot(40f, 4f, 0f, 0f);
        p2walk.bone("hips").rot(0f, 0f, 3f, 3f).rot(20f, 0f, -3f, -1f).rot(40f, 0f, 3f, 3f);
        // The step markers at 0 and 20 match the leg swaps of this slower gait.
        lib.add(p2walk.marker(0f, "step").marker(20f, "step").build());

        // ---- the seal chain: each seal holds ----
        for (int k = 0; k < SEALS.length; k++) {
            // Produces seal_1 through seal_6. with(IDLE) at tick 0 is IDLE rebuilt; the seal lands
            // at 4 together with its marker and holds to 14.
            lib.add(AnimClip.builder("seal_" + (k + 1), 14).blend(3, 6)
                    .pose(0f, with(IDLE)).pose(4f, SEALS[k]).pose(14f, SEALS[k])
                    .marker(4f, "seal").build());
        }

        // ---- katon: n seals, then inhale and breathe fire ----
        for (int n : new int[]{3, 5, 7}) {
            // After the inner loop, t holds the tick of the last seal, and the fire timeline is
            // placed relative to it. For n = 3 the clip is 6 + 21 + 40 = 67 ticks. Seals land at
            // 6, 13 and 20, the lips at 29, the full inhale at 39, the fire marker at 40 and the
            // blow at 43, held to 55, with IDLE back at 63.
            int t = 0;
            AnimClip.Builder k = AnimClip.builder("katon_" + n, 6 + n * 7 + 40).blend(4, 8).pose(0f, IDLE);
            // Seal indices by position. n = 3 uses SEAL_1, SEAL_4 and SEAL_2; n = 5 adds SEAL_5
            // and SEAL_3; n = 7 uses all six and repeats SEAL_1. n cannot exceed the seven
            // entries.
            int[] order = {0, 3, 1, 4, 2, 5, 0};
            for (int i = 0; i < n; i++) {
                t = 6 + i * 7;
                Pose s = SEALS[order[i]];
                // Each seal eases in two ticks before its marker and holds three ticks after it.
                // With seals 7 ticks apart, each hold ends two ticks before the next ease begins.
                k.pose(t - 2, s, Ease.OUT_CUBIC).pose(t + 3, s).marker(t, "seal");
            }
            // The lips keyframe sits 9 ticks after the last seal marker.
            int lips = t + 9;
            k.pose(lips, FIRE_LIPS, Ease.OUT_CUBIC).marker(lips, "inhale");
            // breath leans back with the hips moved +.6 on z; blow, below, leans forward with the
            // hips at -.4. Both are built over FIRE_LIPS.
            Pose breath = with(FIRE_LIPS, Pose.of().rot("chest", -12f, 0f, 0f).rot("spine", -6f, 0f, 0f)
                    .rot("head", -12f, 0f, 0f).pos("hips", 0f, .4f, .6f).build());
            // The fire marker lands one tick after the breath pose is reached.
            k.pose(lips + 10, breath).marker(lips + 11, "fire");
            Pose blow = with(FIRE_LIPS, Pose.of().rot("chest", 10f, 0f, 0f).rot("spine", 6f, 0f, 0f)
                    .rot("head", 4f, 0f, 0f).pos("hips", 0f, .4f, -.4f).build());
            // For n = 7 the last seal is at 48, so the final IDLE key at 91 sits four ticks before
            // the clip's 95-tick end.
            k.pose(lips + 14, blow, Ease.OUT_EXPO).pose(lips + 26, blow).pose(lips + 34, IDLE);
            lib.add(k.build());
        }

        // ---- kunai choreography: six strikes, a feint, a parry ----
        lib.add(AnimClip.builder("kunai_draw", 12).blend(3, 4)
                .pose(0f, IDLE)
                .pose(6f, with(GUARD, Pose.of().rot("arm_r", -20f, 0f, -10f).rot("forearm_r", -40f, 0f, 0f)
                        .scale("kunai_r", 0f).build()))
                .pose(8f, with(GUARD, Pose.of().scale("kunai_r", 1f).build()))
                .pose(12f, GUARD)
                .marker(8f, "draw").build());

        // each strike: wind-up -> strike -> hold -> recover, with a lunge span
        lib.add(strike("kunai_1", GUARD, pose(GUARD, -38f, 30f, -30f, -70f, 0f, 40f, -10f, 20f),
                pose(GUARD, -50f, -40f, -20f, -40f, 0f, 40f, -12f, -24f), 6, 10, .8f));
        // Each strike passes wind-up and strike poses built by pose() over GUARD, then the wind
        // tick, hit tick and lunge. kunai_2 winds at 5 and hits at 9, so its clip is 21 ticks with
        // the smear marker at 8.
        lib.add(strike("kunai_2", GUARD, pose(GUARD, -30f, -40f, -10f, -20f, 0f, 60f, 8f, -30f),
                pose(GUARD, -80f, 30f, -40f, -60f, 0f, 0f, -4f, 28f), 5, 9, .6f));
        // kunai_3 has the longest kunai lunge, 1.2, and winds up with the forearm at -90°.
        lib.add(strike("kunai_3", GUARD, pose(GUARD, -20f, 0f, -10f, -90f, 0f, 20f, 0f, -10f),
                pose(GUARD, -86f, 0f, -6f, -6f, 0f, 70f, 0f, 4f), 7, 11, 1.2f));
        // kunai_4 winds at 8 and hits at 13, giving a 25-tick clip and the shortest lunge, .4.
        lib.add(strike("kunai_4", GUARD, pose(GUARD, -40f, 40f, -40f, -60f, 0f, 50f, 0f, 50f),
                pose(GUARD, -60f, -60f, -50f, -30f, 0f, 50f, 0f, -70f), 8, 13, .4f));
        // kunai_5 uses with() instead of pose(), so the right arm stays as in GUARD and only the
        // left leg and hips move. The hip height goes from GUARD's .6 to 1.5 at the wind-up and 2
        // at the hit.
        lib.add(strike("kunai_5", GUARD,
                with(GUARD, Pose.of().rot("leg_l", -10f, 0f, -30f).rot("hips", 0f, 30f, 0f).pos("hips", 0f, 1.5f, 0f).build()),
                with(GUARD, Pose.of().rot("leg_l", -70f, 0f, -20f).rot("shin_l", 0f, 0f, 0f).rot("hips", 0f, -60f, 0f).pos("hips", 0f, 2f, 0f).build()),
                7, 11, .5f)); // a kick driven by the hip turn
        // kunai_6 hits last of the six, at 13 after winding at 9, and drives the arm to -150° on
        // X.
        lib.add(strike("kunai_6", GUARD, pose(GUARD, 10f, 10f, -30f, -20f, 0f, 80f, 0f, 10f),
                pose(GUARD, -150f, 0f, -20f, -20f, 0f, -20f, -10f, -10f), 9, 13, .9f));

        // The keys at 6 and 16 differ by two degrees on arm and forearm, so the raised pose holds
        // with a slight drift. The feint has only the glint marker at 6 and no hit marker before
        // returning to GUARD.
        lib.add(AnimClip.builder("kunai_feint", 22).blend(3, 5)
                .pose(0f, GUARD)
                .pose(6f, pose(GUARD, -150f, 0f, -10f, -30f, 0f, -40f, -10f, 0f), Ease.OUT_CUBIC).marker(6f, "glint")
                .pose(16f, pose(GUARD, -152f, 0f, -10f, -32f, 0f, -40f, -10f, 0f))
                .pose(22f, GUARD).build());

        // The parry lands at 3 with OUT_EXPO. The values at 13 equal kunai_1's strike arguments,
        // and those at 10 differ from its wind-up only by an arm X of -40° instead of -38°.
        lib.add(AnimClip.builder("parry", 18).blend(2, 5)
                .pose(0f, GUARD)
                .pose(3f, pose(GUARD, -70f, 0f, -40f, -80f, 0f, 100f, 0f, 0f), Ease.OUT_EXPO).marker(3f, "parry")
                .pose(10f, pose(GUARD, -40f, 30f, -30f, -70f, 0f, 40f, -10f, 20f))
                .pose(13f, pose(GUARD, -50f, -40f, -20f, -40f, 0f, 40f, -12f, -24f), Ease.OUT_EXPO).marker(13f, "hit")
                .pose(18f, GUARD).build());

        // ---- shuriken: arms crossed, then flung wide ----
        Pose crossed = with(IDLE, Pose.of().rot("arm_r", -60f, -20f, 40f).rot("forearm_r", -100f, 0f, 0f)
                .rot("arm_l", -60f, 20f, -40f).rot("forearm_l", -100f, 0f, 0f).rot("chest", 4f, 0f, 0f)
                .scale("kunai_r", 0f).build());
        // crossed hides kunai_r explicitly, while flung relies on IDLE, which already hides every
        // prop.
        Pose flung = with(IDLE, Pose.of().rot("arm_r", -80f, 0f, 70f).rot("forearm_r", -10f, 0f, 0f)
                .rot("arm_l", -80f, 0f, -70f).rot("forearm_l", -10f, 0f, 0f).rot("chest", -4f, 0f, 0f)
                .rot("head", -4f, 0f, 0f).build());
        // flung is reopened as a builder so both hands can be set OPEN with thumbs at 0; crossed
        // keeps IDLE's RELAXED curl.
        Pose.Builder flungB = Pose.extend(flung);
        fingers(flungB, -1, OPEN, 0f);
        fingers(flungB, 1, OPEN, 0f);
        // The throw marker at 10 coincides with the flung pose, three ticks after the glint at 7
        // when the arms are crossed.
        lib.add(AnimClip.builder("throw_shuriken", 22).blend(3, 6)
                .pose(0f, IDLE)
                .pose(7f, crossed, Ease.OUT_CUBIC).marker(7f, "glint")
                .pose(10f, flungB.build(), Ease.OUT_EXPO).marker(10f, "throw")
                .pose(22f, IDLE).build());

        // ---- spread-fan kunai: sidearm sweep ----
        Pose fanBack = with(GUARD, Pose.of().rot("arm_r", -40f, -60f, -30f).rot("forearm_r", -60f, 0f, 0f)
                .rot("chest", 0f, -30f, 0f).build());
        // fanOut zeroes kunai_r, so the blade leaves the hand at the throw key at 10, and the
        // chest yaw swings from -30° to +30°. The clip ends in IDLE rather than GUARD.
        Pose fanOut = with(GUARD, Pose.of().rot("arm_r", -85f, 60f, -20f).rot("forearm_r", -10f, 0f, 0f)
                .rot("chest", 0f, 30f, 0f).scale("kunai_r", 0f).build());
        lib.add(AnimClip.builder("throw_fan", 20).blend(3, 6)
                .pose(0f, GUARD).pose(7f, fanBack).pose(10f, fanOut, Ease.OUT_EXPO).marker(10f, "throw")
                .pose(20f, IDLE).build());

        // ---- flicker: crouch, vanish, then strike out of the crouch ----
        Pose crouch = with(GUARD, Pose.of()
                .pos("hips", 0f, 2.4f, 0f).rot("spine", 18f, 0f, 0f)
                .rot("leg_r", -50f, 0f, 0f).rot("shin_r", 60f, 0f, 0f)
                .rot("leg_l", -20f, 0f, 0f).rot("shin_l", 50f, 0f, 0f).build());
        // The vanish marker at 6 comes one tick after the crouch is reached at 5, and the crouch
        // holds to 10.
        lib.add(AnimClip.builder("flicker_out", 10).blend(2, 2)
                .pose(0f, GUARD).pose(5f, crouch, Ease.OUT_CUBIC).marker(6f, "vanish").pose(10f, crouch).build());
        // The base is crouch, so ticks 0 and 23 sit in the crouch while the wind and strike poses
        // are built over GUARD. The lunge of 1.4 is the longest in this file.
        lib.add(strike("flicker_strike", crouch, pose(GUARD, -30f, 40f, -30f, -70f, 0f, 40f, -10f, 20f),
                pose(GUARD, -60f, -50f, -20f, -40f, 0f, 30f, -12f, -30f), 7, 11, 1.4f));

        // ---- gaze: the head turns, then the eyes light ----
        Pose gaze = with(IDLE, eyesLit(Pose.of(), 1f)
                .rot("head", -2f, 0f, 0f).rot("neck", 0f, 0f, 0f).build());
        // The head yaws 20° at 12. Then gaze, eased SMOOTHER into 28, replaces IDLE's head with
        // -2° pitch and lights both eyes to 1, held to 40.
        lib.add(AnimClip.builder("gaze", 40).blend(8, 8)
                .pose(0f, IDLE)
                .pose(12f, with(IDLE, Pose.of().rot("head", 10f, 20f, 0f).build()))
                .pose(28f, gaze, Ease.SMOOTHER).marker(28f, "gaze")
                .pose(40f, gaze).build());
        // amaterasu: focus the left eye, then clutch it shut as it bleeds
        Pose eyeFocus = with(gaze, lid(Pose.of(), "_r", .55f)
                .scale("eyeglow_l", 1.25f, 1.25f, 1f)
                .rot("head", 4f, -6f, -6f).build());
        // eyePain is built on IDLE instead of gaze, so the right glow returns to 0 while the left
        // dims to .6. The left lid shuts at k = 1, the brows tilt 14°, and the left bleed shows at
        // full height.
        Pose eyePain = with(IDLE, brows(lid(Pose.of(), "_l", 1f), 14f)
                .scale("bleed_l", 1f, 1f, 1f)
                .scale("eyeglow_l", .6f)
                .rot("head", 18f, -10f, -10f).rot("chest", 8f, 0f, 0f).build());
        // The same ArmIK arguments and hand rotation reappear on p2Pain, so amaterasu and
        // p2_amaterasu reach matching left-arm poses.
        Pose.Builder painB = Pose.extend(eyePain);
        ArmIK.solve(painB, 1, 1.6f, -9.2f, -3.6f, 1f, .6f, .2f);
        painB.rot("hand_l", -160f, 30f, 0f);
        // The final key at 50 is IDLE with bleed_l kept at full scale, so the bleed stays visible
        // while the glow and lid position come back from IDLE.
        lib.add(AnimClip.builder("amaterasu", 50).blend(6, 8)
                .pose(0f, IDLE)
                .pose(14f, eyeFocus, Ease.SMOOTHER).marker(14f, "focus")
                .pose(30f, eyeFocus).marker(30f, "ignite")
                .pose(34f, painB.build(), Ease.OUT_EXPO).marker(34f, "bleed")
                .pose(50f, with(IDLE, Pose.of().scale("bleed_l", 1f, 1f, 1f).build())).build());

        // read flash: both eyes flare, then settle
        lib.add(AnimClip.builder("read_flash", 14).blend(2, 6)
                .pose(0f, IDLE)
                .pose(3f, with(IDLE, eyesLit(Pose.of(), 1.5f).rot("head", -4f, 0f, 0f).build()), Ease.OUT_EXPO).marker(3f, "read")
                .pose(14f, with(IDLE, eyesLit(Pose.of(), .8f).build())).build());

        // ---- coughing fits ----
        lib.add(cough("cough", IDLE));
        // Both coughs share one timeline and differ only in base, so p2_cough keeps P2_IDLE's lean
        // and partial bleeding wherever the cough poses do not override them.
        lib.add(cough("p2_cough", P2_IDLE));

        // ---- kneel and rise ----
        Pose kneel = with(IDLE, Pose.of()
                .pos("hips", 0f, 6.2f, 0f).rot("leg_r", -80f, 0f, 0f).rot("shin_r", 80f, 0f, 0f).rot("foot_r", 0f, 0f, 0f)
                .rot("leg_l", 10f, 0f, 0f).rot("shin_l", 100f, 0f, 0f).rot("foot_l", -40f, 0f, 0f)
                .rot("spine", 16f, 0f, 0f).rot("chest", 10f, 0f, 0f).rot("head", 14f, 0f, 0f)
                .rot("arm_l", -30f, 0f, 0f).rot("forearm_l", -40f, 0f, 0f).build());
        // At 10 the hips drop to 6.2 and the right leg folds to -80° and 80°. The 50 key deepens
        // the chest to 14°, and 60 returns to kneel.
        lib.add(AnimClip.builder("kneel", 60).blend(6, 10)
                .pose(0f, IDLE).pose(10f, kneel, Ease.OUT_CUBIC).marker(10f, "kneel")
                .pose(50f, with(kneel, Pose.of().rot("chest", 14f, 0f, 0f).build())) // gasping
                .pose(60f, kneel).build());
        // rise starts from the same kneel pose that kneel ends on.
        lib.add(AnimClip.builder("rise", 24).blend(4, 8)
                .pose(0f, kneel).pose(24f, IDLE).build());

        // ---- additive flinch ----
        lib.add(AnimClip.builder("flinch", 10).additive()
                .bone("chest").rot(0f, 0f, 0f, 0f).rot(2f, -8f, 0f, 4f).rot(10f, 0f, 0f, 0f)
                .bone("head").rot(0f, 0f, 0f, 0f).rot(2f, -6f, 0f, -6f).rot(10f, 0f, 0f, 0f)
                .build());

        // ---- aggro: head lifts, then eyes light and he snaps into guard ----
        lib.add(AnimClip.builder("aggro", 40).blend(6, 6)
                .pose(0f, IDLE)
                .pose(16f, with(IDLE, Pose.of().rot("head", -4f, 0f, 0f).build()))
                .pose(26f, with(GUARD, eyesLit(Pose.of(), 1f).build()), Ease.OUT_EXPO).marker(26f, "aggro")
                .pose(40f, GUARD).build());

        // The remaining clips go into this same library before it is returned, so they are
        // available under every itaru alias too.
        moreClips(lib);
        return lib;
    }

    // ---- further attack and phase clips ----
    private static void moreClips(AnimLibrary lib) {
        // petals: two seals, then five fire shots sweeping across
        AnimClip.Builder petals = AnimClip.builder("petals", 62).blend(4, 8)
                .pose(0f, IDLE).pose(5f, SEAL_2, Ease.OUT_CUBIC).marker(5f, "seal")
                .pose(11f, SEAL_5, Ease.OUT_CUBIC).marker(11f, "seal")
                .pose(18f, FIRE_LIPS, Ease.OUT_CUBIC).marker(18f, "inhale");
        // Five shots sweep across: yaw = 36 - i*18 gives 36, 18, 0, -18 and -36. The chest takes
        // .6 of that (21.6° to -21.6°) and the head .4 (14.4° to -14.4°), keyed at 24, 30, 36, 42
        // and 48 with a fire marker each.
        for (int i = 0; i < 5; i++) {
            float yaw = 36 - i * 18;
            Pose p = with(FIRE_LIPS, Pose.of().rot("chest", -4f, yaw * .6f, 0f).rot("head", -6f, yaw * .4f, 0f).build());
            petals.pose(24 + i * 6, p, Ease.OUT_EXPO).marker(24 + i * 6, "fire");
        }
        // IDLE at 62 closes the clip 14 ticks after the last shot.
        lib.add(petals.pose(62f, IDLE).build());

        // ring of fire: low crouch, right palm down at the ground
        Pose crouchLow = with(IDLE, Pose.of().pos("hips", 0f, 3.5f, 0f).rot("spine", 22f, 0f, 0f)
                .rot("chest", 16f, 0f, 0f).rot("neck", -10f, 0f, 0f).rot("head", -14f, 0f, 0f)
                .rot("leg_r", -46f, 0f, -4f).rot("shin_r", 78f, 0f, 0f).rot("foot_r", -28f, 0f, 0f)
                .rot("leg_l", 12f, 0f, 6f).rot("shin_l", 46f, 0f, 0f).rot("foot_l", -36f, 0f, 0f)
                .rot("cloak_b1", -30f, 0f, 0f).rot("cloak_f_r1", -24f, 0f, 0f).rot("cloak_f_l1", -24f, 0f, 0f).build());
        // crouchLow already bends the cloak panels; the palm builder adds both arms on top of it.
        Pose.Builder palm = Pose.extend(crouchLow);
        // The right arm target uses y = 9 where most arm targets here are negative; the hand then
        // rolls 80° on Z and opens fully.
        ArmIK.solve(palm, -1, -3.5f, 9f, -5.5f, -1f, -.4f, .3f);
        palm.rot("hand_r", 0f, 0f, 80f);
        fingers(palm, -1, OPEN, 0f);
        ArmIK.solve(palm, 1, 3.6f, -1f, -4f, 1f, .6f, .3f);
        fingers(palm, 1, FIST, .8f);
        // palm.build() is called twice on an unchanged builder, so the keys at 16 and 30 carry the
        // same values and the pose holds for 14 ticks. IN_CUBIC is the ease into 16.
        lib.add(AnimClip.builder("cinder_ring", 46).blend(3, 8)
                .pose(0f, IDLE).pose(6f, SEAL_3, Ease.OUT_CUBIC).marker(6f, "seal")
                .pose(16f, palm.build(), Ease.IN_CUBIC).marker(16f, "ring")
                .pose(30f, palm.build()).pose(46f, IDLE).build());

        // clone cast: a seal held with the eyes lit
        Pose crowSeal = with(SEAL_2, eyesLit(Pose.of(), 1f).rot("head", -4f, 0f, 0f).build());
        // crowSeal is SEAL_2 with the eyes lit and the head tilted. The vanish marker at 16 comes
        // two ticks after that pose is reached at 14.
        lib.add(AnimClip.builder("clone_cast", 30).blend(3, 6)
                .pose(0f, IDLE).pose(5f, SEAL_2, Ease.OUT_CUBIC).marker(5f, "seal")
                .pose(14f, crowSeal).marker(16f, "vanish").pose(30f, crowSeal).build());

        // burst: head back, arms thrown out
        lib.add(AnimClip.builder("burst", 8).blend(1, 2)
                .pose(0f, IDLE).pose(4f, with(IDLE, Pose.of().rot("chest", -14f, 0f, 0f).rot("head", -18f, 0f, 0f)
                        .rot("arm_r", -30f, 0f, 50f).rot("arm_l", -30f, 0f, -50f).build()), Ease.OUT_EXPO)
                .marker(4f, "burst").pose(8f, IDLE).build());

        // flock release: gather with the left arm, then fling it out
        Pose gather = with(IDLE, Pose.of().rot("arm_l", -40f, 0f, 30f).rot("forearm_l", -70f, 0f, 0f)
                .rot("chest", 4f, 20f, 0f).rot("head", 0f, 10f, 0f).rot("cloak_s_l1", 0f, 0f, 8f).build());
        Pose release = with(IDLE, eyesLit(Pose.of(), .7f).rot("arm_l", -85f, -30f, -55f).rot("forearm_l", -10f, 0f, 0f)
                .rot("hand_l", 0f, 0f, -30f).rot("chest", -4f, -25f, 0f).rot("head", -2f, -12f, 0f)
                .rot("cloak_s_l1", 0f, 0f, -40f).rot("cloak_s_l2", 0f, 0f, -18f)
                .rot("cloak_f_l1", -34f, 0f, -24f).rot("cloak_f_l2", -16f, 0f, 0f).rot("sleeve_l2", -20f, 0f, 0f).build());
        // The tell marker at 4 fires six ticks before gather peaks at 10. release, reached at 16,
        // lights the eyes to .7 and swings the left cloak and sleeve bones.
        lib.add(AnimClip.builder("flock_release", 40).blend(4, 8)
                .pose(0f, IDLE).pose(10f, gather, Ease.OUT_CUBIC).marker(4f, "tell")
                .pose(16f, release, Ease.OUT_EXPO).marker(16f, "release")
                .pose(30f, release).pose(40f, IDLE).build());

        // substitution: a quick recoil at the swap
        lib.add(AnimClip.builder("substitute", 16).blend(1, 4)
                .pose(0f, GUARD).pose(3f, with(GUARD, Pose.of().rot("chest", -12f, 0f, 6f).rot("head", -10f, 0f, 0f).build()), Ease.OUT_EXPO)
                .marker(3f, "swap").pose(16f, GUARD).build());

        // phase 2 gaze
        Pose p2Gaze = with(P2_IDLE, eyesLit(Pose.of(), 1f).rot("head", -4f, 0f, 0f).rot("chest", 2f, 0f, -2f).build());
        // Same timing as gaze but over P2_IDLE, with an 18° head yaw at 12.
        lib.add(AnimClip.builder("p2_gaze", 40).blend(8, 8)
                .pose(0f, P2_IDLE)
                .pose(12f, with(P2_IDLE, Pose.of().rot("head", 8f, 18f, 0f).build()))
                .pose(28f, p2Gaze, Ease.SMOOTHER).marker(28f, "gaze")
                .pose(40f, p2Gaze).build());
        // phase 2 amaterasu, with the left eye already bleeding
        Pose p2Focus = with(p2Gaze, lid(Pose.of(), "_r", .55f)
                .scale("eyeglow_l", 1.25f, 1.25f, 1f).scale("bleed_l", 1f, 1f, 1f)
                .rot("head", 4f, -6f, -6f).build());
        // Unlike eyePain, this pose is built on P2_IDLE and reopened as a builder in one step; its
        // chest tilts 10° instead of 8°.
        Pose.Builder p2Pain = Pose.extend(with(P2_IDLE, brows(lid(Pose.of(), "_l", 1f), 14f)
                .scale("bleed_l", 1f, 1f, 1f).scale("eyeglow_l", .6f)
                .rot("head", 18f, -10f, -10f).rot("chest", 10f, 0f, 0f).build()));
        // Same arm target and hand angle as painB.
        ArmIK.solve(p2Pain, 1, 1.6f, -9.2f, -3.6f, 1f, .6f, .2f);
        p2Pain.rot("hand_l", -160f, 30f, 0f);
        // p2Focus already shows the left bleed at full, so the bleed is visible from 14, whereas
        // amaterasu first shows it at 34.
        lib.add(AnimClip.builder("p2_amaterasu", 50).blend(6, 8)
                .pose(0f, P2_IDLE)
                .pose(14f, p2Focus, Ease.SMOOTHER).marker(14f, "focus")
                .pose(30f, p2Focus).marker(30f, "ignite")
                .pose(34f, p2Pain.build(), Ease.OUT_EXPO).marker(34f, "bleed")
                .pose(50f, with(P2_IDLE, Pose.of().scale("bleed_l", 1f, 1f, 1f).build())).build());
        // command: right arm cast out, eyes lit through the hold
        Pose.Builder cmd = Pose.extend(P2_IDLE).rot("head", -4f, 6f, 0f).rot("chest", -2f, 10f, 0f).rot("hips", 0f, 6f, 0f);
        // The right arm reaches z = -10.4, the deepest arm target in this file. The hand below
        // keeps index and middle straight with ring and pinky closed.
        ArmIK.solve(cmd, -1, -2.8f, -6.4f, -10.4f, -1f, .4f, .2f);
        cmd.rot("hand_r", -80f, 0f, 0f);
        fingers(cmd, -1, new float[]{0f, 0f, 1f, 1f}, .9f);
        // eyesLit is called on cmd before build, so the glow is part of the command pose.
        eyesLit(cmd, 1f);
        Pose command = cmd.build();
        // The command pose is held from 8 to 22 before easing back to P2_IDLE.
        lib.add(AnimClip.builder("p2_command", 30).blend(4, 8)
                .pose(0f, P2_IDLE).pose(8f, command, Ease.OUT_CUBIC).marker(8f, "command")
                .pose(22f, command).pose(30f, P2_IDLE).build());
        // channel: the last seal held, eyes lit and both bleeding, with a soft sway
        Pose channel = with(SEAL_6, eyesLit(Pose.of(), 1.2f).scale("bleed_r", 1f, 1f, 1f).scale("bleed_l", 1f, 1f, 1f).rot("head", -6f, 0f, 0f).build());
        // A 20-tick loop with identical end keys. The midpoint sets the chest to 1.5° and the head
        // pitch to -5°.
        lib.add(AnimClip.builder("p2_channel", 20).loop().blend(6, 6)
                .pose(0f, channel).pose(10f, with(channel, Pose.of().rot("chest", 1.5f, 0f, 1f).rot("head", -5f, 0f, -1f).build()))
                .pose(20f, channel).build());

        // collapse to one knee with two coughs, then rise
        Pose collapse = p2Collapse();
        // The same deepened pose (chest 26°, head 22°) is built for both coughs at 24 and 52, each
        // eased OUT_EXPO. They settle back to collapse 10 and 12 ticks later, and the last 36
        // ticks hold collapse.
        lib.add(AnimClip.builder("p2_collapse", 100).blend(4, 10)
                .pose(0f, P2_IDLE).pose(10f, collapse, Ease.OUT_CUBIC).marker(10f, "kneel")
                .pose(24f, with(collapse, Pose.of().rot("chest", 26f, 0f, 0f).rot("head", 22f, 0f, 0f).build()), Ease.OUT_EXPO).marker(24f, "cough")
                .pose(34f, collapse)
                .pose(52f, with(collapse, Pose.of().rot("chest", 26f, 0f, 0f).rot("head", 22f, 0f, 0f).build()), Ease.OUT_EXPO).marker(52f, "cough")
                .pose(64f, collapse).pose(100f, collapse).build());
        // p2_rise starts from the same collapse pose that p2_collapse ends on.
        lib.add(AnimClip.builder("p2_rise", 24).blend(4, 8)
                .pose(0f, collapse).pose(24f, P2_IDLE).build());

        // intro: one long look to the side with the eyes lit
        Pose glance = with(IDLE, eyesLit(Pose.of(), .9f)
                .rot("neck", 0f, 30f, 0f).rot("head", 2f, 42f, 0f).rot("chest", 0f, 10f, 0f).build());
        // The neck yaws 30° and the head 42° at 18, held to 44. The final key keeps the eyes lit
        // at .9 over IDLE, so the clip ends with glowing eyes.
        lib.add(AnimClip.builder("intro_glance", 60).blend(6, 8)
                .pose(0f, IDLE)
                .pose(18f, glance, Ease.SMOOTHER).marker(18f, "glance")
                .pose(44f, glance)
                .pose(60f, with(IDLE, eyesLit(Pose.of(), .9f).build()), Ease.SMOOTHER).build());

        // the transformation: doubled over coughing, then the burst of flame
        Pose.Builder clutch = Pose.extend(IDLE).rot("chest", 16f, 0f, 0f).rot("spine", 8f, 0f, 0f).rot("head", 20f, 0f, 0f);
        // The brows go to FRONT with a 12° tilt on the builder before the right arm is solved.
        brows(clutch, 12f);
        ArmIK.solve(clutch, -1, .6f, -3.2f, -3.3f, -1f, .8f, .4f);
        clutch.rot("hand_r", 0f, -80f, 0f);
        fingers(clutch, -1, FIST, .6f);
        Pose clutched = clutch.build();
        Pose burning = with(IDLE, eyesLit(Pose.of(), 1f)
                .rot("chest", -8f, 0f, 0f).rot("head", -14f, 0f, 0f)
                .rot("arm_r", -10f, 0f, 34f).rot("arm_l", -10f, 0f, -34f)
                .rot("forearm_r", -20f, 0f, 0f).rot("forearm_l", -20f, 0f, 0f)
                .rot("cloak_b1", -16f, 0f, 0f).rot("cloak_b2", -10f, 0f, 0f)
                .rot("cloak_s_r1", 0f, 0f, 30f).rot("cloak_s_l1", 0f, 0f, -30f)
                .rot("cloak_f_r1", -24f, 0f, 18f).rot("cloak_f_l1", -24f, 0f, -18f).build());
        // The burn marker at 30 fires two ticks before burning is reached at 32. burning is held
        // to the end rather than returning to IDLE.
        lib.add(AnimClip.builder("transform_burn", 50).blend(4, 2)
                .pose(0f, IDLE).pose(8f, clutched, Ease.OUT_CUBIC).marker(8f, "cough")
                .pose(22f, clutched).pose(32f, burning, Ease.OUT_EXPO).marker(30f, "burn")
                .pose(50f, burning).build());

        // bowed, then upright with eyes lit and bleeding as the susanoo appears
        Pose bowed = with(P2_IDLE, Pose.of().rot("chest", 18f, 0f, 0f).rot("head", 24f, 0f, 0f).rot("spine", 6f, 0f, 0f).build());
        Pose risen = with(P2_IDLE, eyesLit(Pose.of(), 1.1f).scale("bleed_r", 1f, 1f, 1f).scale("bleed_l", 1f, 1f, 1f)
                .rot("chest", -6f, 0f, 0f).rot("head", -10f, 0f, 0f)
                .rot("arm_r", -12f, 0f, 26f).rot("arm_l", -12f, 0f, -26f)
                .rot("forearm_r", -16f, 0f, 0f).rot("forearm_l", -16f, 0f, 0f).build());
        Pose.Builder risenB = Pose.extend(risen);
        fingers(risenB, -1, OPEN, 0f);
        fingers(risenB, 1, OPEN, 0f);
        // P2_IDLE carries partial bleeding, so bowedDry sets both bleed Y scales to 0 for the
        // bowed hold from 0 to 16; risen then shows both bleeds at full height.
        Pose bowedDry = with(bowed, Pose.of().scale("bleed_r", 1f, 0f, 1f).scale("bleed_l", 1f, 0f, 1f).build());
        // The eyes marker at 18 falls two ticks into the ease toward 30, where the susanoo marker
        // and the risen pose coincide. risenB.build() is called twice on an unchanged builder for
        // the 30 and 70 keys.
        lib.add(AnimClip.builder("transform_rise", 70).blend(2, 10)
                .pose(0f, bowedDry).pose(16f, bowedDry).pose(30f, risenB.build(), Ease.OUT_CUBIC)
                .marker(18f, "eyes").marker(30f, "susanoo")
                .pose(70f, risenB.build()).build());

        // ---- death ----
        Pose kneelOne = with(P2_IDLE, Pose.of()
                .pos("hips", 0f, 5.8f, 0f)
                .rot("leg_r", -84f, 0f, 0f).rot("shin_r", 84f, 0f, 0f).rot("foot_r", 0f, 0f, 0f)
                .rot("leg_l", 14f, 0f, 0f).rot("shin_l", 96f, 0f, 0f).rot("foot_l", -36f, 0f, 0f)
                .rot("spine", 10f, 0f, 0f).rot("chest", 8f, 0f, 0f).rot("head", 16f, 0f, 0f)
                .scale("bleed_r", 1f, 1f, 1f).scale("bleed_l", 1f, 1f, 1f).build());
        // kneelOne repeats p2Collapse's hip and leg values but with a smaller spine and chest bend
        // and no arm changes. death_fall first staggers the hips 1.5 back on z at 8, then kneels
        // at 22.
        lib.add(AnimClip.builder("death_fall", 40).blend(2, 8)
                .pose(0f, P2_IDLE).pose(8f, with(P2_IDLE, Pose.of().rot("chest", -10f, 0f, 6f).rot("head", -14f, 0f, 0f).pos("hips", 0f, .5f, 1.5f).build()), Ease.OUT_EXPO)
                .marker(8f, "stagger").pose(22f, kneelOne, Ease.OUT_CUBIC).marker(22f, "kneel")
                .pose(40f, kneelOne).build());
        // kneeling, he holds out the sword, then closes his eyes
        Pose.Builder offer = Pose.extend(kneelOne).rot("head", 6f, 0f, 0f).rot("chest", 2f, 0f, 0f).scale("tsk_prop", 1f);
        // tsk_prop, which IDLE and P2_IDLE hide through noKunai, is scaled to 1 on the builder
        // line above.
        ArmIK.solve(offer, -1, -3.4f, -3.6f, -6.2f, -1f, .8f, .3f); // right reaches the hilt
        ArmIK.solve(offer, 1, 5.2f, -.4f, -5.6f, 1f, .9f, .2f);     // left turns up, handing over
        offer.rot("hand_r", 0f, -90f, 0f).rot("hand_l", -70f, 0f, 60f);
        fingers(offer, -1, FIST, .8f);
        fingers(offer, 1, new float[]{.1f, .1f, .15f, .2f}, 0f);
        Pose offered = offer.build();
        // lid is nested so both lids close at k = 1, and the head then tilts 10° and rolls 6°.
        Pose peace = with(offered, lid(lid(Pose.of(), "_r", 1f), "_l", 1f).rot("head", 10f, 0f, 6f).build());
        // The offer is reached at 24 and held to 70, leaving 14 ticks to ease into peace, which
        // holds from 84 to 120.
        lib.add(AnimClip.builder("death_offer", 120).blend(4, 4)
                .pose(0f, kneelOne).pose(24f, offered, Ease.SMOOTHER).marker(24f, "offer")
                .pose(70f, offered).pose(84f, peace, Ease.SMOOTHER).marker(84f, "smile")
                .pose(120f, peace).build());
    }

    /**
     * Extends P2_IDLE with the same leg fold kneelOne uses, both bleeds at full and brows at 14°,
     * then solves both arms.
     */
    private static Pose p2Collapse() {
        Pose.Builder b = Pose.extend(P2_IDLE)
                .pos("hips", 0f, 5.8f, 0f)
                .rot("leg_r", -84f, 0f, 0f).rot("shin_r", 84f, 0f, 0f).rot("foot_r", 0f, 0f, 0f)
                .rot("leg_l", 14f, 0f, 0f).rot("shin_l", 96f, 0f, 0f).rot("foot_l", -36f, 0f, 0f)
                .rot("spine", 18f, 0f, 0f).rot("chest", 16f, 0f, 0f).rot("head", 14f, 0f, 0f)
                .scale("bleed_r", 1f, 1f, 1f).scale("bleed_l", 1f, 1f, 1f);
        brows(b, 14f);
        ArmIK.solve(b, 1, 3.8f, 8f, -5f, 1f, .6f, .2f); // left hand braced low, palm open
        b.rot("hand_l", 0f, 0f, -70f);
        fingers(b, 1, OPEN, 0f);
        ArmIK.solve(b, -1, .4f, -3.4f, -3.6f, -1f, .8f, .4f); // right stays up in a fist
        b.rot("hand_r", 0f, -80f, 0f);
        fingers(b, -1, FIST, .6f);
        return b.build();
    }

    /** A right-arm strike pose over base: arm, forearm, hand and kunai angles, plus chest and hip yaw. */
    static Pose pose(Pose base, float ax, float ay, float az, float fx, float hx, float kx, float chestY, float hipsY) {
        // Only the right arm chain, the kunai and two yaws change. Chest pitch is fixed at 6°, the
        // same as in GUARD, so in effect only GUARD's 8° chest yaw is replaced by chestY. The hips
        // get hipsY in place of GUARD's -12° yaw.
        return with(base, Pose.of().rot("arm_r", ax, ay, az).rot("forearm_r", fx, 0f, 0f)
                .rot("hand_r", hx, 0f, 0f).rot("kunai_r", kx, 0f, 0f)
                .rot("chest", 6f, chestY, 0f).rot("hips", 0f, hipsY, 0f).build());
    }

    /** wind-up -> strike -> hold -> recover; tell/smear/hit markers in place. */
    static AnimClip strike(String id, Pose base, Pose wind, Pose strike, int windT, int hitT, float lunge) {
        // The length is hitT + 12. The wind-up eases in by windT, the strike snaps in by hitT with
        // OUT_EXPO, holds six ticks and returns to base at the end. For kunai_1 (windT 6, hitT 10)
        // this gives a 22-tick clip with tell at 6, smear at 9 and hit at 10. windT must be less
        // than hitT.
        AnimClip.Builder b = AnimClip.builder(id, hitT + 12).blend(3, 6)
                .pose(0f, base).pose(windT, wind, Ease.OUT_CUBIC)
                .pose(hitT, strike, Ease.OUT_EXPO).pose(hitT + 6, strike).pose(hitT + 12, base)
                .marker(windT, "tell").marker(hitT - 1, "smear").marker(hitT, "hit");
        // The motion track stays at zero through the wind-up, reaches lunge on its last axis by
        // the hit and holds there to the end. A lunge of 0 or less adds no motion keys at all.
        if (lunge > 0f) {
            b.motion(0f, 0f, 0f, 0f, Ease.LINEAR)
                    .motion(windT, 0f, 0f, 0f, Ease.LINEAR)
                    .motion(hitT, 0f, 0f, lunge, Ease.OUT_CUBIC)
                    .motion(hitT + 12, 0f, 0f, lunge, Ease.LINEAR);
        }
        return b.build();
    }

    /**
     * The coughing fit over {@code base}: he doubles over with the right hand at
     * the mouth, coughs twice, then straightens back into the base pose.
     */
    static AnimClip cough(String id, Pose base) {
        // mouth, brows and both lids at .6 are applied before the arm, so c1 carries the whole
        // face change; c2 only deepens the chest and head to 24°.
        Pose.Builder b1 = brows(mouth(Pose.extend(base)), 12f).rot("chest", 16f, 0f, 0f).rot("head", 18f, 0f, 0f)
                .rot("spine", 8f, 0f, 0f);
        lid(b1, "_r", .6f);
        lid(b1, "_l", .6f);
        ArmIK.solve(b1, -1, -.6f, -8f, -4.4f, -1f, .7f, .2f); // right hand up to the mouth
        b1.rot("hand_r", -170f, -90f, 0f);
        fingers(b1, -1, FIST, .7f);
        Pose c1 = b1.build();
        Pose c2 = with(c1, Pose.of().rot("chest", 24f, 0f, 0f).rot("head", 24f, 0f, 0f).build());
        // The coughs peak at 9 and 18 with OUT_EXPO and fall back to c1 five and eight ticks
        // later; base returns over the last 18 ticks.
        return AnimClip.builder(id, 44).blend(4, 8)
                .pose(0f, base).pose(6f, c1, Ease.OUT_CUBIC).pose(9f, c2, Ease.OUT_EXPO).marker(9f, "cough")
                .pose(14f, c1).pose(18f, c2, Ease.OUT_EXPO).marker(18f, "cough")
                .pose(26f, c1).pose(44f, base).build();
    }

    /** The construct, upright and quiet — the base every susanoo pose inherits. */
    static final Pose S_IDLE = Pose.of()
            .rot("arm_r", -10f, 0f, 8f).rot("forearm_r", -30f, 0f, 0f)
            .rot("arm_l", -10f, 0f, -8f).rot("forearm_l", -30f, 0f, 0f)
            .rot("ribcage", 4f, 0f, 0f).rot("skull", 6f, 0f, 0f)
            .scale("totsuka", 1f, 0f, 1f)   // totsuka blade hidden
            .build();

    /**
     * S_IDLE is declared above this field. That order matters because susanoo() reads it during
     * static initialization, which follows declaration order.
     */
    public static final AnimLibrary SUSANOO = AnimLibraries.register("itaru_susanoo", susanoo());
    static {
        // Both stage aliases are registered with the same SUSANOO instance.
        AnimLibraries.register("itaru_susanoo_s1", SUSANOO);
        AnimLibraries.register("itaru_susanoo_s2", SUSANOO);
    }

    /** The crow and the thrown constructs, one library each. */
    public static final AnimLibrary CROW = AnimLibraries.register("itaru_crow", crow());
    /**
     * KUNAI spins about X because flat is false; the other three spin flat about Y. The tick count
     * is the length of one full turn.
     */
    public static final AnimLibrary KUNAI = AnimLibraries.register("itaru_kunai", spin("itaru_kunai", "kunai", 10, false));
    public static final AnimLibrary SHURIKEN = AnimLibraries.register("itaru_shuriken", spin("itaru_shuriken", "star", 6, true));
    public static final AnimLibrary GREAT_SHURIKEN = AnimLibraries.register("itaru_great_shuriken", spin("itaru_great_shuriken", "star", 12, true));
    /**
     * The totsuka turns once per 80 ticks, 4.5° a tick, against 36° a tick for the kunai.
     */
    public static final AnimLibrary TOTSUKA = AnimLibraries.register("itaru_totsuka", spin("itaru_totsuka", "root", 80, true));

    // ---------- the Susanoo construct ----------
    //
    // manifestation stages, strikes, the dream sequence and the closing
    // clips (surge, settle, fade).
    private static AnimLibrary susanoo() {
        // Builds the construct library from S_IDLE: idle and flame loops, three manifestation
        // stages, strikes, a guard loop, the dream clips and the closing clips.
        AnimLibrary lib = new AnimLibrary("itaru_susanoo");
        // idle: a slow sway, the base sinking a little
        AnimClip.Builder idle = AnimClip.builder("idle", 80).loop().blend(8, 8)
                .pose(0f, S_IDLE)
                .pose(40f, with(S_IDLE, Pose.of().rot("ribcage", 6f, 0f, 0f).rot("skull", 8f, 0f, 0f).rot("forearm_r", -34f, 0f, 0f).rot("forearm_l", -34f, 0f, 0f).build()))
                .pose(80f, S_IDLE);
        // The base sinks by 1 at the midpoint of the 80-tick sway and returns at the end.
        idle.bone("base").pos(0f, 0f, 0f, 0f).pos(40f, 0f, -1f, 0f).pos(80f, 0f, 0f, 0f);
        lib.add(idle.build());
        // flames: additive flicker on every flame segment, phase-offset
        AnimClip.Builder lick = AnimClip.builder("flames", 24).loop().additive();
        // Eight flame columns of three segments each give 24 tracks, named flame0_1 through
        // flame7_3. The amplitude a grows with the segment: 9, 12 and 15.
        for (int k = 0; k < 8; k++) {
            for (int seg = 1; seg <= 3; seg++) {
                float a = 6 + seg * 3;
                // ph folds column and segment into 0..23 and sets the sine factor. For k = 0 and
                // seg = 1, ph = 3 and sin(0.78) is about .70, so that segment sits near 6.3° at 0
                // and 24 and near -6.3° at 12.
                int ph = (k * 5 + seg * 3) % 24;
                lick.bone("flame" + k + "_" + seg)
                        .rot(0f, a * (float) Math.sin(ph * 0.26), 0f, 0f)
                        .rot(12f, -a * (float) Math.sin(ph * 0.26), 0f, 0f)
                        .rot(24f, a * (float) Math.sin(ph * 0.26), 0f, 0f);
            }
        }
        lib.add(lick.build());
        // ---- manifestation: ribs, then skull, then the armoured body ----
        Pose rib0 = with(S_IDLE, Pose.of().scale("spine", 1f, 0.05f, 1f).pos("spine", 0, 30f, 0).scale("arm_r", 0.2f).scale("arm_l", 0.2f).build());
        lib.add(AnimClip.builder("rise1", 50).blend(2, 8)
                .pose(0f, rib0).pose(30f, with(S_IDLE, Pose.of().rot("arm_r", -60f, 0, 50f).rot("arm_l", -60f, 0, -50f).build()), Ease.OUT_CUBIC)
                .pose(50f, S_IDLE).marker(0f, "rise").marker(30f, "roar").build());
        // rise2 starts with the skull and both clavicles at .05 and overshoots into the roar at 24
        // with OUT_BACK.
        lib.add(AnimClip.builder("rise2", 40).blend(2, 8)
                .pose(0f, with(S_IDLE, Pose.of().scale("skull", 0.05f).scale("clav_r", 0.05f).scale("clav_l", 0.05f).build()))
                .pose(24f, with(S_IDLE, Pose.of().rot("skull", -14f, 0, 0).rot("jaw", 30f, 0, 0).build()), Ease.OUT_BACK)
                .pose(40f, S_IDLE).marker(24f, "roar").build());
        // rise3 starts the hood, torso, robes, mirror, sword and gourd arm at .05 scale and
        // reaches the manifest key at 30.
        lib.add(AnimClip.builder("rise3", 50).blend(2, 8)
                .pose(0f, with(S_IDLE, Pose.of().scale("hood", 0.05f).scale("torso", 0.05f).scale("armrobe_r", 0.05f).scale("armrobe_l", 0.05f).scale("forerobe_r", 0.05f).scale("forerobe_l", 0.05f).scale("mirror", 0.05f).scale("sword", 0.05f).scale("gourd_arm", 0.05f).build()))
                .pose(30f, with(S_IDLE, Pose.of().rot("arm_l", -70f, 0, -30f).rot("forearm_l", -40f, 0, 0).rot("arm_r", -40f, 0, 30f).build()), Ease.OUT_CUBIC)
                .pose(50f, S_IDLE).marker(30f, "manifest").build());

        // ---- strikes ----
        // palm strike
        Pose palmUp = with(S_IDLE, Pose.of().rot("arm_r", -150f, 0, 20f).rot("forearm_r", -40, 0, 0).rot("hand_r", -60, 0, 0).rot("ribcage", -8f, 0, 0).build());
        Pose palmDown = with(S_IDLE, Pose.of().rot("arm_r", -60f, 0, 10).rot("forearm_r", -10, 0, 0).rot("hand_r", 30, 0, 0).rot("ribcage", 14f, 0, 0).build());
        // The tell marker at 4 comes 20 ticks before the raised palm at 24. The hit at 30 uses
        // IN_CUBIC, and palmDown holds to 40.
        lib.add(AnimClip.builder("palm", 50).blend(6, 10)
                .pose(0f, S_IDLE).pose(24f, palmUp, Ease.OUT_CUBIC).marker(4f, "tell")
                .pose(30f, palmDown, Ease.IN_CUBIC).marker(30f, "hit").pose(40f, palmDown).pose(50f, S_IDLE).build());
        // rake
        Pose rakeBack = with(S_IDLE, Pose.of().rot("arm_l", -60f, 60f, -70f).rot("forearm_l", -40, 0, 0).rot("ribcage", 0, 30f, 0).build());
        Pose rakeThrough = with(S_IDLE, Pose.of().rot("arm_l", -70f, -50f, -10).rot("forearm_l", -20, 0, 0).rot("ribcage", 0, -30f, 0).build());
        // The hit marker at 25 is one tick before rakeThrough is reached at 26.
        lib.add(AnimClip.builder("rake", 44).blend(6, 10)
                .pose(0f, S_IDLE).pose(20f, rakeBack, Ease.OUT_CUBIC).marker(4f, "tell")
                .pose(26f, rakeThrough, Ease.OUT_EXPO).marker(25f, "hit").pose(34f, rakeThrough).pose(44f, S_IDLE).build());
        // sweep, low and high
        for (String h : new String[]{"low", "high"}) {
            // lift shifts both arms' X: low (40) gives -60 + 12 = -48°, and high (-10) gives -63°.
            float lift = h.equals("low") ? 40f : -10f;
            Pose sweepA = with(S_IDLE, Pose.of().rot("arm_r", -60f + lift * 0.3f, -60f, 80f).rot("arm_l", -60f + lift * 0.3f, 60f, -80f).rot("ribcage", 0, 40f, 0).build());
            Pose sweepB = with(S_IDLE, Pose.of().rot("arm_r", -60f + lift * 0.3f, 60f, 80f).rot("arm_l", -60f + lift * 0.3f, -60f, -80f).rot("ribcage", 0, -40f, 0).build());
            // The hit marker at 26 sits two ticks before sweepB is reached at 28.
            lib.add(AnimClip.builder("sweep_" + h, 46).blend(6, 10)
                    .pose(0f, S_IDLE).pose(20f, sweepA, Ease.OUT_CUBIC).marker(4f, "tell")
                    .pose(28f, sweepB, Ease.IN_OUT_CUBIC).marker(26f, "hit").pose(36f, sweepB).pose(46f, S_IDLE).build());
        }
        // totsuka thrust
        Pose gourdUp = with(S_IDLE, Pose.of().rot("arm_r", -100f, 0, 10).rot("forearm_r", -30, 0, 0).rot("gourd_arm", -40f, 0, 0).scale("totsuka", 1, 0.1f, 1).build());
        // The totsuka Y scale goes from .1 at the wind-up to 1 at the thrust. The glow marker at
        // 20 falls during the wind-up.
        Pose thrust = with(S_IDLE, Pose.of().rot("arm_r", -90f, 0, 0).rot("forearm_r", 0, 0, 0).rot("gourd_arm", 50f, 0, -20).scale("totsuka", 1, 1f, 1).rot("ribcage", 10f, -10f, 0).build());
        lib.add(AnimClip.builder("totsuka_thrust", 60).blend(6, 10)
                .pose(0f, S_IDLE).pose(28f, gourdUp, Ease.OUT_CUBIC).marker(6f, "tell").marker(20f, "glow")
                .pose(33f, thrust, Ease.OUT_EXPO).marker(33f, "hit").pose(46f, thrust).pose(60f, S_IDLE).build());
        // mirror bash
        Pose bashBack = with(S_IDLE, Pose.of().rot("arm_l", -70f, 0, -30f).rot("forearm_l", -70f, 0, 0).rot("ribcage", 0, -20f, 0).build());
        Pose bash = with(S_IDLE, Pose.of().rot("arm_l", -90f, 0, -5).rot("forearm_l", -10, 0, 0).rot("ribcage", 8f, 15f, 0).build());
        lib.add(AnimClip.builder("mirror_bash", 40).blend(6, 10)
                .pose(0f, S_IDLE).pose(18f, bashBack, Ease.OUT_CUBIC).marker(4f, "tell")
                .pose(23f, bash, Ease.OUT_EXPO).marker(23f, "hit").pose(30f, bash).pose(40f, S_IDLE).build());
        // guard — the left arm held forward
        Pose guard = with(S_IDLE, Pose.of().rot("arm_l", -80f, 0, -10).rot("forearm_l", -30, 0, 0).build());
        // A 30-tick loop in which the left arm drifts by 2° at the midpoint.
        lib.add(AnimClip.builder("guard", 30).loop().blend(8, 8)
                .pose(0f, guard).pose(15f, with(guard, Pose.of().rot("arm_l", -82f, 0, -10).build())).pose(30f, guard).build());
        // shuriken throw, skull breath
        Pose star = with(S_IDLE, Pose.of().rot("arm_r", -100f, 30f, 40).rot("forearm_r", -60, 0, 0).rot("ribcage", 0, 30f, 0).build());
        Pose starOut = with(S_IDLE, Pose.of().rot("arm_r", -90f, -40f, -10).rot("forearm_r", 0, 0, 0).rot("ribcage", 0, -30f, 0).build());
        lib.add(AnimClip.builder("shuriken_throw", 44).blend(6, 10)
                .pose(0f, S_IDLE).pose(22f, star, Ease.OUT_CUBIC).marker(6f, "tell")
                .pose(27f, starOut, Ease.OUT_EXPO).marker(27f, "throw").pose(44f, S_IDLE).build());
        // The hit marker at 22 comes two ticks after the open-jaw breath pose is reached at 20;
        // the pose holds to 40.
        Pose breath = with(S_IDLE, Pose.of().rot("skull", -20f, 0, 0).rot("jaw", 40f, 0, 0).rot("ribcage", -6f, 0, 0).build());
        lib.add(AnimClip.builder("skull_breath", 50).blend(6, 10)
                .pose(0f, S_IDLE).pose(20f, breath, Ease.OUT_CUBIC).marker(4f, "tell").marker(22f, "hit").pose(40f, breath).pose(50f, S_IDLE).build());
        // cast — the right arm raised
        lib.add(AnimClip.builder("cast", 40).blend(6, 10)
                .pose(0f, S_IDLE).pose(18f, with(S_IDLE, Pose.of().rot("arm_r", -150f, 0, 30f).rot("forearm_r", -10, 0, 0).build()), Ease.OUT_CUBIC)
                .marker(18f, "cast").pose(40f, S_IDLE).build());

        // gaze — leaning in over the target
        Pose stare = with(S_IDLE, Pose.of().rot("ribcage", 10f, 0, 0).rot("skull", 12f, 0, 0).rot("arm_r", -20f, 0, 35f).rot("arm_l", -20f, 0, -35f).build());
        lib.add(AnimClip.builder("gaze", 50).blend(8, 10)
                .pose(0f, S_IDLE).pose(14f, stare, Ease.OUT_CUBIC).pose(36f, with(stare, Pose.of().rot("skull", 14f, 0, 0).build())).pose(50f, S_IDLE).build());

        // ---- dream — the channel, the release, the break, the shatter ----
        // channel: gourd raised, totsuka half drawn
        Pose channel = with(S_IDLE, Pose.of().rot("arm_r", -170f, 0, 10).rot("gourd_arm", -60, 0, 0).scale("totsuka", 1, 0.5f, 1).rot("ribcage", -10f, 0, 0).rot("skull", -14f, 0, 0).build());
        // The loop grows the totsuka Y scale from .5 to .6 at the midpoint and back.
        lib.add(AnimClip.builder("dream_channel", 40).loop().blend(10, 10)
                .pose(0f, channel).pose(20f, with(channel, Pose.of().scale("totsuka", 1, 0.6f, 1).build())).pose(40f, channel).build());
        // release: the totsuka plunged down
        Pose plunge = with(S_IDLE, Pose.of().rot("arm_r", -40f, 0, 0).rot("gourd_arm", 70f, 0, 0).scale("totsuka", 1, 1.2f, 1).rot("ribcage", 18f, 0, 0).rot("skull", 10f, 0, 0).build());
        // Starts from channel, the dream_channel loop key; the release marker at 8 coincides with
        // the plunge, which stretches the totsuka to 1.2.
        lib.add(AnimClip.builder("dream_release", 40).blend(2, 10)
                .pose(0f, channel).pose(8f, plunge, Ease.OUT_EXPO).marker(8f, "release").pose(28f, plunge).pose(40f, S_IDLE).build());
        // break: recoil as the totsuka vanishes
        Pose recoil = with(S_IDLE, Pose.of().rot("arm_r", -60f, 0, 50f).rot("gourd_arm", -80f, 0, 40f).scale("totsuka", 1, 0, 1).rot("ribcage", -12f, -14f, 0).rot("skull", -16f, 0, 0).rot("jaw", 30f, 0, 0).build());
        // Also starts from channel, and recoils in five ticks with the totsuka scaled to 0 on Y.
        lib.add(AnimClip.builder("dream_break", 36).blend(1, 10)
                .pose(0f, channel).pose(5f, recoil, Ease.OUT_EXPO).marker(5f, "break").pose(20f, recoil).pose(36f, S_IDLE).build());
        // shatter: ribcage and skull swell, arms flung out
        lib.add(AnimClip.builder("shatter", 30).blend(2, 2)
                .pose(0f, S_IDLE).pose(30f, with(S_IDLE, Pose.of().scale("ribcage", 1.3f).scale("skull", 1.3f).pos("skull", 0, -6f, 0).rot("arm_r", -40f, 0, 80f).rot("arm_l", -40f, 0, -80f).build()), Ease.OUT_CUBIC)
                .marker(0f, "shatter").build());

        // ---- surge: a roar with the arms thrown back ----
        lib.add(AnimClip.builder("surge", 40).blend(4, 8)
                .pose(0f, S_IDLE)
                .pose(12f, with(S_IDLE, Pose.of().rot("ribcage", -14f, 0f, 0f).rot("skull", -20f, 0f, 0f)
                        .rot("jaw", 34f, 0f, 0f).rot("arm_r", -50f, 0f, 60f).rot("arm_l", -50f, 0f, -60f).build()), Ease.OUT_EXPO)
                .marker(12f, "surge")
                .pose(28f, with(S_IDLE, Pose.of().rot("ribcage", -6f, 0f, 0f).build()))
                .pose(40f, S_IDLE).build());

        // settle: the construct slumps forward and recovers
        lib.add(AnimClip.builder("settle", 50).blend(4, 8)
                .pose(0f, S_IDLE)
                .pose(20f, with(S_IDLE, Pose.of().rot("ribcage", 14f, 0, 0).rot("skull", 18f, 0, 0)
                        .rot("arm_r", 10f, 0, 10).rot("arm_l", 10f, 0, -10).build()), Ease.IN_OUT_CUBIC)
                .marker(20f, "settle")
                .pose(50f, S_IDLE).build());
        // fade: a slow bow forward
        lib.add(AnimClip.builder("fade", 60).blend(4, 4)
                .pose(0f, S_IDLE)
                .pose(60f, with(S_IDLE, Pose.of().rot("ribcage", 20f, 0, 0).rot("skull", 30f, 0, 0)
                        .rot("arm_r", 20f, 0, 10).rot("arm_l", 20f, 0, -10).build()))
                .build());
        // The shatter clip has no key after 30, so it ends swollen rather than back at S_IDLE.
        return lib;
    }

    /**
     * Builds the crow's perch, fly and caw clips over the perch pose.
     */
    private static AnimLibrary crow() {
        AnimLibrary lib = new AnimLibrary("itaru_crow");
        Pose perch = Pose.of()
                .rot("body", -10f, 0f, 0f)
                .rot("wing_r1", 0f, 20f, -10f).rot("wing_l1", 0f, -20f, 10f)
                .rot("wing_r2", 0f, 0f, 150f).rot("wing_l2", 0f, 0f, -150f).build();
        // The head yaws 40° at 20 and swings to -30° at 30 before the loop returns to perch at 60.
        lib.add(AnimClip.builder("perch", 60).loop()
                .pose(0f, perch)
                .pose(20f, with(perch, Pose.of().rot("head", 0f, 40f, 0f).build()))
                .pose(30f, with(perch, Pose.of().rot("head", 10f, -30f, 0f).build()))
                .pose(60f, perch).build());
        // fly: a tight wing beat, legs trailing
        AnimClip.Builder fly = AnimClip.builder("fly", 8).loop();
        // A tight 8-tick beat: the inner wing segments swing between ±50° and ±40° and the outer
        // ones ±30°, mirrored between sides.
        fly.bone("wing_r1").rot(0f, 0f, 0f, -50f).rot(4f, 0f, 0f, 40f).rot(8f, 0f, 0f, -50f);
        fly.bone("wing_l1").rot(0f, 0f, 0f, 50f).rot(4f, 0f, 0f, -40f).rot(8f, 0f, 0f, 50f);
        fly.bone("wing_r2").rot(0f, 0f, 0f, -30f).rot(4f, 0f, 0f, 30f).rot(8f, 0f, 0f, -30f);
        fly.bone("wing_l2").rot(0f, 0f, 0f, 30f).rot(4f, 0f, 0f, -30f).rot(8f, 0f, 0f, 30f);
        // Each leg has a single key at 0, not a moving track.
        fly.bone("leg_r").rot(0f, 60f, 0f, 0f);
        fly.bone("leg_l").rot(0f, 60f, 0f, 0f);
        lib.add(fly.build());
        lib.add(AnimClip.builder("caw", 16).blend(2, 4)
                .pose(0f, perch).pose(4f, with(perch, Pose.of().rot("head", -30f, 0f, 0f).rot("body", -18f, 0f, 0f).build()))
                .pose(16f, perch).marker(4f, "caw").build());
        return lib;
    }

    /** spin/still pair for a single-bone construct; flat spins in the xz plane. */
    private static AnimLibrary spin(String name, String bone, int ticks, boolean flat) {
        // Each call returns a new library holding a spin loop and a still loop for the one named
        // bone.
        AnimLibrary lib = new AnimLibrary(name);
        // LINEAR easing between the 0° and 360° keys gives a constant turn rate across the loop.
        AnimClip.Builder b = AnimClip.builder("spin", ticks).loop().ease(Ease.LINEAR).bone(bone);
        // flat turns about Y; otherwise the bone tumbles about X.
        if (flat) b.rot(0f, 0f, 0f, 0f).rot(ticks, 0f, 360f, 0f);
        else b.rot(0f, 0f, 0f, 0f).rot(ticks, 360f, 0f, 0f);
        lib.add(b.build());
        // still is a 20-tick loop with one zero-rotation key.
        lib.add(AnimClip.builder("still", 20).loop().bone(bone).rot(0f, 0f, 0f, 0f).build());
        return lib;
    }

    /**
     * at must be at least 1 so that at - 1 does not fall before the rest key at 0, and at + 3 must
     * fit inside the clip. The rest and forward offsets match calmFace and lid(), so blinks line
     * up with those poses.
     */
    static void blink(AnimClip.Builder b, int at) {
        // a quick blink: both lids slide forward over the eyes for a few ticks
        for (String lid : new String[]{"lid_r", "lid_l"}) {
            b.bone(lid).pos(0f, 0f, 0f, 0f)
                    .pos(at - 1, 0f, 0f, 0f).pos(at, 0f, 0f, FRONT).pos(at + 2, 0f, 0f, FRONT)
                    .pos(at + 3, 0f, 0f, 0f);
        }
    }

}
