/*
 * Draws the altar each frame from interpolated glow, alignment and open amounts that the block
 * entity provides, plus a tick-based clock. One outer pose push centres everything on the block;
 * each ring, and the rune ring, is drawn inside a ringFrame push that its caller pops. The opaque
 * ring bands go to one buffer, and all glowing pieces go to an additive buffer on the same sheet.
 * The beam and floor ring appear only in the ACTIVATING or OPEN states. A separate additive buffer
 * draws the pool, and the outer pose is popped last.
 */
package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.altar.AnimatedAltarBlockEntity;
import com.dorbefen.wannaboss.core.client.altar.AltarRenderKit;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.varyn.block.StarlockAltarBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the Starlock Altar: three tilted rings around a glowing core that
 * flatten into one plane as alignment grows, a keyhole slit in the core that
 * widens as the altar opens, orbiting motes and ambient sparks, a beam and
 * floor ring once activating or open, and a still-water reflection in front.
 */
public class StarlockAltarRenderer implements BlockEntityRenderer<StarlockAltarBlockEntity> {

    /** Sprite sheet for the rings, core, motes, keyhole and beam. */
    public static final ResourceLocation SHEET =
            WannabeBosses.id("textures/fx/varyn/starlock.png");

    /** Still-water texture for the pool reflection. */
    public static final ResourceLocation POOL =
            WannabeBosses.id("textures/fx/varyn/stillwater.png");

    /**
     * Width of one sprite column on the sheet: u runs from sprite*T to (sprite+1)*T, giving eight
     * columns.
     */
    private static final float T = 0.125f;
    /**
     * Height of one sprite row: every sprite here uses v from 2*R to 3*R, so the third of four
     * rows.
     */
    private static final float R = 0.25f;
    /** Height of the core above the block. */
    private static final float CORE_Y = 1.62f;

    public StarlockAltarRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public boolean m_5932_(StarlockAltarBlockEntity be) {
        return true;                                  // far rings, far beams
    }

    public int m_142163_() {
        return 96;
    }

