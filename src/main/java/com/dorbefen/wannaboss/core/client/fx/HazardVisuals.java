package com.dorbefen.wannaboss.core.client.fx;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.hazard.ClientHazards;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side visuals for hazards, keyed by a {@code style} string. Two tiers:
 * <ul>
 *   <li><b>Overlay</b> ({@link #register}, one per style) — the hazard's main fill/outline.</li>
 *   <li><b>Extras</b> ({@link #registerExtra}, one per style) — additional layers drawn on top.</li>
 * </ul>
 * Custom styles register a {@link Visual} or compose {@link #genericFill}/{@link #genericOutline}.
 */
public final class HazardVisuals {

    private HazardVisuals() {}

    /** Translucent fill decal texture. */
    public static final ResourceLocation FILL = WannabeBosses.id("textures/fx/decal/fill.png");
    /** Danger edge decal texture. */
    public static final ResourceLocation OUTLINE = WannabeBosses.id("textures/fx/decal/outline.png");
    /** Lane decal texture. */
    public static final ResourceLocation LANE = WannabeBosses.id("textures/fx/decal/lane.png");

    /**
     * Everything a visual needs for one hazard. {@code ox/oy/oz} is the camera-relative origin;
     * {@code phase}/{@code progress} drive the animation.
     */
    public static final class Ctx {
        public net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers;
        public com.mojang.blaze3d.vertex.PoseStack stack;
        public double time;
        public float partial;
        public Vec3 cam;
        public Vec3 anchor;
        public float ox;
        public float oy;
        public float oz;
        public Hazard.Phase phase;
        public float progress;
        public boolean reduced;
    }

    /** Renders one hazard with the given context. */
    @FunctionalInterface
    public interface Visual {
        void render(Hazard h, Ctx c);
    }

    /**
     * Both maps are keyed by style string and hold at most one visual each, so a second
     * registration for a style replaces the first.
     */
    private static final Map<String, Visual> VISUALS = new HashMap<>();
    private static final Map<String, Visual> EXTRAS = new HashMap<>();

    /** Register {@code style}'s overlay. Later registration overrides. */
    public static void register(String style, Visual v) { VISUALS.put(style, v); }
    /** Register an extra layer for {@code style}. Later registration overrides. */
    public static void registerExtra(String style, Visual v) { EXTRAS.put(style, v); }

    /**
     * Returns null for a style with no registered overlay; callers must handle that.
     */
    static Visual get(String style) { return VISUALS.get(style); }
    static Visual extra(String style) { return EXTRAS.get(style); }

    // --- Generic visuals that any hazard reuses: fill + outline.

    /**
     * Phase-driven translucent fill for the hazard's shape: sweeps in during WARN, holds during ACTIVE,
     * fades out afterwards.
     */
    static void genericFill(Hazard h, Ctx c, VertexConsumer r) {
        var pose = c.stack.m_85850_();
        int col = h.color;
        float a; float sweep;
        switch (c.phase) {
            // During WARN, alpha climbs from 0.18 to 0.50 as progress goes 0 to 1. At progress
            // 0.5, alpha is 0.34 and the fill covers half the circle.
            case WARN -> { a = 0.18f + 0.32f * c.progress; sweep = c.progress; }
            case ACTIVE -> { a = 0.55f; sweep = 1f; }
            // Covers every phase other than WARN and ACTIVE. Alpha falls from 0.5 to 0 as progress
            // reaches 1.
            default -> { a = 0.5f * (1f - c.progress); sweep = 1f; } // recovery fades out
        }
        int argb = FxDraw.alpha(col, a);
        // The fill sits 0.03 above the origin and the outline at 0.05, so the outline draws over
        // the fill instead of fighting it.
        float y = c.oy + 0.03f;
        switch (h.shape) {
            case CIRCLE, CYLINDER, SPHERE ->
                FxDraw.arc(r, pose, c.ox, y, c.oz, 0f, h.a, 180f, 180f + 360f * sweep, segs(h.a), argb, 1f);
            case RING -> {
                // c = band width inside the current ring radius.
                float r1 = h.ringRadius(c.time);
                // Clamped so the inner radius never goes negative while the ring radius is smaller
                // than the band width.
                ringArcs(h, c, r, pose, y, Math.max(0f, r1 - h.c), r1, argb, 1f);
            }
            case LINE -> FxDraw.strip(r, pose, c.ox, y, c.oz, h.yawAt(c.time), h.a * sweep, h.b, argb, 0f, sweep);
            case SECTOR -> {
                float yaw = h.yawAt(c.time);
                // During WARN the half-angle opens from 20% to 100% of b. After WARN it stays at
                // b.
                float half = h.b * (c.phase == Hazard.Phase.WARN ? 0.2f + 0.8f * sweep : 1f);
                FxDraw.arc(r, pose, c.ox, y, c.oz, h.c, h.a, yaw - half, yaw + half,
                        segs(h.a), argb, 1f);
            }
            case LANES -> { // a = inner radius, b = outer radius.
                // The circle is split into count equal lanes, so 4 lanes are 90° each. A lane is
                // drawn only when its bit in mask is set.
                float step = 360f / h.count;
                float yaw = h.yawAt(c.time);
                for (int i = 0; i < h.count; i++) {
                    if (((h.mask >> i) & 1) == 0) continue;
                    float a0 = yaw + i * step, a1 = a0 + step;
                    // Each lane grows outward from the inner radius a toward b as sweep rises.
                    FxDraw.arc(r, pose, c.ox, y, c.oz, h.a, h.a + (h.b - h.a) * sweep, a0, a1, 6, argb, 1f);
                }
            }
            case TETHER -> { // a beam from anchor to anchor2.
                Vec3 b = ClientHazards.anchor2Pos(h, c.partial);
                // During WARN the beam widens from 0.3b to 0.8b. After WARN it is 2b.
                float w = c.phase == Hazard.Phase.WARN ? h.b * (0.3f + 0.5f * c.progress) : h.b * 2f;
                // The end point is made camera-relative, the same space as ox/oy/oz.
                FxDraw.axisQuad(r, pose, c.ox, c.oy, c.oz,
                        (float) (b.f_82479_ - c.cam.f_82479_), (float) (b.f_82480_ - c.cam.f_82480_),
                        (float) (b.f_82481_ - c.cam.f_82481_), w, argb, 0f, 1f);
            }
            case ORBIT -> { // disc of radius b at the current orbit position.
                Vec3 o = h.orbitPos(c.time, c.anchor);
                // The disc is drawn at the orbit position, not at the hazard origin. It uses a
                // fixed 0.3 alpha in every phase.
                FxDraw.arc(r, pose, (float) (o.f_82479_ - c.cam.f_82479_),
                        (float) (h.y - c.cam.f_82480_) + 0.03f, (float) (o.f_82481_ - c.cam.f_82481_),
                        0f, h.b, 0f, 360f, segs(h.b), FxDraw.alpha(col, 0.3f), 1f);
            }
            default -> { }
        }
    }

    /**
     * Danger outline: pulses during WARN, faster as progress rises, is solid while ACTIVE and fades
     * out afterwards.
     */
    static void genericOutline(Hazard h, Ctx c, VertexConsumer r) {
        var pose = c.stack.m_85850_();
        // In WARN the sine swings 0.55 ± 0.45, and its rate rises from 0.35 to 1.25 with progress.
        // When reduced, the swing is cut to 0.415..0.685. After ACTIVE it fades as 1 - progress.
        float pulse = c.phase == Hazard.Phase.ACTIVE ? 1f
                : c.phase == Hazard.Phase.WARN
                ? 0.55f + 0.45f * Mth.m_14031_((float) c.time * (0.35f + 0.9f * c.progress)) * (c.reduced ? 0.3f : 1f)
                : 1f - c.progress;
        // Clamped so the alpha stays in 0..1 whatever progress holds.
        int argb = FxDraw.alpha(h.color, Mth.m_14036_(pulse, 0f, 1f));
        float y = c.oy + 0.05f;
        float w = 0.22f;
        switch (h.shape) {
            case CIRCLE, CYLINDER, SPHERE ->
                FxDraw.arc(r, pose, c.ox, y, c.oz, Math.max(0f, h.a - w), h.a, 0f, 360f, segs(h.a), argb, h.a);
            case RING -> {
                float r1 = h.ringRadius(c.time);
                ringArcs(h, c, r, pose, y, Math.max(0f, r1 - w), r1, argb, r1);
            }
            case LINE -> {
                float yaw = h.yawAt(c.time);
                // Converts degrees to radians.
                float rad = yaw * 0.017453292f;
                float rx = -Mth.m_14089_(rad), rz = -Mth.m_14031_(rad);
                // Two thin strips, offset h.b to either side along (rx, rz), trace the line's two
                // long edges.
                FxDraw.strip(r, pose, c.ox + rx * h.b, y, c.oz + rz * h.b, yaw, h.a, w * 0.5f, argb, 0f, 1f);
                FxDraw.strip(r, pose, c.ox - rx * h.b, y, c.oz - rz * h.b, yaw, h.a, w * 0.5f, argb, 0f, 1f);
            }
            case SECTOR -> {
                float yaw = h.yawAt(c.time);
                // The inner edge never goes inside h.c, the sector's inner radius.
                FxDraw.arc(r, pose, c.ox, y, c.oz, Math.max(h.c, h.a - w),
                        h.a, yaw - h.b, yaw + h.b, segs(h.a), argb, h.a);
            }
            case LANES -> {
                float step = 360f / h.count;
                float yaw = h.yawAt(c.time);
                for (int i = 0; i < h.count; i++) {
                    if (((h.mask >> i) & 1) == 0) continue;
                    // The lane outline is only the outer band, from b - w to b.
                    FxDraw.arc(r, pose, c.ox, y, c.oz, h.b - w, h.b,
                            yaw + i * step, yaw + (i + 1) * step, 6, argb, 1f);
                }
            }
            default -> { }
        }
    }

    /**
     * Ring band {@code r0..r1}: a full circle if the hazard has no mask, else only the masked segments.
     * {@code uv} is passed through to the arc's texture mapping.
     */
    static void ringArcs(Hazard h, Ctx c, VertexConsumer r, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
                         float y, float r0, float r1, int argb, float uv) {
        // A mask of 0 means the full ring, not an empty one.
        if (h.mask == 0) {
            FxDraw.arc(r, pose, c.ox, y, c.oz, r0, r1, 0f, 360f, segs(r1), argb, uv);
            return;
        }
        float step = 360f / h.count;
        float yaw = h.yawAt(c.time);
        // Segments are shared among lanes, with at least 2 per lane. At r1 = 10 there are 66
        // segments, which gives 16 per lane for 4 lanes.
        int per = Math.max(2, segs(r1) / h.count);
        for (int i = 0; i < h.count; i++) {
            if (((h.mask >> i) & 1) == 0) continue;
            FxDraw.arc(r, pose, c.ox, y, c.oz, r0, r1, yaw + i * step, yaw + (i + 1) * step, per, argb, uv);
        }
    }

    private static int segs(float r) {
        // Uses 16 segments plus 5 per unit of radius, clamped to 16..96. Radius 4 gives 36; radius
        // 16 or more gives 96.
        return Mth.m_14045_((int) (16 + r * 5), 16, 96);
    }
}
