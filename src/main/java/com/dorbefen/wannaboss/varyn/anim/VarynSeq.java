package com.dorbefen.wannaboss.varyn.anim;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.anim.Ease;
import com.dorbefen.wannaboss.core.anim.Pose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fluent key builder for animation clips: keys with easing, blend, additive, markers and
 * motion. On build it sorts the keys and unwraps Euler angles per bone, so consecutive
 * keys never differ by more than 180 degrees on any axis.
 */
final class VarynSeq {

    /**
     * Time is already multiplied by timeScale when a Key is stored, so build() never scales it
     * again.
     */
    private record Key(float t, Pose pose, Ease ease) {}

    private final AnimClip.Builder clip;
    private final List<Key> keys = new ArrayList<>();
    /**
     * Set once in the constructor; keys, markers and motion added later all use the same factor.
     */
    private final float timeScale;

    private VarynSeq(String id, float length, float scale) {
        this.timeScale = scale;
        // Length is scaled like every key time. For example, speed 2 gives scale 0.5, so length 10
        // becomes 5.
        this.clip = AnimClip.builder(id, length * scale);
    }

    static VarynSeq of(String id, float length) { return new VarynSeq(id, length, 1.0f); }

    static VarynSeq of(String id, float length, float speed) {
        // Speed is inverted into a time factor: speed 2 halves every time and speed 0.5 doubles
        // it.
        return new VarynSeq(id, length, 1.0f / speed);
    }

    VarynSeq loop() { clip.loop(); return this; }
    VarynSeq additive() { clip.additive(); return this; }
    VarynSeq blend(int in, int out) { clip.blend(in, out); return this; }

    VarynSeq key(float t, Pose p) { return key(t, p, Ease.SMOOTH); }

    VarynSeq key(float t, Pose p, Ease e) {
        keys.add(new Key(t * timeScale, p, e));
        return this;
    }

    VarynSeq marker(float t, String name) {
        clip.marker(t * timeScale, name);
        return this;
    }

    VarynSeq motion(float t, float x, float y, float z, Ease e) {
        clip.motion(t * timeScale, x, y, z, e);
        return this;
    }

    /** Exposes the underlying clip builder. */
    AnimClip.Builder raw() { return clip; }

    AnimClip build() {
        // List.sort is stable, so keys at the same time keep the order they were added in.
        keys.sort((x, y) -> Float.compare(x.t, y.t));

        // Collect the full bone set so every key writes every track it touches.
        Set<String> rotB = new LinkedHashSet<>();
        Set<String> posB = new LinkedHashSet<>();
        Set<String> sclB = new LinkedHashSet<>();
        for (Key k : keys) {
            rotB.addAll(k.pose.rotBones());
            posB.addAll(k.pose.posBones());
            sclB.addAll(k.pose.scaleBones());
        }

        Map<String, float[]> last = new HashMap<>();
        for (Key k : keys) {
            Pose.Builder pb = Pose.of();
            for (String b : rotB) {
                float[] v = k.pose.rot(b);
                // A key with no rotation for a tracked bone gets zeros. The clone keeps the unwrap
                // below from changing the array the pose returned.
                v = v == null ? new float[3] : v.clone();
                float[] prev = last.get(b);
                if (prev != null) {
                    // Shift each angle by full turns to stay within 180 degrees of the previous key.
                    for (int i = 0; i < 3; i++) {
                        while (v[i] - prev[i] > 180f) v[i] -= 360f;
                        while (v[i] - prev[i] < -180f) v[i] += 360f;
                    }
                }
                // The unwrapped value is stored, so the next key is measured against it. For
                // example, 170, then -170 (read as 190), then -150 becomes 210.
                last.put(b, v);
                pb.rot(b, v[0], v[1], v[2]);
            }
            for (String b : posB) {
                float[] v = k.pose.pos(b);
                // A bone whose position some key sets gets 0,0,0 in keys that leave it out.
                if (v == null) { pb.pos(b, 0, 0, 0); } else { pb.pos(b, v[0], v[1], v[2]); }
            }
            for (String b : sclB) {
                float[] v = k.pose.scale(b);
                // A missing scale falls back to 1,1,1, not 0, so a bone that only some keys scale
                // is never collapsed.
                if (v == null) { pb.scale(b, 1, 1, 1); } else { pb.scale(b, v[0], v[1], v[2]); }
            }
            clip.pose(k.t, pb.build(), k.ease);
        }
        return clip.build();
    }
}
