package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.rig.RigInstance;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/**
 * Keeps the four cape shreds from cutting into the legs.
 *
 * <p>After the shreds are posed, their roll is clamped, then each shred is pitched back
 * step by step until no sampled leg point lies in front of it within its width.
 */
final class VarynCape {
    private VarynCape() {}

    private static final float[] LEN = {9, 9, 9, 8};
    /** Largest roll a shred may keep, either way. */
    static final float ROLL = 0.1F;
    /** Tolerance in pixels taken off the traced leg depth. */
    static final float GAP = 0.8F;
    private static final float[] WIDTH = {13, 14, 15, 16};
    /** Leg bones, per side, whose sample points push the cape back. */
    private static final String[] LEG_BONES = {"leg", "shin", "foot", "tasset_s"};
    private static final float[][][] LEG_POINTS = {
        {{-2, 0, 2}, {2, 0, 2}, {-2, 3, 2}, {2, 3, 2}, {-2, 6, 2}, {2, 6, 2}, {-2, 9, 2}, {2, 9, 2}},
        {{-2.1F, 0, 2}, {1.9F, 0, 2}, {-2.1F, 3.5F, 2}, {1.9F, 3.5F, 2}, {-2.1F, 7, 2}, {1.9F, 7, 2}},
        {{-2.1F, 0, 2.4F}, {1.9F, 0, 2.4F}, {-2.1F, 3, 2.4F}, {1.9F, 3, 2.4F}},
        {{0, 0, 1.9F}, {0, 5, 1.9F}},
    };

    /**
     * Scratch vectors shared by every call; settle and trace overwrite them each time.
     */
    private static final Vector3f P = new Vector3f();
    private static final Vector3f B = new Vector3f();
    private static final Vector3f L = new Vector3f();

    static void settle(RigInstance rig) {
        int[] cape = new int[4];
        for (int k = 0; k < 4; k++) {
            cape[k] = rig.bone("cape" + (k + 1));
            // If any of the four shred bones is missing, nothing is clamped or pushed.
            if (cape[k] < 0) return;
        }
        // Clamp each shred's roll.
        for (int k = 0; k < 4; k++) {
            ModelPart part = rig.parts[cape[k]];
            part.f_104205_ = Math.max(-ROLL, Math.min(ROLL, part.f_104205_));
        }
        // Sample points on both legs, in model space.
        int legCount = 0;
        // Room for every sample: per side 8 + 6 + 4 + 2 = 20 points, times two sides = 40.
        float[][] legs = new float[5 * 8][];
        for (String side : new String[] {"_r", "_l"}) {
            for (int li = 0; li < LEG_BONES.length; li++) {
                int bone = rig.bone(LEG_BONES[li] + side);
                // A missing leg bone only drops its own points.
                if (bone < 0) continue;
                for (float[] q : LEG_POINTS[li]) {
                    rig.modelPoint(bone, q[0], q[1], q[2], L);
                    legs[legCount++] = new float[] {L.x, L.y, L.z};
                }
            }
        }
        // Clearance added to each leg depth, in model units.
        final float EPS = 0.05F;
        for (int k = 0; k < 4; k++) {
            ModelPart part = rig.parts[cape[k]];
            // At most ten pitch steps per shred; any overlap left after that stays.
            for (int it = 0; it < 10; it++) {
                rig.modelPoint(cape[k], 0, 0, 0, P);
                rig.modelPoint(cape[k], 0, LEN[k], 0, B);
                float dy = B.y - P.y;
                // The shred does not hang down along y, so there is no height span to match legs
                // against, and dy is a divisor below.
                if (dy < 0.001F) break;
                float len = (float) Math.sqrt(dy * dy + (B.z - P.z) * (B.z - P.z));
                float worst = 0;
                float at = 1;
                for (int i = 0; i < legCount; i++) {
                    float[] leg = legs[i];
                    // t is where the leg point's height falls along the shred, from root (0) to
                    // tip (1); points above the root or below the tip are ignored.
                    float t = (leg[1] - P.y) / dy;
                    if (t <= 0 || t > 1) continue;
                    float sx = P.x + t * (B.x - P.x);
                    // Only legs within half the shred's width count; WIDTH is in pixels, so 13
                    // gives 13 / 32 ≈ 0.41 units either side.
                    if (Math.abs(leg[0] - sx) > WIDTH[k] / 32) continue;
                    float sz = P.z + t * (B.z - P.z);
                    // Positive need means the leg point lies that far past the shred in z.
                    float need = leg[2] + EPS - sz;
                    if (need > worst) {
                        worst = need;
                        at = t;
                    }
                }
                // Only the first step's depth is recorded, in pixels, as the overlap before any
                // fold.
                if (TRACE && it == 0) {
                    traceBefore = Math.max(traceBefore, worst * 16);
                    traceFrameBefore = Math.max(traceFrameBefore, worst * 16);
                }
                if (worst <= 0) break;
                // Small-angle step: depth over the lever arm from the root, plus 10%. E.g. worst
                // 0.05 at t 0.5 on a 0.5 long shred gives 0.05 / 0.25 * 1.1 = 0.22. The 0.12 floor
                // keeps points near the root from asking for huge angles, and 0.5 caps one step.
                part.f_104203_ += Math.min(0.5F, worst / Math.max(0.12F, at * len) * 1.1F);
            }
        }
        if (TRACE) trace(rig, cape, legs, legCount, EPS);
    }

    /**
     * Tracing is on whenever the property is set, whatever its value.
     */
    static final boolean TRACE = System.getProperty("wannaboss.capture") != null;
    private static float traceBefore;
    /** Overlap before any fold in the current frame only, in pixels. */
    private static float traceFrameBefore;
    private static float traceAfter;
    /** Name of the clip being played, reported with the worst frame. */
    static String traceClip = "";
    private static String traceWorstClip = "";
    private static int traceFrames;
    private static int traceFixed;

    private static void trace(RigInstance rig, int[] cape, float[][] legs, int n, float eps) {
        float after = 0;
        for (int k = 0; k < 4; k++) {
            rig.modelPoint(cape[k], 0, 0, 0, P);
            rig.modelPoint(cape[k], 0, LEN[k], 0, B);
            float dy = B.y - P.y;
            if (dy < 0.001F) continue;
            for (int i = 0; i < n; i++) {
                float[] leg = legs[i];
                float t = (leg[1] - P.y) / dy;
                if (t <= 0 || t > 1) continue;
                if (Math.abs(leg[0] - (P.x + t * (B.x - P.x))) > WIDTH[k] / 32) continue;
                // Same test as in settle, after the fold, in pixels less GAP.
                after = Math.max(after, (leg[2] + eps - (P.z + t * (B.z - P.z))) * 16 - GAP);
            }
        }
        // Remember the clip that produced the worst remaining overlap.
        if (after > traceAfter + 1e-3F) traceWorstClip = traceClip;
        traceAfter = Math.max(traceAfter, after);
        traceFrames++;
        if (traceFrameBefore > 0) traceFixed++;
        traceFrameBefore = 0;
        // Every 200 traced frames the totals are logged and reset.
        if (traceFrames >= 200) {
            WannabeBosses.LOGGER.info(
                    "[cape] {} frames: a leg reached {} px into the cloth at most before the fold ({} frames needed it), {} px after{}",
                    traceFrames,
                    String.format("%.2f", traceBefore - GAP),
                    traceFixed,
                    String.format("%.2f", traceAfter),
                    traceAfter > 0.05F ? " (in " + traceWorstClip + ")" : "");
            traceFixed = traceFrames = 0;
            traceAfter = traceBefore = 0;
        }
    }
}
