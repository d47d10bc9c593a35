package com.dorbefen.wannaboss.varyn.anim;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.AnimLibraries;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.anim.Pose;

/**
 * Varyn's tracks — written as <em>postures and motion</em>, not raw coordinates.
 *
 * <p>A <b>Stance</b> is a set of contact points in her frame, and {@link VarynPoser} places both legs
 * onto those points. The blade is aimed by a <em>heading</em>. This class builds the base library
 * (idle, walk, breathe, turn, ignite/extinguish, flinch) and pulls the move and cinematic clips in from
 * the other builders; the blade, shard, knot and hand libraries are registered alongside it.</p>
 */
public final class VarynAnims {
    /**
     * Static-only holder; never instantiated.
     */
    private VarynAnims() {}

    /**
     * Calling this loads the class, which runs the static initializer and registers every library
     * below.
     */
    public static void init() {}

    // ── contact language: positions/degrees in Varyn's frame (rightX, y, forwardZ) ──

    /** The whole lower body in contact-point terms. Every stance below is a field delta from {@link #NEUTRAL}. */
    static final class Stance {
        float drop;          // hips drop
        float hx, hz;        // hips lateral / forward offset
        float yaw;           // hips turn (°)
        float roll, pitch;   // hips tilt (°)
        final float[] r = {-3.6f, -1.2f, 12f, 0f};   // [x, z, yaw°, lift]
        final float[] l = {3.4f, 1.4f, -10f, 0f};

        /**
         * Arrays are copied, not shared. Every builder method below works on a copy, so shared
         * constants like NEUTRAL are never changed by stances derived from them.
         */
        Stance copy() {
            Stance s = new Stance();
            s.drop = drop; s.hx = hx; s.hz = hz; s.yaw = yaw; s.roll = roll; s.pitch = pitch;
            System.arraycopy(r, 0, s.r, 0, 4); System.arraycopy(l, 0, s.l, 0, 4);
            return s;
        }
        Stance hips(float drop, float x, float z) { Stance s = copy(); s.drop = drop; s.hx = x; s.hz = z; return s; }
        Stance turn(float yaw) { Stance s = copy(); s.yaw = yaw; return s; }
        Stance tilt(float roll, float pitch) { Stance s = copy(); s.roll = roll; s.pitch = pitch; return s; }
        Stance right(float x, float z, float toe, float lift) {
            Stance s = copy(); s.r[0] = x; s.r[1] = z; s.r[2] = toe; s.r[3] = lift; return s;
        }
        Stance left(float x, float z, float toe, float lift) {
            Stance s = copy(); s.l[0] = x; s.l[1] = z; s.l[2] = toe; s.l[3] = lift; return s;
        }
    }

    // Baseline: both feet planted under her — the frame every other stance sits in.
    static final Stance NEUTRAL = new Stance().hips(0.7f, 0f, 0f);
    // The lunge: deep drop, feet split front to back, hips turned.
    static final Stance LUNGE   = new Stance().hips(2.6f, -0.4f, -1.2f).turn(-8f)
            .right(-3.4f, -8.5f, 6f, 0f).left(3.8f, 8f, -24f, 0f);
    // Hips turned to the right over a coiled stance.
    static final Stance COIL_R  = new Stance().hips(1.6f, 0.6f, 0.8f).turn(22f)
            .right(-4f, -2.5f, 18f, 0f).left(3.6f, 3.4f, -6f, 0f);
    // ...and the same coil turned the other way.
    static final Stance COIL_L  = new Stance().hips(1.6f, -0.6f, 0.4f).turn(-24f)
            .right(-3.8f, -3f, 4f, 0f).left(3.4f, 2.2f, -22f, 0f);
    // Wide & low: both feet far apart, toes out.
    static final Stance WIDE    = new Stance().hips(3.0f, 0f, 0f)
            .right(-5.8f, -1.2f, 22f, 0f).left(5.8f, 1.2f, -22f, 0f);

    /** Apply {@code s}: sets the hips, then places both feet. */
    static VarynPoser stand(VarynPoser p, Stance s) {
        p.pos("hips", s.hx, s.drop, s.hz).rot("hips", s.pitch, s.yaw, s.roll);
        // Side -1 is the right foot and 1 the left. The arrays are stored [x, z, yaw, lift] but
        // passed as x, z, lift, yaw.
        p.foot(-1, s.r[0], s.r[1], s.r[3], s.r[2]);
        p.foot(1, s.l[0], s.l[1], s.l[3], s.l[2]);
        return p;
    }

