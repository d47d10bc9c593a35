/*
 * Draws a reward pickup as a beacon column, a camera-facing halo, a spinning item, three circling
 * crow sprites and an owner label. Every part is scaled by a smoothstep of the entity's appear
 * value, which this renderer advances itself. A Totsuka blade goes through
 * TotsukaBladeRenderer.draw with its awakening level, and any other non-empty stack goes through
 * the item renderer. Each part pushes and pops its own pose, so transforms do not leak between
 * parts.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.SpriteSheet;
import com.dorbefen.wannaboss.itaru.entity.ItaruRewardEntity;
import com.dorbefen.wannaboss.itaru.item.TotsukaBladeItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

/**
 * Reward display: the item floats in a crimson beacon column, slowly spinning, with a pulsing
 * crimson halo and three crows circling. Everything fades in as {@code appear} grows.
 */
public class ItaruRewardRenderer extends EntityRenderer<ItaruRewardEntity> {
    /**
     * RGB tint handed to the beacon beam.
     */
    private static final float[] BEAM = {0.86f, 0.10f, 0.16f};

    public ItaruRewardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(ItaruRewardEntity e, float entityYaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        float time = e.f_19797_ + partial;
        // Advances on each render call rather than each tick, taking 50 calls to go from 0 to 1.
        e.appear = Math.min(1f, e.appear + 0.02f);
        // Smoothstep 3a² − 2a³: appear 0.25 gives about 0.156, and 0.5 gives 0.5.
        float grow = e.appear * e.appear * (3f - 2f * e.appear);
        // Vertical bob of ±0.10 shared by the halo and the item.
        float bob = Mth.m_14031_(time * 0.05f) * 0.10f;

        ItemStack shown = e.shown();

        // crimson beacon column
        pose.m_85836_();
        // The beacon draws from a block corner, so shifting by -0.5 centres the column on the
        // entity.
        pose.m_252880_(-0.5F, 0.0F, -0.5F);
        // Both beam radii scale with grow, so the column widens as the reward appears.
        BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partial,
                1.0f, e.m_9236_().m_46467_(), 3, 96, BEAM,
                0.12f * grow, 0.20f * grow);
        pose.m_85849_();

        // pulsing crimson halo
        halo(pose, buffers, 1.45f + bob, time, grow);

        // the treasure itself
        pose.m_85836_();
        // Placed at the same height as the halo; it spins 1.1 degrees per tick.
        pose.m_252880_(0.0F, 1.45f + bob, 0.0F);
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 1.1f));
        if (shown.m_41720_() instanceof TotsukaBladeItem) {
            // The blade is drawn at scale 1.05 × grow with grow as its alpha.
            pose.m_252781_(Axis.f_252403_.m_252977_(180.0f));     // flip the blade over
            TotsukaBladeRenderer.draw(pose, buffers, 15_728_880, OverlayTexture.f_118083_,
                    TotsukaBladeItem.awakening(shown), time, 1.05f * grow, grow);
        } else if (!shown.m_41619_()) {
            pose.m_85841_(1.6f * grow, 1.6f * grow, 1.6f * grow);
            Minecraft.m_91087_().m_91291_().m_269128_(shown,
                    ItemDisplayContext.GROUND, 15_728_880, OverlayTexture.f_118083_, pose,
                    buffers, e.m_9236_(), e.m_19879_());
        }
        pose.m_85849_();

        // crows — three sprites circling at staggered angles
        crows(e, pose, buffers, time, grow);

        // The label appears only once grow passes 0.9, an owner name is set and the dispatcher's
        // distance value is below 256.
        if (grow > 0.9f && !e.ownerName().isEmpty()
                && this.f_114476_.m_114471_(e) < 256.0) {
            pose.m_85836_();
            pose.m_252880_(0.0F, 0.6F, 0.0F);
            this.m_7649_(e, Component.m_237110_("reward.wannaboss.itaru.for", e.ownerName()),
                    pose, buffers, light);
            pose.m_85849_();
        }
        super.m_7392_(e, entityYaw, partial, pose, buffers, light);
    }

    /**
     * Builds one quad turned by the dispatcher's camera rotation; its half-size pulses around 1.25
     * by ±0.08 and is scaled by grow.
     */
    private void halo(PoseStack pose, MultiBufferSource buffers, float y, float time, float grow) {
        SpriteSheet sheet = ItaruClientFx.GLOW;
        VertexConsumer vc = buffers.m_6299_(sheet.renderType());
        pose.m_85836_();
        pose.m_252880_(0.0F, y, 0.0F);
        pose.m_252781_(this.f_114476_.m_253208_());
        float s = (1.25f + 0.08f * Mth.m_14031_(time * 0.08f)) * grow;
        // Alpha 150 × grow goes in the top byte: at grow 1, 150 is 0x96, giving 0x96FF5A6A.
        int col = (int)(150f * grow) << 24 | 0xFF5A6A;
        PoseStack.Pose p = pose.m_85850_();
        FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), -s, -s, 0.0f, col, 0.0f, 1.0f);
        FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), s, -s, 0.0f, col, 1.0f, 1.0f);
        FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), s, s, 0.0f, col, 1.0f, 0.0f);
        FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), -s, s, 0.0f, col, 0.0f, 0.0f);
        pose.m_85849_();
    }

    /**
     * Three sprites spaced 120° apart; each one's radius (1.7 ± 0.25) and height (2.3 ± 0.35) wave
     * with a phase offset by i.
     */
    private void crows(ItaruRewardEntity e, PoseStack pose, MultiBufferSource buffers, float time,
                       float grow) {
        SpriteSheet sheet = ItaruClientFx.CROW;
        VertexConsumer vc = buffers.m_6299_(sheet.renderType());
        Quaternionf cam = this.f_114476_.m_253208_();
        for (int i = 0; i < 3; i++) {
            float a = time * 0.045f + i * (float)(Math.PI * 2.0) / 3f;
            float r = 1.7f + 0.25f * Mth.m_14031_(time * 0.03f + i);
            float x = Mth.m_14089_(a) * r, z = Mth.m_14031_(a) * r;
            float y = 2.3f + 0.35f * Mth.m_14031_(time * 0.07f + i * 2f);
            pose.m_85836_();
            pose.m_252880_(x, y, z);
            pose.m_252781_(cam);
            float s = 0.32f * grow;
            // Animation age is offset by 4 per crow, so the sprites don't flap in step.
            int fr = sheet.frameForAge(time + i * 4);
            float u0 = sheet.u0(fr), v0 = sheet.v0(fr), du = sheet.du(), dv = sheet.dv();
            // cos(a + π/2) is −sin a, so the sprite is mirrored while sin a > 0 by swapping its
            // left and right u values.
            boolean flip = Mth.m_14089_(a + (float)(Math.PI / 2.0)) < 0.0f; // face the flight direction
            PoseStack.Pose p = pose.m_85850_();
            float ua = flip ? u0 + du : u0, ub = flip ? u0 : u0 + du;
            FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), -s, -s, 0.0f, -1, ua, v0 + dv);
            FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), s, -s, 0.0f, -1, ub, v0 + dv);
            FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), s, s, 0.0f, -1, ub, v0);
            FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), -s, s, 0.0f, -1, ua, v0);
            pose.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(ItaruRewardEntity e) {
        // One fixed texture, whatever item is shown.
        return WannabeBosses.id("textures/entity/itaru/itaru_totsuka.png");
    }

}
