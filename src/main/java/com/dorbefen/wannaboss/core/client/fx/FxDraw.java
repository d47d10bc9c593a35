/*
 * Turns simple shapes into vertices for a caller-supplied VertexConsumer and pose: each shape
 * method works out four corners per quad and sends them through vertex, which adds colour, uv and
 * fixed extra data. Two int helpers scale the alpha of a packed ARGB colour and blend two colours.
 */
package com.dorbefen.wannaboss.core.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Primitive builders for the custom render types. */
public final class FxDraw {
    private FxDraw() {}

    /**
     * Written unchanged into every vertex this class emits.
     */
    public static final int FULLBRIGHT = 0xF000F0;

    public static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n, float x, float y, float z,
                              int argb, float u, float v) {
        // Colour is unpacked in r, g, b, a order, so 0xFF336699 gives 51, 102, 153 and 255; the
        // position goes with m, and the fixed vector (0, 1, 0) goes with n for every vertex.
        vc.m_252986_(m, x, y, z)
          .m_6122_((argb >> 16) & 255, (argb >> 8) & 255, argb & 255, (argb >>> 24) & 255)
          .m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(FULLBRIGHT)
          .m_252939_(n, 0f, 1f, 0f)
          .m_5752_();
    }

    /** Quad from 4 corners. */
    public static void quad(VertexConsumer vc, PoseStack.Pose pose, float[] corners,
                            int argb, float u0, float v0, float u1, float v1) {
        // corners needs at least twelve floats; the first two corners take the v1 edge of the
        // texture and the last two the v0 edge.
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // corners holds four {x,y,z} triples in drawing order
        vertex(vc, m, n, corners[0], corners[1], corners[2], argb, u0, v1);
        vertex(vc, m, n, corners[3], corners[4], corners[5], argb, u1, v1);
        vertex(vc, m, n, corners[6], corners[7], corners[8], argb, u1, v0);
        vertex(vc, m, n, corners[9], corners[10], corners[11], argb, u0, v0);
    }

    /** Ribbon between two points, turned to face a camera at the origin. */
    public static void axisQuad(VertexConsumer vc, PoseStack.Pose pose,
                                float ax, float ay, float az,
                                float bx, float by, float bz,
                                float width, int argb, float v0, float v1) {
        // The side offset is the cross product of the segment direction and the midpoint-to-origin
        // vector, so the ribbon's face turns toward the origin.
        float dx = bx - ax, dy = by - ay, dz = bz - az;
        // vector from the midpoint towards the origin
        float mx = -(ax + bx) * 0.5f, my = -(ay + by) * 0.5f, mz = -(az + bz) * 0.5f;
        float cx = dy * mz - dz * my, cy = dz * mx - dx * mz, cz = dx * my - dy * mx;
        float len = Mth.m_14116_(cx * cx + cy * cy + cz * cz);
        // If a equals b, or the segment lies on a line through the origin, the cross product
        // vanishes and nothing is drawn.
        if (len < 1.0E-5f) return;
        // Edges sit at plus and minus the scaled offset around each endpoint; u spans the width
        // and v runs from v0 at a to v1 at b.
        float k = width * 0.5f / len;
        cx *= k; cy *= k; cz *= k;
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        vertex(vc, m, n, ax - cx, ay - cy, az - cz, argb, 0f, v0);
        vertex(vc, m, n, ax + cx, ay + cy, az + cz, argb, 1f, v0);
        vertex(vc, m, n, bx + cx, by + cy, bz + cz, argb, 1f, v1);
        vertex(vc, m, n, bx - cx, by - cy, bz - cz, argb, 0f, v1);
    }

    /** Horizontal quad centred at (x,y,z) with radius r, rotation in degrees. */
    public static void groundQuad(VertexConsumer vc, PoseStack.Pose pose,
                                  float x, float y, float z, float r, float rotDeg,
                                  int argb, float u0, float v0, float u1, float v1) {
        // 0.017453292f turns degrees into radians; s and c are already scaled by r, and each
        // corner adds them to the centre's x and z with a different sign pair.
        float s = Mth.m_14031_(rotDeg * 0.017453292f) * r;
        float c = Mth.m_14089_(rotDeg * 0.017453292f) * r;
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        vertex(vc, m, n, x - c + s, y, z - s - c, argb, u0, v0);
        vertex(vc, m, n, x - c - s, y, z - s + c, argb, u0, v1);
        vertex(vc, m, n, x + c - s, y, z + s + c, argb, u1, v1);
        vertex(vc, m, n, x + c + s, y, z + s - c, argb, u1, v0);
    }

    /** Horizontal annulus sector; emits one quad per segment. */
    public static void arc(VertexConsumer vc, PoseStack.Pose pose,
                           float x, float y, float z,
                           float rIn, float rOut, float a0, float a1, int segments,
                           int argb, float uSpan) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Zero or negative counts still draw one quad.
        segments = Math.max(1, segments);
        for (int i = 0; i < segments; i++) {
            // With 4 segments, i = 1 gives t0 0.25 and t1 0.5, which is the same value the next
            // segment uses for t0, so neighbouring quads share an edge.
            float t0 = i / (float) segments;
            float t1 = (i + 1) / (float) segments;
            float d0 = Mth.m_14179_(t0, a0, a1) * 0.017453292f;
            float d1 = Mth.m_14179_(t1, a0, a1) * 0.017453292f;
            float s0 = -Mth.m_14031_(d0), c0 = Mth.m_14089_(d0);
            float s1 = -Mth.m_14031_(d1), c1 = Mth.m_14089_(d1);
            // u runs from 0 to uSpan along the arc; v is 0 on the inner radius and 1 on the outer.
            float u0 = t0 * uSpan, u1 = t1 * uSpan;
            vertex(vc, m, n, x + s0 * rIn, y, z + c0 * rIn, argb, u0, 0f);
            vertex(vc, m, n, x + s0 * rOut, y, z + c0 * rOut, argb, u0, 1f);
            vertex(vc, m, n, x + s1 * rOut, y, z + c1 * rOut, argb, u1, 1f);
            vertex(vc, m, n, x + s1 * rIn, y, z + c1 * rIn, argb, u1, 0f);
        }
    }

    /** Flat horizontal quad running along yaw from a point. */
    public static void strip(VertexConsumer vc, PoseStack.Pose pose,
                             float x, float y, float z, float yawDeg, float len, float hw,
                             int argb, float vFrom, float vTo) {
        float r = yawDeg * 0.017453292f;
        float fx = -Mth.m_14031_(r), fz = Mth.m_14089_(r);
        // (-fz, fx) has zero dot product with (fx, fz), so the strip reaches hw to each side and
        // len forward from the start point.
        float rx = -fz, rz = fx;
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        vertex(vc, m, n, x - rx * hw, y, z - rz * hw, argb, 0f, vFrom);
        vertex(vc, m, n, x + rx * hw, y, z + rz * hw, argb, 1f, vFrom);
        vertex(vc, m, n, x + rx * hw + fx * len, y, z + rz * hw + fz * len, argb, 1f, vTo);
        vertex(vc, m, n, x - rx * hw + fx * len, y, z - rz * hw + fz * len, argb, 0f, vTo);
    }

    public static int alpha(int argb, float mul) {
        // Only the top byte is scaled and then passed to m_14045_ with 0 and 255; for 0x80FF0000
        // and mul 0.5 it is fed 64, and the low 24 bits stay as they are.
        int a = Mth.m_14045_((int) (((argb >>> 24) & 255) * mul), 0, 255);
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    public static int lerpColor(int a, int b, float t) {
        // Each channel pair goes through m_14179_ with the same t, and the results are truncated
        // and repacked in A, R, G, B order.
        int ar = (a >> 16) & 255, ag = (a >> 8) & 255, ab = a & 255, aa = (a >>> 24) & 255;
        int br = (b >> 16) & 255, bg = (b >> 8) & 255, bb = b & 255, ba = (b >>> 24) & 255;
        return ((int) Mth.m_14179_(t, aa, ba) << 24) | ((int) Mth.m_14179_(t, ar, br) << 16)
             | ((int) Mth.m_14179_(t, ag, bg) << 8) | (int) Mth.m_14179_(t, ab, bb);
    }
}