    /**
     * Sets spine and chest rotation, and splits the head rotation between neck (35%) and head (65%).
     */
    static VarynPoser torso(VarynPoser p, float sx, float sy, float cx, float cy, float cz, float hx, float hy) {
        // Neck and head shares add up to 100%. Example: hx 5 gives neck 1.75° and head 3.25°.
        return p.rot("spine", sx, sy, 0f)
                .rot("chest", cx, cy, cz)
                .rot("neck", hx * 0.35f, hy * 0.35f, 0f)
                .rot("head", hx * 0.65f, hy * 0.65f, 0f);
    }

    /** Blade heading from a yaw to the right and a pitch downward. */
    static double[] h(double yawRight, double pitchDown) { return VarynPoser.heading(yawRight, pitchDown); }

    /**
     * Base for built poses: blade and hilt at full scale, panels and masks zeroed.
     */
    static final Pose REST = Pose.of()
            .scale("blade", 1f).scale("hilt", 1f)
            .rot("panel_r", 0f, 0f, 0f).rot("panel_l", 0f, 0f, 0f)
            .pos("mask_l", 0f, 0f, 0f).rot("mask_l", 0f, 0f, 0f)
            .pos("mask_r", 0f, 0f, 0f).rot("mask_r", 0f, 0f, 0f).build();

    // ── libraries ──────────────────────────────────────────────────────────────────────────────────

    public static final AnimLibrary VARYN, BLADE, SHARD, KNOT, HAND;

    /**
     * Must stay above the static block. Initializers run in text order, and base() reads IDLE, so
     * moving it below would leave IDLE null while the clips are built.
     */
    static final Pose IDLE = idle();

    static {
        VARYN = AnimLibraries.register("varyn", varyn());
        // The cracked and unmasked models share the same library object, so they play identical
        // clips.
        AnimLibraries.register("varyn_cracked", VARYN);
        AnimLibraries.register("varyn_unmasked", VARYN);
        // The number is the ticks per full 360° turn, e.g. 8 for the blade and 60 for the shard.
        // The flag selects the spin axis.
        BLADE = AnimLibraries.register("varyn_blade", spinner("varyn_blade", "hilt", 8, true));
        SHARD = AnimLibraries.register("varyn_shard", spinner("varyn_shard", "core", 60, true));
        KNOT = AnimLibraries.register("varyn_knot", spinner("varyn_knot", "heart", 30, false));
        HAND = AnimLibraries.register("varyn_hand", hand());
    }

    /**
     * Her resting bearing: neutral stance, blade in a closed right fist, left hand relaxed.
     */
    private static Pose idle() {
        VarynPoser p = VarynPoser.of(REST);
        stand(p, NEUTRAL);
        torso(p, -1f, 0f, -2f, 0f, 0f, 5f, 0f);
        // blade (right hand)
        p.wristChest(-1, -7.9, 6.0, -2.6, -0.6, 0.1, 1.0);
        p.blade(h(24, 23), 0f);
        p.fingers(-1, VarynPoser.FIST, 0.85f);
        // left hand, slightly turned and relaxed
        p.wristChest(1, 7.9, 6.6, -0.4, 0.7, 0.0, 0.7);
        p.rot("hand_l", 0f, -8f, 0f);
        p.fingers(1, VarynPoser.RELAXED, 0.3f);
        return p.dress().build();
    }

    // ── tracks ──────────────────────────────────────────────────────────────────────────────────────

    private static AnimLibrary varyn() {
        AnimLibrary lib = new AnimLibrary("varyn");

        // ── ambient ────────────────────────────────────────────────────────────────────────────────
        base(lib);

        VarynMoves.blade(lib);
        VarynMoves.current(lib);
        VarynMoves2.breaker(lib);
        VarynMoves2.lastBreath(lib);
        VarynMoves2.tempest(lib);
        VarynMoves2.keptStar(lib);
        VarynCine.clips(lib);

        return lib;
    }

