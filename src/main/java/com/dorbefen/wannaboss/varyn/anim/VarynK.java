package com.dorbefen.wannaboss.varyn.anim;

import com.dorbefen.wannaboss.core.anim.Pose;

import java.util.function.Consumer;

/**
 * Fluent builder over {@link VarynPoser} so each attack reads like a set of
 * movement variables.
 */
final class VarynK {
    private VarynAnims.Stance stance = VarynAnims.NEUTRAL;
    private Pose base = VarynAnims.REST;
    private float sx, sy, cx, cy, cz, hx, hy, hz;
    private double[] wrist = {-7.9, 6.0, -2.6};
    private double[] pole = {-0.6, 0.1, 1.0};
    private double yaw = 24.0, pitch = 23.0;
    private float roll;
    // right palm override: replaces the blade heading when set
    private boolean bladeFree;
    /**
     * These vectors are stored as passed, not copied.
     */
    private double[] rPalmF;
    private double[] rPalmN;
    private float[] rFingers = VarynPoser.FIST;
    private float rThumb = 0.85f;
    // left hand: two-handed blade grip, OR a free placed off-hand
    private boolean two;
    private double[] twoPole = {1.0, 0.4, 0.3};
    private double[] lWrist = {7.9, 6.6, -0.4};
    private double[] lPole = {0.7, 0.0, 0.7};
    private double[] lPalmF;
    private double[] lPalmN;
    private float[] lHandRot = {0, -8, 0};
    // left-hand finger shaping (used when not two-handed)
    private float[] lFingers = VarynPoser.RELAXED;
    private float lThumb = 0.30f;
    private float lGrip = -1;       // >=0 ⇒ grip amount, overrides fingers/thumb
    private float bladeLen = 1f;
    private Consumer<VarynPoser> extra;

    static VarynK at(VarynAnims.Stance s) { VarynK k = new VarynK(); k.stance = s; return k; }

    VarynK base(Pose p) { this.base = p; return this; }
    VarynK torso(float sx, float sy, float cx, float cy, float cz, float hx, float hy) {
        this.sx = sx; this.sy = sy; this.cx = cx; this.cy = cy; this.cz = cz; this.hx = hx; this.hy = hy; return this;
    }
    /**
     * The head tilt is set only here. torso() takes no z for the head.
     */
    VarynK headTilt(float z) { this.hz = z; return this; }
    VarynK wrist(double x, double y, double z) { this.wrist = new double[]{x, y, z}; return this; }
    VarynK pole(double x, double y, double z) { this.pole = new double[]{x, y, z}; return this; }
    VarynK blade(double yawRight, double pitchDown) { this.yaw = yawRight; this.pitch = pitchDown; return this; }
    VarynK roll(float r) { this.roll = r; return this; }
    VarynK bladeLen(float k) { this.bladeLen = k; return this; }
    /**
     * Right hand oriented by palm vectors: {@code fingers} for the finger
     * direction, {@code palm} for the palm direction. This overrides the
     * heading-based blade orientation.
     */
    VarynK rightPalm(double[] fingers, double[] palm, float[] curls, float thumb) {
        this.bladeFree = true; this.rPalmF = fingers; this.rPalmN = palm;
        this.rFingers = curls; this.rThumb = thumb; return this;
    }

    VarynK rightFingers(float[] curls, float thumb) { this.rFingers = curls; this.rThumb = thumb; return this; }
    /** Both hands on the hilt; the two-hand pass places the left hand using the given pole. */
    VarynK two(double px, double py, double pz) { this.two = true; this.twoPole = new double[]{px, py, pz}; return this; }
    /** Both hands on the hilt with the default two-hand pole. */
    VarynK two() { this.two = true; return this; }

    /** Where the left hand's wrist sits relative to the chest. */
    VarynK left(double x, double y, double z) { this.lWrist = new double[]{x, y, z}; return this; }
    VarynK leftPole(double x, double y, double z) { this.lPole = new double[]{x, y, z}; return this; }
    /** Euler rotation of hand_l; clears any left palm vectors. */
    VarynK leftHand(float x, float y, float z) { this.lHandRot = new float[]{x, y, z}; this.lPalmF = null; return this; }
    /** Left palm driven by {@code fingers} and {@code palm}. See {@link VarynPoser#palm}. */
    VarynK leftPalm(double[] fingers, double[] palm) { this.lPalmF = fingers; this.lPalmN = palm; return this; }
    /** Finger and thumb curls for the left hand (overrides the grip). */
    VarynK leftFingers(float[] curls, float thumb) { this.lFingers = curls; this.lThumb = thumb; this.lGrip = -1; return this; }
    /** Grip amount for the left hand; overrides the finger curls. */
    VarynK leftGrip(float k) { this.lGrip = k; return this; }

    /** Extra adjustments applied after all other pose steps. */
    VarynK then(Consumer<VarynPoser> f) { this.extra = f; return this; }

    Pose pose() {
        VarynPoser p = VarynPoser.of(base);
        VarynAnims.stand(p, stance);
        VarynAnims.torso(p, sx, sy, cx, cy, cz, hx, hy);
        // A zero tilt skips the call, so the head keeps whatever the stance and torso steps gave
        // it.
        if (hz != 0) p.addRot("head", 0, 0, hz);
        p.wristChest(-1, wrist[0], wrist[1], wrist[2], pole[0], pole[1], pole[2]);
        // The palm override needs both the flag and the finger vector. If rightPalm was given null
        // fingers, the blade still follows yaw, pitch and roll.
        if (bladeFree && rPalmF != null) p.palm(-1, rPalmF, rPalmN);
        else p.blade(VarynPoser.heading(yaw, pitch), roll);
        p.fingers(-1, rFingers, rThumb);
        // In two-handed mode every left-hand setting (wrist, pole, palm, rotation, fingers and
        // grip) is ignored.
        if (two) {
            p.twoHand(twoPole);
        } else {
            p.wristChest(1, lWrist[0], lWrist[1], lWrist[2], lPole[0], lPole[1], lPole[2]);
            if (lPalmF != null) p.palm(1, lPalmF, lPalmN); else p.rot("hand_l", lHandRot[0], lHandRot[1], lHandRot[2]);
            // Any grip of 0 or more wins over the curls, including leftGrip(0). Only leftFingers
            // resets it to the -1 sentinel.
            if (lGrip >= 0) p.grip(1, lGrip); else p.fingers(1, lFingers, lThumb);
        }
        // Only the blade's length axis is scaled, so the default of 1 leaves it unchanged.
        p.scale("blade", 1, 1, bladeLen);
        // This runs after the blade scale and before dress(), so it can override any earlier step.
        if (extra != null) extra.accept(p);
        return p.dress().build();
    }
}
