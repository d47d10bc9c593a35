/*
 * Draws a ground reward each frame. Each call advances the entity's shared appear progress and
 * eases it into a grow factor that scales every layer. The layers are a gold beacon column, a
 * camera-facing halo, the spinning shown item, three orbiting stars and an owner label. A verdict
 * goes through VerdictRenderer.draw with its tier; any other non-empty stack goes through the
 * game's item renderer.
 */
package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.SpriteSheet;
import com.dorbefen.wannaboss.varyn.entity.VarynRewardEntity;
import com.dorbefen.wannaboss.varyn.item.VerdictItem;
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
 * The reward on the ground: a gold beacon column, a camera-facing glow halo,
 * the spinning item above it and three orbiting stars.
 *
 * Everything scales in as the reward appears. A verdict is drawn through
 * its own renderer, lit and tinted by its tier.
 */
public class VarynRewardRenderer extends EntityRenderer<VarynRewardEntity> {

    /** Warm gold beacon tint. */
    private static final float[] BEAM = {1.00f, 0.84f, 0.48f};

    public VarynRewardRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(VarynRewardEntity e, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        float time = e.f_19797_ + partial;
        // The progress lives on the entity and rises 0.02 per render call up to 1, so it takes 50
        // calls from 0 to full size; the smoothstep below turns 0.25 into about 0.16 and 0.5 into
        // 0.5.
        e.appear = Math.min(1f, e.appear + 0.02f);
        // Smoothstep ease on the appear progress.
        float grow = e.appear * e.appear * (3f - 2f * e.appear);
        // The bob has an amplitude of 0.1 blocks and repeats about every 126 ticks (2π / 0.05).
        float bob = Mth.m_14031_(time * 0.05f) * 0.10f;
        ItemStack shown = e.shown();

        // The beacon column — always the same gold, whatever the loot.
        pose.m_85836_();
        pose.m_252880_(-0.5f, 0f, -0.5f); // beacon drawing assumes x/z ∈ [0,1]
        // Both beam radii are multiplied by grow, so the column widens from nothing as the reward
        // appears.
        BeaconRenderer.m_112184_(pose, buffers, BeaconRenderer.f_112102_, partial, 1f, e.m_9236_().m_46467_(),
                3, 96, BEAM, 0.100f * grow, 0.180f * grow);
        pose.m_85849_();

        // The halo uses the same 1.5 + bob height as the item, so it stays centred behind the item
        // while it bobs.
        halo(pose, buffers, 1.5f + bob, time, grow);

        pose.m_85836_();
        pose.m_252880_(0f, 1.5f + bob, 0f);
        // The spin is 1.1 degrees per tick, one full turn about every 327 ticks.
        pose.m_252781_(Axis.f_252436_.m_252977_(time * 1.1f));
        if (shown.m_41720_() instanceof VerdictItem) {
            // The verdict gets an extra half turn and is always drawn lit, at half the grow scale,
            // with grow as its alpha.
            pose.m_252781_(Axis.f_252403_.m_252977_(180f));
            float scale = 0.5f * grow;
            VerdictRenderer.draw(pose, buffers, 0xF000F0, OverlayTexture.f_118083_,
                    true, VerdictItem.tier(shown), time, scale, grow);
        } else if (!shown.m_41619_()) {
            pose.m_85841_(1.6f * grow, 1.6f * grow, 1.6f * grow);
            Minecraft.m_91087_().m_91291_().m_269128_(
                    shown, ItemDisplayContext.GROUND, 0xF000F0, OverlayTexture.f_118083_,
                    pose, buffers, e.m_9236_(), e.m_19879_());
        }
        pose.m_85849_();

        motes(pose, buffers, time, grow);

        // The label appears only once grow passes 0.9 (appear at about 0.8). The owner name must
        // be non-empty, and the squared camera distance must be under 256, which is within 16
        // blocks.
        if (grow > 0.9f && !e.ownerName().isEmpty() && f_114476_.m_114471_(e) < 16 * 16) {
            pose.m_85836_();
            pose.m_252880_(0f, 0.75f, 0f);
            m_7649_(e, Component.m_237110_("reward.wannaboss.varyn.for", e.ownerName()), pose, buffers, light);
            pose.m_85849_();
        }

        super.m_7392_(e, yaw, partial, pose, buffers, light);
    }

    /** A camera-facing glow disc at the item's height. */
    private void halo(PoseStack pose, MultiBufferSource buffers, float y, float time, float grow) {
        SpriteSheet sheet = VarynFxClient.GLOW;
        VertexConsumer vc = buffers.m_6299_(sheet.renderType());
        pose.m_85836_();
        pose.m_252880_(0f, y, 0f);
        // Rotating by the camera orientation keeps the quad facing the viewer.
        pose.m_252781_(f_114476_.m_253208_());
        // The halo size breathes between 1.22 and 1.38, times grow.
        float s = (1.3f + 0.08f * Mth.m_14031_(time * 0.08f)) * grow;
        // The alpha goes in the top byte: 150 at full grow, 0 before the reward appears.
        int col = ((int) (150f * grow) << 24) | 0xFFD27A;
        PoseStack.Pose p = pose.m_85850_();
        FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), -s, -s, 0, col, 0f, 1f);
        FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), s, -s, 0, col, 1f, 1f);
        FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), s, s, 0, col, 1f, 0f);
        FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), -s, s, 0, col, 0f, 0f);
        pose.m_85849_();
    }

    /** Three small stars orbiting the reward: they spin, they breathe, they twinkle. */
    private void motes(PoseStack pose, MultiBufferSource buffers, float time, float grow) {
        SpriteSheet sheet = VarynFxClient.STAR;
        VertexConsumer vc = buffers.m_6299_(sheet.renderType());
        Quaternionf cam = f_114476_.m_253208_();
        for (int i = 0; i < 3; i++) {
            // Adding a third of a full turn per star keeps the three stars 120° apart; together
            // they complete an orbit about every 157 ticks.
            float a = time * 0.04f + i * 6.2831855f / 3f;
            // The orbit radius swings between 1.2 and 1.6, offset per star.
            float r = 1.4f + 0.2f * Mth.m_14031_(time * 0.03f + i);
            float x = Mth.m_14089_(a) * r;
            float z = Mth.m_14031_(a) * r;
            // The star height ranges from 1.15 to 2.05.
            float y = 1.6f + 0.45f * Mth.m_14031_(time * 0.06f + i * 2f);
            pose.m_85836_();
            pose.m_252880_(x, y, z);
            pose.m_252781_(cam);
            float s = 0.22f * grow;
            // Each star cycles through frames 2, 3 and 4, moving on every 4 ticks; adding i
            // staggers the stars.
            int fr = 2 + (int) ((time * 0.25f + i) % 3);
            float u0 = sheet.u0(fr), v0 = sheet.v0(fr);
            float du = sheet.du(), dv = sheet.dv();
            PoseStack.Pose p = pose.m_85850_();
            // The bottom corners take v0 + dv, so the sprite is not drawn upside down.
            FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), -s, -s, 0, 0xFFFFFFFF, u0, v0 + dv);
            FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), s, -s, 0, 0xFFFFFFFF, u0 + du, v0 + dv);
            FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), s, s, 0, 0xFFFFFFFF, u0 + du, v0);
            FxDraw.vertex(vc, p.m_252922_(), p.m_252943_(), -s, s, 0, 0xFFFFFFFF, u0, v0);
            pose.m_85849_();
        }
    }

    @Override
    public ResourceLocation m_5478_(VarynRewardEntity e) {
        return VarynDisplays.tex("varyn_blade");
    }
}
