/*
 * Defines the model layers and registered RigDisplays for both Nyx forms, a shadow variant of the
 * first form and eleven helper rigs. registerLayers supplies a definition for each layer location
 * that register() later points displays at; helper layers stay matched because both sides derive
 * them through layer(spec). Each display pairs a rig, an animation library and textures named by a
 * fixed path rule with a setup callback. That callback wires base and additive clips, head look
 * and spring chains onto an AnimController, and the two forms add a scrolling starfield pass built
 * by swirl.
 */
package com.dorbefen.wannaboss.nyx.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.anim.SpringSystem;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigModelFactory;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.dorbefen.wannaboss.nyx.anim.NyxAnims;
import com.dorbefen.wannaboss.nyx.rig.NyxRigs;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;

/**
 * Registers Nyx's RigDisplays and ModelLayerLocations and wires their procedural rigs.
 */
public final class NyxDisplays {
    public static final ModelLayerLocation F1_LAYER = new ModelLayerLocation(WannabeBosses.id("nyx_f1"), "main");
    public static final ModelLayerLocation F2_LAYER = new ModelLayerLocation(WannabeBosses.id("nyx_f2"), "main");

    private NyxDisplays() {
    }

    /**
     * Resolves to textures/entity/nyx/<name>.png in the mod namespace; glow textures follow the
     * same rule with a _glow suffix on the name.
     */
    private static ResourceLocation tex(String name) {
        return WannabeBosses.id("textures/entity/nyx/" + name + ".png");
    }

    /**
     * The location is keyed only by the spec's name, so the layer registered in registerLayers and
     * the one given to a helper's display come out equal.
     */
    private static ModelLayerLocation layer(RigSpec spec) {
        return new ModelLayerLocation(WannabeBosses.id(spec.name), "main");
    }

    /**
     * Starfield textures used by the scrolling swirl overlay passes.
     */
    private static final ResourceLocation STARS_A = tex("nyx_stars_a");

    private static final ResourceLocation STARS_B = tex("nyx_stars_b");

    private static final ResourceLocation VOID_STARS = tex("nyx_void_stars");

    /**
     * Wraps a scroll offset into [0, 1) and snaps it to 1/256 UV steps, so scrolling
     * moves the overlay by whole steps.
     */
    private static float q(float v) {
        // Keeps only the fractional part, which is non-negative even for negative input: 1.3 gives
        // 0.3 and -0.25 gives 0.75.
        float f = v - (float) Math.floor(v);
        // Rounds to the nearest 256th, so 0.3 becomes 77/256, about 0.3008.
        return Math.round(f * 256) / 256.0F;
    }

    /**
     * f1, f2 and shadow stay null until register() has run.
     */
    public static RigDisplay f1;

    public static RigDisplay f2;

    public static RigDisplay shadow;