    // The ambient clips plus the reactions.
    private static void base(AnimLibrary lib) {
        // idle — a glance to the side, then the left hand opens and closes.
        Pose look = with(IDLE, Pose.of().rot("neck", 1.2f, -3f, 0f).rot("head", 2.4f, -6f, 1.5f).build());
        // The hand opens over the glance pose but closes over IDLE, so the head eases back while
        // the hand closes.
        Pose flexOpen = withFingers(look, 1, VarynPoser.SPREAD, 0.1f);
        Pose flexClose = withFingers(IDLE, 1, VarynPoser.CLAW, 0.5f);
        // Both the 104 and 160 keys are IDLE, so the last 56 ticks of the loop hold still.
        lib.add(VarynSeq.of("idle", 160f).loop().blend(8, 8)
                .key(0f, IDLE)
                .key(50f, look, Ease.IN_OUT_SINE)
                .key(70f, flexOpen, Ease.IN_OUT_SINE)
                .key(84f, flexClose, Ease.IN_OUT_CUBIC)
                .key(104f, IDLE, Ease.IN_OUT_SINE)
                .key(160f, IDLE).build());

        lib.add(walk("walk", IDLE, 30, 10f, 1f));

        // breathe — additive chest/spine/head/shoulders only
        lib.add(VarynSeq.of("breathe", 80f).loop().additive()
                .key(0f, Pose.of().rot("chest", 0f, 0f, 0f).rot("spine", 0f, 0f, 0f).rot("head", 0f, 0f, 0f)
                        .pos("shoulder_r", 0f, 0f, 0f).pos("shoulder_l", 0f, 0f, 0f).build())
                .key(36f, Pose.of().rot("chest", -1.4f, 0f, 0f).rot("spine", -0.4f, 0f, 0f).rot("head", 1.2f, 0f, 0f)
                        .pos("shoulder_r", 0f, -0.3f, 0f).pos("shoulder_l", 0f, -0.3f, 0f).build(), Ease.IN_OUT_SINE)
                .key(80f, Pose.of().rot("chest", 0f, 0f, 0f).rot("spine", 0f, 0f, 0f).rot("head", 0f, 0f, 0f)
                        .pos("shoulder_r", 0f, 0f, 0f).pos("shoulder_l", 0f, 0f, 0f).build(), Ease.IN_OUT_SINE)
                .build());

        lib.add(turn("turn"));

        // ignite: present the hilt, then grow the blade out with a slight overshoot.
        Pose present = presentHilt(0f);
        // The first key scales the blade's length to 0, so it starts hidden. It holds presented
        // from 12 to 16, where the marker fires, then overshoots to 1.12 at 19 and settles to 1 at
        // 23.
        lib.add(VarynSeq.of("ignite", 40f).blend(4, 8)
                .key(0f, with(IDLE, Pose.of().scale("blade", 1f, 1f, 0f).build()))
                .key(12f, present, Ease.IN_OUT_CUBIC).key(16f, present)
                .key(19f, presentHilt(1.12f), Ease.OUT_EXPO).key(23f, presentHilt(1f), Ease.OUT_CUBIC)
                .key(40f, IDLE, Ease.IN_OUT_CUBIC)
                .marker(16f, "ignite").build());

        // extinguish mirrors it: present the hilt, then shrink the blade to nothing.
        lib.add(VarynSeq.of("extinguish", 30f).blend(4, 8)
                .key(0f, IDLE)
                .key(10f, presentHilt(1f), Ease.IN_OUT_CUBIC).key(13f, presentHilt(0f), Ease.IN_CUBIC)
                .key(30f, with(IDLE, Pose.of().scale("blade", 1f, 1f, 0f).build()), Ease.IN_OUT_CUBIC)
                .marker(11f, "extinguish").build());

        // Damage reaction: additive jolt of chest + head.
        lib.add(AnimClip.builder("flinch", 10f).additive()
                .bone("chest").rot(0f, 0f, 0f, 0f).rot(2f, -5f, 0f, 2f).rot(10f, 0f, 0f, 0f)
                .bone("head").rot(0f, 0f, 0f, 0f).rot(2f, -6f, 0f, -3f).rot(10f, 0f, 0f, 0f)
                .build());

        // Added last so the reaction clips join the library after the ambient ones.
        VarynMoves.reactions(lib);
    }

    /**
     * The hilt held up in front of her with both hands; {@code k} scales the blade's length.
     */
    static Pose presentHilt(float k) {
        VarynPoser p = VarynPoser.of(REST);
        stand(p, NEUTRAL);
        torso(p, -2f, 0f, -4f, 0f, 0f, -2f, 0f);
        p.wristChest(-1, -2.2, -2.5, -8.5, -1.0, 0.6, 0.2);
        p.blade(h(0.0, -78.0), 0f);
        p.fingers(-1, VarynPoser.FIST, 0.85f);
        p.twoHand(new double[]{1.0, 0.5, 0.3});
        p.scale("blade", 1f, 1f, k);
        return p.dress().build();
    }

