package com.dorbefen.wannaboss.core.client.anim;

import com.dorbefen.wannaboss.core.client.rig.RigInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Spring chains: each chain's segments are pulled toward a target pitch/roll
 * derived from entity velocity, root motion, turn rate and a gentle sway, and
 * the integrated angles are added onto the rig's ModelParts after posing.
 */
public final class SpringSystem {

    /** One chain = a root bone and the segments hanging off it. */
    public static final class Chain {
        /**
         * Names the rig lacks are dropped when resolving, which shortens the chain.
         */
        final String[] boneNames;
        float stiffness = 0.35f;
        float damping = 0.55f;
        float drag = 9.0f;
        /// Gain on the body turn rate: pushes the chain's tip the opposite way
        /// to a turn, so it lags behind the body.
        float turnLag = 2f;
        float gravityFollow = 0f;
        float sway = 0.04f;
        float swayFreq = 0.07f;
        /// Bend limit in radians.
        float limit = 1.1f;
        /// Optional phase offset so neighbouring chains don't sway in lockstep.
        float phase;
        /// Horizontal rotation of the chain's local frame; entity velocity is
        /// projected into it.
        float yawCos = 1f, yawSin = 0f;

        public Chain(String... boneNames) { this.boneNames = boneNames; }

        public Chain stiffness(float v) { stiffness = v; return this; }
        public Chain damping(float v) { damping = v; return this; }
        public Chain drag(float v) { drag = v; return this; }
        public Chain turnLag(float v) { turnLag = v; return this; }
        public Chain gravityFollow(float v) { gravityFollow = v; return this; }
        public Chain sway(float amp, float freq) { sway = amp; swayFreq = freq; return this; }
        public Chain limit(float v) { limit = v; return this; }
        public Chain phase(float v) { phase = v; return this; }

        /** Horizontal rotation of the chain's local frame, in degrees. */
        public Chain yaw(float deg) {
            double r = Math.toRadians(deg);
            yawCos = (float) Math.cos(r);
            yawSin = (float) Math.sin(r);
            return this;
        }
    }

    private final RigInstance rig;
    private final List<Chain> chains = new ArrayList<>();

    // Parallel arrays: per chain, per segment.
    private int[][] bones;
    private float[][] ax, vx;  // pitch axis
    private float[][] az, vz;  // roll axis
    private float[][] lastRoot; // per chain, xyz
    private boolean primed;
    private final Vector3f scratchPoint = new Vector3f();

    public SpringSystem(RigInstance rig) { this.rig = rig; }

    public SpringSystem add(Chain c) {
        chains.add(c);
        // Forces resolve on the next step, which reallocates every chain's state at rest and
        // un-primes root motion.
        bones = null;
        return this;
    }

    private void resolve() {
        int n = chains.size();
        bones = new int[n][];
        ax = new float[n][]; vx = new float[n][];
        az = new float[n][]; vz = new float[n][];
        lastRoot = new float[n][3];
        for (int c = 0; c < n; c++) {
            Chain ch = chains.get(c);
            List<Integer> idx = new ArrayList<>();
            for (String b : ch.boneNames) {
                int i = rig.bone(b);
                if (i >= 0) idx.add(i);
            }
            bones[c] = idx.stream().mapToInt(Integer::intValue).toArray();
            int s = bones[c].length;
            ax[c] = new float[s]; vx[c] = new float[s];
            az[c] = new float[s]; vz[c] = new float[s];
        }
        primed = false;
    }

    /** Snap the chains back to rest. */
    public void reset() {
        if (bones == null) return;
        for (int c = 0; c < bones.length; c++) {
            Arrays.fill(ax[c], 0f); Arrays.fill(vx[c], 0f);
            Arrays.fill(az[c], 0f); Arrays.fill(vz[c], 0f);
        }
        primed = false;
    }

