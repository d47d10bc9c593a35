package com.dorbefen.wannaboss.core.client.rig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * Draws a {@link RigDisplay} through a single path: the alpha-faded textured body, the
 * optional emissive layer, then the display's passes. Callers own the {@link PoseStack}
 * transform.
 */
public final class RigRenderer {

    private RigRenderer() {}

    /**
     * Draw the display's skeleton at {@code pose}'s origin.
     *
     * @param age   animation time passed to the display's passes
     * @param alpha whole-body opacity, clamped to 0..1
     */
    public static void draw(
            RigDisplay d,
            PoseStack pose,
            MultiBufferSource buffers,
            int packedLight,
            int overlay,
            float age,
            float alpha) {
        RigInstance rig = d.instance();
        // Default-hidden tags are reapplied on every draw because passes and the final reset show
        // all bones again.
        for (String tag : d.hidden) rig.hideTagged(tag, true);

        float a = Mth.m_14036_(alpha, 0.0f, 1.0f);
        // Below this alpha the body layers are skipped, but the passes still run and receive a.
        if (a > 0.004f) {
            VertexConsumer base = buffers.m_6299_(RenderType.m_110473_(d.texture));
            rig.root.m_104306_(pose, base, packedLight, overlay, 1f, 1f, 1f, a);
            if (d.emissive != null) {
                // The emissive layer fades by scaling its colour channels by a while keeping
                // vertex alpha at 1.
                VertexConsumer glow = buffers.m_6299_(RenderType.m_110488_(d.emissive));
                // full-bright light
                rig.root.m_104306_(pose, glow, 15728880, OverlayTexture.f_118083_, a, a, a, 1f);
            }
        }
        for (RigDisplay.Pass pass : d.passes) {
            pass.render(rig, pose, buffers, age, packedLight, a);
            // A pass may filter bones with drawOnlyTagged, so visibility is restored before the
            // next pass.
            rig.drawOnlyTagged(null); // restore visibility after each pass
            for (String tag : d.hidden) rig.hideTagged(tag, true); // re-hide the default-hidden bones
        }
        // The shared instance is left with every bone visible, including default-hidden ones, for
        // its next user.
        rig.drawOnlyTagged(null);
    }
}
