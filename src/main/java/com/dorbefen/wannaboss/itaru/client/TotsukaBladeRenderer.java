package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigInstance;
import com.dorbefen.wannaboss.itaru.item.TotsukaBladeItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Totsuka Blade item renderer: the rig's hilt and blade, an emissive layer, and a scrolling flame
 * shell on the blade that grows with awakening. {@link #draw} is also used by the reward display.
 */
public class TotsukaBladeRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Created on first get() and kept for the whole session.
     */
    private static TotsukaBladeRenderer instance;

    /** Lazy singleton. */
    public static TotsukaBladeRenderer get() {
        if (instance == null) {
            Minecraft mc = Minecraft.m_91087_();
            instance = new TotsukaBladeRenderer(mc);
        }
        return instance;
    }

    private TotsukaBladeRenderer(Minecraft mc) {
        super(mc.m_167982_(), mc.m_167973_());
    }

    public void m_108829_(ItemStack stack, ItemDisplayContext ctx, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        pose.m_85836_();
        // Moves to the item-space centre before tilting.
        pose.m_252880_(0.5F, 0.5F, 0.5F);
        // tilt the blade diagonally
        pose.m_252781_(Axis.f_252403_.m_252977_(-45.0F));
        // Item contexts use scale 0.6 at full alpha.
        draw(pose, buffers, light, overlay, TotsukaBladeItem.awakening(stack), time(), 0.6f, 1.0f);
        pose.m_85849_();
    }

    /** Game time with partial tick; 0 when no level is loaded. */
    static float time() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0f : mc.f_91073_.m_46467_() + mc.m_91296_();
    }

    /** Draws the blade with its flame shell at the given scale and alpha. */
    public static void draw(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                            int awake, float time, float scale, float alpha) {
        RigDisplay d = ItaruDisplays.totsuka;
        if (d == null) return;
        RigInstance rig = d.instance();
        pose.m_85836_();
        // Negative X/Y scale flips the rig upright, as in the entity rigs.
        pose.m_85841_(-scale, -scale, scale);
        pose.m_252880_(0.0F, -0.46875F, 0.0F);
        // Alpha is clamped to 0..1. Callers pass grow here.
        float a = Math.max(0f, Math.min(1f, alpha));
        // The hilt takes the supplied light, while the blade is always full-bright.
        rig.drawOnlyTagged("hilt");
        rig.root.m_104306_(pose, buffers.m_6299_(RenderType.m_110473_(d.texture)),
                light, overlay, 1f, 1f, 1f, a);
        rig.drawOnlyTagged("blade");
        rig.root.m_104306_(pose, buffers.m_6299_(RenderType.m_110473_(d.texture)),
                15728880, OverlayTexture.f_118083_, 1f, 1f, 1f, a);
        // The filter is cleared, so the emissive layer covers the whole rig.
        rig.drawOnlyTagged(null);
        if (d.emissive != null) {
            // Brightness is 0.75·a at awakening 0 and 0.99·a at awakening 3.
            float g = a * (0.75f + 0.08f * awake);
            rig.root.m_104306_(pose, buffers.m_6299_(RenderType.m_110488_(d.emissive)),
                    15728880, OverlayTexture.f_118083_, g, g, g, 1f);
        }
        // blade-only flame shell, scrolling faster and brighter with awakening
        rig.drawOnlyTagged("blade");
        // Flame scroll speed grows with awakening: 0.018 per time unit at 0, 0.030 at 3.
        float t = time * (0.018f + 0.004f * awake);
        // Flame strength is 0.42 at awakening 0 and 0.78 at awakening 3, times alpha.
        float k = (0.42f + 0.12f * awake) * a;
        boolean gold = awake >= 3;              // from awakening 3 the flame turns gold
        var vc = buffers.m_6299_(RenderType.m_110436_(ItaruDisplays.FLAME,
                ItaruDisplays.q(t * 0.15f), ItaruDisplays.q(-t)));
        rig.root.m_104306_(pose, vc, 15728880, OverlayTexture.f_118083_,
                k, k * (gold ? 0.62f : 0.16f), k * (gold ? 0.18f : 0.2f), 1f);
        // The tag filter must be cleared, or later draws of this rig show only the blade.
        rig.drawOnlyTagged(null);
        pose.m_85849_();
    }

}
