// Stand-in for Minecraft 1.20.1 (not the real game): the beacon beam as an inner and an outer four-sided column.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class BeaconRenderer {
    public static final ResourceLocation f_112102_ = new ResourceLocation("textures/entity/beacon_beam.png");

    public static void m_112184_(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture, float partialTick,
                                 float textureScale, long gameTime, int yOffset, int height, float[] color,
                                 float beamRadius, float glowRadius) {
        int top = yOffset + height;
        float time = (float) Math.floorMod(gameTime, 40) + partialTick;
        // Minecraft wraps the scroll to a fraction and scales the inner beam's v span by 0.5 /
        // beamRadius, so texture offsets differ here.
        float v0 = -time * 0.2f * textureScale, v1 = v0 + height * textureScale;
        pose.m_85836_();
        pose.m_252880_(0.5f, 0f, 0.5f);
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 2.25f - 45f));
        // One translucent type serves both layers here; Minecraft's inner beam does not blend.
        column(buffers.m_6299_(RenderType.named("beacon_beam", texture)), pose, color, 1f, yOffset, top, beamRadius, v0, v1);
        pose.m_85849_();
        column(buffers.m_6299_(RenderType.named("beacon_beam_glow", texture)), pose, color, 0.125f, yOffset, top, glowRadius, v0, v1);
        pose.m_85849_();
    }

    private static void column(VertexConsumer vc, PoseStack pose, float[] c, float alpha, int y0, int y1, float r, float v0, float v1) {
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        float[][] corners = {{-r, -r}, {r, -r}, {r, r}, {-r, r}};
        for (int i = 0; i < 4; i++) {
            float[] a = corners[i], b = corners[(i + 1) % 4];
            v(vc, m, n, c, alpha, a[0], y1, a[1], 1f, v1);
            v(vc, m, n, c, alpha, a[0], y0, a[1], 1f, v0);
            v(vc, m, n, c, alpha, b[0], y0, b[1], 0f, v0);
            v(vc, m, n, c, alpha, b[0], y1, b[1], 0f, v1);
        }
    }

    private static void v(VertexConsumer vc, Matrix4f m, Matrix3f n, float[] c, float a, float x, float y, float z, float u, float v) {
        vc.m_252986_(m, x, y, z).m_85950_(c[0], c[1], c[2], a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0).m_252939_(n, 0f, 1f, 0f).m_5752_();
    }
}
