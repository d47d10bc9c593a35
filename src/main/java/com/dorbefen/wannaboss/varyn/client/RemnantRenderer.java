/*
 * Draws the Remnant as camera-facing quads cut from the altar sheet, all into one additive buffer.
 * A halo and a core sit at a height that bobs, and three small motes orbit them. The halo's size
 * and alpha follow a flicker value, and both it and the motes' orbit are derived from the entity's
 * age plus the partial tick, so motion stays smooth between ticks.
 */
package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.client.altar.AltarRenderKit;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.varyn.entity.RemnantEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The Remnant in the world: a pulsing additive glow with a bright core,
 * bobbing in place and circled by three motes.
 */
public class RemnantRenderer extends EntityRenderer<RemnantEntity> {

    public RemnantRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f;
    }

    @Override
    public ResourceLocation m_5478_(RemnantEntity e) {
        // Reuses the altar's sheet, so both renderers draw from the same texture cells.
        return StarlockAltarRenderer.SHEET;
    }

    // the sheet's own rects: cells are T wide and R tall; the remnant draws
    // from the third row.
    private static final float T = 8f / 64f, R = 32f / 128f;

    @Override
    public void m_7392_(RemnantEntity e, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        float age = e.f_19797_ + partialTick;
        float flicker = 0.6f + 0.4f * Mth.m_14031_(age * 0.09f);
        float bob = (float) e.bob(partialTick).f_82480_;
        // One buffer is fetched and reused for all five quads: halo, core and three motes.
        VertexConsumer add = buffers.m_6299_(
                FxRenderTypes.additive(StarlockAltarRenderer.SHEET));

        float cy = 0.4f + bob;
        // The halo uses the second cell of the third row and is 0.42 across at full flicker. Its
        // alpha is 0.55 times the flicker.
        AltarRenderKit.billboard(add, pose, 0f, cy, 0f, 0.42f * (0.8f + 0.2f * flicker),
                FxDraw.alpha(0xFF8FB4FF, 0.55f * flicker), T, R * 2, T * 2, R * 3);
        // The core is a fixed white quad, 0.16 across, taken from the first cell of the same row.
        AltarRenderKit.billboard(add, pose, 0f, cy, 0f, 0.16f, 0xFFFFFFFF,
                0f, R * 2, T, R * 3);

        for (int i = 0; i < 3; i++) {
            // The 2.094 offset is about 2*pi/3, so the three motes stay evenly spaced on a circle
            // of radius 0.32.
            float a = age * 0.05f + i * 2.094f;
            AltarRenderKit.billboard(add, pose, Mth.m_14089_(a) * 0.32f,
                    cy + Mth.m_14031_(a * 1.3f) * 0.08f, Mth.m_14031_(a) * 0.32f, 0.035f,
                    FxDraw.alpha(0xFFCFE6FF, 0.8f), 7 * T, R * 2, 8 * T, R * 3);
        }
        // The base renderer is called last, after the custom quads.
        super.m_7392_(e, yaw, partialTick, pose, buffers, light);
    }
}
