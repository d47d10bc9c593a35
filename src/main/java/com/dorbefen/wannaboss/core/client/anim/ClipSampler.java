package com.dorbefen.wannaboss.core.client.anim;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.rig.RigSpec;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Samples an {@link AnimClip} into a {@link PoseBuffer}. The clip is keyed by
 * bone <b>name</b> and the rig by index, so the two are joined once and cached;
 * a bone the rig doesn't have is simply skipped.
 */
public final class ClipSampler {

    private final RigSpec rig;
    /**
     * Keyed by clip instance, so an equal but distinct clip is bound again.
     */
    private final Map<AnimClip, int[]> bindings = new IdentityHashMap<>();
    /**
     * Scratch for one bone's nine channels, overwritten on every sampled bone.
     */
    private final float[] tmp = new float[PoseBuffer.STRIDE];

    public ClipSampler(RigSpec rig) { this.rig = rig; }

    public RigSpec rig() { return rig; }

    private int[] binding(AnimClip clip) {
        int[] b = bindings.get(clip);
        if (b == null) {
            b = new int[clip.boneCount()];
            // A bone name the rig lacks maps to a negative index and is skipped during sampling.
            for (int i = 0; i < b.length; i++) b[i] = rig.indexOf(clip.boneName(i));
            bindings.put(clip, b);
        }
        return b;
    }

    /**
     * @param weight 0..1. Non-additive clips blend as poses by linear
     *               interpolation; {@link AnimClip#additive} ones add their
     *               offset on top.
     */
    public void sample(AnimClip clip, float t, PoseBuffer out, float weight) {
        if (clip == null || weight <= 0) return;
        int[] map = binding(clip);
        float[] v = out.v;
        for (int slot = 0; slot < map.length; slot++) {
            int bone = map[slot];
            if (bone < 0) continue;
            int o = bone * PoseBuffer.STRIDE;
            if (clip.additive) {
                // Additive scratch starts at identity, so channels the clip leaves unwritten add
                // nothing.
                tmp[0] = tmp[1] = tmp[2] = tmp[3] = tmp[4] = tmp[5] = 0f;
                tmp[6] = tmp[7] = tmp[8] = 1f;
                clip.sample(slot, t, tmp);
                // Offsets add; scales are relative to identity.
                for (int c = 0; c < 6; c++) v[o + c] += tmp[c] * weight;
                // Scale lerps from 1 and multiplies. For example, tmp 1.2 at weight 0.5 multiplies
                // by 1.1.
                for (int c = 6; c < 9; c++) v[o + c] *= 1f + (tmp[c] - 1f) * weight;
            } else {
                // Start from the current value so channels the clip doesn't
                // write keep the value already in the pose.
                System.arraycopy(v, o, tmp, 0, PoseBuffer.STRIDE);
                clip.sample(slot, t, tmp);
                // Full weight copies the sample outright instead of lerping.
                if (weight >= 1f) {
                    System.arraycopy(tmp, 0, v, o, PoseBuffer.STRIDE);
                } else {
                    for (int c = 0; c < PoseBuffer.STRIDE; c++) {
                        v[o + c] += (tmp[c] - v[o + c]) * weight;
                    }
                }
            }
        }
    }
}
