package com.dorbefen.wannaboss.core.client.rig;

import com.dorbefen.wannaboss.core.client.anim.PoseBuffer;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * One character model: a Minecraft {@link ModelPart} skeleton plus the binding that gives
 * the runtime API (pose application, tag visibility, body-point queries) on top of it.
 *
 * <p>{@link #modelPoint} walks the bone chain to object space, and {@link #localPoint}
 * continues the renderer's current stack matrix with the same chain, applying each part's
 * offset, ZYX rotation and scale.
 */
public final class RigInstance {

    public final RigSpec spec;
    public final ModelPart root;
    public final ModelPart[] parts;     // index-aligned with spec.bones()
    private final int[] parentIndex;    // -1 for bones attached to the model root

    public RigInstance(RigSpec spec, ModelPart bakedRoot) {
        this.spec = spec;
        this.root = bakedRoot;
        this.parts = RigModelFactory.bind(spec, bakedRoot);
        // Resolved once, so chain() walks parents by index instead of looking up names.
        this.parentIndex = new int[spec.boneCount()];
        for (int i = 0; i < parentIndex.length; i++) {
            String p = spec.bone(i).parent;
            parentIndex[i] = p == null ? -1 : spec.indexOf(p);
        }
    }

    /** Index of a bone by name, as reported by the spec. */
    public int bone(String name) {
        return spec.indexOf(name);
    }

    // ---- frame application ----------------------------------------------------------------

    /** Apply a pose: rotation and offset are added onto the default pose, scale is set. */
    public void apply(PoseBuffer pose) {
        // v holds 9 floats per bone in bone order, so it needs at least parts.length * 9 entries.
        float[] v = pose.v;
        for (int i = 0; i < parts.length; i++) {
            ModelPart p = parts[i];
            p.m_233569_();                                   // reset to the default pose
            int o = i * 9;                                   // 9 floats per bone: rotation, offset, scale
            p.f_104203_ += v[o];
            p.f_104204_ += v[o + 1];
            p.f_104205_ += v[o + 2];
            p.f_104200_ += v[o + 3];
            p.f_104201_ += v[o + 4];
            p.f_104202_ += v[o + 5];
            // Scale slots are absolute, so an unscaled bone needs 1 here. A 0 would shrink the
            // bone to nothing.
            p.f_233553_ = v[o + 6];
            p.f_233554_ = v[o + 7];
            p.f_233555_ = v[o + 8];
        }
    }

    /**
     * Draw ONLY bones carrying {@code onlyTag}, or all bones when {@code onlyTag} is null.
     */
    public void drawOnlyTagged(String onlyTag) {
        for (int i = 0; i < parts.length; i++) {
            boolean match = onlyTag == null || spec.bone(i).hasTag(onlyTag);
            // Every bone's flag is overwritten, so this also undoes earlier hideTagged calls. A
            // null tag shows all bones.
            parts[i].f_233556_ = !match;
        }
    }

    /** Hide/show every bone carrying {@code tag}, leaving the rest untouched. */
    public void hideTagged(String tag, boolean hide) {
        for (int i = 0; i < parts.length; i++) {
            // Bones without the tag keep their current flag.
            if (spec.bone(i).hasTag(tag)) parts[i].f_233556_ = hide;
        }
    }

    // ---- bone-aware queries (call AFTER apply(), BEFORE the draw, same frame) -------------

    private final Matrix4f scratchM = new Matrix4f();
    /**
     * Shared scratch objects keep the point queries allocation-free, but two queries must not run
     * at once on one instance.
     */
    private final Quaternionf scratchQ = new Quaternionf();
    private final Vector4f scratchV = new Vector4f();

    /**
     * Object-space point of {@code (lx, ly, lz)} pixels relative to {@code bone} (pass
     * {@code (0,0,0)} for the bone's pivot) — the full parent-chain transform, no render
     * matrix included.
     */
    public Vector3f modelPoint(int bone, float lx, float ly, float lz, Vector3f out) {
        // Pixel offsets divide by 16 into blocks, so (8, 16, 0) becomes (0.5, 1, 0). The w of 1
        // lets the chain's translations apply.
        scratchM.identity();
        chain(bone, scratchM);
        scratchV.set(lx / 16.0f, ly / 16.0f, lz / 16.0f, 1.0f).mul(scratchM);
        return out.set(scratchV.x, scratchV.y, scratchV.z);
    }

    /**
     * Point of {@code (lx, ly, lz)} pixels relative to {@code bone}, transformed by the
     * stack's current {@link PoseStack#m_85850_ pose matrix} followed by the bone chain.
     */
    public Vector3f localPoint(int bone, float lx, float ly, float lz, PoseStack stack, Vector3f out) {
        scratchM.set(stack.m_85850_().m_252922_());
        chain(bone, scratchM);
        scratchV.set(lx / 16.0f, ly / 16.0f, lz / 16.0f, 1.0f).mul(scratchM);
        return out.set(scratchV.x, scratchV.y, scratchV.z);
    }

    /** Multiply the root→bone chain into {@code m}. */
    private void chain(int boneIdx, Matrix4f m) {
        // -1 ends the recursion at the model root. Recursing before transforming multiplies
        // parents first, in root-to-bone order.
        if (boneIdx < 0) return;
        chain(parentIndex[boneIdx], m);
        ModelPart p = parts[boneIdx];
        // pixels → blocks
        m.translate(p.f_104200_ / 16.0f, p.f_104201_ / 16.0f, p.f_104202_ / 16.0f);
        // Zero rotation and unit scale are skipped because applying them would leave m unchanged.
        if (p.f_104203_ != 0.0f || p.f_104204_ != 0.0f || p.f_104205_ != 0.0f) {
            m.rotate(scratchQ.rotationZYX(p.f_104205_, p.f_104204_, p.f_104203_));
        }
        if (p.f_233553_ != 1.0f || p.f_233554_ != 1.0f || p.f_233555_ != 1.0f) {
            m.scale(p.f_233553_, p.f_233554_, p.f_233555_);
        }
    }

    /** Index of {@code bone}'s parent bone, or -1 when it hangs off the model root. */
    public int parentOf(int bone) {
        return parentIndex[bone];
    }
}