    /**
     * A looping walk built from four phases (two strides, two passing steps), each keyed with its own
     * hip drop, yaw and roll; chest and head counter-rotate against the hips and the left arm swings.
     */
    static AnimClip walk(String id, Pose base, int len, float stride, float weight) {
        // Quarter length as a float: with len 30, q is 7.5 and keys land at 0, 7.5, 15, 22.5 and 30.
        float q = len / 4f;
        VarynSeq s = VarynSeq.of(id, len).loop().blend(6, 6);
        float half = stride / 2f;
        // k runs to 4 inclusive, so phase 0 is keyed again at the end and the loop closes on the
        // pose it starts from.
        for (int k = 0; k <= 4; k++) {
            int phase = k % 4;
            VarynPoser p = VarynPoser.of(base);
            float rl = 0f, ll = 0f, rToes = 0f, lToes = 0f;   // knee lift / toe angle
            float rz, lz, drop, yaw, roll, hx;
            switch (phase) {
                case 0 -> {   // stride: feet apart, hips low
                    rz = -half; lz = half; rToes = 9f; lToes = -14f;
                    drop = 0.5f + 1.6f * weight; yaw = -5f * weight; roll = 0f; hx = 0f;
                }
                case 1 -> {   // passing: left leg lifts, hips ride high
                    rz = 0f; lz = 0f; ll = 3.2f; lToes = 6f;
                    drop = 0.3f; yaw = 0f; roll = -2.2f * weight; hx = -0.7f * weight;
                }
                case 2 -> {   // mirrored stride
                    rz = half; lz = -half; lToes = 9f; rToes = -14f;
                    drop = 0.5f + 1.6f * weight; yaw = 5f * weight; roll = 0f; hx = 0f;
                }
                default -> {  // passing: right leg lifts, hips ride high
                    rz = 0f; lz = 0f; rl = 3.2f; rToes = 6f;
                    drop = 0.3f; yaw = 0f; roll = 2.2f * weight; hx = 0.7f * weight;
                }
            }
            p.pos("hips", hx, drop, 0f).rot("hips", 0f, yaw, roll);
            p.limb("leg_r", "shin_r", 9, 7, new double[]{-3.3, 21 - rl, rz}, new double[]{-0.18, -0.10, -1.0});
            p.footFlat(-1, 6f, rToes);
            p.limb("leg_l", "shin_l", 9, 7, new double[]{3.3, 21 - ll, lz}, new double[]{0.18, -0.10, -1.0});
            p.footFlat(1, -6f, lToes);
            // Chest turns against the hips and the head partly follows them. Example: yaw −5 gives
            // chest +6.5 and head −2.5.
            float[] c = p.rotOf("chest");   p.rot("chest", c[0], c[1] - yaw * 1.3f, c[2] - roll * 0.6f); // shoulder counter-swing
            float[] hd = p.rotOf("head");   p.rot("head", hd[0], hd[1] + yaw * 0.5f, hd[2] + roll * 0.4f);
            float[] al = p.rotOf("arm_l");
            // The arm swings only on the two stride phases. The passing phases leave it at the
            // base angle.
            float swing = phase == 0 ? -7f : phase == 2 ? 6f : 0f;
            p.rot("arm_l", al[0] + swing * weight, al[1], al[2]);
            p.dress();
            s.key(k * q, p.build(), Ease.CATMULL);
        }
        // The step markers sit at the start and at the halfway point, the two stride contacts.
        return s.marker(0f, "step").marker(len / 2f, "step").build();
    }

    /**
     * The turn as a step: the right foot opens out, then the left steps round, then back to idle.
     */
    static AnimClip turn(String id) {
        // Builds on NEUTRAL through copies, so the shared stance is untouched. stand() replaces
        // IDLE's hips and both feet.
        Pose open = stand(VarynPoser.of(IDLE), NEUTRAL.right(-4.2f, 0.6f, 34f, 2.6f).hips(1.1f, -0.5f, 0f)).dress().build();
        Pose plant = stand(VarynPoser.of(IDLE), NEUTRAL.right(-4.0f, 0.2f, 24f, 0f).left(3.6f, 2.0f, -18f, 2.4f).hips(1.4f, -0.3f, 0f)).dress().build();
        return VarynSeq.of(id, 24f).blend(4, 6)
                .key(0f, IDLE).key(6f, open, Ease.OUT_CUBIC).key(12f, plant, Ease.IN_OUT_CUBIC)
                .key(24f, IDLE, Ease.IN_OUT_CUBIC)
                .marker(9f, "step").marker(19f, "step").build();
    }

