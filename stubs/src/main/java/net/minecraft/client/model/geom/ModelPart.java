// Stand-in for Minecraft 1.20.1 (not the real game): a model bone with pose, cubes and children; render walks the tree into a vertex sink.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1f, f_233554_ = 1f, f_233555_ = 1f;
    public boolean f_104207_ = true;
    public boolean f_233556_;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        // Copies the cubes and children; the game keeps the list and map it is handed, so later
        // edits by the caller reach the game's part but not this one.
        this.cubes = List.copyOf(cubes);
        this.children = Collections.unmodifiableMap(new LinkedHashMap<>(children));
    }

    public ModelPart m_171324_(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("no model part " + name);
        return p;
    }

    public List<Cube> cubes() { return cubes; }

    public void setInitialPose(PartPose pose) { initialPose = pose; }

    public void loadPose(PartPose pose) {
        f_104200_ = pose.x; f_104201_ = pose.y; f_104202_ = pose.z;
        f_104203_ = pose.xRot; f_104204_ = pose.yRot; f_104205_ = pose.zRot;
        f_233553_ = 1f; f_233554_ = 1f; f_233555_ = 1f;
    }

    public void m_233569_() { loadPose(initialPose); }

    public void copyFrom(ModelPart o) {
        f_104200_ = o.f_104200_; f_104201_ = o.f_104201_; f_104202_ = o.f_104202_;
        f_104203_ = o.f_104203_; f_104204_ = o.f_104204_; f_104205_ = o.f_104205_;
        f_233553_ = o.f_233553_; f_233554_ = o.f_233554_; f_233555_ = o.f_233555_;
    }

    /** Moves the stack into this part's space: offset (pixels), then Z-Y-X rotation, then scale. */
    public void translateAndRotate(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f);
        if (f_104203_ != 0f || f_104204_ != 0f || f_104205_ != 0f) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1f || f_233554_ != 1f || f_233555_ != 1f) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) return;
        pose.m_85836_();
        translateAndRotate(pose);
        if (!f_233556_) {
            PoseStack.Pose last = pose.m_85850_();
            for (Cube c : cubes) c.compile(last.m_252922_(), last.m_252943_(), out, light, overlay, r, g, b, a);
        }
        for (ModelPart child : children.values()) child.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    public void m_104301_(PoseStack pose, VertexConsumer out, int light, int overlay) {
        m_104306_(pose, out, light, overlay, 1f, 1f, 1f, 1f);
    }

    /** This part and every part below it, parents first. */
    public List<ModelPart> allParts() {
        // Collects the parts into a List; the game's getAllParts gives a Stream of the same parts
        // in the same parents-first order.
        List<ModelPart> out = new ArrayList<>();
        out.add(this);
        for (ModelPart c : children.values()) out.addAll(c.allParts());
        return out;
    }

    /** A box in pixels with box-unwrapped texture coordinates: six quads. */
    public static final class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;
        private final float[][] faces; // per face: 4 corners × (x,y,z,u,v) then normal x,y,z

        public Cube(int u, int v, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texW, float texH) {
            minX = x - growX; minY = y - growY; minZ = z - growZ;
            maxX = x + w + growX; maxY = y + h + growY; maxZ = z + d + growZ;
            // Mirroring here only swaps the X bounds; the game's Cube also reverses each mirrored
            // face's corner order and negates its normal's X, which this stub leaves unchanged.
            float x0 = mirror ? maxX : minX, x1 = mirror ? minX : maxX;
            float u0 = u, u1 = u + d, u2 = u + d + w, u3 = u + d + w + d, u4 = u + d + w + d + w;
            float v0 = v, v1 = v + d, v2 = v + d + h;
            faces = new float[][]{
                    face(texW, texH, 0, 1, 0, u2, v0, u1 + w, v1, x1, maxY, minZ, x0, maxY, minZ, x0, maxY, maxZ, x1, maxY, maxZ),
                    face(texW, texH, 0, -1, 0, u1, v0, u2, v1, x1, minY, maxZ, x0, minY, maxZ, x0, minY, minZ, x1, minY, minZ),
                    face(texW, texH, -1, 0, 0, u0, v1, u1, v2, x0, minY, minZ, x0, minY, maxZ, x0, maxY, maxZ, x0, maxY, minZ),
                    face(texW, texH, 0, 0, -1, u1, v1, u2, v2, x1, minY, minZ, x0, minY, minZ, x0, maxY, minZ, x1, maxY, minZ),
                    face(texW, texH, 1, 0, 0, u2, v1, u3, v2, x1, minY, maxZ, x1, minY, minZ, x1, maxY, minZ, x1, maxY, maxZ),
                    face(texW, texH, 0, 0, 1, u3, v1, u4, v2, x0, minY, maxZ, x1, minY, maxZ, x1, maxY, maxZ, x0, maxY, maxZ)};
        }

        private static float[] face(float tw, float th, float nx, float ny, float nz, float ua, float va, float ub, float vb,
                                    float... corners) {
            float[] f = new float[23];
            float[][] uv = {{ub, va}, {ua, va}, {ua, vb}, {ub, vb}};
            for (int i = 0; i < 4; i++) {
                f[i * 5] = corners[i * 3] / 16f;
                f[i * 5 + 1] = corners[i * 3 + 1] / 16f;
                f[i * 5 + 2] = corners[i * 3 + 2] / 16f;
                f[i * 5 + 3] = uv[i][0] / tw;
                f[i * 5 + 4] = uv[i][1] / th;
            }
            f[20] = nx; f[21] = ny; f[22] = nz;
            return f;
        }

        void compile(Matrix4f m, Matrix3f n, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
            for (float[] f : faces) {
                for (int i = 0; i < 4; i++) {
                    out.m_252986_(m, f[i * 5], f[i * 5 + 1], f[i * 5 + 2]).m_85950_(r, g, b, a).m_7421_(f[i * 5 + 3], f[i * 5 + 4])
                            .m_86008_(overlay).m_85969_(light).m_252939_(n, f[20], f[21], f[22]).m_5752_();
                }
            }
        }
    }
}
