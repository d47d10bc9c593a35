package com.dorbefen.wannaboss.core.anim;

import com.dorbefen.wannaboss.core.rig.RigSpec;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * Pose-matching bone math: "where is rig point X, NOW". Walks a bone's ancestor chain — per bone:
 * pivot translate, then XYZ euler (applied as ZYX), then animated scale — and converts the resulting
 * entity-relative model point into world space with {@link #toWorld}.
 *
 * <p><b>Cost model:</b> one matrix chain per probe, depth-bounded by the bone's hierarchy. No
 * allocation per probe apart from the returned vector: a long-lived Matrix4f/Quaternionf is reset
 * per probe.
 */
public final class BoneProbe {

    private static final float DEG = (float) (Math.PI / 180.0);

    private final RigSpec spec;
    /**
     * Built once. A parent name the rig does not know gives −1 here, so that bone is treated as a
     * root.
     */
    private final int[] parent;                     // parent index per bone, -1 for root
    /**
     * The cache is keyed by clip identity and grows with every clip probed. Clips are immutable,
     * so a cached table never goes stale.
     */
    private final Map<AnimClip, int[]> slots = new IdentityHashMap<>();

    // walk scratch — no allocation per probe
    private final float[] sample = new float[9];
    private final Matrix4f m = new Matrix4f();
    private final Quaternionf q = new Quaternionf();
    private final Vector4f v = new Vector4f();

    public BoneProbe(RigSpec spec) {
        this.spec = spec;
        this.parent = new int[spec.boneCount()];
        for (int i = 0; i < parent.length; i++) {
            String p = spec.bone(i).parent;
            parent[i] = p == null ? -1 : spec.indexOf(p);
        }
    }

    public RigSpec spec() { return spec; }

    /** Per-bone rig-index → clip-slot table (-1 = not animated by this clip), cached per clip. */
    private int[] slotsOf(AnimClip clip) {
        return slots.computeIfAbsent(clip, c -> {
            int[] s = new int[spec.boneCount()];
            Arrays.fill(s, -1);
            for (int k = 0; k < c.boneCount(); k++) {
                int b = spec.indexOf(c.boneName(k));
                // Clip bones that are not in the rig are ignored.
                if (b >= 0) s[b] = k;
            }
            return s;
        });
    }

    /**
     * Entity-relative MODEL point of local {@code (lx,ly,lz)} (pixels) on {@code bone}, posed with
     * {@code clip} sampled at local time {@code t} — the full ancestor chain is composed. Pass
     * {@code clip == null} for the bind pose. Unknown bones yield the zero vector.
     */
    public Vec3 modelPoint(String bone, float lx, float ly, float lz, @Nullable AnimClip clip, float t) {
        int b = spec.indexOf(bone);
        if (b < 0) return Vec3.f_82478_;
        m.identity();
        chain(b, clip, t);
        // Pixels become blocks at 16 per block. Example: 8 px gives 0.5.
        v.set(lx / 16f, ly / 16f, lz / 16f, 1f).mul(m);
        return new Vec3(v.x, v.y, v.z);
    }

    /** Ancestor-first walk: composes each bone's posed local transform onto {@code m}. */
    private void chain(int bone, @Nullable AnimClip clip, float t) {
        if (bone < 0) return;
        // The parent is composed first, so m goes root → … → bone. Recursion depth equals the
        // hierarchy depth, and a parent cycle would overflow the stack.
        chain(parent[bone], clip, t);
        RigSpec.Bone b = spec.bone(bone);
        // Rest values are reset for every bone, because sample leaves unanimated channels
        // untouched.
        sample[0] = 0; sample[1] = 0; sample[2] = 0;          // rot delta
        sample[3] = 0; sample[4] = 0; sample[5] = 0;          // pos delta
        sample[6] = 1; sample[7] = 1; sample[8] = 1;          // scale
        if (clip != null) {
            int slot = slotsOf(clip)[bone];
            if (slot >= 0) clip.sample(slot, t, sample);
        }
        // translate to the animated pivot, then rotate and scale about it
        m.translate((b.px + sample[3]) / 16f, (b.py + sample[4]) / 16f, (b.pz + sample[5]) / 16f);
        float rx = b.rx * DEG + sample[0];
        float ry = b.ry * DEG + sample[1];
        float rz = b.rz * DEG + sample[2];
        // Zero rotation and unit scale are skipped as no-ops.
        if (rx != 0 || ry != 0 || rz != 0) m.rotate(q.rotationZYX(rz, ry, rx));
        if (sample[6] != 1 || sample[7] != 1 || sample[8] != 1) m.scale(sample[6], sample[7], sample[8]);
    }

    /**
     * Entity-relative model point → WORLD position: shifts the model down by 1.501, flips x and y,
     * scales, then applies the body yaw about +Y with a (180°−yaw) offset. A model point at the origin
     * lands at {@code (ex, ey + 1.501·scale, ez)}.
     *
     * @param model   entity-relative model point
     * @param ex      world x of the hosting entity
     * @param ey      world y of the hosting entity
     * @param ez      world z of the hosting entity
     * @param bodyYaw entity body yaw in degrees
     * @param scale   host model scale
     */
    public static Vec3 toWorld(Vec3 model, double ex, double ey, double ez, float bodyYaw, float scale) {
        double mx = model.f_82479_, my = model.f_82480_ - 1.501, mz = model.f_82481_;
        // flip about the vertical, then +Y yaw by (180 - bodyYaw)
        double sx = -scale * mx, sy = -scale * my, sz = scale * mz;
        // Example: bodyYaw 0 gives a = 180°. World x is then +scale·mx and world z is −scale·mz.
        double a = Math.toRadians(180.0 - bodyYaw);
        double cos = Math.cos(a), sin = Math.sin(a);
        double wx = sx * cos + sz * sin;
        double wz = -sx * sin + sz * cos;
        return new Vec3(ex + wx, ey + sy, ez + wz);
    }
}