    /**
     * Eleven helper specs; registerLayers adds a layer for each, and register() gives each of them
     * a display through helper().
     */
    private static final RigSpec[] HELPERS = {NyxRigs.MOURNER, NyxRigs.HERALD, NyxRigs.VOIDLING,
            NyxRigs.BLOSSOM, NyxRigs.MOON, NyxRigs.STAR, NyxRigs.GLAIVE, NyxRigs.METEOR,
            NyxRigs.PURSUANT, NyxRigs.MURMUR, NyxRigs.HOLE};

    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(F1_LAYER, () -> RigModelFactory.create(NyxRigs.F1));
        e.registerLayerDefinition(F2_LAYER, () -> RigModelFactory.create(NyxRigs.F2));
        // Each lambda captures its own loop spec, so every helper layer builds the model for its
        // own rig.
        for (RigSpec spec : HELPERS) {
            e.registerLayerDefinition(layer(spec), () -> RigModelFactory.create(spec));
        }
    }

    public static void register() {
        // The first form has a gown swirl at strength 0.55, the default scale and a shadow size of
        // 1.0.
        f1 = RigDisplay.register(RigDisplay.builder("nyx_f1", NyxRigs.F1, F1_LAYER, NyxAnims.F1,
                        tex("nyx_f1"))
                .emissive(tex("nyx_f1_glow"))
                // Two scrolling starfield layers over the gown, drawn full-bright.
                .pass(swirl("gown", STARS_A, STARS_B, 0.55F))
                .setup(NyxDisplays::setupF1)
                .shadow(1.0F)
                .build());
        // A second display over the first form's rig, layer and clips that differs only in its
        // textures, a shadow size of 0.6 and having no swirl pass.
        shadow = RigDisplay.register(RigDisplay.builder("nyx_shadow", NyxRigs.F1, F1_LAYER, NyxAnims.F1,
                        tex("nyx_shadow"))
                .emissive(tex("nyx_shadow_glow"))
                .setup(NyxDisplays::setupF1) // same rig setup as the first form
                .shadow(0.6F)
                .build());
        // The second form is scaled by 1.3 and has the largest shadow, 1.8.
        f2 = RigDisplay.register(RigDisplay.builder("nyx_f2", NyxRigs.F2, F2_LAYER, NyxAnims.F2,
                        tex("nyx_f2"))
                .emissive(tex("nyx_f2_glow"))
                // One starfield texture scrolled twice over the tendrils.
                .pass(swirl("tendril", VOID_STARS, VOID_STARS, 0.5F))
                .setup(NyxDisplays::setupF2)
                .scale(1.3F)
                .shadow(1.8F)
                .build());
        // Tatter k is yawed by -72k degrees (0, -72, -144, -216, -288) with phase k, so
        // neighbouring tatters sway out of step.
        helper(NyxRigs.MOURNER, NyxAnims.MOURNER, "idle", 0.8F, c -> {
            for (int k = 0; k < 5; k++) { // five tatters, 72° apart
                c.springs().add(new SpringSystem.Chain(
                                "tatter" + k + "_1", "tatter" + k + "_2")
                        .yaw(-k * 72F).stiffness(0.25F).drag(7F).sway(0.06F, 0.06F).phase(k));
            }
        });
        // Yaws of -(45 + 90k) put the four tendrils at -45, -135, -225 and -315 degrees, with
        // phases stepping by 1.3.
        helper(NyxRigs.HERALD, NyxAnims.HERALD, "idle", 0.5F, c -> {
            for (int k = 0; k < 4; k++) {
                c.springs().add(new SpringSystem.Chain(
                                "htendril" + k + "_1", "htendril" + k + "_2", "htendril" + k + "_3")
                        .yaw(-(45F + k * 90F)).stiffness(0.20F).drag(6F).sway(0.10F, 0.07F).phase(k * 1.3F));
            }
        });
        // The extra callback runs after helper's own base call, which passes null as the second
        // clip; VOIDLING here and PURSUANT below call base again with crawl or walk as the second
        // clip.
        helper(NyxRigs.VOIDLING, NyxAnims.VOIDLING, "idle", 0.4F,
                c -> c.base(NyxAnims.VOIDLING.get("idle"), NyxAnims.VOIDLING.get("crawl")));
        // An empty callback leaves only the default base clip set by helper().
        helper(NyxRigs.BLOSSOM, NyxAnims.BLOSSOM, "idle", 0.3F, c -> {
        });
        // The ring clip is layered additively on top of the spin base.
        helper(NyxRigs.MOON, NyxAnims.MOON, "spin", 0.6F,
                c -> c.additive(NyxAnims.MOON.get("ring")));
        // STAR, MURMUR and HOLE are registered with a shadow of 0.0.
        helper(NyxRigs.STAR, NyxAnims.STAR, "spin", 0.0F, c -> {
        });
        helper(NyxRigs.GLAIVE, NyxAnims.GLAIVE, "spin", 0.3F,
                c -> c.springs().add(new SpringSystem.Chain("tassel1", "tassel2")
                        .stiffness(0.3F).drag(5F)));
        helper(NyxRigs.METEOR, NyxAnims.METEOR, "spin", 0.5F, c -> {
        });
        helper(NyxRigs.PURSUANT, NyxAnims.PURSUANT, "idle", 0.5F,
                c -> c.base(NyxAnims.PURSUANT.get("idle"), NyxAnims.PURSUANT.get("walk")));
        helper(NyxRigs.MURMUR, NyxAnims.MURMUR, "idle", 0.0F, c -> {
        });
        helper(NyxRigs.HOLE, NyxAnims.HOLE, "spin", 0.0F, c -> {
        });
    }

    /**
     * Registers a helper display named after its spec, using the spec's layer and the <name> and
     * <name>_glow textures. Its setup first sets the named clip as base with null as the second
     * clip, then runs extra, so extra may add chains or call base again. The registered display is
     * not kept in a field, unlike f1, f2 and shadow.
     */
    private static void helper(RigSpec spec, AnimLibrary lib, String base, float shadow,
                              Consumer<AnimController> extra) {
        RigDisplay.register(RigDisplay.builder(spec.name, spec, layer(spec), lib, tex(spec.name))
                .emissive(tex(spec.name + "_glow"))
                .setup(c -> {
                    c.base(lib.get(base), null);
                    extra.accept(c);
                })
                .shadow(shadow)
                .build());
    }

    /**
     * Overlay pass that draws the tagged parts twice, once per texture, each scrolling at
     * its own rate and tinted by strength and alpha.
     */
    static RigDisplay.Pass swirl(String tag, ResourceLocation first, ResourceLocation second, float strength) {
        // The pass captures only its arguments; all scrolling comes from the time value handed to
        // each draw.
        return (rig, stack, buffers, time, light, alpha) -> {
            rig.drawOnlyTagged(tag);
            // At time 1000, t is 1.6, so the first layer's offsets are q(1.6) = 154/256 and
            // q(0.88) = 225/256.
            float t = time * 0.0016F;
            // k scales the tint, so the pass fades with alpha; with strength 0.55 and alpha 1 the
            // first layer's three scaled values are 0.4675, 0.495 and 0.55.
            float k = strength * alpha;
            // Scroll offsets are snapped by q().
            VertexConsumer va = buffers.m_6299_(RenderType.m_110436_(first, q(t), q(t * 0.55F)));
            rig.root.m_104306_(stack, va, 0xF000F0, OverlayTexture.f_118083_,
                    k * 0.85F, k * 0.9F, k, 1.0F);
            // The second layer runs its first offset backwards at 0.8 of t and its second at 0.3
            // of t, so the two starfields drift apart even when the same texture is used twice.
            VertexConsumer vb = buffers.m_6299_(RenderType.m_110436_(second, q(-t * 0.8F), q(t * 0.3F)));
            rig.root.m_104306_(stack, vb, 0xF000F0, OverlayTexture.f_118083_,
                    k * 0.7F, k * 0.85F, k * 0.8F, 1.0F);
        };
    }

    static void setupF1(AnimController c) {
        // idle is the base and glide the second base clip; halo_spin and motes are layered
        // additively on top.
        c.base(NyxAnims.F1.get("idle"), NyxAnims.F1.get("glide"))
                .additive(NyxAnims.F1.get("halo_spin"))
                .additive(NyxAnims.F1.get("motes"));
        // Look spread over chest, neck and head, the head weighted most.
        c.look("head", new String[]{"chest", "neck", "head"}, new float[]{0.2F, 0.3F, 0.5F},
                new float[]{0.1F, 0.3F, 0.6F});
        // All chains below share the controller's SpringSystem and differ only in bone names and
        // tuning.
        SpringSystem s = c.springs();
        // Back hair: a five-bone chain.
        s.add(new SpringSystem.Chain("hair_b1", "hair_b2", "hair_b3", "hair_b4", "hair_b5")
                .stiffness(0.22F).damping(0.50F).drag(7.0F).turnLag(2.5F).gravityFollow(0.7F)
                .sway(0.05F, 0.05F));
        // Per side: wing, hair lock, sleeve, ribbon and charm chains; the sides sway out of phase.
        for (int side = -1; side <= 1; side += 2) {
            // The loop runs for exactly two values: side -1 yields _r and side 1 yields _l.
            String d = side < 0 ? "_r" : "_l";
            // The right wing has phase 0 and the left 1.7; its limit of 0.8 is looser than the
            // skirt's 0.6.
            s.add(new SpringSystem.Chain("wing" + d + "1", "wing" + d + "2", "wing" + d + "3",
                            "wing" + d + "4", "wing" + d + "5")
                    .stiffness(0.16F).damping(0.42F).drag(5.0F).turnLag(1.5F)
                    .sway(0.07F, 0.045F).phase(side < 0 ? 0.0F : 1.7F).limit(0.8F));
            s.add(new SpringSystem.Chain("lock" + d + "1", "lock" + d + "2").stiffness(0.4F).drag(5F)
                    .gravityFollow(0.8F).sway(0.03F, 0.08F));
            s.add(new SpringSystem.Chain("sleeve" + d + "1", "sleeve" + d + "2").stiffness(0.3F)
                    .drag(6F).gravityFollow(0.9F).sway(0.04F, 0.07F));
            s.add(new SpringSystem.Chain("ribbon" + d + "1", "ribbon" + d + "2", "ribbon" + d + "3")
                    .stiffness(0.2F).drag(8F).gravityFollow(0.5F).sway(0.06F, 0.06F)
                    .phase(side < 0 ? 0.5F : 2.1F));
            // A single-bone chain that fully follows gravity.
            s.add(new SpringSystem.Chain("charm" + d).stiffness(0.5F).drag(4F).gravityFollow(1.0F));
        }
        // 8 skirt panels × 3 bones, each yawed toward its compass direction.
        String[] dir = {"f", "fl", "l", "bl", "b", "br", "r", "fr"};
        // Panel k gets a yaw of -45k degrees: f is 0, l is -90, b is -180 and fr is -315, and
        // phases advance by 0.8 per panel.
        for (int k = 0; k < 8; k++) {
            String n = "skirt_" + dir[k];
            s.add(new SpringSystem.Chain(n + "1", n + "2", n + "3").yaw(-k * 45F)
                    .stiffness(0.32F).damping(0.60F).drag(6.0F).turnLag(1.2F)
                    .sway(0.025F, 0.06F).phase(k * 0.8F).limit(0.6F));
        }
        // The train: 4 bones with heavy drag.
        s.add(new SpringSystem.Chain("train1", "train2", "train3", "train4")
                .stiffness(0.18F).damping(0.50F).drag(9.0F).turnLag(2.0F).sway(0.04F, 0.04F));
        // The glaive's tassel.
        s.add(new SpringSystem.Chain("glaive_tassel1", "glaive_tassel2")
                .stiffness(0.35F).drag(6F).gravityFollow(1.0F));
    }

    static void setupF2(AnimController c) {
        // Same structure as setupF1, with dial_spin and shards as the additive clips.
        c.base(NyxAnims.F2.get("idle"), NyxAnims.F2.get("glide"))
                .additive(NyxAnims.F2.get("dial_spin"))
                .additive(NyxAnims.F2.get("shards"));
        // Compared with the first form, look weight shifts from the head toward the chest; each
        // weight array still sums to 1.
        c.look("head", new String[]{"chest", "neck", "head"}, new float[]{0.25F, 0.3F, 0.45F},
                new float[]{0.1F, 0.3F, 0.6F});
        SpringSystem s = c.springs();
        // 10 tendrils of 5 bones, spaced 36° around the body.
        for (int k = 0; k < 10; k++) {
            String n = "tendril" + k + "_";
            // A yaw of -(36k + 18) puts tendril 0 at -18 and tendril 9 at -342, half a step off
            // straight ahead; phase grows by 0.63 per tendril.
            s.add(new SpringSystem.Chain(n + "1", n + "2", n + "3", n + "4", n + "5")
                    .yaw(-(k * 36F + 18F)).stiffness(0.14F).damping(0.38F).drag(7.0F)
                    .turnLag(2.0F).sway(0.10F, 0.05F).phase(k * 0.63F).limit(1.0F));
        }
    }
}
