/*
 * Draws each swarm entity as a cloud of camera-facing textured cards whose look comes from a
 * static style table filled through registerStyle. Each frame the render method looks up the
 * entity's style and, for each unit, derives four pseudo-random values from the entity seed and
 * unit index. Those values set the unit's orbit, height, size, animation phase and speed. Because
 * the randomness depends only on seed and index, every client places units alike without storing
 * per-unit state.
 */
package com.dorbefen.wannaboss.core.client.swarm;

import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.SpriteSheet;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.swarm.SwarmEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The generic swarm renderer. Draws the entity's {@linkplain SwarmEntity#style style} as a
 * cluster of camera-facing cards around the entity's position; no shadow.
 */
public class SwarmRenderer<T extends SwarmEntity> extends EntityRenderer<T> {

    /** Visual definition of one swarm variant. */
    public record Style(SpriteSheet sheet, float size, int color) {}

    /**
     * Keyed by the string the entity returns from style(); an entity whose key has no entry draws
     * nothing and uses the white fallback texture.
     */
    private static final Map<String, Style> STYLES = new HashMap<>();

    public static void registerStyle(String style, Style visual) {
        // A second registration under the same key replaces the first.
        STYLES.put(style, visual);
    }

    public SwarmRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight) {
        Style style = STYLES.get(entity.style());
        if (style == null) return;

        int count = entity.count();
        // Keeps two thirds of the units, rounding down, with at least one: 10 becomes 6, 1 becomes
        // 1, and even 0 becomes 1.
        if (CoreConfig.reducedVisuals()) count = Math.max(1, count * 2 / 3);

        float time = entity.f_19797_ + partialTick;
        float radius = entity.radius();
        boolean scattering = entity.scattering();
        Vec3 motion = entity.m_20184_();
        // Heading in the horizontal plane, as atan2(z, x) of the current motion; it only chooses
        // the sprite mirroring below.
        float heading = (float) Math.atan2(motion.f_82481_, motion.f_82479_);

        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mc.f_91063_.m_109153_();
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();

        VertexConsumer vc = buffer.m_6299_(style.sheet().renderType());
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f m = last.m_252922_();
        Matrix3f n = last.m_252943_();

        int seed = entity.seed();
        for (int i = 0; i < count; i++) {
            float r1 = hash(seed, i, 1), r2 = hash(seed, i, 2);
            float r3 = hash(seed, i, 3), r4 = hash(seed, i, 4);

            // slow spiral around the entity, per-unit speed and radius spread
            float angle = r1 * 6.2831855f + time * (0.12f + 0.10f * r2) * (r3 > 0.5f ? 1f : -1f);
            // The orbit radius lies between a quarter of and the full entity radius.
            float rr = radius * (0.25f + 0.75f * r2);
            float x = Mth.m_14089_(angle) * rr;
            float z = Mth.m_14031_(angle) * rr;
            // Height is spread over ±0.45 radius by r3, with a 0.15 bob whose phase r4 offsets.
            float y = (r3 - 0.5f) * radius * 0.9f + Mth.m_14031_(time * 0.3f + r4 * 6f) * 0.15f;
            if (scattering) {
                // while scattering the cluster spreads outwards and lifts
                float spread = 1f + r4 * 3f;
                x *= spread;
                z *= spread;
                y = y * spread + r1 * 0.6f;
            }
            float s = style.size() * (0.8f + 0.4f * r4);

            // Offsetting the age by r1 * 37 keeps units from animating in lockstep.
            int frame = style.sheet().frameForAge(time + r1 * 37f);
            float u0 = style.sheet().u0(frame), v0 = style.sheet().v0(frame);
            float du = style.sheet().du(), dv = style.sheet().dv();

            // mirror the sprite depending on the heading relative to the camera yaw
            boolean facingCamera = Math.cos(heading - Math.toRadians(camera.m_90590_() + 90f)) < 0;
            // Shifting u0 by du and negating du makes the quad sample its frame right to left,
            // mirroring it without touching the vertices.
            if (facingCamera) { u0 += du; du = -du; }

            // The camera's left and up axes, scaled by s, are half the card's width and height, so
            // the card spans 2s on each side.
            float lx = left.x() * s, ly = left.y() * s, lz = left.z() * s;
            float ux = up.x() * s, uy = up.y() * s, uz = up.z() * s;
            int col = FxDraw.alpha(style.color(), scattering ? 0.7f : 1f);

            // Corners go bottom-left, bottom-right, top-right, top-left; the bottom edge takes v0
            // + dv so the frame is upright.
            FxDraw.vertex(vc, m, n, x - lx - ux, y - ly - uy, z - lz - uz, col, u0, v0 + dv);
            FxDraw.vertex(vc, m, n, x + lx - ux, y + ly - uy, z + lz - uz, col, u0 + du, v0 + dv);
            FxDraw.vertex(vc, m, n, x + lx + ux, y + ly + uy, z + lz + uz, col, u0 + du, v0);
            FxDraw.vertex(vc, m, n, x - lx + ux, y - ly + uy, z - lz + uz, col, u0, v0);
        }
        super.m_7392_(entity, yaw, partialTick, pose, buffer, packedLight);
    }

    /** Cheap per-(seed,index,channel) pseudo-random in [0,1). Deterministic across clients. */
    private static float hash(int seed, int i, int channel) {
        // Mixes seed, index and channel into one int with wrapping multiplies and xor-shifts, so
        // neighbouring indices and channels give unrelated values.
        int h = seed * 0x9E3779B1 + i * 0x85EBCA77 + channel * 0xC2B2AE3D;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        h *= 0x297A2D39;
        h ^= h >>> 15;
        // Keeps the low 24 bits and divides by 2^24, so the top value is 16777215 / 16777216, just
        // below 1.
        return (h & 0xFFFFFF) / 16777216f;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        Style style = STYLES.get(entity.style());
        // This fallback is only returned for unregistered styles, which the render method already
        // skips.
        return style == null
                ? ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png")
                : style.sheet().texture();
    }
}