    /**
     * Integrate and add the result onto the rig's current pitch/roll.
     *
     * @param dt      ticks since the previous step; zero only re-applies the stored angles
     * @param fwd     entity-space forward velocity
     * @param right   entity-space right velocity
     * @param up      entity-space up velocity
     * @param yawRate body turn rate
     * @param time    time driving the sway
     */
    public void step(float dt, float fwd, float right, float up, float yawRate, float time) {
        if (bones == null) resolve();
        // Zero dt only adds the stored angles, so the rig must have been re-posed first or the
        // offsets stack.
        if (dt <= 0) { reapply(); return; }
        dt = Math.min(dt, 3f);

        // Sub-step: chains are stiff, and a frame hitch must not tunnel them.
        int substeps = Math.max(1, Mth.m_14167_(dt / 0.5f));
        float h = dt / substeps;

        for (int c = 0; c < bones.length; c++) {
            int[] b = bones[c];
            if (b.length == 0) continue;
            Chain ch = chains.get(c);

            // Root motion by finite difference of the root bone's model-space origin.
            Vector3f p = rig.modelPoint(b[0], 0, 0, 0, scratchPoint);
            float rf = 0, rr = 0;
            // The first step after resolve or reset has no earlier root position, so root motion
            // is taken as zero.
            if (primed) {
                // Root displacement per tick, with its sign negated, adds to the entity velocity.
                rf = -(p.z - lastRoot[c][2]) / dt;
                rr = -(p.x - lastRoot[c][0]) / dt;
            }
            lastRoot[c][0] = p.x; lastRoot[c][1] = p.y; lastRoot[c][2] = p.z;

            float mf = (fwd + rf);
            float mr = (right + rr);
            // Gravity-follow needs the combined pitch of the ancestor chain.
            float lean = (ch.gravityFollow > 0) ? ancestorPitch(b[0]) : 0;

            int segs = b.length;
            for (int s = 0; s < segs; s++) {
                // Four segments give depths 0.25, 0.5, 0.75 and 1, and reach 0.55, 0.7, 0.85 and
                // 1.0.
                float depth = (s + 1f) / segs; // tip gets the most motion
                float reach = 0.4f + 0.6f * depth;

                float sw  = ch.sway * Mth.m_14031_(time * ch.swayFreq + ch.phase + s * 0.8f);
                float swz = ch.sway * 0.6f
                        * Mth.m_14031_(time * ch.swayFreq * 0.73f + ch.phase * 1.7f + s * 0.6f);
                // Project the motion into the chain's local frame.
                float pz = ch.drag * mf * reach;
                float px = ch.drag * mr * reach;
                // Rotates the motion by the chain's yaw. At yaw 0 it passes through unchanged.
                float pzl = px * ch.yawSin + pz * ch.yawCos;
                float pxl = px * ch.yawCos - pz * ch.yawSin;
                float tx = pzl + sw
                        - (s == 0 ? lean * ch.gravityFollow : 0)
                        + up * -0.5f * reach;
                float tz = -pxl
                        - ch.turnLag * yawRate * depth
                        + swz;
                // The target is clamped before integrating, and the angle is clamped again
                // afterwards.
                tx = Mth.m_14036_(tx, -ch.limit, ch.limit);
                tz = Mth.m_14036_(tz, -ch.limit, ch.limit);

                // Stiffness softens toward the tip: at depth 1 it is 0.55 × stiffness.
                float k = ch.stiffness * (1f - 0.45f * depth);
                float[] axc = ax[c], vxc = vx[c], azc = az[c], vzc = vz[c];
                for (int it = 0; it < substeps; it++) {
                    // Velocity is updated first, then the angle uses the new velocity.
                    vxc[s] += (k * (tx - axc[s]) - ch.damping * vxc[s]) * h;
                    axc[s] += vxc[s] * h;

                    vzc[s] += (k * (tz - azc[s]) - ch.damping * vzc[s]) * h;
                    azc[s] += vzc[s] * h;
                }

                axc[s] = Mth.m_14036_(axc[s], -ch.limit, ch.limit);
                azc[s] = Mth.m_14036_(azc[s], -ch.limit, ch.limit);
            }
        }
        primed = true;
        reapply();
    }

    /** Add each chain's accumulated angles onto its bones' ModelParts. */
    private void reapply() {
        if (bones == null) return;
        for (int c = 0; c < bones.length; c++) {
            int[] b = bones[c];
            for (int s = 0; s < b.length; s++) {
                ModelPart part = rig.parts[b[s]];
                part.f_104203_ += ax[c][s]; // xRot
                part.f_104205_ += az[c][s]; // zRot
            }
        }
    }

    private float ancestorPitch(int bone) {
        float sum = 0;
        for (int p = rig.parentOf(bone); p >= 0; p = rig.parentOf(p)) {
            sum += rig.parts[p].f_104203_;
        }
        return sum;
    }
}
