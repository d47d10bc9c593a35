package com.dorbefen.wannaboss.varyn.anim;

import com.dorbefen.wannaboss.core.anim.Pose;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.dorbefen.wannaboss.varyn.rig.VarynRigs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A pose builder for the Varyn rig ({@link VarynRigs#VARYN}).
 *
 * <p>It builds the bone world transforms from the rig's rest values plus the
 * rotation and position overrides set here, and solves the arms' and legs'
 * two-bone inverse kinematics analytically in each limb's parent frame, which
 * keeps hands on the weapon and feet on the ground.</p>
 *
 * <p>IK setters overwrite any previous rotation on the chain's bones, so a
 * setter does not depend on what was set before it. {@code pos/scale}
 * overrides and {@code fingers()} curls are left untouched.</p>
 */
public final class VarynPoser {

    private static final RigSpec SPEC = VarynRigs.VARYN;
    private static final double D2R = Math.PI / 180.0, R2D = 180.0 / Math.PI;

    /** Ankle height used as the ground reference for planted feet. */
    public static final float ANKLE_Y = 21f;

    /**
     * Insertion-ordered, so build() emits bones in the order they were first set. This poser owns
     * the arrays, and readers get copies.
     */
    private final Map<String, float[]> rot = new LinkedHashMap<>();
    private final Map<String, float[]> pos = new LinkedHashMap<>();
    private final Map<String, float[]> scale = new LinkedHashMap<>();

    private VarynPoser() {}

    /** Start from a pose (seeds every bone the pose moves); null → empty. */
    public static VarynPoser of(Pose base) {
        VarynPoser p = new VarynPoser();
        if (base != null) {
            // Cloning means later edits here never write into the base pose's arrays. Bone names
            // taken from a pose are not checked against the rig.
            for (String k : base.rotBones()) p.rot.put(k, base.rot(k).clone());
            for (String k : base.posBones()) p.pos.put(k, base.pos(k).clone());
            for (String k : base.scaleBones()) p.scale.put(k, base.scale(k).clone());
        }
        return p;
    }

    /** Start empty (rest everywhere). */
    public static VarynPoser blank() { return of(null); }

    // ── raw channels ────────────────────────────────────────────────────────

    /** Set a bone's rotation explicitly (degrees, engine order X then Y then Z). */
    public VarynPoser rot(String b, float x, float y, float z) {
        // Replaces all three angles. bone() throws IllegalArgumentException for a name the rig
        // lacks.
        bone(b); rot.put(b, new float[]{x, y, z}); return this;
    }

    /** Add to a bone's rotation. */
    public VarynPoser addRot(String b, float x, float y, float z) {
        bone(b);
        // An unset bone starts from a zero offset, which is its rest rotation.
        float[] v = rot.computeIfAbsent(b, k -> new float[3]);
        v[0] += x; v[1] += y; v[2] += z;
        return this;
    }

    /** Override a bone's position. */
    public VarynPoser pos(String b, float x, float y, float z) {
        bone(b); pos.put(b, new float[]{x, y, z}); return this;
    }

    /** Override a bone's scale (uniform). */
    public VarynPoser scale(String b, float s) { return scale(b, s, s, s); }

    public VarynPoser scale(String b, float x, float y, float z) {
        bone(b); scale.put(b, new float[]{x, y, z}); return this;
    }

    /** The accumulated rotation (degrees) a bone would carry into {@link #build()}. */
    public float[] rotOf(String b) { float[] v = rot.get(b); return v == null ? new float[3] : v.clone(); }

    public float[] posOf(String b) { float[] v = pos.get(b); return v == null ? new float[3] : v.clone(); }

    /** Layer another pose's channels over this one. */
    public VarynPoser with(Pose p) {
        // Replaces values per channel and bone rather than adding to them. Unlike of(), a null
        // pose throws here.
        for (String k : p.rotBones()) rot.put(k, p.rot(k).clone());
        for (String k : p.posBones()) pos.put(k, p.pos(k).clone());
        for (String k : p.scaleBones()) scale.put(k, p.scale(k).clone());
        return this;
    }

    /** Finalize to a {@link Pose}. */
    public Pose build() {
        Pose.Builder b = Pose.of();
        rot.forEach((k, v) -> b.rot(k, v[0], v[1], v[2]));
        pos.forEach((k, v) -> b.pos(k, v[0], v[1], v[2]));
        scale.forEach((k, v) -> b.scale(k, v[0], v[1], v[2]));
        return b.build();
    }

    // ── forward kinematics ──────────────────────────────────────────────────

    /** A bone's current world transform: a 3×3 rotation (row-major, in the
     *  first nine slots) plus the world translation (slots 9–11), built from
     *  {@code T(pos) · R} per bone and accumulated root-first. */
    public double[] world(String bone) { return world(index(bone)); }

    /**
     * Recomputed from the root on every call with no caching, so each query sees the overrides set
     * so far. Calls that read world transforms therefore depend on what was posed before them.
     */
    private double[] world(int i) {
        RigSpec.Bone b = SPEC.bone(i);
        double[] l = local(b);
        return b.parent == null ? l : mul(world(SPEC.indexOf(b.parent)), l);
    }

    /** The bone's local matrix: {@code T(bind+extra)·(R_z·R_y·R_x)}. */
    private double[] local(RigSpec.Bone b) {
        // Only rotation and position feed the world transform. Scale overrides never affect
        // world(), point() or the IK.
        float[] r = rot.get(b.name), p = pos.get(b.name);
        // Overrides are offsets added to the rig's rest angles.
        double x = (b.rx + (r == null ? 0 : r[0])) * D2R;
        double y = (b.ry + (r == null ? 0 : r[1])) * D2R;
        double z = (b.rz + (r == null ? 0 : r[2])) * D2R;
        double px = b.px + (p == null ? 0 : p[0]), py = b.py + (p == null ? 0 : p[1]), pz = b.pz + (p == null ? 0 : p[2]);
        return euler(x, y, z, px, py, pz);
    }

    /** Bone-local point → world. */
    public double[] point(String bone, double lx, double ly, double lz) { return apply(world(bone), new double[]{lx, ly, lz}); }
    /** Bone-local direction → world. */
    public double[] dir(String bone, double lx, double ly, double lz) { return applyRot(world(bone), new double[]{lx, ly, lz}); }

    /** Chest-local point → world. */
    public double[] chestPoint(double lx, double ly, double lz) { return point("chest", lx, ly, lz); }

    /** Chest-local DIRECTION → world. */
    public double[] chestDir(double lx, double ly, double lz) { return dir("chest", lx, ly, lz); }

    // ── inverse kinematics (analytic two-bone, in the parent's frame) ───────

    /**
     * Two-bone IK: place limb {@code lower}'s end at world {@code target},
     * bending at the joint in the plane toward {@code pole} (a WORLD direction —
     * where the elbow/knee wants to point). Sets {@code upper} and
     * {@code lower} rotations in engine Euler (degrees); positions are
     * untouched.
     *
     * @param upper upper bone name  (arm, leg)
     * @param lower lower bone name  (forearm, shin)
     * @param lenU upper bone length, {@code lenL} lower bone length (wrist/ankle)
     */
    public VarynPoser limb(String upper, String lower, double lenU, double lenL,
                           double[] target, double[] pole) {
        RigSpec.Bone bU = bone(upper), bL = bone(lower);
        // The solve works in the upper bone's parent frame, so the parent's pose must already be
        // set.
        double[] P = world(SPEC.indexOf(bU.parent));
        double[] inv = inverse(P);
        double[] t = apply(inv, target);                  // target in the parent frame
        double[] q = applyRot(inv, pole);
        float[] pu = pos.get(upper);                      // shoulder joint, parent frame
        double sx = bU.px + (pu == null ? 0 : pu[0]), sy = bU.py + (pu == null ? 0 : pu[1]), sz = bU.pz + (pu == null ? 0 : pu[2]);
        double dx = t[0] - sx, dy = t[1] - sy, dz = t[2] - sz;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (d < 1e-6) { dx = 0; dy = 1; dz = 0; d = 1; }  // target on the shoulder → fixed fallback axis
        // Example, arm 8 and 7: the reach stays in [1.5, 14.99], so a target 20 away puts the
        // wrist 14.99 along the same direction.
        double dd = Math.max(Math.abs(lenU - lenL) + 0.5, Math.min(lenU + lenL - 0.01, d)); // keep the reach within the chain's range
        double ux = dx / d, uy = dy / d, uz = dz / d;     // shoulder→effector unit
        // Law of cosines: a is the elbow's distance along the axis and h its offset toward the
        // pole. Example 8, 7, dd 10: a = 5.75, h ≈ 5.56.
        double a = (lenU * lenU - lenL * lenL + dd * dd) / (2 * dd);
        // max(0, …) absorbs rounding below zero at the reach limits.
        double h = Math.sqrt(Math.max(0, lenU * lenU - a * a));
        double pd = q[0] * ux + q[1] * uy + q[2] * uz;    // pole ⟂ axis → elbow side
        double qx = q[0] - pd * ux, qy = q[1] - pd * uy, qz = q[2] - pd * uz;
        double ql = Math.sqrt(qx * qx + qy * qy + qz * qz);
        if (ql < 1e-6) { qx = 0; qy = 0; qz = -1; ql = 1; } // collinear pole → bend toward -Z
        qx /= ql; qy /= ql; qz /= ql;
        // elbow = shoulder + a·ux + h·q̂
        double ex = sx + a * ux + h * qx, ey = sy + a * uy + h * qy, ez = sz + a * uz + h * qz;
        // The effector uses the clamped reach, so an unreachable target leaves the wrist short of
        // it on the same line.
        double wx = sx + dd * ux, wy = sy + dd * uy, wz = sz + dd * uz;
        // upper bone: local +Y must point shoulder→elbow
        double ax = ex - sx, ay = ey - sy, az = ez - sz; double al = lenU; ax /= al; ay /= al; az /= al;
        // With ry = 0 the +Y column of R_z·R_x is (−sin rz·cos rx, cos rz·cos rx, sin rx), and
        // this inverts it. Twist about the bone is never solved.
        double rx = Math.asin(clamp(az)), rz = Math.atan2(-ax, ay); // ry ≡ 0
        // lower bone: local +Y → elbow→effector, resolved in the upper bone's
        // rotated frame (inverse of R_z·R_x, with ry ≡ 0)
        double fx = (wx - ex) / lenL, fy = (wy - ey) / lenL, fz = (wz - ez) / lenL;
        double cx = Math.cos(rx), snx = Math.sin(rx), cz = Math.cos(rz), snz = Math.sin(rz);
        // Undo R_z here and R_x next, leaving the direction in the upper bone's rotated frame.
        double l1x = cz * fx + snz * fy, l1y = -snz * fx + cz * fy, l1z = fz;
        double lfx = l1x, lfy = cx * l1y + snx * l1z, lfz = -snx * l1y + cx * l1z;
        double frx = Math.asin(clamp(lfz)), frz = Math.atan2(-lfx, lfy);
        // store relative to the bone's rest rotation
        rot.put(upper, new float[]{(float) (rx * R2D) - bU.rx, -bU.ry, (float) (rz * R2D) - bU.rz});
        rot.put(lower, new float[]{(float) (frx * R2D) - bL.rx, -bL.ry, (float) (frz * R2D) - bL.rz});
        return this;
    }

    /**
     * Orient a bone so its WORLD orientation equals {@code worldR} (3×3
     * row-major), solving the engine Euler in its parent's frame.
     */
    public VarynPoser orient(String bone, double[] worldR) {
        RigSpec.Bone b = bone(bone);
        double[] P = world(SPEC.indexOf(b.parent));
        double[] L = mulRot3(transpose3(P), worldR);      // parentᵀ · worldR (rotation only)
        // Reads R_z·R_y·R_x: L[6] = −sin ry, L[7]/L[8] give rx and L[3]/L[0] give rz. Near ry =
        // ±90° cos ry tends to 0 and rx, rz lose precision.
        double ry = Math.asin(clamp(-L[6]));
        double rx = Math.atan2(L[7], L[8]);
        double rz = Math.atan2(L[3], L[0]);
        rot.put(bone, new float[]{(float) (rx * R2D) - b.rx, (float) (ry * R2D) - b.ry, (float) (rz * R2D) - b.rz});
        return this;
    }

    // ── high-level rig calls ────────────────────────────────────────────────

    /**
     * Plant a foot at horizontal position ({@code plantedX}, {@code plantedZ}),
     * its ankle raised by {@code lift} above {@link #ANKLE_Y}, and lay it flat
     * with heading {@code yaw} degrees. The leg is solved with the two-bone IK.
     */
    public VarynPoser foot(int side, float plantedX, float plantedZ, float lift, float yaw) {
        String s = side < 0 ? "_r" : "_l";
        // World +Y points down, as heading() and the cape solve show, so lift is subtracted to
        // raise the ankle.
        double ty = ANKLE_Y - lift;
        // The knee pole points mostly along −Z (forward per heading(0, 0)), slightly up, and 0.18
        // toward the side's X sign.
        double kneeOut = 0.18 * side;
        // Leg bones 9 and 7 reach at most 15.99.
        limb("leg" + s, "shin" + s, 9, 7, new double[]{plantedX, ty, plantedZ}, new double[]{kneeOut, -0.1, -1});
        return footFlat(side, yaw, 0f);
    }

    /**
     * Orient the foot in world space with heading {@code yaw} (degrees about
     * Y) and {@code toesUp} (degrees about X).
     */
    public VarynPoser footFlat(int side, float yaw, float toesUp) {
        String s = side < 0 ? "_r" : "_l";
        double[] R = euler3(-toesUp * D2R, yaw * D2R, 0);
        return orient("foot" + s, R);
    }

    /** World ankle position of a side's foot bone (its local origin). */
    public double[] ankle(int side) { return point("foot" + (side < 0 ? "_r" : "_l"), 0, 0, 0); }

    /**
     * Put a hand at world {@code target} with the elbow bending toward
     * {@code pole} (chest-local directions go through
     * {@link #chestDir}). The two-bone solve does the rest.
     */
    public VarynPoser wrist(int side, double[] target, double[] pole) {
        String s = side < 0 ? "_r" : "_l";
        // Arm bones 8 and 7. side < 0 is the right arm.
        return limb("arm" + s, "forearm" + s, 8, 7, target, pole);
    }

    /** {@link #wrist} in chest-local coordinates. */
    public VarynPoser wristChest(int side, double lx, double ly, double lz,
                                 double polex, double poley, double polez) {
        return wrist(side, chestPoint(lx, ly, lz), chestDir(polex, poley, polez));
    }

    /**
     * Aim the right hand (and so the blade it holds) along world {@code dir},
     * rolled by {@code roll} degrees about that axis.
     */
    public VarynPoser blade(double[] dir, float roll) {
        return aimHand(-1, dir, roll);
    }

    /** {@link #blade} in chest-local coordinates. */
    public VarynPoser bladeChest(double lx, double ly, double lz, float roll) {
        return blade(chestDir(lx, ly, lz), roll);
    }

    /**
     * Orient side's HAND so its local -Z points along {@code dir} and its
     * local +Y follows the forearm, optionally rolled by {@code roll} degrees.
     */
    private VarynPoser aimHand(int side, double[] dir, float roll) {
        String s = side < 0 ? "_r" : "_l";
        // Hand −Z must follow dir, so the hand's +Z axis is −dir.
        double[] zAxis = norm(new double[]{-dir[0], -dir[1], -dir[2]});
        // forearm +Y projected ⟂ zAxis = the hand's +Y
        double[] fy = dir("forearm" + s, 0, 1, 0);
        double k = dot(fy, zAxis);
        double[] yAxis = {fy[0] - k * zAxis[0], fy[1] - k * zAxis[1], fy[2] - k * zAxis[2]};
        // If the forearm is almost parallel to dir, fall back to any axis perpendicular to it.
        if (len(yAxis) < 1e-4) yAxis = perpendicular(zAxis);
        yAxis = norm(yAxis);
        if (roll != 0f) yAxis = rotateAbout(yAxis, zAxis, roll * D2R);
        // y × z gives x, keeping the frame right-handed. columns() makes these the hand's local
        // axes in world.
        double[] xAxis = norm(cross(yAxis, zAxis));
        return orient("hand" + s, columns(xAxis, yAxis, zAxis));
    }

    /**
     * Orient the hand along the finger direction ({@code fingers}) with the
     * palm facing a world direction ({@code palmNormal}).
     */
    public VarynPoser palm(int side, double[] fingers, double[] palmNormal) {
        String s = side < 0 ? "_r" : "_l";
        double[] y = norm(fingers);
        // palmNormal need not be unit length or perpendicular to fingers; only its component
        // across them is kept.
        double k = dot(palmNormal, y);
        double[] n = norm(new double[]{palmNormal[0] - k * y[0], palmNormal[1] - k * y[1], palmNormal[2] - k * y[2]});
        double[] x = side < 0 ? n : new double[]{-n[0], -n[1], -n[2]}; // 180° about Y for the left hand
        double[] z = norm(cross(x, y));
        return orient("hand" + s, columns(x, y, z));
    }

    /** World blade tip (33 units along the blade's local -Z). */
    public double[] bladeTip() { return point("blade", 0, 0, -33); }

    /**
     * Puts the left hand on the held weapon's grip ({@code hilt} +Z 4.2),
     * aimed along the blade ({@code hilt} -Z), then fists it. Runs a few
     * refinement passes so the wrist offset follows the solved hand.
     *
     * @param leftElbowPole world pole for the LEFT elbow
     */
    public VarynPoser twoHand(double[] leftElbowPole) {
        // Reads the hilt's current world transform, so the holding arm and blade must be posed
        // first.
        double[] grip = point("hilt", 0, 0, LEFT_GRIP_Z);
        double[] hiltZ = dir("hilt", 0, 0, 1);
        double[] bladeDir = {-hiltZ[0], -hiltZ[1], -hiltZ[2]};
        double[] handY = dir("hand_r", 0, 1, 0);
        // The wrist target depends on the left hand's +Y, which only exists after a solve, so this
        // runs several passes. The first pass borrows the right hand's +Y.
        for (int it = 0; it < 4; it++) {
            // The wrist sits 1.6 units back from the grip along hand +Y.
            double[] wrist = {grip[0] - handY[0] * 1.6, grip[1] - handY[1] * 1.6, grip[2] - handY[2] * 1.6};
            wrist(1, wrist, leftElbowPole);
            aimHand(1, bladeDir, 0f);
            handY = dir("hand_l", 0, 1, 0);
        }
        return fingers(1, FIST, 0.85f);
    }

    /** The hilt's local Z where the left hand grips it. */
    static final double LEFT_GRIP_Z = 4.2;

    // ── finger poses (per-segment euler curls) ──────────────────────────────

    static final String[] FINGERS = {"index", "middle", "ring", "pinky"};

    /**
     * Curl one hand. Args are per-finger {@code [index, middle, ring, pinky]}
     * closure 0 (straight) → 1 (full fist). {@code thumb} 0..1 wraps the thumb
     * across the fist.
     */
    public VarynPoser fingers(int side, float[] curl, float thumb) {
        String s = side < 0 ? "_r" : "_l";
        for (int f = 0; f < 4; f++) {
            float c = curl[f];
            // The sign flips with side so both hands curl the same way. rot() replaces the whole
            // rotation, so earlier values on these bones are lost. curl needs at least four
            // entries.
            rot(FINGERS[f] + s + "1", 0, 0, 70 * c * -side);
            // A negative curl bends only the first segment backward; the second stays straight.
            rot(FINGERS[f] + s + "2", 0, 0, 85 * Math.max(0, c) * -side);
        }
        rot("thumb" + s + "1", -10 * thumb, 0, -40 * thumb * side);
        rot("thumb" + s + "2", 0, 0, -45 * thumb * side);
        return this;
    }

    /**
     * Close one hand by {@code k} (0 open → 1 closed); each finger from index
     * to pinky lags a little behind the previous, and open fingers splay.
     */
    public VarynPoser grip(int side, float k) {
        String s = side < 0 ? "_r" : "_l";
        for (int f = 0; f < 4; f++) {
            // Example k = 1: index k1 = 1, while pinky k1 = 1.05 − 0.18 = 0.87 (about 54°). k2
            // reaches 1 for all four, since 1.25 − 0.18 > 1.
            float lag = f * 0.06f;
            float k1 = Math.max(0f, Math.min(1f, k * 1.05f - lag));
            float k2 = Math.max(0f, Math.min(1f, k * 1.25f - lag));
            // Splay is 4·(f − 1.5)·(1 − k). At k = 0 the index gets −6° and the pinky +6°, with
            // the sign flipped per side; it fades to zero at k = 1.
            rot(FINGERS[f] + s + "1", 0, 4 * (f - 1.5f) * (1 - k) * -side, 62 * k1 * -side);
            rot(FINGERS[f] + s + "2", 0, 0, 92 * k2 * -side);
        }
        rot("thumb" + s + "1", -14 * k, 0, -34 * k * side);
        rot("thumb" + s + "2", 0, 0, -50 * k * side);
        return this;
    }

    public static final float[] RELAXED = {0.30f, 0.35f, 0.42f, 0.50f};
    public static final float[] FIST = {1f, 1f, 1f, 1f};
    public static final float[] OPEN = {0f, 0f, 0f, 0f};
    /**
     * Negative entries bend the first finger segment backward.
     */
    public static final float[] SPREAD = {-0.10f, 0f, 0.05f, 0.10f};
    public static final float[] CLAW = {0.55f, 0.60f, 0.62f, 0.66f};
    public static final float[] POINT = {0f, 1f, 1f, 1f}; // index out, rest fisted

    // ── cloth and pauldrons ─────────────────────────────────────────────────

    /**
     * Pauldrons follow a share of the arm's rotation, and the four-segment
     * cape swings out behind the legs as far as the feet and knees reach back.
     */
    public VarynPoser dress() {
        for (int side = -1; side <= 1; side += 2) {
            String s = side < 0 ? "_r" : "_l";
            // Reads the stored offset from rest, not the total angle, so pose the arms before
            // dress().
            float[] a = rotOf("arm" + s);
            // The pauldron gets 32% of the arm's X offset, clamped to [−40, 25], and 38% of its Z
            // offset, clamped to ±30.
            float px = clampF(a[0] * 0.32f, -40, 25);
            float pz = clampF(a[2] * 0.38f, -30, 30);
            rot("pauldron" + s, px, 0, pz);
        }

        // How far do the heels and knees reach behind the cape's top (+Z)?
        float back = 0;
        for (int side = -1; side <= 1; side += 2) {
            String s = side < 0 ? "_r" : "_l";
            double[] heel = point("foot" + s, 0, 2, 2.4);
            double[] knee = point("shin" + s, 0, 0, 2.1);
            double[] capeTop = point("cape1", 0, 0, 0);
            // back starts at 0, so only reach behind the cape top counts.
            back = Math.max(back, (float) Math.max(heel[2] - capeTop[2], knee[2] - capeTop[2]));
        }
        // Example: back = 4 gives flare 2.5 and swings of {3, 9, 11.5, 13}°.
        float flare = Math.max(0, back - 1.5f);

        // th[k]: world swing (degrees) of cape segment k + 1.
        double[] th = {2 + 0.4 * flare, 3 + 2.4 * flare, 4 + 3.0 * flare, 5 + 3.2 * flare};
        double[] seg = {9, 9, 9, 8};
        double[] top = point("cape1", 0, 0, 0);
        // Widen the lower segments until the cape bottom's world y is at most 23.3. With caps of
        // 100, 78 and 40, the 40 passes can end without meeting that. The top segment never widens
        // here.
        for (int it = 0; it < 40; it++) {
            double y = top[1];
            for (int k = 0; k < 4; k++) y += seg[k] * Math.cos(Math.toRadians(th[k]));
            if (y <= 23.3) break;
            th[3] = Math.min(th[3] + 6, 100);   // swing the lower segments further out
            th[2] = Math.min(th[2] + 3.5, 78);
            th[1] = Math.min(th[1] + 1.0, 40);
        }

        // The cape follows the chest, so convert the desired swings to deltas
        // against the chest's lean.
        double[] cy = dir("chest", 0, 1, 0);
        // The chest's +Y tilt in the Y–Z plane, in degrees.
        double lean = Math.toDegrees(Math.atan2(cy[2], cy[1]));
        float[] rest = {2f, 1f, 0.5f, 0f};
        double prev = lean;
        for (int k = 0; k < 4; k++) {
            String n = "cape" + (k + 1);
            float[] c0 = rotOf(n);
            // Each segment's X is its swing relative to the segment above (the first against the
            // chest lean), minus a fixed per-segment offset. Y and Z keep their current values.
            rot(n, (float) (th[k] - prev - rest[k]), c0[1], c0[2]);
            prev = th[k];
        }
        return this;
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    private static RigSpec.Bone bone(String name) {
        int i = SPEC.indexOf(name);
        if (i < 0) throw new IllegalArgumentException("Varyn rig has no bone '" + name + "'");
        return SPEC.bone(i);
    }

    private static int index(String name) { bone(name); return SPEC.indexOf(name); }

    private static double clamp(double v) { return Math.max(-1, Math.min(1, v)); }

    private static float clampF(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }

    /** Rotation from {@link #euler3} plus translation, in the 12-slot transform layout. */
    static double[] euler(double x, double y, double z, double tx, double ty, double tz) {
        double[] r = euler3(x, y, z);
        return new double[]{r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], tx, ty, tz};
    }

    /** Euler angles (radians) → row-major 3×3, engine order {@code R_z·R_y·R_x}. */
    static double[] euler3(double x, double y, double z) {
        double cx = Math.cos(x), sx = Math.sin(x);
        double cy = Math.cos(y), sy = Math.sin(y);
        double cz = Math.cos(z), sz = Math.sin(z);
        return new double[]{
                cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
                sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
                -sy, cy * sx, cy * cx };
    }

    /**
     * Composes p·c in the 12-slot layout: the rotation product plus p's rotation applied to c's
     * translation, plus p's translation.
     */
    static double[] mul(double[] p, double[] c) {
        double[] o = new double[12];
        for (int r = 0; r < 3; r++) {
            for (int k = 0; k < 3; k++) o[r * 3 + k] = p[r * 3] * c[k] + p[r * 3 + 1] * c[3 + k] + p[r * 3 + 2] * c[6 + k];
            o[9 + r] = p[r * 3] * c[9] + p[r * 3 + 1] * c[10] + p[r * 3 + 2] * c[11] + p[9 + r];
        }
        return o;
    }

    static double[] mulRot3(double[] a, double[] b) {
        double[] o = new double[9];
        for (int r = 0; r < 3; r++)
            for (int k = 0; k < 3; k++)
                o[r * 3 + k] = a[r * 3] * b[k] + a[r * 3 + 1] * b[3 + k] + a[r * 3 + 2] * b[6 + k];
        return o;
    }

    static double[] transpose3(double[] m) {
        return new double[]{m[0], m[3], m[6], m[1], m[4], m[7], m[2], m[5], m[8]};
    }

    /**
     * The transpose stands in for the rotation inverse, which holds because world() builds only
     * rigid transforms.
     */
    static double[] inverse(double[] m) {
        double[] t = transpose3(m);
        double x = -(t[0] * m[9] + t[1] * m[10] + t[2] * m[11]);
        double y = -(t[3] * m[9] + t[4] * m[10] + t[5] * m[11]);
        double z = -(t[6] * m[9] + t[7] * m[10] + t[8] * m[11]);
        return new double[]{t[0], t[1], t[2], t[3], t[4], t[5], t[6], t[7], t[8], x, y, z};
    }

    static double[] apply(double[] m, double[] v) {
        return new double[]{
                m[0] * v[0] + m[1] * v[1] + m[2] * v[2] + m[9],
                m[3] * v[0] + m[4] * v[1] + m[5] * v[2] + m[10],
                m[6] * v[0] + m[7] * v[1] + m[8] * v[2] + m[11]};
    }

    static double[] applyRot(double[] m, double[] v) {
        return new double[]{
                m[0] * v[0] + m[1] * v[1] + m[2] * v[2],
                m[3] * v[0] + m[4] * v[1] + m[5] * v[2],
                m[6] * v[0] + m[7] * v[1] + m[8] * v[2]};
    }

    static double[] columns(double[] c0, double[] c1, double[] c2) {
        // The arguments become columns, so the matrix maps local X, Y, Z to c0, c1, c2.
        return new double[]{c0[0], c1[0], c2[0], c0[1], c1[1], c2[1], c0[2], c1[2], c2[2]};
    }

    static double dot(double[] a, double[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }

    static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    static double len(double[] v) { return Math.sqrt(dot(v, v)); }

    static double[] norm(double[] v) {
        double l = len(v);
        // Near-zero vectors become +Y instead of NaN.
        return l < 1e-9 ? new double[]{0, 1, 0} : new double[]{v[0] / l, v[1] / l, v[2] / l};
    }

    static double[] perpendicular(double[] v) {
        // The helper axis is chosen away from v. (v × a) × v is the part of a perpendicular to v.
        double[] a = Math.abs(v[1]) < 0.9 ? new double[]{0, 1, 0} : new double[]{1, 0, 0};
        return norm(cross(cross(v, a), v));
    }

    /**
     * Rodrigues rotation. k must be unit length.
     */
    static double[] rotateAbout(double[] v, double[] k, double angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        double[] xk = cross(k, v);
        double kd = dot(k, v) * (1 - c);
        return new double[]{
                v[0] * c + xk[0] * s + k[0] * kd,
                v[1] * c + xk[1] * s + k[1] * kd,
                v[2] * c + xk[2] * s + k[2] * kd};
    }

    /** A world-space unit direction from a yaw about Y and a pitch (both in
     *  degrees); {@code heading(0, 0)} points along -Z. */
    public static double[] heading(double yawRight, double pitchDown) {
        double y = yawRight * D2R, p = pitchDown * D2R;
        // Example: heading(90, 0) = (−1, 0, 0), and heading(0, 90) = (0, 1, 0), straight down.
        return new double[]{-Math.sin(y) * Math.cos(p), Math.sin(p), -Math.cos(y) * Math.cos(p)};
    }
}