    @Override
    public void m_6922_(StarlockAltarBlockEntity be, float partial, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        // Adding the partial tick keeps every time-driven motion smooth between ticks.
        float time = be.clientTicks + partial;
        float glow = be.lerpGlow(partial);
        float align = be.lerpAlign(partial);
        float open = be.lerpOpen(partial);
        AnimatedAltarBlockEntity.State state = be.state();
        // Either config flag alone dims the spark twinkle and the beam.
        boolean reduced = CoreConfig.reduceFlashes() || CoreConfig.reducedVisuals();

        // Core tint per altar state.
        int tint = switch (state) {
            case DORMANT -> 0x8FB4FF;
            case RESONATING -> 0xFF8A80;
            case ACTIVATING -> 0xFFE7B0;
            case OPEN -> 0xFFD6C8;
        };

        // The open amount scales ring and orbit radii by up to 22 percent; at open 1 the outer
        // ring grows from 0.92 to about 1.12.
        float expand = 1f + 0.22f * open;

        // Matched by the final pop; the x and z shift of 0.5 puts the origin at the block's
        // horizontal centre.
        pose.m_85836_();
        pose.m_252880_(0.5f, 0f, 0.5f);

        // ── the three alignment rings ──────────────────────────────────────
        VertexConsumer bands = buffers.m_6299_(RenderType.m_110458_(SHEET));
        // Each iteration pushes a ring frame and pops it at the end, so the stack depth is back to
        // one after the loop.
        for (int ring = 0; ring < 3; ring++) {
            ringFrame(pose, ring, be.lerpRing(ring, partial), align, time);
            float r = ringRadius(ring) * expand;
            // The band is 0.11 wide around its radius and uses a white colour, so the sheet's own
            // colours show unchanged.
            band(bands, pose, r - 0.055f, r + 0.055f, 0xFFFFFFFF,
                    LightTexture.m_109885_(Math.max(LightTexture.m_109883_(light), 10),
                            LightTexture.m_109894_(light)));
            pose.m_85849_();
        }

        // ── the core, the rune ring, and the orbiting motes ────────────────
        VertexConsumer add = buffers.m_6299_(FxRenderTypes.additive(SHEET));
        // The rune ring reuses ring 0's frame, so it turns and tilts with the outermost ring,
        // 0.012 outside its edge.
        ringFrame(pose, 0, be.lerpRing(0, partial), align, time);
        // Rune alpha runs from 90 at glow 0 to 255 at glow 1; glow 0.5 gives 172.
        int runeA = (int) (90 + 165 * glow);
        AltarRenderKit.runeRing(add, pose, 0, 0, 0, ringRadius(0) * expand + 0.012f,
                12, 0.13f, 0.13f, 0, 0, FxDraw.alpha(0xFF000000 | tint, runeA / 255f),
                8, 0f, R);
        pose.m_85849_();

        // The pulse rate rises with glow, from a factor of 0.06 at glow 0 to 0.18 at glow 1.
        float pulse = 0.5f + 0.5f * Mth.m_14031_(time * (0.06f + 0.12f * glow));
        // The core size ranges from 0.11 when glow, pulse and open are all 0, up to 0.215 when all
        // are 1.
        float coreS = 0.11f + 0.04f * glow + 0.015f * pulse + 0.05f * open;
        // This is a tinted halo 1.9 times the core size from sheet column 1, with alpha 0.22 to
        // 0.44; the white core on column 0 is drawn after it, on top.
        AltarRenderKit.billboard(add, pose, 0, CORE_Y, 0, coreS * 1.9f,
                FxDraw.alpha(0xFF000000 | tint, 0.22f + 0.22f * glow),
                T, 2 * R, 2 * T, 3 * R);
        AltarRenderKit.billboard(add, pose, 0, CORE_Y, 0, coreS,
                0xFFFFFFFF, 0, 2 * R, T, 3 * R);

        // The keyhole: a camera-facing slit that widens as the altar opens.
        float slit = 0.25f + 0.75f * Math.max(glow - 0.2f, open);
        // The width follows only open, from 0.03 to 0.12. The height follows slit: glow 1 with
        // open 0 gives slit 0.85 and a half height of about 0.26. Alpha saturates once slit
        // reaches 0.7.
        keyhole(add, pose, CORE_Y, 0.03f + 0.09f * open, 0.16f + 0.12f * slit,
                FxDraw.alpha(0xFFFFF4E8, Math.min(1f, 0.3f + slit)));

        // Five motes orbiting the core; their tilt flattens as alignment grows.
        float[][] orbits = {
                {0.34f, 0.031f, 0.4f, 3}, {0.52f, -0.022f, -0.7f, 4},
                {0.66f, 0.017f, 1.1f, 5}, {0.42f, -0.04f, 2.2f, 3},
                {0.78f, 0.012f, -1.6f, 5}};
        // Each orbit row holds the radius, the phase speed (negative rows run the other way), the
        // tilt, and the sprite column.
        for (int i = 0; i < orbits.length; i++) {
            float[] o = orbits[i];
            // The i*1.3 offset staggers the motes, and glow speeds every mote up to 3.5 times its
            // base rate.
            double ph = i * 1.3 + time * o[1] * (1f + 2.5f * glow);
            float[] p = AltarRenderKit.orbit(0, CORE_Y, 0, o[0] * expand, ph,
                    o[2] * (1f - align * 0.7f));
            // The tilt keeps 30 percent of its value even at full alignment, because of the 0.7
            // factor in the previous call.
            int sprite = (int) o[3];
            // Sizes cycle 0.045, 0.057, 0.069 by index.
            float s = 0.045f + 0.012f * (i % 3);
            AltarRenderKit.billboard(add, pose, p[0], p[1], p[2], s, FxDraw.alpha(-1, 0.8f),
                    sprite * T, 2 * R, (sprite + 1) * T, 3 * R);
        }

        // ── ambient twinkling sparks ───────────────────────────────────────
        for (int i = 0; i < 9; i++) {
            // The angle a, plus a slow drift of time*0.004, feeds both horizontal coordinates of
            // the spark.
            float a = i * 2.39996f;
            // The radius cycles through 0.6, 0.88, 1.16 and 1.44; the height stays between 0.9 and
            // 2.5, for example i=3 gives 0.9+1.11=2.01.
            float rr = 0.6f + (i % 4) * 0.28f;
            float y = 0.9f + (i * 0.37f) % 1.6f;
            float tw = 0.5f + 0.5f * Mth.m_14031_(time * (0.05f + i * 0.013f) + i * 1.7f);
            // In reduced mode the twinkle range 0..1 is squeezed into 0.35..0.65.
            if (reduced) tw = 0.35f + 0.3f * tw;
            // Sparks alternate between sheet columns 6 and 7.
            int sprite = 6 + (i % 2);
            AltarRenderKit.billboard(add, pose, Mth.m_14089_(a + time * 0.004f) * rr, y,
                    Mth.m_14031_(a + time * 0.004f) * rr, 0.035f + 0.03f * tw,
                    FxDraw.alpha(0xFF000000 | tint, (0.25f + 0.6f * glow) * tw),
                    sprite * T, 2 * R, (sprite + 1) * T, 3 * R);
        }

        // ── the beam, once activating or open ──────────────────────────────
        if (open > 0.02f && (state == AnimatedAltarBlockEntity.State.ACTIVATING
                || state == AnimatedAltarBlockEntity.State.OPEN)) {
            // The beam is strongest while activating. An open altar in reduced mode at open 1 gets
            // 0.25*0.6=0.15 alpha.
            float beamA = (state == AnimatedAltarBlockEntity.State.ACTIVATING ? 0.75f : 0.25f)
                    * open * (reduced ? 0.6f : 1f);
            // The beam rises 34 blocks from core height, and its half width grows from 0.08 to
            // 0.18 with open.
            beam(add, pose, CORE_Y, 34f, 0.08f + 0.1f * open,
                    FxDraw.alpha(-6192, beamA));

            // ── the expanding floor ring ───────────────────────────────────
            float sinceOpen = Math.min(1f, open);
            // While activating, the radius reaches 6 once open passes about 0.87 (1/1.15); when
            // open it stays at 6.
            float ringR = state == AnimatedAltarBlockEntity.State.ACTIVATING
                    ? 6f * Math.min(1f, open * 1.15f) : 6f;
            // sinceOpen climbs from 0 to 1 as the altar opens, then holds at 1 while it stays
            // open.
            floorRing(add, pose, ringR, FxDraw.alpha(-6224,
                    (state == AnimatedAltarBlockEntity.State.ACTIVATING ? 0.85f : 0.4f) * open),
                    sinceOpen);
        }

        // ── the still-water reflection in front of the altar ───────────────
        Direction facing = be.facing();
        // The pool uses its own texture, so it needs a separate additive buffer.
        VertexConsumer pool = buffers.m_6299_(FxRenderTypes.additive(POOL));
        // Alpha runs from 0.32 with glow and open at 0 up to 0.97 with both at 1.
        float poolA = 0.32f + 0.25f * glow + 0.4f * open;
        poolReflection(pool, pose, facing, time, poolA);

        // Undoes the centring push, leaving the caller's pose as it was.
        pose.m_85849_();
    }

