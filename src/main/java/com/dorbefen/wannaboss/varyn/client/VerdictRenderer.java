package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigInstance;
import com.dorbefen.wannaboss.varyn.item.VerdictItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class VerdictRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Blade energy colours per tier: {core, aura}. Only the lit blade and
     * its streak are tinted; the hilt keeps its own texture.
     */
    static final int[][] COLORS = {
            {0xFFE0DC, 0xFF2A2A},
            {0xFFE8D0, 0xFF5A2A},
            {0xFFF0D0, 0xFFA040},
            {0xFFFFF6, 0xFFD27A},
    };

    private static VerdictRenderer instance;
    /**
     * A and B are scratch vectors shared by every call. localPoint fills them, and ribbon reads
     * them, so both must happen within the same draw.
     */
    private static final Vector3f A = new Vector3f();
    private static final Vector3f B = new Vector3f();
    /**
     * This stack is never pushed. A and B are already in the pose's space, so the ribbons are
     * drawn with an identity pose to avoid applying that transform twice.
     */
    private static final PoseStack IDENTITY = new PoseStack();

    public static VerdictRenderer get() {
        if (instance == null) {
            instance = new VerdictRenderer(Minecraft.m_91087_());
        }
        return instance;
    }

    private VerdictRenderer(Minecraft mc) {
        super(mc.m_167982_(), mc.m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        pose.m_85836_();
        // Moves to the centre of the unit item cell before tilting.
        pose.m_252880_(0.5f, 0.5f, 0.5f);
        pose.m_252781_(Axis.f_252403_.m_252977_(-45f)); // shown at an angle
        pose.m_252880_(0f, -0.36f, 0f); // resting low in the palm
        draw(pose, buffers, light, overlay, VerdictItem.lit(stack), VerdictItem.tier(stack), time(), 0.55f, 1f);
        pose.m_85849_();
    }

    /** Client clock in ticks, or 0 when no level is loaded. */
    static float time() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0f : mc.f_91073_.m_46467_() + mc.m_91296_();
    }

    /**
     * Draws one verdict at the given scale: the hilt, its emissive lights,
     * and, when lit, the tier-tinted blade with its streak.
     *
     * @param alpha 0 = invisible, 1 = fully formed.
     */
    public static void draw(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                            boolean lit, int tier, float time, float scale, float alpha) {
        RigDisplay d = VarynDisplays.blade;
        if (d == null) {
            return;
        }
        RigInstance rig = d.instance();

        float a = Mth.m_14036_(alpha, 0f, 1f);

        // Reset every part to its rest pose at full scale.
        for (ModelPart p : rig.parts) {
            p.m_233569_();
            p.f_233555_ = 1f;
            p.f_233554_ = 1f;
            p.f_233553_ = 1f;
        }
        pose.m_85836_();
        pose.m_252781_(Axis.f_252529_.m_252977_(90f));  // edge out of the palm
        pose.m_85841_(-scale, -scale, scale);           // point up
        pose.m_252880_(0f, -1f, -0.0625f);           // root deep in the palm
        rig.drawOnlyTagged("hilt");
        rig.root.m_104306_(pose, buffers.m_6299_(RenderType.m_110473_(d.texture)), light, overlay, 1f, 1f, 1f, a);
        // Emissive lights over the hilt, faded by alpha.
        rig.root.m_104306_(pose, buffers.m_6299_(RenderType.m_110488_(
                VarynDisplays.tex("varyn_blade_lights"))), 15728880, OverlayTexture.f_118083_, a, a, a, 1f);
        if (lit) {
            int[] c = COLORS[Mth.m_14045_(tier, 0, COLORS.length - 1)];
            // Here u is the hum scaled by alpha. It is clamped only where it is packed into bytes
            // below.
            float u = VarynDisplays.hum(time) * a;
            rig.drawOnlyTagged("blade");
            rig.root.m_104306_(pose, buffers.m_6299_(RenderType.m_110488_(d.texture)), 15728880, OverlayTexture.f_118083_,
                    r(c[0]) * u, g(c[0]) * u, b(c[0]) * u, 1f);

            // Blade base and tip, taken from the blade bone in the current pose's space.
            int bone = rig.bone("blade");
            if (bone >= 0) {
                rig.localPoint(bone, 0f, 0f, 0f, pose, A);
                rig.localPoint(bone, 0f, 0f, -33f, pose, B);
                float len = A.distance(B);
                // Skips the streak when the blade is nearly zero length, as at grow ≈ 0, which
                // avoids dividing by a tiny len.
                if (len > 0.02f) {
                    float ex = (B.x - A.x) / len, ey = (B.y - A.y) / len, ez = (B.z - A.z) / len;
                    // Sizes are tuned for the 0.55 scale and grow with it.
                    float s = scale / 0.55f;
                    VertexConsumer v = buffers.m_6299_(FxRenderTypes.additive(VarynFxClient.STREAK));
                    PoseStack.Pose id = IDENTITY.m_85850_();
                    // A tight core and a wider, fainter aura.
                    ribbon(v, id, ex, ey, ez, 0.020f * s, 0.050f * s, 0.070f * s, rgb(c[0], Math.min(1f, u)));
                    ribbon(v, id, ex, ey, ez, 0.040f * s, 0.090f * s, 0.170f * s, rgb(c[1], Math.min(1f, u * 0.45f)));
                }
            }
        }
        // Null lifts the tag filter before the rig is used elsewhere.
        rig.drawOnlyTagged(null);
        pose.m_85849_();
    }

    /** One ribbon along the blade, extended back past A and forward past B. */
    private static void ribbon(VertexConsumer v, PoseStack.Pose id,
                               float ex, float ey, float ez, float back, float over, float width, int argb) {
        FxDraw.axisQuad(v, id,
                A.x - ex * back, A.y - ey * back, A.z - ez * back,
                B.x + ex * over, B.y + ey * over, B.z + ez * over,
                width, argb, 0f, 1f);
    }

    /**
     * Each channel byte maps to 0..1. For example, 0xD2 becomes 210/255 ≈ 0.82.
     */
    private static float r(int c) {
        return ((c >> 16) & 0xFF) / 255f;
    }

    private static float g(int c) {
        return ((c >> 8) & 0xFF) / 255f;
    }

    private static float b(int c) {
        return (c & 0xFF) / 255f;
    }

    /**
     * The alpha is always opaque, and each channel is scaled by k, which must stay within 0..1.
     * For example, 0xFF2A2A at k 0.45 gives 0x721212.
     */
    private static int rgb(int c, float k) {
        return 0xFF000000 | ((int) (((c >> 16) & 0xFF) * k) << 16) | ((int) (((c >> 8) & 0xFF) * k) << 8) | (int) ((c & 0xFF) * k);
    }
}
