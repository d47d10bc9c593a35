// Stand-in for Minecraft 1.20.1 (not the real game): vertex sink; the matrix/packed forms resolve to the plain ones.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);
    VertexConsumer m_6122_(int r, int g, int b, int a);
    VertexConsumer m_7421_(float u, float v);
    VertexConsumer m_7122_(int u, int v);
    VertexConsumer m_7120_(int u, int v);
    VertexConsumer m_5601_(float x, float y, float z);
    void m_5752_();

    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) {
        Vector4f v = m.transform(new Vector4f(x, y, z, 1f));
        return m_5483_(v.x, v.y, v.z);
    }

    default VertexConsumer m_85950_(float r, float g, float b, float a) {
        return m_6122_((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
    }

    default VertexConsumer m_193479_(int argb) {
        return m_6122_((argb >> 16) & 255, (argb >> 8) & 255, argb & 255, (argb >>> 24) & 255);
    }

    default VertexConsumer m_86008_(int packed) { return m_7122_(packed & 0xFFFF, (packed >> 16) & 0xFFFF); }
    default VertexConsumer m_85969_(int packed) { return m_7120_(packed & 0xFFFF, (packed >> 16) & 0xFFFF); }

    default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) {
        Vector3f n = m.transform(new Vector3f(x, y, z));
        return m_5601_(n.x, n.y, n.z);
    }

    /** Every vertex of a baked quad, placed by the pose and tinted by r/g/b. */
    default void m_85987_(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, int light, int overlay) {
        float[] p = quad.positions();
        float[] uv = quad.uvs();
        Vector3f n = quad.normal();
        for (int i = 0; i < 4; i++) {
            m_252986_(pose.m_252922_(), p[i * 3], p[i * 3 + 1], p[i * 3 + 2]).m_85950_(r, g, b, 1f)
                    .m_7421_(uv[i * 2], uv[i * 2 + 1]).m_86008_(overlay).m_85969_(light)
                    .m_252939_(pose.m_252943_(), n.x, n.y, n.z).m_5752_();
        }
    }
}
