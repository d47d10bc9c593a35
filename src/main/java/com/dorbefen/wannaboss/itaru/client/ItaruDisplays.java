/*
 * Builds and registers the Itaru rig displays. registerLayers supplies one model layer per rig
 * spec. register() then pairs those layers with textures, glow maps, hidden tags, animation
 * setups, scale and shadow, and stores each result in a public static field. The setup methods
 * choose the clips, look bones and spring chains for each controller.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.AnimLibrary;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.anim.SpringSystem;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigModelFactory;
import com.dorbefen.wannaboss.core.rig.RigSpec;
import com.dorbefen.wannaboss.itaru.anim.ItaruAnims;
import com.dorbefen.wannaboss.itaru.rig.ItaruRigs;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;

/**
 * Itaru's models registered as {@link RigDisplay}s (layer definition, textures, animation
 * setup and springs), plus the shared {@link #flames()} pass and its uv quantization.
 */
public final class ItaruDisplays {
    private ItaruDisplays() {}

    private static ResourceLocation tex(String name) {
        return WannabeBosses.id("textures/entity/itaru/" + name + ".png");
    }

    /**
     * Keyed only by spec name with the layer "main", so all four Itaru displays resolve to one
     * layer location.
     */
    private static ModelLayerLocation layer(RigSpec spec) {
        return new ModelLayerLocation(WannabeBosses.id(spec.name), "main");
    }

