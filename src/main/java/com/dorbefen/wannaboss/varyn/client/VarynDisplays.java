package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.anim.SpringSystem;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigInstance;
import com.dorbefen.wannaboss.core.client.rig.RigModelFactory;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.dorbefen.wannaboss.varyn.anim.VarynAnims;
import com.dorbefen.wannaboss.varyn.rig.VarynRigs;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;

import org.joml.Vector3f;

/**
 * Rig displays for Varyn and her helpers, with their light passes and the blade halo.
 */
public final class VarynDisplays {
    private VarynDisplays() {}

    public static final ResourceLocation LIGHTS = tex("varyn_lights");
    public static final ResourceLocation HALO = tex("varyn_blade_halo");

    static ResourceLocation tex(String name) {
        return WannabeBosses.id("textures/entity/varyn/" + name + ".png");
    }

    static ModelLayerLocation layer(RigSpec spec) {
        return new ModelLayerLocation(WannabeBosses.id(spec.name), "main");
    }

    /** Call from the mod bus's EntityRenderersEvent.RegisterLayerDefinitions. */
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (RigSpec spec : RIGS) {
            // The supplier defers building each layer until the game asks for it.
            event.registerLayerDefinition(layer(spec), () -> RigModelFactory.create(spec));
        }
    }

    /** The rigs whose model layers are registered. */
    private static final RigSpec[] RIGS = {
        VarynRigs.VARYN, VarynRigs.BLADE, VarynRigs.SHARD, VarynRigs.KNOT, VarynRigs.HAND,
    };

    /** Registers the three Varyn variants and the helper displays. */
    public static void register() {
        // Each variant hides different tagged parts; the same tags stay hidden in its light pass.
        masked = varyn("varyn", "face", "crack");
        cracked = varyn("varyn_cracked", "mask_l");
        unmasked = varyn("varyn_unmasked", "mask");

        blade = helper(VarynRigs.BLADE, VarynAnims.BLADE, "spin",
                tex("varyn_blade_lights"), true);
        shard = helper(VarynRigs.SHARD, VarynAnims.SHARD, "spin",
                tex("varyn_shard_lights"), false);
        knot = helper(VarynRigs.KNOT, VarynAnims.KNOT, "spin", tex("varyn_knot_lights"), false);
        // The hand has no glow texture and no halo, and draws at four times scale.
        hand = RigDisplay.register(RigDisplay.builder("varyn_hand", VarynRigs.HAND,
                        layer(VarynRigs.HAND), VarynAnims.HAND, tex("varyn_hand"))
                .pass(glowAll(tex("varyn_hand_lights"), 1f))
                .setup(c -> c.base(VarynAnims.HAND.get("open"), null))
                .scale(4f).shadow(0).build());
    }

    public static RigDisplay masked, cracked, unmasked, blade, shard, knot, hand;

    private static RigDisplay varyn(String id, String... hide) {
        return RigDisplay.register(RigDisplay.builder(id, VarynRigs.VARYN, layer(VarynRigs.VARYN),
                        VarynAnims.VARYN, tex("varyn"))
                .emissive(tex("varyn_glow"))
                .hide(hide)
                .pass(lights(hide))
                .pass(halo())
                .setup(VarynDisplays::setup)
                .shadow(1f)
                .build());
    }

    private static RigDisplay helper(RigSpec spec, AnimLibrary lib, String base,
                                     ResourceLocation lights, boolean halo) {
        // Textures follow the rig name: name.png and name_glow.png.
        RigDisplay.Builder b = RigDisplay.builder(spec.name, spec, layer(spec), lib,
                        tex(spec.name))
                .emissive(tex(spec.name + "_glow"))
                .pass(glowAll(lights, 1f))
                .setup(c -> c.base(lib.get(base), null))
                .shadow(0);
        // Added after the lights pass, so the halo draws after it.
        if (halo) b.pass(halo());
        return RigDisplay.register(b.build());
    }

    /** Animation, look and cape spring setup for the Varyn displays. */
    static void setup(AnimController c) {
        c.base(VarynAnims.VARYN.get("idle"), VarynAnims.VARYN.get("walk"))
                .additive(VarynAnims.VARYN.get("breathe"));
        // Each weight array sums to 1 (0.15 + 0.3 + 0.55 and 0.1 + 0.3 + 0.6), so the look is
        // split across chest, neck and head, with the head taking most.
        c.look("head", new String[] {"chest", "neck", "head"}, new float[] {0.15f, 0.3f, 0.55f},
                new float[] {0.1f, 0.3f, 0.6f});
        SpringSystem s = c.springs();
        s.add(new SpringSystem.Chain("cape1", "cape2", "cape3", "cape4")
                .yaw(180)
                .stiffness(0.30F)
                .damping(0.70F)
                .drag(3.5F)
                .turnLag(0.6F)
                .gravityFollow(0)
                .sway(0.010F, 0.035F)
                .limit(0.45F));
    }

    /**
     * Draws each tagged light group fullbright with its own intensity from {@link VarynLook},
     * keeping the {@code hidden} groups hidden.
     */
    static RigDisplay.Pass lights(String[] hidden) {
        return (rig, stack, buffers, time, light, a) -> {
            VarynLook l = VarynLook.now(time);
            // All light groups write into one buffer with the LIGHTS texture.
            VertexConsumer v = buffers.m_6299_(RenderType.m_110488_(LIGHTS));
            float hum = hum(time);
            group(rig, stack, v, "visor", l.eyes * a, 1, 1, 1, hidden);
            float w = l.breathWhite;
            // Slightly less green unless breathWhite is full.
            group(rig, stack, v, "breath",
                    Math.max(l.breath, w) * a, 1, 1 - 0.1f * (1 - w), 1, hidden);
            group(rig, stack, v, "crack", l.crack * a, 1, 1, 1, hidden);
            group(rig, stack, v, "star", l.star * a, 1, 1, 1, hidden);
            // starlit shares the star intensity.
            group(rig, stack, v, "starlit", l.star * a, 1, 1, 1, hidden);
            group(rig, stack, v, "panel", l.panel * a, 1, 1, 1, hidden);
            group(rig, stack, v, "anchor", l.anchor * a, 1, 1, 1, hidden);
            if (!l.bladeAway) {
                group(rig, stack, v, "blade", l.blade * hum * a, 1, 1, 1, hidden);
                // The hilt glows without the hum.
                group(rig, stack, v, "hilt", l.blade * a, 1, 1, 1, hidden);
            }
        };
    }

    /**
     * Renders only the parts tagged {@code tag}, fullbright and tinted by {@code k}, with the
     * {@code hidden} tags kept hidden. Nearly dark groups are skipped.
     */
    private static void group(RigInstance rig, PoseStack stack, VertexConsumer v, String tag,
                              float k, float r, float g, float b, String[] hidden) {
        // 0.004 is about 1/255, under one step of 8-bit colour.
        if (k <= 0.004F) return;
        rig.drawOnlyTagged(tag);
        // Hidden tags are applied after the tag filter, so hidden groups stay off in this pass
        // too.
        for (String h : hidden) rig.hideTagged(h, true);
        // 0xF000F0 is full block and sky light; dimming goes through the colour while alpha stays
        // 1.
        rig.root.m_104306_(stack, v, 0xF000F0, OverlayTexture.f_118083_,
                k * r, k * g, k * b, 1);
    }

    /** Draws the whole rig fullbright with the given lights texture. */
    static RigDisplay.Pass glowAll(ResourceLocation lights, float k) {
        return (rig, stack, buffers, time, light, a) -> {
            VertexConsumer v = buffers.m_6299_(RenderType.m_110488_(lights));
            // The pass alpha dims the colour, not the alpha.
            float ka = k * a;
            rig.root.m_104306_(stack, v, 0xF000F0, OverlayTexture.f_118083_, ka, ka, ka, 1);
        };
    }

    /** Blade brightness flicker: about 0.9 with two small sine waves on top. */
    static float hum(float time) {
        // Output stays between 0.8 and 1.0, since the two waves add at most ±0.1.
        float t = time * 0.9f;
        return 0.9f
                + 0.06f * (float) Math.sin(t * 1.7f)
                + 0.04f * (float) Math.sin(t * 4.3f + 1.3f);
    }

    // --- halo: additive ribbons along the blade --------------------------------

    private static final Vector3f A = new Vector3f();
    /**
     * A and B are shared with ribbon, which reads them; every halo draw overwrites them.
     */
    private static final Vector3f B = new Vector3f();
    /**
     * Never pushed, so its pose stays identity; A and B already include the caller's stack from
     * localPoint.
     */
    private static final PoseStack IDENTITY = new PoseStack();

    /**
     * Two additive ribbons along the blade's axis, from the blade bone's origin to a point
     * 33 units down its -z: a narrow white core and a wider, dimmer dark red band.
     */
    static RigDisplay.Pass halo() {
        return (rig, stack, buffers, time, light, a) -> {
            VarynLook l = VarynLook.now(time);
            int bone = rig.bone("blade");
            // No halo without the blade bone, while the blade is away, or when it is nearly dark.
            if (bone < 0 || l.bladeAway || l.blade <= 0.01F) return;
            rig.localPoint(bone, 0, 0, 0, stack, A);
            rig.localPoint(bone, 0, 0, -33f, stack, B);
            float len = A.distance(B);
            // A near-zero length would blow up the unit direction below.
            if (len < 0.06f) return;

            // Unit vector from A to B, along the blade axis.
            float ex = (B.x - A.x) / len;
            float ey = (B.y - A.y) / len;
            float ez = (B.z - A.z) / len;
            float k = l.blade * hum(time) * a;
            VertexConsumer v = buffers.m_6299_(FxRenderTypes.additive(HALO));
            PoseStack.Pose id = IDENTITY.m_85850_();
            // Core at strength k, red band at 0.55 k; both capped at alpha 1.
            ribbon(v, id, ex, ey, ez, 0.05f, 0.16f, 0.30f, FxDraw.alpha(0xFFFFFFFF, Math.min(1f, k)));
            ribbon(v, id, ex, ey, ez, 0.10f, 0.30f, 0.95f, FxDraw.alpha(0xFF5A1414, Math.min(1f, k * 0.55f)));
        };
    }

    /**
     * One band along (ex,ey,ez): from {@code back} before A to {@code over} past B,
     * {@code width} wide, colour premultiplied by its alpha.
     */
    private static void ribbon(VertexConsumer v, PoseStack.Pose id, float ex, float ey, float ez,
                               float back, float over, float width, int argb) {
        // Alpha is folded into the colour and the result is drawn fully opaque.
        int c = scaleRgb(argb);
        FxDraw.axisQuad(v, id,
                A.x - ex * back, A.y - ey * back, A.z - ez * back,
                B.x + ex * over, B.y + ey * over, B.z + ez * over,
                width, c, 0, 1);
    }

    private static int scaleRgb(int argb) {
        // >>> keeps the top byte unsigned; the other channels are masked.
        float a = (argb >>> 24 & 0xFF) / 255f;
        // E.g. 0xFF5A1414 at alpha 0x80 (≈0.50): r 90 → 45, g and b 20 → 10, alpha back to 0xFF.
        int r = (int) ((argb >> 16 & 0xFF) * a);
        int g = (int) ((argb >> 8 & 0xFF) * a);
        int b = (int) ((argb & 0xFF) * a);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }
}