    /** Layer pose deltas, in order, over {@code base}. */
    static Pose with(Pose base, Pose... more) {
        VarynPoser p = VarynPoser.of(base);
        // Deltas apply in argument order; later ones are layered after earlier ones.
        for (Pose m : more) p.with(m);
        return p.build();
    }

    /** Copy of {@code base} with one hand's fingers set to a curl. */
    static Pose withFingers(Pose base, int s, float[] c, float thumb) {
        return VarynPoser.of(base).fingers(s, c, thumb).build();
    }

    private static AnimLibrary spinner(String name, String bone, int ticks, boolean flat) {
        AnimLibrary lib = new AnimLibrary(name);
        // Linear ease keeps the spin speed constant. The first key at 0 and the full turn at ticks
        // make the loop seamless.
        AnimClip.Builder b = AnimClip.builder("spin", ticks).loop().ease(Ease.LINEAR).bone(bone);
        if (flat) b.rot(0f, 0f, 0f, 0f).rot(ticks, 0f, 360f, 0f);
        else b.rot(0f, 0f, 0f, 0f).rot(ticks, 360f, 0f, 0f);
        lib.add(b.build());
        lib.add(AnimClip.builder("still", 20f).loop().bone(bone).rot(0f, 0f, 0f, 0f).build());
        return lib;
    }

    /**
     * The hand library: {@code open} (spread, gently breathing), {@code close} (crush into a fist),
     * {@code fist} (held) and {@code sweep} (spread palm swaying side to side).
     */
    private static AnimLibrary hand() {
        AnimLibrary lib = new AnimLibrary("varyn_hand");
        Pose.of().rot("palm", 0f, 0f, 0f).build();
        Pose.Builder fist = Pose.of();
        // Four fingers, indices 0–3, each with three joints.
        for (int f = 0; f < 4; f++) fist
                .rot("finger" + f + "_1", -70f, 0f, 0f)
                .rot("finger" + f + "_2", -80f, 0f, 0f)
                .rot("finger" + f + "_3", -70f, 0f, 0f);
        fist.rot("thumb_1", -30f, 40f, 0f).rot("thumb_2", -40f, 0f, 0f);
        Pose.Builder spread = Pose.of();
        // The fan is symmetric around the hand: yaw −10.5°, −3.5°, 3.5° and 10.5°.
        for (int f = 0; f < 4; f++) spread
                .rot("finger" + f + "_1", 8f, (f - 1.5f) * 7f, 0f)
                .rot("finger" + f + "_2", 6f, 0f, 0f)
                .rot("finger" + f + "_3", 4f, 0f, 0f);
        spread.rot("thumb_1", 0f, -12f, 0f);
        Pose fistP = fist.build(), spreadP = spread.build();

        lib.add(VarynSeq.of("open", 20f).loop()
                .key(0f, spreadP)
                .key(10f, with(spreadP, Pose.of().rot("palm", 1.5f, 0f, 0f).build()), Ease.IN_OUT_SINE)
                .key(20f, spreadP).build());
        // Not looped. The crush marker fires as the fist is reached, and the fist holds to the
        // end.
        lib.add(VarynSeq.of("close", 24f).blend(2, 4)
                .key(0f, spreadP)
                .key(6f, with(spreadP, Pose.of().rot("palm", -6f, 0f, 0f).build()), Ease.OUT_CUBIC)
                .key(14f, fistP, Ease.IN_CUBIC).marker(14f, "crush")
                .key(24f, fistP).build());
        lib.add(VarynSeq.of("fist", 20f).loop().key(0f, fistP).key(20f, fistP).build());
        // Starts and ends on the same −6° yaw, so the loop has no jump.
        lib.add(VarynSeq.of("sweep", 20f).loop()
                .key(0f, with(spreadP, Pose.of().rot("palm", 0f, -6f, 0f).build()))
                .key(10f, with(spreadP, Pose.of().rot("palm", 0f, 6f, 0f).build()), Ease.IN_OUT_SINE)
                .key(20f, with(spreadP, Pose.of().rot("palm", 0f, -6f, 0f).build()), Ease.IN_OUT_SINE)
                .build());
        return lib;
    }
}
