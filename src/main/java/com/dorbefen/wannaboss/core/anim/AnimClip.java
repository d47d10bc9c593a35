package com.dorbefen.wannaboss.core.anim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Immutable animation asset: a named bag of per-bone channels plus optional root motion and
 * marker events. Built once with the static builder and treated as read-only afterwards, so many
 * subjects can share one clip while each keeps its own {@link AnimTimeline}.
 *
 * <p><b>Bone addressing.</b> Bones are stored in parallel arrays indexed by a per-clip <i>slot</i>
 * (0..{@link #boneCount}-1) rather than by name, so the per-frame sample is a straight array walk.
 * A clip may touch only a subset of the rig's bones; untouched bones contribute nothing.
 *
 * <p><b>Reserved names.</b> The bone name {@link #MOTION} is never part of the rig — it routes the
 * position channel to root motion instead of a bone. Markers are named events fired when playback
 * time crosses them (see {@link AnimTimeline#advance}); the host maps names to behaviour so the
 * core stays domain-free.
 *
 * <p><b>Sampled values.</b> {@link #sample} writes rotation/position offsets and scale values for a
 * bone; the caller applies them on top of the rig's rest transform.
 */
public final class AnimClip {

    /** Reserved bone name: routes keys to root motion, not a bone. */
    public static final String MOTION = "@motion";

    /**
     * Degree-to-radian factor, applied once per key at build time by toRadians.
     */
    private static final float DEG = (float) (Math.PI / 180.0);

    public final String id;
    /** Clip length in ticks. */
    public final float length;
    public final boolean loop;
    /** Carried as metadata; sampling does not read it. */
    public final boolean additive;
    /** Default blend-in/blend-out durations. */
    public final int blendIn, blendOut;

    private final String[] bones;       // slot → bone name
    /**
     * A null entry means the clip leaves that channel alone. sample then does not touch out, so
     * the caller must preset rest values (zero offsets, unit scale).
     */
    private final Track[] rot, pos, scale;  // per slot; null if untouched
    /**
     * The markers are sorted once in build. markersBetween still scans them all, so the sort only
     * fixes which duplicate name markerTick finds first.
     */
    private final float[] markerTicks;  // sorted ascending
    private final String[] markerNames;
    private final Track motion;         // root motion; null if unused

    private AnimClip(Builder b, String[] bones, Track[] rot, Track[] pos, Track[] scale,
                     float[] markerTicks, String[] markerNames, Track motion) {
        this.id = b.id;
        this.length = b.length;
        this.loop = b.loop;
        this.additive = b.additive;
        this.blendIn = b.blendIn;
        this.blendOut = b.blendOut;
        this.bones = bones;
        this.rot = rot; this.pos = pos; this.scale = scale;
        this.markerTicks = markerTicks;
        this.markerNames = markerNames;
        this.motion = motion;
    }

    /** Bones this clip animates (may be a subset of the rig). */
    public int boneCount() { return bones.length; }
    /** Name of the bone at slot {@code slot}. */
    public String boneName(int slot) { return bones[slot]; }
    public boolean hasRot(int slot) { return rot[slot] != null; }
    public boolean hasPos(int slot) { return pos[slot] != null; }
    public boolean hasScale(int slot) { return scale[slot] != null; }
    /** True when the clip carries a root-motion channel. */
    public boolean hasMotion() { return motion != null; }

    /**
     * Maps elapsed ticks since the clip started to a local sample time: wraps on looping clips,
     * clamps to {@link #length} on one-shots.
     */
    public float localTime(float sinceStart) {
        // Times before the clip start clamp to 0.
        if (sinceStart < 0) return 0;
        // The length > 0 guard keeps a zero-length loop away from % by zero. Example: length 20,
        // sinceStart 45 gives 5.
        if (loop && length > 0) return sinceStart % length;
        // One-shots hold their last frame past the end. A zero-length loop also lands here and
        // always yields 0.
        return Math.min(sinceStart, length);
    }

    public boolean isFinished(float sinceStart) {
        // Looping clips never finish. A one-shot finishes once sinceStart reaches length exactly.
        return !loop && sinceStart >= length;
    }

    /**
     * Writes the sampled values for one bone into {@code out} (9 floats):
     * {@code [0..2]} rot offset rad, {@code [3..5]} pos offset model-px, {@code [6..8]} scale.
     * Channels the clip doesn't animate for this bone leave their entries untouched.
     */
    public void sample(int slot, float t, float[] out) {
        if (rot[slot] != null) rot[slot].sample(t, out, 0);
        if (pos[slot] != null) pos[slot].sample(t, out, 3);
        if (scale[slot] != null) scale[slot].sample(t, out, 6);
    }

    /** Root-motion offset at local time {@code t} into {@code out3}; zeros when the clip has none. */
    public void sampleMotion(float t, float[] out3) {
        if (motion == null) { out3[0] = 0; out3[1] = 0; out3[2] = 0; return; }
        motion.sample(t, out3, 0);
    }

    /**
     * Calls {@code sink} for every marker in the half-open window {@code (fromExclusive, toInclusive]}.
     * Windowed (not point) so no event is skipped between two calls.
     */
    public void markersBetween(float fromExclusive, float toInclusive, Consumer<String> sink) {
        // An empty or backward window delivers nothing, so a stalled or rewound clock never
        // refires markers.
        if (toInclusive <= fromExclusive) return;
        for (int i = 0; i < markerTicks.length; i++) {
            float mt = markerTicks[i];
            if (mt > fromExclusive && mt <= toInclusive) sink.accept(markerNames[i]);
        }
    }

    /** Tick of the named marker, or -1 if absent. Linear scan. */
    public float markerTick(String name) {
        // With duplicate names this returns the earliest tick, because the names are in sorted
        // marker order.
        for (int i = 0; i < markerNames.length; i++) if (markerNames[i].equals(name)) return markerTicks[i];
        return -1f;
    }

    public int markerCount() { return markerTicks.length; }
    public float markerTickAt(int i) { return markerTicks[i]; }
    public String markerNameAt(int i) { return markerNames[i]; }

    /** Starts an authoring builder. {@code length} is in ticks. */
    public static Builder builder(String id, float lengthTicks) {
        return new Builder(id, lengthTicks);
    }

    /**
     * Fluent clip authoring. Select a bone with {@link #bone}, then key channels with
     * {@link #rot}/{@link #pos}/{@link #scale}. Rotation is authored in DEGREES and converted at
     * build time; positions in MODEL PIXELS.
     *
     * <p>{@code bone(MOTION)} routes position keys to root motion instead of a bone channel. Mutable
     * and single-use: {@link #build()} must be called once.
     */
    public static final class Builder {
        private final String id;
        private final float length;
        private boolean loop;
        private boolean additive;
        /**
         * Default blends are 4 ticks in and 5 out, unless blend() overrides them.
         */
        private int blendIn = 4, blendOut = 5;
        private Ease defaultEase = Ease.SMOOTH;

        /**
         * current is null until bone() is called. Keying before that throws in channel().
         */
        private String current;
        // bone → [rot, pos, scale] channel builders (allocated lazily; arrays never grow)
        private final Map<String, Track.Builder[]> tracks = new LinkedHashMap<>();
        /**
         * Each entry is {Float tick, String name}. build() casts back to exactly these types.
         */
        private final List<Object[]> markers = new ArrayList<>();

        private Builder(String id, float length) { this.id = id; this.length = length; }

        public Builder loop() { this.loop = true; return this; }
        public Builder additive() { this.additive = true; return this; }
        public Builder blend(int in, int out) { this.blendIn = in; this.blendOut = out; return this; }
        public Builder ease(Ease e) { this.defaultEase = e; return this; }

        // ===== keying: always applies to the currently-selected bone =====

        /** Selects the bone (or {@link AnimClip#MOTION}) that following key calls animate. */
        public Builder bone(String name) { this.current = name; return this; }

        /** Rotation keyframe in DEGREES with the default ease. */
        public Builder rot(float tick, float xDeg, float yDeg, float zDeg) {
            return rot(tick, xDeg, yDeg, zDeg, defaultEase);
        }

        public Builder rot(float tick, float xDeg, float yDeg, float zDeg, Ease e) {
            channel(current, 0, Track.Channel.ROT).key(tick, xDeg, yDeg, zDeg, e);
            return this;
        }

        /** Position keyframe in MODEL PIXELS with the default ease. */
        public Builder pos(float tick, float x, float y, float z) {
            return pos(tick, x, y, z, defaultEase);
        }

        public Builder pos(float tick, float x, float y, float z, Ease e) {
            channel(current, 1, Track.Channel.POS).key(tick, x, y, z, e);
            return this;
        }

        /** Scale keyframe (uniform). */
        public Builder scale(float tick, float s) { return scale(tick, s, s, s, defaultEase); }

        public Builder scale(float tick, float x, float y, float z) {
            return scale(tick, x, y, z, defaultEase);
        }

        public Builder scale(float tick, float x, float y, float z, Ease e) {
            channel(current, 2, Track.Channel.SCALE).key(tick, x, y, z, e);
            return this;
        }

        /** Root-motion keyframe: offset from clip start at {@code tick}. */
        public Builder motion(float tick, float x, float y, float z, Ease e) {
            // This always keys the MOTION position channel and leaves the current bone selection
            // unchanged.
            channel(MOTION, 1, Track.Channel.POS).key(tick, x, y, z, e);
            return this;
        }

        /**
         * Bulk-keys every bone of a {@link Pose} (degrees/pixels) at {@code tick} with the default ease.
         */
        public Builder pose(float tick, Pose p) { return pose(tick, p, defaultEase); }

        public Builder pose(float tick, Pose p, Ease e) {
            // Pose keys name their own bones, so they ignore and keep the current selection.
            p.rot.forEach((b, v) -> channel(b, 0, Track.Channel.ROT).key(tick, v[0], v[1], v[2], e));
            p.pos.forEach((b, v) -> channel(b, 1, Track.Channel.POS).key(tick, v[0], v[1], v[2], e));
            p.scale.forEach((b, v) -> channel(b, 2, Track.Channel.SCALE).key(tick, v[0], v[1], v[2], e));
            return this;
        }

        /** Marker event fired when playback crosses {@code tick}. */
        public Builder marker(float tick, String name) {
            markers.add(new Object[]{tick, name});
            return this;
        }

        private Track.Builder channel(String bone, int idx, Track.Channel ch) {
            if (bone == null) throw new IllegalStateException("Clip " + id + ": call bone(name) before keying");
            // Array index 0 = rot, 1 = pos, 2 = scale. build() reads the slots with the same
            // indices. A map entry appears only on the first key, so bone() alone adds no slot.
            Track.Builder[] arr = tracks.computeIfAbsent(bone, k -> new Track.Builder[3]);
            if (arr[idx] == null) arr[idx] = new Track.Builder(ch);
            return arr[idx];
        }

        /** Freezes the authored keys into an immutable {@link AnimClip}. */
        public AnimClip build() {
            // Pull out the reserved motion bone's position channel, if any.
            Track motion = null;
            // MOTION is removed before counting, so it never gets a bone slot. Rot or scale keys
            // on it are dropped. The removal also changes the builder, which is why build() is
            // single-use: a second call would lose root motion.
            Track.Builder[] m = tracks.remove(MOTION);
            if (m != null && m[1] != null) motion = m[1].build();

            // Slot order is the order in which bones were first keyed, because the map is a
            // LinkedHashMap.
            int n = tracks.size();
            String[] names = new String[n];
            Track[] r = new Track[n], p = new Track[n], s = new Track[n];
            int i = 0;
            for (Map.Entry<String, Track.Builder[]> e : tracks.entrySet()) {
                names[i] = e.getKey();
                Track.Builder[] tb = e.getValue();
                if (tb[0] != null && !tb[0].isEmpty()) r[i] = toRadians(tb[0]);
                if (tb[1] != null && !tb[1].isEmpty()) p[i] = tb[1].build();
                if (tb[2] != null && !tb[2].isEmpty()) s[i] = tb[2].build();
                i++;
            }
            // List.sort is stable, so markers on the same tick keep their authoring order.
            markers.sort((a, b) -> Float.compare((Float) a[0], (Float) b[0]));
            float[] mt = new float[markers.size()];
            String[] mn = new String[markers.size()];
            for (int k = 0; k < mt.length; k++) { mt[k] = (Float) markers.get(k)[0]; mn[k] = (String) markers.get(k)[1]; }
            return new AnimClip(this, names, r, p, s, mt, mn, motion);
        }

        /** Re-authors a degree rotation track into radians (the runtime sampler works in rad). */
        private static Track toRadians(Track.Builder tb) {
            // The radian track is rebuilt from the built degree track, so it gets that track's key
            // set and eases. Example: a 90° key becomes about 1.5708 rad.
            Track deg = tb.build();
            Track.Builder rad = new Track.Builder(Track.Channel.ROT);
            // Rebuild key by key from the built degree track, scaling each value to radians.
            float[] tmp = new float[3];
            for (int k = 0; k < deg.size(); k++) {
                float t = deg.tickAt(k);
                deg.valueAt(k, tmp);
                rad.key(t, tmp[0] * DEG, tmp[1] * DEG, tmp[2] * DEG, deg.easeAt(k));
            }
            return rad.build();
        }
    }
}
