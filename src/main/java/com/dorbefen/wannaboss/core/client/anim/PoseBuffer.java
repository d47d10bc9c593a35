package com.dorbefen.wannaboss.core.client.anim;

/**
 * One frame's worth of bone transforms, as flat floats: {@code rx ry rz px py pz
 * sx sy sz} per bone, in rig bone index order.
 */
public final class PoseBuffer {

    /**
     * Channel layout per bone: rotation 0..2, position 3..5, scale 6..8.
     */
    public static final int STRIDE = 9;

    public final int bones;
    public final float[] v;

    public PoseBuffer(int bones) {
        this.bones = bones;
        this.v = new float[bones * STRIDE];
        identity();
    }

    /** Reset to the bind pose: zero offsets, unit scale. */
    public void identity() {
        for (int b = 0; b < bones; b++) {
            int o = b * STRIDE;
            v[o] = v[o + 1] = v[o + 2] = v[o + 3] = v[o + 4] = v[o + 5] = 0;
            v[o + 6] = v[o + 7] = v[o + 8] = 1;
        }
    }

    public void copyFrom(PoseBuffer o) { System.arraycopy(o.v, 0, v, 0, v.length); }

    /** Move this pose toward {@code target} by {@code w}. */
    public void lerpTo(PoseBuffer target, float w) {
        float[] t = target.v;
        // w = 0 leaves this unchanged; w = 1 copies the target.
        for (int i = 0; i < v.length; i++) v[i] += (t[i] - v[i]) * w;
    }

    /** Blend {@code this} from an earlier pose (used for transitions). */
    public void blendFrom(PoseBuffer from, float w) {
        float[] f = from.v;
        // w = 0 yields {@code from}; w = 1 keeps this. For example, from 0, this 1, w 0.25 gives
        // 0.25.
        for (int i = 0; i < v.length; i++) v[i] = f[i] + (v[i] - f[i]) * w;
    }

    /**
     * No bounds check: bone must lie in 0..bones-1.
     */
    public void addRot(int bone, float x, float y, float z) {
        int o = bone * STRIDE;
        v[o] += x; v[o + 1] += y; v[o + 2] += z;
    }

    public void addPos(int bone, float x, float y, float z) {
        int o = bone * STRIDE + 3;
        v[o] += x; v[o + 1] += y; v[o + 2] += z;
    }

    public void mulScale(int bone, float x, float y, float z) {
        int o = bone * STRIDE + 6;
        v[o] *= x; v[o + 1] *= y; v[o + 2] *= z;
    }

    public float rotX(int bone) { return v[bone * STRIDE]; }

    public float rotY(int bone) { return v[bone * STRIDE + 1]; }

    public float rotZ(int bone) { return v[bone * STRIDE + 2]; }
}
