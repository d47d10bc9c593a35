package com.dorbefen.wannaboss.core.anim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A keyframed channel of one bone. Keyframes are stored as SoA {@code float} arrays.
 * Evaluation against a timeline time is done by {@link #sample(float, float[], int)}, which
 * writes into a caller-owned scratch array.
 */
public final class Track {

    /** Which attribute of the bone this track drives. */
    public enum Channel {

        /** Rotation. */
        ROT,
        /** Translation. */
        POS,
        /** Per-axis scale multiplier. */
        SCALE
    }

    public final Channel channel;

    private final float[] ticks;

    private final float[] values; // 3 floats per key: x, y, z

    private final Ease[] eases;

    private Track(Channel channel, float[] ticks, float[] values, Ease[] eases) {
        this.channel = channel;
        this.ticks = ticks;
        this.values = values;
        this.eases = eases;
    }

    public int size() {
        return ticks.length;
    }

    public float firstTick() {
        return ticks[0];
    }

    public float lastTick() {
        return ticks[ticks.length - 1];
    }

    public float tickAt(int i) {
        return ticks[i];
    }

    public Ease easeAt(int i) {
        return eases[i];
    }

    public void valueAt(int i, float[] out3) {
        copy(i, out3, 0);
    }

    /**
     * Evaluates the track at {@code t} (timeline ticks or seconds — the track is agnostic),
     * writing the value into {@code out[off..off+2]}. Holds the first/last key outside range.
     */
    public void sample(float t, float[] out, int off) {
        // At least one key is required. On an empty track ticks[0] throws here, as firstTick and
        // lastTick do.
        int n = ticks.length;
        // A single key is constant. Clamping both ends means that below, ticks[0] < t < ticks[n-1]
        // and u lies in (0, 1].
        if (t <= ticks[0] || n == 1) {
            copy(0, out, off);
            return;
        }
        if (t >= ticks[n - 1]) {
            copy(n - 1, out, off);
            return;
        }
        // binary search for the first key with ticks[k-1] < t <= ticks[k]
        int lo = 1, hi = n - 1;
        // Finds the smallest k in [1, n-1] with ticks[k] >= t, which exists because t <
        // ticks[n-1]. For example, ticks {0, 10, 20} and t = 15 give k = 2 and u = 0.5.
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (ticks[mid] < t) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        int k = lo;
        float t0 = ticks[k - 1], t1 = ticks[k];
        // Avoids dividing by a zero-width segment.
        float u = t1 > t0 ? (t - t0) / (t1 - t0) : 1f;
        // The segment from key k-1 to key k is shaped by the ease stored on key k. The first key's
        // ease is never read when sampling.
        Ease e = eases[k];
        if (e == Ease.STEP) {
            copy(k - 1, out, off); // hold the earlier key until the next one lands
            return;
        }
        if (e == Ease.CATMULL) {
            // Neighbour indices are clamped, so the first and last segments reuse the end key as
            // the missing neighbour. The spline gives start at u = 0 and end at u = 1.
            int i0 = Math.max(0, k - 2), i1 = k - 1, i2 = k, i3 = Math.min(n - 1, k + 1);
            for (int c = 0; c < 3; c++) {
                out[off + c] = catmull(values[i0 * 3 + c], values[i1 * 3 + c], values[i2 * 3 + c],
                        values[i3 * 3 + c], u);
            }
            return;
        }
        float w = e.apply(u);
        int a = (k - 1) * 3, b = k * 3;
        out[off] = values[a] + (values[b] - values[a]) * w;
        out[off + 1] = values[a + 1] + (values[b + 1] - values[a + 1]) * w;
        out[off + 2] = values[a + 2] + (values[b + 2] - values[a + 2]) * w;
    }

    private void copy(int i, float[] out, int off) {
        out[off] = values[i * 3];
        out[off + 1] = values[i * 3 + 1];
        out[off + 2] = values[i * 3 + 2];
    }

    private static float catmull(float prev, float start, float end, float next, float u) {
        float u2 = u * u, u3 = u2 * u;
        return 0.5f * ((2f * start) + (-prev + end) * u + (2f * prev - 5f * start + 4f * end - next) * u2
                + (-prev + 3f * start - 3f * end + next) * u3);
    }

    /** Accumulates keyframes, then freezes them into SoA arrays sorted by tick. */
    public static final class Builder {

        private final Channel channel;

        private final List<float[]> keys = new ArrayList<>();

        private final List<Ease> eases = new ArrayList<>();

        public Builder(Channel channel) {
            this.channel = channel;
        }

        /** Adds (or replaces, if a key already sits at {@code tick}) a keyframe. */
        public Builder key(float tick, float x, float y, float z, Ease ease) {
            // Ticks match only by exact float equality. The linear scan makes adding n keys cost
            // O(n²).
            for (int i = 0; i < keys.size(); i++) {
                if (keys.get(i)[0] == tick) {
                    keys.set(i, new float[] { tick, x, y, z });
                    eases.set(i, ease);
                    return this;
                }
            }
            // Stored as {tick, x, y, z}; build() sorts on index 0.
            keys.add(new float[] { tick, x, y, z });
            eases.add(ease);
            return this;
        }

        public boolean isEmpty() {
            return keys.isEmpty();
        }

        public Track build() {
            Integer[] order = new Integer[keys.size()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            // Indices are sorted instead of keys so that the parallel eases list can be read in
            // the same order.
            Arrays.sort(order, (a, b) -> Float.compare(keys.get(a)[0], keys.get(b)[0]));
            float[] t = new float[order.length];
            float[] v = new float[order.length * 3];
            Ease[] e = new Ease[order.length];
            for (int i = 0; i < order.length; i++) {
                float[] k = keys.get(order[i]);
                t[i] = k[0];
                v[i * 3] = k[1];
                v[i * 3 + 1] = k[2];
                v[i * 3 + 2] = k[3];
                e[i] = eases.get(order[i]);
            }
            return new Track(channel, t, v, e);
        }
    }
}