    /**
     * Ring 0 is the outermost; any index other than 0 or 1 falls to the innermost radius.
     */
    private static float ringRadius(int ring) {
        return switch (ring) {
            case 0 -> 0.92f;
            case 1 -> 0.68f;
            default -> 0.46f;
        };
    }

    /**
     * Pushes without popping; the caller must pop after drawing. The order is yaw, then tilt about
     * a second axis, then spin about the yaw axis again, so the spin happens within the tilted
     * plane.
     */
    private static void ringFrame(PoseStack pose, int ring, float angle, float align, float time) {
        pose.m_85836_();
        pose.m_252880_(0, CORE_Y, 0);
        float[] tilt = {26f, -38f, 62f};              // rings at angles...
        float[] yaw = {0f, 60f, 125f};
        // ...converging: the remaining tilt decays with alignment, so the
        // three rings come to a single plane.
        float wobble = (1f - align) * 3f * Mth.m_14031_(time * 0.02f + ring);
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw[ring]));
        pose.m_252781_(Axis.f_252529_.m_252977_((tilt[ring] + wobble) * (1f - align)));
        pose.m_252781_(Axis.f_252436_.m_252977_(angle));   // the slow turning
    }

    /** A flat ring band between two radii in the ring's plane. */
    private static void band(VertexConsumer vc, PoseStack pose, float r0, float r1, int argb, int light) {
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        // This is 32 quads around the circle. u repeats every 8 segments, so the texture strip
        // tiles four times, and the inner edge sits at v 0.499 while the outer edge sits at v
        // 0.25.
        int seg = 32;
        for (int s = 0; s < seg; s++) {
            double a0 = 2 * Math.PI * s / seg, a1 = 2 * Math.PI * (s + 1) / seg;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float u0 = (s % 8) / 8f, u1 = ((s % 8) + 1) / 8f;
            vtx(vc, m, n, c0 * r0, 0, s0 * r0, argb, u0, 0.499f, light, 1f);
            vtx(vc, m, n, c1 * r0, 0, s1 * r0, argb, u1, 0.499f, light, 1f);
            vtx(vc, m, n, c1 * r1, 0, s1 * r1, argb, u1, 0.25f, light, 1f);
            vtx(vc, m, n, c0 * r1, 0, s0 * r1, argb, u0, 0.25f, light, 1f);
        }
    }

    private static void vtx(VertexConsumer vc, Matrix4f m, Matrix3f n, float x, float y, float z,
                            int argb, float u, float v, int light, float ny) {
        // The argb int is split into its red, green, blue and alpha bytes, with alpha taken by an
        // unsigned shift. The normal is (0, ny, 0), transformed by n.
        vc.m_252986_(m, x, y, z)
                .m_6122_((argb >> 16) & 255, (argb >> 8) & 255, argb & 255, (argb >>> 24) & 255)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_252939_(n, 0, ny, 0).m_5752_();
    }

    /** The keyhole: a single quad turned toward the camera. */
    private static void keyhole(VertexConsumer vc, PoseStack pose, float y, float halfW, float halfH, int argb) {
        // The keyhole has its own push and pop, so the camera-facing rotation does not leak into
        // later drawing.
        Camera cam = Minecraft.m_91087_().f_91063_.m_109153_();
        pose.m_85836_();
        pose.m_252880_(0, y, 0);
        pose.m_252781_(Axis.f_252436_.m_252977_(-cam.m_90590_() + 180f)); // facing the eye
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        float u0 = 2 * T, u1 = 3 * T, v0 = 2 * R, v1 = 3 * R;
        // The quad spans plus or minus halfW by plus or minus halfH in the local x-y plane; the
        // bottom edge takes v1, so the sprite is upright.
        FxDraw.vertex(vc, m, n, -halfW, -halfH, 0, argb, u0, v1);
        FxDraw.vertex(vc, m, n, halfW, -halfH, 0, argb, u1, v1);
        FxDraw.vertex(vc, m, n, halfW, halfH, 0, argb, u1, v0);
        FxDraw.vertex(vc, m, n, -halfW, halfH, 0, argb, u0, v0);
        pose.m_85849_();
    }

    private static void beam(VertexConsumer vc, PoseStack pose, float y0, float height, float halfW, int argb) {
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        float u0 = T, u1 = 2 * T, v0 = 2 * R, v1 = 3 * R;
        // The top edge uses the same colour with alpha 0, so the beam fades out as it rises.
        int top = FxDraw.alpha(argb, 0);
        // k=0 builds a quad in the x plane and k=1 one in the z plane, forming a cross. Each quad
        // is emitted twice with reversed winding, so it shows from both sides, and the top narrows
        // to 40 percent of the base width.
        for (int k = 0; k < 2; k++) {
            float dx = k == 0 ? halfW : 0, dz = k == 0 ? 0 : halfW;
            FxDraw.vertex(vc, m, n, -dx, y0, -dz, argb, u0, v1);
            FxDraw.vertex(vc, m, n, dx, y0, dz, argb, u1, v1);
            FxDraw.vertex(vc, m, n, dx * 0.4f, y0 + height, dz * 0.4f, top, u1, v0);
            FxDraw.vertex(vc, m, n, -dx * 0.4f, y0 + height, -dz * 0.4f, top, u0, v0);
            FxDraw.vertex(vc, m, n, -dx * 0.4f, y0 + height, -dz * 0.4f, top, u0, v0);
            FxDraw.vertex(vc, m, n, dx * 0.4f, y0 + height, dz * 0.4f, top, u1, v0);
            FxDraw.vertex(vc, m, n, dx, y0, dz, argb, u1, v1);
            FxDraw.vertex(vc, m, n, -dx, y0, -dz, argb, u0, v1);
        }
    }

    /** A flat ring just above the floor, rotated by {@code progress}. */
    private static void floorRing(VertexConsumer vc, PoseStack pose, float r, int argb, float progress) {
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        // The inner radius is floored at 0.1, so a small ring such as r=0.2 gives 0.1 rather than
        // a negative radius.
        float r0 = Math.max(0.1f, r - 0.22f), r1 = r + 0.08f;
        float y = 0.03f;
        int seg = 72;
        float u0 = 0.145f, u1 = 0.23f, vMid = 2.5f * R;
        for (int s = 0; s < seg; s++) {
            // progress is added to every angle in radians, turning the whole 72-segment ring by up
            // to one radian as the altar opens.
            double a0 = 2 * Math.PI * s / seg + progress, a1 = 2 * Math.PI * (s + 1) / seg + progress;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            FxDraw.vertex(vc, m, n, c0 * r0, y, s0 * r0, argb, u0, vMid);
            FxDraw.vertex(vc, m, n, c1 * r0, y, s1 * r0, argb, u1, vMid);
            FxDraw.vertex(vc, m, n, c1 * r1, y, s1 * r1, argb, u1, vMid);
            FxDraw.vertex(vc, m, n, c0 * r1, y, s0 * r1, argb, u0, vMid);
        }
    }

    /** Two scrolling water layers in front of the altar, along its facing. */
    private static void poolReflection(VertexConsumer vc, PoseStack pose, Direction facing,
                                       float time, float alpha) {
        // The side vector (-fz, fx) is perpendicular to the facing. For facing (1,0) the rectangle
        // runs x 3.55 to 7.45 and z -2.45 to 2.45.
        float fx = facing.m_122429_(), fz = facing.m_122431_();
        float sx = -fz, sz = fx;
        float near = 3.55f, far = 7.45f, half = 2.45f, y = -0.115f;
        PoseStack.Pose p = pose.m_85850_();
        Matrix4f m = p.m_252922_();
        Matrix3f n = p.m_252943_();
        for (int layer = 0; layer < 2; layer++) {
            // The two layers differ in UV scale, scroll direction and tint. The second sits 0.004
            // higher at 60 percent alpha, so the two interfere as they scroll.
            float scale = layer == 0 ? 0.22f : 0.13f;
            float du = time * (layer == 0 ? 0.00045f : -0.0003f);
            float dv = time * (layer == 0 ? 0.0002f : 0.00035f);
            int c = FxDraw.alpha(layer == 0 ? 0xFFCFE0FF : 0xFFB8A8FF, alpha * (layer == 0 ? 1f : 0.6f));
            float[][] corners = {{near, -half}, {near, half}, {far, half}, {far, -half}};
            for (float[] k : corners) {
                float x = fx * k[0] + sx * k[1], z = fz * k[0] + sz * k[1];
                // UVs come from the local corner coordinates times the scale, plus a time drift,
                // so the texture moves while the quad stays fixed.
                FxDraw.vertex(vc, m, n, x, y + layer * 0.004f, z, c,
                        (k[1] + half) * scale + du, (k[0] - near) * scale + dv);
            }
        }
    }
}