    /**
     * Holds all seven specs that register() uses, so every display's layer gets a definition.
     */
    private static final RigSpec[] RIGS = {
            ItaruRigs.ITARU, ItaruRigs.SUSANOO, ItaruRigs.CROW, ItaruRigs.KUNAI,
            ItaruRigs.SHURIKEN, ItaruRigs.GREAT_SHURIKEN, ItaruRigs.TOTSUKA
    };

    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        for (var spec : RIGS)
            e.registerLayerDefinition(layer(spec), () -> RigModelFactory.create(spec));
    }

    // ============================================================ displays

    public static RigDisplay p1, p2, p1Reduced, p2Reduced;
    /**
     * Every display field here is null until register() has run.
     */
    public static RigDisplay susanoo, susanoo1, susanoo2;
    public static RigDisplay crow, kunai, shuriken, greatShuriken, totsuka;

    public static void register() {
        // Itaru: phase 1 hides the "p2" parts, phase 2 hides the cloak; each has a reduced
        // texture variant.
        p1 = RigDisplay.register(RigDisplay.builder("itaru", ItaruRigs.ITARU,
                        layer(ItaruRigs.ITARU), ItaruAnims.ITARU, tex("itaru"))
                .emissive(tex("itaru_glow")).hide("p2")
                .setup(c -> setupItaru(c, false)).shadow(0.5f).build());
        // Phase 2 hides the cloak and passes true to setupItaru, which also skips the cloak spring
        // chains.
        p2 = RigDisplay.register(RigDisplay.builder("itaru_p2", ItaruRigs.ITARU,
                        layer(ItaruRigs.ITARU), ItaruAnims.ITARU, tex("itaru_p2"))
                .emissive(tex("itaru_p2_glow")).hide("cloak")
                .setup(c -> setupItaru(c, true)).shadow(0.5f).build());
        // The reduced variants swap only the base texture; each keeps the same glow map as its
        // full variant.
        p1Reduced = RigDisplay.register(RigDisplay.builder("itaru_reduced", ItaruRigs.ITARU,
                        layer(ItaruRigs.ITARU), ItaruAnims.ITARU, tex("itaru_reduced"))
                .emissive(tex("itaru_glow")).hide("p2")
                .setup(c -> setupItaru(c, false)).shadow(0.5f).build());
        p2Reduced = RigDisplay.register(RigDisplay.builder("itaru_p2_reduced", ItaruRigs.ITARU,
                        layer(ItaruRigs.ITARU), ItaruAnims.ITARU, tex("itaru_p2_reduced"))
                .emissive(tex("itaru_p2_glow")).hide("cloak")
                .setup(c -> setupItaru(c, true)).shadow(0.5f).build());

        // Susanoo stages: each hides the parts it doesn't have yet.
        susanoo = susanoo("itaru_susanoo", "bare");
        // Stage 1 hides both later stages and stage 2 hides only s3; all stages share the texture,
        // flames pass, setupSusanoo, 3x scale and zero shadow.
        susanoo1 = susanoo("itaru_susanoo_s1", "s2", "s3");
        susanoo2 = susanoo("itaru_susanoo_s2", "s3");

        crow = helper(ItaruRigs.CROW, ItaruAnims.CROW, "perch", 0.15f, c -> {
            // Runs after helper's own base call, so this perch/fly pair is the last base set on
            // the crow controller.
            c.base(ItaruAnims.CROW.get("perch"), ItaruAnims.CROW.get("fly"));
        });
        // An empty setup leaves only the helper's base clip, with null as the second clip, and a
        // shadow of 0.
        kunai = helper(ItaruRigs.KUNAI, ItaruAnims.KUNAI, "still", 0, c -> {
        });
        shuriken = helper(ItaruRigs.SHURIKEN, ItaruAnims.SHURIKEN, "spin", 0, c -> {
        });
        totsuka = helper(ItaruRigs.TOTSUKA, ItaruAnims.TOTSUKA, "still", 0, c -> {
        });

        // Great shuriken: scaled up, no shadow.
        greatShuriken = RigDisplay.register(RigDisplay.builder("itaru_great_shuriken",
                        ItaruRigs.GREAT_SHURIKEN, layer(ItaruRigs.GREAT_SHURIKEN),
                        ItaruAnims.GREAT_SHURIKEN, tex("itaru_great_shuriken"))
                .emissive(tex("itaru_great_shuriken_glow"))
                .setup(c -> c.base(ItaruAnims.GREAT_SHURIKEN.get("spin"), null))
                .scale(3f).shadow(0).build());
    }

    /**
     * The varargs go straight to hide, and each stage builds its own flames() pass.
     */
    private static RigDisplay susanoo(String id, String... hide) {
        return RigDisplay.register(RigDisplay.builder(id, ItaruRigs.SUSANOO,
                        layer(ItaruRigs.SUSANOO), ItaruAnims.SUSANOO, tex("itaru_susanoo"))
                .emissive(tex("itaru_susanoo_glow"))
                .hide(hide).pass(flames())
                .setup(ItaruDisplays::setupSusanoo)
                .scale(3f).shadow(0).build());
    }

    /**
     * Derives the id and both texture paths from spec.name: a spec named x reads
     * textures/entity/itaru/x.png and x_glow.png.
     */
    private static RigDisplay helper(RigSpec spec, AnimLibrary lib, String base, float shadow,
                                     Consumer<AnimController> setup) {
        return RigDisplay.register(RigDisplay.builder(spec.name, spec, layer(spec), lib,
                        tex(spec.name))
                .emissive(tex(spec.name + "_glow"))
                .setup(c -> {
                    c.base(lib.get(base), null);
                    setup.accept(c);
                })
                .shadow(shadow).build());
    }

    // ============================================================ shared FX

    public static final ResourceLocation FLAME = tex("itaru_flame_swirl");

    /** The swirl texture scrolled over the rig in a full-bright red tint, scaled by the
     *  display alpha, with the flame-tagged parts hidden for the pass. */
    static RigDisplay.Pass flames() {
        return (rig, stack, buffers, time, light, alpha) -> {
            // scroll offsets are quantized to the texel grid
            float t = time * 0.012f;
            // With alpha 1 the colour is red 0.34, green about 0.041 and blue about 0.054; alpha 0
            // zeroes all three while the alpha channel stays 1.
            float breath = 0.34f * alpha;
            // U scrolls at a fifth of V's rate and V runs backward; at time 100, t is 1.2, so u =
            // q(0.24) ≈ 0.238 and v = q(-1.2) ≈ 0.801.
            var v = buffers.m_6299_(RenderType.m_110436_(FLAME, q(t * 0.2f), q(-t)));
            // Hidden only for this pass and shown again afterwards, so the rig is left as it was
            // for whatever draws next.
            rig.hideTagged("flame", true);
            // 0xF000F0 packs maximum block and sky light, so the flames ignore world lighting.
            rig.root.m_104306_(stack, v, 0xF000F0, OverlayTexture.f_118083_,
                    breath, breath * 0.12f, breath * 0.16f, 1f);
            rig.hideTagged("flame", false);
        };
    }

    /** Wraps a uv offset into [0, 1) and snaps it to a 1/256 grid. */
    public static float q(float v) {
        // Takes the fractional part through floor, which also wraps negatives: -1.2 becomes 0.8.
        float f = v - (float) Math.floor(v);
        // Snaps to the nearest 256th: 0.24 × 256 = 61.44 rounds to 61, giving 0.23828.
        return Math.round(f * 256f) / 256f;
    }

    // ============================================================ setups

    static void setupItaru(AnimController c, boolean p2) {
        c.base(ItaruAnims.ITARU.get(p2 ? "p2_idle" : "idle"),
                        ItaruAnims.ITARU.get(p2 ? "p2_walk" : "walk"))
                .additive(ItaruAnims.ITARU.get("breathe"));
        // Each weight array pairs entry by entry with the three bones, so both must keep that
        // length; the larger weights sit on the later bones.
        c.look("head", new String[]{"chest", "neck", "head"}, new float[]{0.15f, 0.3f, 0.55f},
                new float[]{0.1f, 0.3f, 0.6f});

        var s = c.springs();
        s.add(new SpringSystem.Chain("pony1", "pony2", "pony3", "pony4", "pony5")
                .stiffness(0.24f).damping(0.5f).drag(6.0f).turnLag(2.0f).gravityFollow(0.8f)
                .sway(0.03f, 0.05f));
        s.add(new SpringSystem.Chain("band_tail1", "band_tail2").stiffness(0.3f).drag(5).gravityFollow(0.9f)
                .sway(0.05f, 0.08f));
        // Runs exactly twice: side -1 builds the "_r" chains first, then +1 builds the "_l"
        // chains.
        for (int side = -1; side <= 1; side += 2) {
            String d = side < 0 ? "_r" : "_l";
            s.add(new SpringSystem.Chain("lock" + d + "1", "lock" + d + "2", "lock" + d + "3")
                    .stiffness(0.38f).drag(5).gravityFollow(0.85f).sway(0.02f, 0.07f));
            // This skips the front cloak, side panel and sleeve chains together, so phase 2 has no
            // sleeve springs either.
            if (p2)
                continue; // no cloak in phase 2
            s.add(new SpringSystem.Chain("cloak_f" + d + "1", "cloak_f" + d + "2", "cloak_f" + d + "3")
                    .stiffness(0.30f).damping(0.55f).drag(7.0f).turnLag(1.4f).gravityFollow(0.7f)
                    .sway(0.02f, 0.05f).phase(side < 0 ? 0.0f : 1.3f).limit(0.7f));
            // side panels face outward (±90°)
            s.add(new SpringSystem.Chain("cloak_s" + d + "1", "cloak_s" + d + "2")
                    .yaw(side < 0 ? 90.0f : -90.0f).stiffness(0.32f).damping(0.55f).drag(6.0f)
                    .turnLag(1.4f).gravityFollow(0.7f).sway(0.02f, 0.05f)
                    .phase(side < 0 ? 0.7f : 2.0f).limit(0.7f));
            s.add(new SpringSystem.Chain("sleeve" + d + "2", "sleeve" + d + "3")
                    .stiffness(0.35f).drag(6).gravityFollow(0.9f).sway(0.02f, 0.05f));
        }
        // Phase 2 stops here, before the back cloak and cord chains, leaving only the ponytail,
        // band tail and lock springs.
        if (p2)
            return;
        s.add(new SpringSystem.Chain("cloak_b1", "cloak_b2", "cloak_b3")
                .yaw(180.0f).stiffness(0.22f).damping(0.5f).drag(8.0f).turnLag(1.8f).gravityFollow(0.6f)
                .sway(0.025f, 0.04f).limit(0.8f));
        s.add(new SpringSystem.Chain("cord1", "cord2").stiffness(0.4f).drag(4).gravityFollow(1.0f));
    }

    static void setupSusanoo(AnimController c) {
        // Uses a null second clip with flames as the additive clip; this setup is shared by all
        // three Susanoo stages.
        c.base(ItaruAnims.SUSANOO.get("idle"), null).additive(ItaruAnims.SUSANOO.get("flames"));
        c.look("skull", new String[]{"ribcage", "skull"}, new float[]{0.3f, 0.6f}, new float[]{0.2f, 0.6f});
        // Turns the cowl chain by 180°, as the back cloak chain is turned.
        c.springs().add(new SpringSystem.Chain("cowl1", "cowl2").yaw(180.0f)
                .stiffness(0.2f).drag(8.0f).gravityFollow(0.6f).sway(0.03f, 0.03f));
    }
}
