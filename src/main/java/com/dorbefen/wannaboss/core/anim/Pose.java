package com.dorbefen.wannaboss.core.anim;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A static pose expressed as per-bone rotation/position/scale offsets. With {@link #extend},
 * an existing pose can serve as the base for another one.
 *
 * <p>Missing bones are reported as null.</p>
 */
public final class Pose {

    /**
     * The maps are wrapped read-only. Builder methods always store freshly allocated arrays.
     */
    final Map<String, float[]> rot;
    final Map<String, float[]> pos;
    final Map<String, float[]> scale;

    private Pose(Map<String, float[]> rot, Map<String, float[]> pos, Map<String, float[]> scale) {
        this.rot = Collections.unmodifiableMap(rot);
        this.pos = Collections.unmodifiableMap(pos);
        this.scale = Collections.unmodifiableMap(scale);
    }

    public Set<String> rotBones() {
        return rot.keySet();
    }

    public Set<String> posBones() {
        return pos.keySet();
    }

    public Set<String> scaleBones() {
        return scale.keySet();
    }

    /** Rotation offset (x, y, z) for a bone, or null if untouched. */
    public float[] rot(String bone) {
        return rot.get(bone);
    }

    /** Position offset for a bone, or null if untouched. */
    public float[] pos(String bone) {
        return pos.get(bone);
    }

    /** Scale multipliers (x, y, z) for a bone, or null if untouched. */
    public float[] scale(String bone) {
        return scale.get(bone);
    }

    public static Builder of() {
        return new Builder();
    }

    /** Builder pre-loaded with copies of this pose's values. */
    public static Builder extend(Pose base) {
        Builder b = new Builder();
        // Values are cloned so the new pose's arrays are separate from the base pose's.
        base.rot.forEach((k, v) -> b.rot.put(k, v.clone()));
        base.pos.forEach((k, v) -> b.pos.put(k, v.clone()));
        base.scale.forEach((k, v) -> b.scale.put(k, v.clone()));
        return b;
    }

    /** Linear blend between two poses (per channel); missing scale entries count as 1, others as 0. */
    public static Pose mix(Pose a, Pose b, float u) {
        // u is not clamped: 0 gives a, 1 gives b, and values outside [0,1] extrapolate.
        Builder r = new Builder();
        mixMap(a.rot, b.rot, r.rot, u, 0f);
        mixMap(a.pos, b.pos, r.pos, u, 0f);
        mixMap(a.scale, b.scale, r.scale, u, 1f);
        return r.build();
    }

    private static void mixMap(Map<String, float[]> a, Map<String, float[]> b, Map<String, float[]> out,
                               float u, float rest) {
        // Bones of a come first in their insertion order, then the bones only b has.
        Set<String> keys = new LinkedHashSet<>(a.keySet());
        keys.addAll(b.keySet());
        float[] def = new float[] { rest, rest, rest };
        for (String k : keys) {
            float[] va = a.getOrDefault(k, def), vb = b.getOrDefault(k, def);
            out.put(k, new float[] { va[0] + (vb[0] - va[0]) * u, va[1] + (vb[1] - va[1]) * u,
                va[2] + (vb[2] - va[2]) * u });
        }
    }

    public static final class Builder {

        private final Map<String, float[]> rot = new LinkedHashMap<>();
        private final Map<String, float[]> pos = new LinkedHashMap<>();
        private final Map<String, float[]> scale = new LinkedHashMap<>();

        public Builder rot(String bone, float x, float y, float z) {
            rot.put(bone, new float[] { x, y, z });
            return this;
        }

        public Builder pos(String bone, float x, float y, float z) {
            pos.put(bone, new float[] { x, y, z });
            return this;
        }

        public Builder scale(String bone, float x, float y, float z) {
            scale.put(bone, new float[] { x, y, z });
            return this;
        }

        public Builder scale(String bone, float s) {
            return scale(bone, s, s, s);
        }

        /**
         * Mirror every bone ending in {@code sideFrom} onto its partner ending in {@code sideTo},
         * flipping the Y/Z rotation components and negating X position.
         */
        public Builder mirrorFrom(String sideFrom, String sideTo) {
            // Partners are gathered in side maps first, because putting into rot or pos inside its
            // own forEach would throw ConcurrentModificationException. Existing entries for the
            // target side are overwritten, and scale is not mirrored.
            Map<String, float[]> addRot = new LinkedHashMap<>();
            Map<String, float[]> addPos = new LinkedHashMap<>();
            rot.forEach((k, v) -> {
                if (k.endsWith(sideFrom)) {
                    addRot.put(swap(k, sideFrom, sideTo), new float[] { v[0], -v[1], -v[2] });
                }
            });
            pos.forEach((k, v) -> {
                if (k.endsWith(sideFrom)) {
                    addPos.put(swap(k, sideFrom, sideTo), new float[] { -v[0], v[1], v[2] });
                }
            });
            rot.putAll(addRot);
            pos.putAll(addPos);
            return this;
        }

        private static String swap(String k, String from, String to) {
            // Replaces only the trailing suffix, e.g. "armL" with from "L" and to "R" gives
            // "armR".
            return k.substring(0, k.length() - from.length()) + to;
        }

        public Pose build() {
            // Fresh map copies mean later builder calls do not change the bone set of a pose
            // already built.
            return new Pose(new LinkedHashMap<>(rot), new LinkedHashMap<>(pos), new LinkedHashMap<>(scale));
        }
    }
}
