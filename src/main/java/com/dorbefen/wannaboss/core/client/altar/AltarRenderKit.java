package com.dorbefen.wannaboss.core.client.altar;

import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Shared vector toolkit for the Altar VFX: rings of blades wheeling around an
 * axis, tilted discs that read as glowing bands, and fragments that billboard
 * toward the camera.
 */
public final class AltarRenderKit {

    private AltarRenderKit() {}

    /**
     * A crown of {@code count} blades wheeling around a vertical axis — a ring
     * seen edge-on.
     */
    public static void runeRing(VertexConsumer vc, PoseStack pose, float cx, float y, float cz,
                                float r, int count, float w, float h, float angleDeg,
                                float tiltDeg, int argb, int cols, float v0, float v1) {
        // Every push is paired with a pop, which leaves the caller's pose unchanged on return.
        pose.m_85836_();
        pose.m_252880_(cx, y, cz);
        // The tilt is applied before the Y spin, so the ring wheels inside the tilted plane
        // instead of the tilt itself spinning.
        pose.m_252781_(Axis.f_252529_.m_252977_(tiltDeg)); // off true-vertical
        pose.m_252781_(Axis.f_252436_.m_252977_(angleDeg));
        for (int i = 0; i < count; i++) {
            pose.m_85836_();
            // Blades are spaced evenly around the ring, e.g. 8 blades sit 45° apart. When count is
            // 0 the loop never runs, so no division happens.
            pose.m_252781_(Axis.f_252436_.m_252977_(i * 360f / count));
            pose.m_252880_(0f, 0f, r);
            // Each blade samples its own column of the texture.
            int col = i % Math.max(1, cols);
            float u0 = (float) col / cols, u1 = (float) (col + 1) / cols;
            PoseStack.Pose p = pose.m_85850_();
            Matrix4f m = p.m_252922_();
            Matrix3f n = p.m_252943_();
            FxDraw.vertex(vc, m, n, -w / 2, -h / 2, 0, argb, u0, v1);
            FxDraw.vertex(vc, m, n, w / 2, -h / 2, 0, argb, u1, v1);
            FxDraw.vertex(vc, m, n, w / 2, h / 2, 0, argb, u1, v0);
            FxDraw.vertex(vc, m, n, -w / 2, h / 2, 0, argb, u0, v0);
            // The same quad is emitted with reversed winding so the blade stays visible from
            // behind under back-face culling.
            FxDraw.vertex(vc, m, n, -w / 2, h / 2, 0, argb, u0, v0); // back face
            FxDraw.vertex(vc, m, n, w / 2, h / 2, 0, argb, u1, v0);
            FxDraw.vertex(vc, m, n, w / 2, -h / 2, 0, argb, u1, v1);
            FxDraw.vertex(vc, m, n, -w / 2, -h / 2, 0, argb, u0, v1);
            pose.m_85849_();
        }
        pose.m_85849_();
    }

    /**
     * A full XZ annulus at height y between radii r0 (inner) and r1 (outer),
     * rotated by {@code angleDeg} about Y.
     */
    public static void band(VertexConsumer vc, PoseStack pose, float cx, float y, float cz,
                            float r0, float r1, float angleDeg, float tiltDeg, int segments,
                            int argb, float uRepeat) {
        pose.m_85836_();
        pose.m_252880_(cx, y, cz);
        pose.m_252781_(Axis.f_252529_.m_252977_(tiltDeg)); // off true-horizontal
        pose.m_252781_(Axis.f_252436_.m_252977_(angleDeg));
        // The matrices are taken once because no transform changes between segments.
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        // The ring is split into `segments` equal arcs, and the texture repeats uRepeat times
        // around it. For example, uRepeat 4 over 32 segments gives each segment an eighth of one
        // repeat. With segments ≤ 0 nothing is drawn.
        for (int i = 0; i < segments; i++) {
            double a0 = i * Math.PI * 2.0 / segments;
            double a1 = (i + 1) * Math.PI * 2.0 / segments;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float u0 = i * uRepeat / segments, u1 = (i + 1) * uRepeat / segments;
            // top face (v=1 at inner)
            FxDraw.vertex(vc, m, n, c0 * r0, 0, s0 * r0, argb, u0, 1);
            FxDraw.vertex(vc, m, n, c1 * r0, 0, s1 * r0, argb, u1, 1);
            FxDraw.vertex(vc, m, n, c1 * r1, 0, s1 * r1, argb, u1, 0);
            FxDraw.vertex(vc, m, n, c0 * r1, 0, s0 * r1, argb, u0, 0);
            // bottom face, reversed winding so it isn't culled
            FxDraw.vertex(vc, m, n, c0 * r1, 0, s0 * r1, argb, u0, 0);
            FxDraw.vertex(vc, m, n, c1 * r1, 0, s1 * r1, argb, u1, 0);
            FxDraw.vertex(vc, m, n, c1 * r0, 0, s1 * r0, argb, u1, 1);
            FxDraw.vertex(vc, m, n, c0 * r0, 0, s0 * r0, argb, u0, 1);
        }
        pose.m_85849_();
    }

    /**
     * A small camera-facing fragment centered at (x,y,z).
     */
    public static void billboard(VertexConsumer vc, PoseStack pose, float x, float y, float z,
                                 float s, int argb, float u0, float v0, float u1, float v1) {
        // Uses the game renderer's main camera, so fragments face the player's view.
        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        pose.m_85836_();
        pose.m_252880_(x, y, z);
        // Rotating by the camera orientation turns the quad's local XY plane toward the camera. s
        // is a half-size, so the quad is 2s across.
        pose.m_252781_(cam.m_253121_());
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        FxDraw.vertex(vc, m, n, -s, -s, 0, argb, u0, v1);
        FxDraw.vertex(vc, m, n, s, -s, 0, argb, u1, v1);
        FxDraw.vertex(vc, m, n, s, s, 0, argb, u1, v0);
        FxDraw.vertex(vc, m, n, -s, s, 0, argb, u0, v0);
        pose.m_85849_();
    }

    /**
     * A position on a small inclined orbit (for swirling fragment clouds). Pure
     * helper: returns the absolute {x,y,z} on an orbit around (cx, y, cz).
     */
    public static float[] orbit(float cx, float y, float cz, float r, double phase, double incl) {
        // The point is first placed on a flat XZ circle. Then its z offset is tipped about the X
        // axis by incl. For example, with r 1, phase π/2 and incl π/6, the offset is y 0.5 and z
        // about 0.866. An incl of 0 keeps the orbit flat.
        double x = Math.cos(phase) * r;
        double z = Math.sin(phase) * r;
        double yy = z * Math.sin(incl);
        z = z * Math.cos(incl);
        return new float[]{cx + (float) x, y + (float) yy, cz + (float) z};
    }
}
