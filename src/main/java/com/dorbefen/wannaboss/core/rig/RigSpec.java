package com.dorbefen.wannaboss.core.rig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A vanilla-style rig: bones as pivots, cubes relative to their bone.
 *
 * <p>Immutable once built. UV layout is computed by {@link UvPacker} over the WHOLE rig at
 * {@link Builder#build()}; consumers read u/v, never write them. Glow cubes live on separate
 * twin bones tagged {@code glow}.
 */
public final class RigSpec {
    public final String name;
    public final int texWidth, texHeight;

    /** Declaration order: a parent always precedes its children. */
    private final List<Bone> bones;
    /**
     * Bone name to its position in bones. Names are unique because the builder rejects duplicates,
     * so no entry is overwritten.
     */
    private final Map<String, Integer> index;

    private RigSpec(String name, int w, int h, List<Bone> bones) {
        this.name = name;
        this.texWidth = w;
        this.texHeight = h;
        this.bones = Collections.unmodifiableList(bones);
        Map<String, Integer> idx = new HashMap<>();
        for (int i = 0; i < bones.size(); i++) idx.put(bones.get(i).name, i);
        this.index = Collections.unmodifiableMap(idx);
    }

    public List<Bone> bones() {
        return bones;
    }

    public int boneCount() {
        return bones.size();
    }

    public Bone bone(int i) {
        return bones.get(i);
    }

    /**
     * -1 for an unknown name rather than an exception.
     */
    public int indexOf(String boneName) {
        Integer i = index.get(boneName);
        return i == null ? -1 : i;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    /** A bone: pivot + orientation, with an optional parent link (by name). */
    public static final class Bone {
        public final String name;
        public final String parent; // null = root
        public final float px, py, pz, rx, ry, rz;
        public final List<Cube> cubes;
        public final Set<String> tags;

        Bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz, List<Cube> cubes, Set<String> tags) {
            this.name = name;
            this.parent = parent;
            this.px = px;
            this.py = py;
            this.pz = pz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.cubes = Collections.unmodifiableList(cubes);
            this.tags = Collections.unmodifiableSet(tags);
        }

        public boolean hasTag(String t) {
            return tags.contains(t);
        }
    }

    /** A cube: bone-relative origin + integer size + material. u/v filled by {@link UvPacker}. */
    public static final class Cube {
        public final String id;
        public final float x, y, z;
        public final int w, h, d;
        public final float inflate;
        public final String material;

        // Texel origin, written by UvPacker.
        int u = -1, v = -1;

        Cube(String id, float x, float y, float z, int w, int h, int d, float inflate, String material) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.z = z;
            this.w = w;
            this.h = h;
            this.d = d;
            this.inflate = inflate;
            this.material = material;
        }

        public int u() {
            return u;
        }

        public int v() {
            return v;
        }

        /** The UV footprint's bounding width/height in texels (all six faces). */
        public int footprintW() {
            // A 10x10x10 helmet cube needs 2 * (10 + 10) = 40 by 10 + 10 = 20 texels.
            return 2 * (d + w);
        }

        public int footprintH() {
            return d + h;
        }

        /** Face rectangles as {u, v, w, h}. */
        public int[] top() {
            // Top row: top at u+d and bottom at u+d+w, both d tall. Second row, from v+d: right,
            // front, left, back. For w=4, h=6, d=2 at (0,0), back is {8,2,4,6} and ends at u 12,
            // the footprint width.
            return new int[]{u + d, v, w, d};
        }

        public int[] bottom() {
            return new int[]{u + d + w, v, w, d};
        }

        public int[] right() {
            return new int[]{u, v + d, d, h};
        }

        public int[] front() {
            return new int[]{u + d, v + d, w, h};
        }

        public int[] left() {
            return new int[]{u + d + w, v + d, d, h};
        }

        public int[] back() {
            return new int[]{u + 2 * d + w, v + d, w, h};
        }
    }

    /**
     * Fluent construction. Cubes attach to the CURRENT bone ({@link #on}); bones are declared
     * in definition order, and glow twins declare the same way but are tagged {@code glow}.
     */
    public static final class Builder {
        private final String name;
        private final List<BoneDraft> drafts = new ArrayList<>();
        private BoneDraft current;
        /**
         * 256 unless texWidth() is called. Any cube footprint wider than this makes build() throw.
         */
        private int texWidth = 256;

        private Builder(String name) {
            this.name = name;
        }

        public Builder texWidth(int w) {
            this.texWidth = w;
            return this;
        }

        /** Unrotated bone; parent must already be declared. */
        public Builder bone(String name, String parent, float px, float py, float pz) {
            return bone(name, parent, px, py, pz, 0, 0, 0);
        }

        public Builder bone(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            // Rejecting duplicates and parents not yet declared is what keeps bones in
            // parent-before-child order.
            if (drafts.stream().anyMatch(b -> b.name.equals(name)))
                throw new IllegalArgumentException("Duplicate bone " + name);
            if (parent != null && drafts.stream().noneMatch(b -> b.name.equals(parent)))
                throw new IllegalArgumentException("Bone " + name + ": parent " + parent + " must be declared first");
            // A new bone becomes current, so the cube() and tag() calls that follow land on it.
            current = new BoneDraft(name, parent, px, py, pz, rx, ry, rz);
            drafts.add(current);
            return this;
        }

        public Builder on(String boneName) {
            for (BoneDraft b : drafts) if (b.name.equals(boneName)) {
                current = b;
                return this;
            }
            throw new IllegalArgumentException("No bone " + boneName);
        }

        public Builder tag(String... tags) {
            // Needs a bone declared first: current is null until then, and so are tag() and
            // cube().
            Collections.addAll(current.tags, tags);
            return this;
        }

        /** Bone-local cube: origin relative to the bone pivot, integer size, material id. */
        public Builder cube(float x, float y, float z, int w, int h, int d, String material) {
            return cube(x, y, z, w, h, d, 0, material);
        }

        public Builder cube(float x, float y, float z, int w, int h, int d,
                float inflate, String material) {
            // The id is the bone name plus the cube's index on that bone, e.g. "head#0", "head#1".
            // It is unique because bone names are, and UvPacker uses it as the final tie-break.
            String id = current.name + "#" + current.cubes.size();
            current.cubes.add(new Cube(id, x, y, z, w, h, d, inflate, material));
            return this;
        }

        /** Pack the UV sheet and freeze. Throws if any cube can't fit the texture width. */
        public RigSpec build() {
            List<Cube> all = new ArrayList<>();
            List<Bone> out = new ArrayList<>();
            for (BoneDraft d : drafts) {
                all.addAll(d.cubes);
                out.add(new Bone(d.name, d.parent, d.px, d.py, d.pz, d.rx, d.ry, d.rz, d.cubes, d.tags));
            }
            // One pack over the cubes of every bone, so all bones share one sheet.
            int height = UvPacker.pack(all, texWidth);
            // Snap the sheet height to a power of two, at least 16.
            int h = 16;
            while (h < height) h <<= 1;
            return new RigSpec(name, texWidth, h, out);
        }
    }

    private static final class BoneDraft {
        final String name;
        final String parent;
        final float px, py, pz, rx, ry, rz;
        final List<Cube> cubes = new ArrayList<>();
        final Set<String> tags = new LinkedHashSet<>();

        BoneDraft(String name, String parent, float px, float py, float pz,
                float rx, float ry, float rz) {
            this.name = name;
            this.parent = parent;
            this.px = px;
            this.py = py;
            this.pz = pz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
        }
    }
}
