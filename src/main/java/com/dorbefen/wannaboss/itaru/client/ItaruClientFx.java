/*
 * Client-side visuals and sounds for the Itaru boss fight, registered once through init(). Hazard
 * renderers draw each frame from a hazard context in camera-relative coordinates. Effect handlers
 * spawn sprites, rings and sounds when an effect packet or marker arrives. The client tick adds
 * appear, land and ambient effects per hazard, idle flames around Susanoo and flock embers, and
 * runs delayed actions queued by later(). The static fields SEEN, LANDED, PENDING, PROPS,
 * sealIndex and breathFrom/breathAt are state shared between these paths.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.client.affliction.ClientAfflictions;
import com.dorbefen.wannaboss.core.client.anim.AnimController;
import com.dorbefen.wannaboss.core.client.arena.ArenaBarrier;
import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.client.boss.ClientBossBars;
import com.dorbefen.wannaboss.core.client.cinematic.CinematicDirector;
import com.dorbefen.wannaboss.core.client.fx.Fx;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxEffects;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.core.client.fx.HazardVisuals;
import com.dorbefen.wannaboss.core.client.fx.SpriteSheet;
import com.dorbefen.wannaboss.core.client.gauge.GaugeStyles;
import com.dorbefen.wannaboss.core.client.hazard.ClientHazards;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.client.rig.RigRenderer;
import com.dorbefen.wannaboss.core.client.screen.ScreenFx;
import com.dorbefen.wannaboss.core.client.sequence.ClientSequences;
import com.dorbefen.wannaboss.core.client.swarm.SwarmRenderer;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.fx.FxPacket;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruFlockEntity;
import com.dorbefen.wannaboss.itaru.entity.SusanooEntity;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;
import com.dorbefen.wannaboss.itaru.worldgen.CrowsRestLayout;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Client-side visuals and sounds for the Itaru fight: hazard renderers,
 * effect handlers, animation marker payoffs, afflictions and ambient
 * emitters.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ItaruClientFx {

    /**
     * Holder of static members only; the private constructor keeps it from being instantiated.
     */
    private ItaruClientFx() {
    }

    /**
     * Every Itaru effect texture sits under textures/fx/itaru/ with a .png suffix, so callers pass
     * only the bare name, for example "smoke".
     */
    static ResourceLocation tex(String n) {
        return WannabeBosses.id("textures/fx/itaru/" + n + ".png");
    }

    // ---- sprite sheets --------------------------------------------------

    static final SpriteSheet CROW = SpriteSheet.strip(tex("crow_flap"), 6, 18, true, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet FEATHER = SpriteSheet.strip(tex("feathers"), 4, 1, true, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet BLACK_FLAME = SpriteSheet.strip(tex("black_flame"), 8, 12, true, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet BLACK_RIM = SpriteSheet.strip(tex("black_flame_rim"), 8, 12, true, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet FIREBALL = SpriteSheet.strip(tex("fireball"), 8, 16, true, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet FIRE_BURST = SpriteSheet.strip(tex("fire_burst"), 10, 20, false, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet EMBER = SpriteSheet.strip(tex("ember"), 4, 10, true, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet SMOKE = SpriteSheet.strip(tex("smoke"), 8, 12, false, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet EMBER_DECAL = SpriteSheet.strip(tex("ember_decal"), 4, 6, true, SpriteSheet.Blend.DECAL_ADDITIVE);
    static final SpriteSheet SEALS = SpriteSheet.strip(tex("seal_glyphs"), 6, 1, true, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet MANGEKYOU = SpriteSheet.single(tex("mangekyou"), SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet GLINT = SpriteSheet.strip(tex("glint"), 6, 24, false, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet SLASH = SpriteSheet.strip(tex("slash"), 6, 30, false, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet FIRE_TONGUE = SpriteSheet.strip(tex("fire_tongue"), 8, 14, true, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet SUS_FLAME = SpriteSheet.strip(tex("sus_flame"), 8, 14, true, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet BLOOD = SpriteSheet.strip(tex("blood"), 4, 10, false, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet MIST = SpriteSheet.strip(tex("mist"), 4, 10, false, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet GLOW = SpriteSheet.single(tex("lantern_glow"), SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet SHARDS = SpriteSheet.strip(tex("shards"), 4, 1, true, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet STREAK = SpriteSheet.single(tex("streak"), SpriteSheet.Blend.ADDITIVE);

    // Ground textures used by hazard visuals and the dream.
    static final ResourceLocation SIGIL_AMA = tex("sigil_amaterasu");
    static final ResourceLocation SIGIL_DREAM = tex("sigil_dream");
    static final ResourceLocation PALM = tex("palm_shadow");
    static final ResourceLocation CLAW = tex("claw_line");
    static final ResourceLocation SEAL_LINE = tex("seal_line");
    static final ResourceLocation TIDE = tex("tide_lane");
    static final ResourceLocation EMBER_TEX = tex("ember_decal");

    /**
     * Wires every client hook for the fight: the illusion sequence, two swarm styles, the ash
     * barrier, the hazard, effect and affliction tables, the strain gauge, item effects and the
     * boss bar style. Each entry is keyed by a string that must match the style or id the shared
     * registries look up.
     */
    public static void init() {
        ClientSequences.register("wannaboss:itaru_tsukuyomi", IllusionScene::new);
        SwarmRenderer.registerStyle("itaru:crow", new SwarmRenderer.Style(CROW, 0.42f, -1));
        SwarmRenderer.registerStyle("itaru:crimson_crow",
                new SwarmRenderer.Style(SpriteSheet.strip(tex("crimson_crow_flap"), 6, 18, true,
                        SpriteSheet.Blend.ADDITIVE), 0.85f, -1));
        ArenaBarrier.register("itaru:ash_veil", new ArenaBarrier.Style(
                tex("ash_veil"), 8, 6, 0xd0ffffff, 6));
        hazards();
        effects();
        afflictions();
        GaugeStyles.register("itaru_strain", ItaruHud::strain);
        ItaruItemFx.init();
        ClientBossBars.registerStyle("wannaboss:itaru", ItaruHud::bossBar);
    }

    /** True when the reduced-visuals option is on. */
    static boolean reduced() {
        return CoreConfig.reducedVisuals();
    }

    /**
     * Uses the random source of the current client level when one is loaded, and otherwise makes a
     * fresh RandomSource, so effect helpers can run between levels without a null check.
     */
    static RandomSource rnd() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null ? mc.f_91073_.f_46441_ : RandomSource.m_216327_();
    }

    // ======================================================================
    // Hazard visuals
    // ======================================================================

    private static void hazards() {
        // Kunai: streak trail, rig prop and a glint at the head.
        HazardVisuals.register("itaru:kunai", (h, c) -> {
            // Inside a hazard visual, c.ox/c.oy/c.oz are camera-relative. Adding c.cam gives the
            // world position, which trail() and prop() need because both take world coordinates.
            if (c.phase != Hazard.Phase.ACTIVE) return;
            double x = c.ox + c.cam.f_82479_, y = c.oy + c.cam.f_82480_, z = c.oz + c.cam.f_82481_;
            // The trail is 0.10 wide and its points live for 3 time units; the colour argument is
            // passed through unchanged.
            trail(h, x, y, z, 0.10f, (float) c.time, -1862277402, 3);
            // The kunai model is lowered by 0.25 and pitched 90 degrees, so it lies along its
            // flight instead of standing upright.
            prop(c, "itaru_kunai", x, y - 0.25, z, h.spin, 1.3f, 1f, 90);
            headGlint(c, h, 0.32f, -788531984);
        });
        // One visual shared by both shuriken styles; the style string decides whether it draws the
        // dim shadow variant.
        HazardVisuals.Visual star = (h, c) -> {
            if (c.phase != Hazard.Phase.ACTIVE) return;
            boolean shadow = h.style.equals("itaru:shuriken_shadow");
            double x = c.ox + c.cam.f_82479_, y = c.oy + c.cam.f_82480_, z = c.oz + c.cam.f_82481_;
            trail(h, x, y, z, 0.12f, (float) c.time, shadow ? 1358928546 : -2130710288, 3);
            // The model spins at 40 degrees per time unit from c.time, so every shuriken turns in
            // step. The shadow variant draws at 0.55 alpha.
            prop(c, "itaru_shuriken", x, y - 0.25, z, (float) (c.time * 40), 1.4f,
                    shadow ? 0.55f : 1f, 0);
            headGlint(c, h, shadow ? 0.2f : 0.3f, shadow ? 1895799458 : -1056967440);
        };
        HazardVisuals.register("itaru:shuriken", star);
        HazardVisuals.register("itaru:shuriken_shadow", star);

        // The great spectral shuriken draws a wider trail (1.1) that lasts longer (5), and its
        // model sits 1.6 lower than the hazard point.
        HazardVisuals.register("itaru:spectral_shuriken", (h, c) -> {
            if (c.phase != Hazard.Phase.ACTIVE) return;
            double x = c.ox + c.cam.f_82479_, y = c.oy + c.cam.f_82480_, z = c.oz + c.cam.f_82481_;
            trail(h, x, y, z, 1.1f, (float) c.time, -1862321349, 5);
            // This prop overload adds a second yaw spin of 24 degrees per time unit on top of
            // h.spin, after the 22 degree pitch.
            prop(c, "itaru_great_shuriken", x, y - 1.6, z, h.spin, 1f, 0.9f, 22, (float) (c.time * 24));
            // spirit flames circling its flight
            int n = reduced() ? 4 : 8;
            for (int i = 0; i < n; i++) {
                // The flames are spaced evenly and orbit together: with n = 8 they sit 45 degrees
                // apart. The ring turns 24 degrees per time unit at radius 2.3 and 0.85 below the
                // hazard point. Under reduced visuals only 4 flames are drawn.
                float a = (float) Math.toRadians(c.time * 24 + i * 360f / n);
                billboard(c, SUS_FLAME, SUS_FLAME.frameForAge((float) c.time + i * 3),
                        c.ox + Mth.m_14031_(a) * 2.3f, c.oy - 0.85f, c.oz + Mth.m_14089_(a) * 2.3f,
                        0.55f, -1325400065, 0);
            }
        });

        // The animation frame is offset by h.id * 3 so that several fireballs on screen do not
        // flicker in lockstep. The sprite size scales with h.a and rolls 6 degrees per time unit.
        HazardVisuals.Visual ball = (h, c) -> {
            if (c.phase != Hazard.Phase.ACTIVE) return;
            billboard(c, FIREBALL, FIREBALL.frameForAge((float) c.time + h.id * 3),
                    c.ox, c.oy, c.oz, h.a * 1.25f, 0xffffffff, (float) (c.time * 6 % 360));
        };
        // The three fireball styles differ only in their hazard data; all three are drawn by the
        // same billboard.
        HazardVisuals.register("itaru:fireball_3", ball);
        HazardVisuals.register("itaru:fireball_5", ball);
        HazardVisuals.register("itaru:fireball_7", ball);

        HazardVisuals.register("itaru:embers", (h, c) -> {
            // Fades in over the 6 time units after h.start, so 3 units in gives alpha 0.5, capped
            // at 1. In LINGER it fades out as 1 - progress instead.
            float a = c.phase == Hazard.Phase.LINGER ? 1f - c.progress
                    : Math.min(1f, (float) (c.time - h.start) / 6f);
            // animated ember decal on the ground
            VertexConsumer vc = c.buffers.m_6299_(EMBER_DECAL.renderType());
            // Adding h.id to the age shifts each ember patch's animation phase, so neighbouring
            // patches do not pulse together.
            int fr = EMBER_DECAL.frameForAge((float) c.time + h.id);
            // The decal's radius is h.a, and its rotation of h.id * 37 degrees gives each patch a
            // different orientation. The UV rectangle is the current frame's cell of the strip.
            FxDraw.groundQuad(vc, c.stack.m_85850_(), c.ox, c.oy + 0.03f, c.oz,
                    h.a, h.id * 37f, FxDraw.alpha(0xffffffff, a),
                    EMBER_DECAL.u0(fr), EMBER_DECAL.v0(fr),
                    EMBER_DECAL.u0(fr) + EMBER_DECAL.du(), EMBER_DECAL.v0(fr) + EMBER_DECAL.dv());
            c.buffers.m_109912_(EMBER_DECAL.renderType());
        });
        // Petal: during the warning a fireball falls toward the landing point.
        HazardVisuals.registerExtra("itaru:petal", (h, c) -> {
            // Only the warning is drawn here; the landing burst is spawned by land() when the
            // hazard turns ACTIVE.
            if (c.phase != Hazard.Phase.WARN) return;
            // Squaring progress makes the fall accelerate. At progress 0.5, p = 0.25 and the
            // remaining offset factor is 0.75, so the fireball is 2.25 off in x, 1.125 off in z
            // and 6.75 above the landing point. At progress 1 the offset is zero.
            float p = c.progress * c.progress; // accelerating fall
            double x = c.ox + c.cam.f_82479_ + (1f - p) * 3.0f;
            double z = c.oz + c.cam.f_82481_ + (1f - p) * 1.5;
            double y = c.oy + c.cam.f_82480_ + (1f - p) * 9.0f;
            billboardWorld(c, FIREBALL, FIREBALL.frameForAge((float) c.time), x, y + 0.4, z, 0.7f, 0xffffffff);
        });
        // The ring is drawn in every phase but DONE: it fades in from 0.4 during WARN, holds at
        // full while ACTIVE and fades out during LINGER.
        HazardVisuals.register("itaru:cinder_ring", (h, c) -> {
            if (c.phase == Hazard.Phase.DONE) return;
            // The radius comes from the hazard's own ring-radius function at the current time, so
            // the ring can grow while it is drawn.
            float r = h.ringRadius(c.time);
            float a = c.phase == Hazard.Phase.WARN ? 0.4f + 0.6f * c.progress
                    : c.phase == Hazard.Phase.LINGER ? 1f - c.progress : 1f;
            // About one flame tongue per block of circumference, with at least 8. At r = 2 the
            // circumference is 12.57, giving 13 tongues, or 8 under reduced visuals (12.57 / 1.6 =
            // 7.85, rounded to 8). At r = 1 the 6 is raised to 8.
            int n = Math.max(8, Math.round(r * 6.2831855f / (reduced() ? 1.6f : 1f)));
            VertexConsumer vc = c.buffers.m_6299_(FIRE_TONGUE.renderType());
            for (int i = 0; i < n; i++) {
                float ang = 6.2831855f * i / n;
                float x = c.ox + Mth.m_14089_(ang) * r, z = c.oz + Mth.m_14031_(ang) * r;
                // Offsetting the age by i * 3 staggers the animation around the ring. All tongues
                // go into one buffer, which is flushed once after the loop.
                int fr = FIRE_TONGUE.frameForAge((float) c.time + i * 3);
                upright(vc, c, FIRE_TONGUE, fr, x, c.oy, z, 0.55f, 1.3f, FxDraw.alpha(0xffffffff, a));
            }
            c.buffers.m_109912_(FIRE_TONGUE.renderType());
        });
        HazardVisuals.register("itaru:amaterasu_sigil", (h, c) -> {
            // During WARN the sigil fades in with progress; in every other phase it fades out as 1
            // - progress.
            float a = c.phase == Hazard.Phase.WARN ? c.progress : 1f - c.progress;
            // The sigil grows from 60% to 100% of h.a over the phase and turns 4 degrees per time
            // unit.
            groundTex(c, SIGIL_AMA, true, c.ox, c.oy + 0.05f, c.oz, h.a * (0.6f + 0.4f * c.progress),
                    (float) (c.time * 4), FxDraw.alpha(0xffffffff, a));
        });
        HazardVisuals.register("itaru:black_flame", (h, c) -> {
            // Fades in over 8 time units after h.start (4 units in gives 0.5) and fades out during
            // LINGER.
            float a = c.phase == Hazard.Phase.LINGER ? 1f - c.progress
                    : Math.min(1f, (float) (c.time - h.start) / 8f);
            // ground texture under the flames
            groundTex(c, TIDE, false, c.ox, c.oy + 0.03f, c.oz, h.a, h.id * 29f,
                    FxDraw.alpha(0xffffffff, a * 0.9f));
            // The flame count grows with the area: h.a = 2 gives 6.4, rounded to 6 (3 when
            // reduced), and h.a = 1 gives 1.6, raised to the minimum of 3.
            int n = Math.max(3, Math.round(h.a * h.a * (reduced() ? 0.8f : 1.6f)));
            // The flame pass and the rim pass each use their own render type and their own flush.
            // scatter() is deterministic, so both passes put their quads on the same points and
            // the rim lines up with its flame.
            for (int pass = 0; pass < 2; pass++) {
                SpriteSheet sh = pass == 0 ? BLACK_FLAME : BLACK_RIM;
                VertexConsumer vc = c.buffers.m_6299_(sh.renderType());
                for (int i = 0; i < n; i++) {
                    // The points spread over a disc of 0.9 * h.a. The third value, k, also varies
                    // each flame's width (0.6 to 1.0) and height (1.1 to 1.7).
                    float[] p = scatter(h.id, i, h.a * 0.9f);
                    float fx = c.ox + p[0], fz = c.oz + p[1];
                    // fx/fz are camera-relative, so this is the flame's horizontal distance from
                    // the camera. Flames fade as the camera nears: at 2.0 or more the factor is 1,
                    // at 1.3 it is 0.5, and at 0.6 or less it is clamped to 0.15.
                    float near = Mth.m_14036_((Mth.m_14116_(fx * fx + fz * fz) - 0.6f) / 1.4f, 0.15f, 1f);
                    int fr = sh.frameForAge((float) c.time + i * 5);
                    upright(vc, c, sh, fr, fx, c.oy, fz, 0.6f + p[2] * 0.4f,
                            1.1f + p[2] * 0.6f, FxDraw.alpha(0xffffffff, a * near));
                }
                c.buffers.m_109912_(sh.renderType());
            }
        });
        // Warning only; the slam plays when it lands.
        HazardVisuals.registerExtra("itaru:palm", (h, c) -> {
            // The palm shadow grows from 0.5 to 1.1 times h.a and brightens from 0.4 to 1.0 alpha
            // over the warning.
            if (c.phase != Hazard.Phase.WARN) return;
            groundTex(c, PALM, false, c.ox, c.oy + 0.06f, c.oz, h.a * (0.5f + 0.6f * c.progress),
                    0, FxDraw.alpha(0xffffffff, 0.4f + 0.6f * c.progress));
        });
        // The three lane styles share lane() and differ only in texture, blend mode and width
        // multiplier; the totsuka lane is 1.4 times as wide.
        HazardVisuals.registerExtra("itaru:rake", (h, c) -> lane(c, h, CLAW, true, 1f));
        HazardVisuals.registerExtra("itaru:totsuka", (h, c) -> lane(c, h, SEAL_LINE, true, 1.4f));
        HazardVisuals.register("itaru:tide_path", (h, c) -> lane(c, h, TIDE, false, 1f));

        // Dream sigil: a slowly turning, pulsing ground sigil.
        HazardVisuals.register("itaru:dream_sigil", (h, c) -> {
            // The sigil fades in from 0.25 during WARN and fades out as 1 - progress in every
            // later phase except DONE.
            if (c.phase == Hazard.Phase.DONE) return;
            float a = c.phase == Hazard.Phase.WARN ? 0.25f + 0.75f * c.progress : 1f - c.progress;
            // The pulse swings between 0.8 and 1.0 as a sine of time; reduced visuals hold it at
            // 1.
            float pulse = reduced() ? 1f : 0.9f + 0.1f * Mth.m_14031_((float) c.time * 0.4f);
            groundTex(c, SIGIL_DREAM, true, c.ox, c.oy + 0.08f, c.oz, h.a, (float) (c.time * 1.5),
                    FxDraw.alpha(0xffffffff, a * pulse));
        });
    }

    /** Camera-facing quad, optionally rolled by {@code rotDeg}. */
    private static void billboard(HazardVisuals.Ctx c, SpriteSheet s, int frame,
                                  float x, float y, float z, float size, int col, float rotDeg) {
        new Fx.Sprite();
        Minecraft mc = Minecraft.m_91087_();
        // The quad axes come from the game's live camera rather than from c.cam, so the sprite
        // always faces the current view, also when called from the affliction path.
        Camera cam = mc.f_91063_.m_109153_();
        Vector3f left = cam.m_252775_();
        Vector3f up = cam.m_253028_();
        // Rotates the left and up axes together by rotDeg in the view plane, then scales both by
        // size, making size a half-extent. At rotDeg 0 the axes are the camera's left and up.
        float cr = Mth.m_14089_(rotDeg * 0.017453292f), sr = Mth.m_14031_(rotDeg * 0.017453292f);
        float lx = (left.x() * cr + up.x() * sr) * size, ly = (left.y() * cr + up.y() * sr) * size,
                lz = (left.z() * cr + up.z() * sr) * size;
        float ux = (up.x() * cr - left.x() * sr) * size, uy = (up.y() * cr - left.y() * sr) * size,
                uz = (up.z() * cr - left.z() * sr) * size;
        VertexConsumer vc = c.buffers.m_6299_(s.renderType());
        PoseStack.Pose pose = c.stack.m_85850_();
        float u0 = s.u0(frame), v0 = s.v0(frame), du = s.du(), dv = s.dv();
        // The four corners go bottom-left, bottom-right, top-right, top-left. The bottom corners
        // take v0 + dv, so each frame's cell is sampled with v growing downward on screen.
        FxDraw.vertex(vc, pose.m_252922_(), pose.m_252943_(), x - lx - ux, y - ly - uy, z - lz - uz, col, u0, v0 + dv);
        FxDraw.vertex(vc, pose.m_252922_(), pose.m_252943_(), x + lx - ux, y + ly - uy, z + lz - uz, col, u0 + du, v0 + dv);
        FxDraw.vertex(vc, pose.m_252922_(), pose.m_252943_(), x + lx + ux, y + ly + uy, z + lz + uz, col, u0 + du, v0);
        FxDraw.vertex(vc, pose.m_252922_(), pose.m_252943_(), x - lx + ux, y - ly + uy, z - lz + uz, col, u0, v0);
        c.buffers.m_109912_(s.renderType());
    }

    private static void billboardWorld(HazardVisuals.Ctx c, SpriteSheet s, int frame,
                                       double x, double y, double z, float size, int col) {
        // Converts a world position to camera-relative, which is what billboard() expects, and
        // draws without roll.
        billboard(c, s, frame, (float) (x - c.cam.f_82479_), (float) (y - c.cam.f_82480_), (float) (z - c.cam.f_82481_),
                size, col, 0);
    }

    /** Vertical quad turned across the view direction. */
    private static void upright(VertexConsumer vc, HazardVisuals.Ctx c, SpriteSheet s, int frame,
                                float x, float y, float z, float halfW, float h, int col) {
        // Face the camera's horizontal bearing.
        float dx = -x, dz = -z;
        // Because x/z are camera-relative, (-x, -z) points from the quad toward the camera. The
        // right axis (dz, -dx)/len is perpendicular to that direction, so the quad stands edge-on
        // to no one.
        float len = Mth.m_14116_(dx * dx + dz * dz);
        // When the quad sits within 1e-4 of the camera's vertical line, the direction is
        // undefined, so it falls back to the x axis.
        float rx = len < 1e-4f ? 1 : dz / len, rz = len < 1e-4f ? 0 : -dx / len;
        PoseStack.Pose pose = c.stack.m_85850_();
        float u0 = s.u0(frame), v0 = s.v0(frame), du = s.du(), dv = s.dv();
        // Unlike billboard(), this writes into the buffer it is given and never flushes. Callers
        // draw many quads and then flush that render type once.
        FxDraw.vertex(vc, pose.m_252922_(), pose.m_252943_(), x - rx * halfW, y, z - rz * halfW, col, u0, v0 + dv);
        FxDraw.vertex(vc, pose.m_252922_(), pose.m_252943_(), x + rx * halfW, y, z + rz * halfW, col, u0 + du, v0 + dv);
        FxDraw.vertex(vc, pose.m_252922_(), pose.m_252943_(), x + rx * halfW, y + h, z + rz * halfW, col, u0 + du, v0);
        FxDraw.vertex(vc, pose.m_252922_(), pose.m_252943_(), x - rx * halfW, y + h, z - rz * halfW, col, u0, v0);
    }

    private static void groundTex(HazardVisuals.Ctx c, ResourceLocation t, boolean additive,
                                  float x, float y, float z, float r, float rot, int col) {
        // Chooses the additive or plain decal render type for texture t; the type is built for
        // each call.
        RenderType type = additive ? FxRenderTypes.decalAdditive(t) : FxRenderTypes.decal(t);
        VertexConsumer vc = c.buffers.m_6299_(type);
        // The UV runs from 0,0 to 1,1, so the whole texture covers the quad of radius r turned by
        // rot degrees.
        FxDraw.groundQuad(vc, c.stack.m_85850_(), x, y, z, r, rot, col, 0, 0, 1, 1);
        c.buffers.m_109912_(type);
    }

    /** Strip-textured ground lane (rake, totsuka, tide path). */
    private static void lane(HazardVisuals.Ctx c, Hazard h, ResourceLocation t, boolean additive, float widthMul) {
        if (c.phase == Hazard.Phase.DONE) return;
        // During WARN the lane rises from 0.25 to 0.80 alpha, it is full while ACTIVE, and it
        // fades as 1 - progress in the remaining phase.
        float a = c.phase == Hazard.Phase.WARN ? 0.25f + 0.55f * c.progress
                : c.phase == Hazard.Phase.ACTIVE ? 1f : 1f - c.progress;
        RenderType type = additive ? FxRenderTypes.decalAdditive(t) : FxRenderTypes.decal(t);
        VertexConsumer vc = c.buffers.m_6299_(type);
        float len = h.a;
        // The strip follows the hazard's yaw at this time, with length h.a and width h.b *
        // widthMul. The last argument grows with length, for example 3 for a 12-block lane.
        FxDraw.strip(vc, c.stack.m_85850_(), c.ox, c.oy + 0.05f, c.oz, h.yawAt(c.time),
                len, h.b * widthMul, FxDraw.alpha(0xffffffff, a), 0,
                len / 4f);
        c.buffers.m_109912_(type);
    }

    /** Deterministic scatter point (hashed, not random — stable per frame). */
    private static float[] scatter(int seed, int i, float r) {
        // Mixes seed and index into one int with multiply and xor-shift steps. The same seed and
        // index give the same point every frame, which keeps scattered flames from jumping around.
        int h = seed * -1640531535 + i * -2048144777;
        h ^= h >>> 15;
        h *= 0x2c1b3c6d;
        h ^= h >>> 12;
        // The low 16 bits pick the angle and the high 16 bits pick k in [0, 1]. For example, k =
        // 0.25 puts the point at half the radius.
        float a = ((h & 0xffff) / 65535f) * 6.2831855f;
        float k = ((h >>> 16 & 0xffff) / 65535f);
        float d = Mth.m_14116_(k) * r; // uniform over the disc
        // Returns x offset, z offset and k. Callers reuse k as a per-point size variation.
        return new float[]{Mth.m_14089_(a) * d, Mth.m_14031_(a) * d, k};
    }

    /** Pushes the hazard's current position onto its streak trail. */
    private static void trail(Hazard h, double x, double y, double z, float width, float time, int col, float life) {
        // The trail key ORs the hazard id into a fixed high-bit prefix, so each hazard finds its
        // own trail again every frame and keeps adding points to it.
        Fx.Trail tr = Fx.trail(0x17a0000000L | h.id, STREAK);
        tr.color = col;
        tr.life = life;
        // Colour and life are overwritten on every push, so the latest call decides how the whole
        // trail is drawn.
        tr.push(x, y, z, width, time);
    }

    /** A spinning glint billboard at the hazard's head. */
    private static void headGlint(HazardVisuals.Ctx c, Hazard h, float size, int col) {
        // (c.time + h.id) % 2 lies in [0, 2), so the frame alternates between 2 and 3, capped at
        // the sheet's last frame. The glint rolls 9 degrees per time unit.
        int fr = Math.min(GLINT.frames() - 1, 2 + (int) ((c.time + h.id) % 2));
        billboard(c, GLINT, fr, c.ox, c.oy, c.oz, size, col, (float) (c.time * 9 % 360));
    }

    /** Draws a rig display model at the hazard's position. */
    private static void prop(HazardVisuals.Ctx c, String display, double x, double y, double z,
                             float yaw, float scale, float alpha, float pitch) {
        prop(c, display, x, y, z, yaw, scale, alpha, pitch, 0);
    }

    /**
     * One animation controller per display name, created on first use and kept for the whole
     * session, so every hazard with the same display shares it.
     */
    private static final Map<String, AnimController> PROPS = new HashMap<>();
    /**
     * A single scratch frame that is refilled completely before each update, so nothing from one
     * prop's call carries into the next.
     */
    private static final AnimController.Frame PROP_FRAME = new AnimController.Frame();

    private static void prop(HazardVisuals.Ctx c, String display, double x, double y, double z,
                             float yaw, float scale, float alpha, float pitch, float spin) {
        RigDisplay d = RigDisplay.get(display);
        // Nothing is drawn if the display is not found or the scale is 0.01 or less.
        if (d == null || scale <= 0.01f) return;
        AnimController ctl = PROPS.computeIfAbsent(display, k -> d.newController());
        AnimController.Frame f = PROP_FRAME;
        // Splits the fractional time into whole ticks and a partial tick: time 12.75 gives
        // gameTime 12 and partialTick 0.75. Motion inputs are zeroed because a prop has no
        // movement of its own.
        f.gameTime = (long) Math.floor(c.time);
        f.partialTick = (float) (c.time - Math.floor(c.time));
        f.ageTicks = (float) c.time;
        f.actionClip = -1;
        f.speed = 0;
        f.lookPitch = 0;
        f.lookYaw = 0;
        f.yawRate = 0;
        f.up = 0;
        f.right = 0;
        f.fwd = 0;
        ctl.update(f);
        PoseStack s = c.stack;
        // Push and pop are paired, so the rotation and scale set here do not reach later draws on
        // the shared stack.
        s.m_85836_();
        s.m_85837_(x - c.cam.f_82479_, y - c.cam.f_82480_, z - c.cam.f_82481_);
        // Yaw is turned by 180 - yaw about the vertical axis, then the optional pitch about x and
        // the extra spin about the vertical axis are applied, in that order.
        s.m_252781_(Axis.f_252436_.m_252977_(180 - yaw));
        if (pitch != 0) s.m_252781_(Axis.f_252529_.m_252977_(pitch));
        if (spin != 0) s.m_252781_(Axis.f_252436_.m_252977_(spin));
        // Negative x and y scales flip the model. The following translate of -1.501 is applied in
        // model space, after the scale.
        s.m_85841_(-d.scale * scale, -d.scale * scale, d.scale * scale);
        s.m_252880_(0f, -1.501f, 0f);
        RigRenderer.draw(d, s, c.buffers, 0xf000f0, OverlayTexture.f_118083_, f.ageTicks, alpha);
        s.m_85849_();
        // Flushes the whole buffer source after each prop, rather than one render type, so the
        // rig's layers are drawn before the next hazard.
        c.buffers.m_109911_();
    }

    // ======================================================================
    // Effect handlers
    // ======================================================================

    private static void effects() {
        // The crows start on a ring 7 to 13 blocks out and 2 to 7 blocks above the point. Their
        // velocity is (target - start) / life, so they reach the point as their life runs out:
        // from 10 blocks with life 25 they move 0.4 per tick.
        FxEffects.register("itaru:crow_gather", p -> {
            RandomSource r = rnd();
            int n = reduced() ? 14 : 30;
            for (int i = 0; i < n; i++) {
                double a = r.m_188500_() * Math.PI * 2;
                double d = 7 + r.m_188500_() * 6;
                double up = 2 + r.m_188500_() * 5;
                double sx = p.x() + Math.cos(a) * d, sy = p.y() + up, sz = p.z() + Math.sin(a) * d;
                float life = 22 + r.m_188503_(10);
                Fx.sprite(CROW, sx, sy, sz)
                        .vel((p.x() - sx) / life, (p.y() - sy) / life, (p.z() - sz) / life)
                        .size(0.5f, 0.3f).life(life).fade(0.1f, 0.15f).frame(r.m_188503_(6));
            }
            playLocal(p.x(), p.y(), p.z(), "crow_flock", 2);
        });

        // Burst sizes are halved under reduced visuals; crowBurst also adds half as many feathers
        // as crows.
        FxEffects.register("itaru:crow_burst", p -> crowBurst(p.x(), p.y(), p.z(), reduced() ? 6 : 12, 1));
        FxEffects.register("itaru:clone_burst", p -> crowBurst(p.x(), p.y(), p.z(), reduced() ? 5 : 10, 1));
        // Ten feathers spread over 1.2 blocks; feathers() halves the count again under reduced
        // visuals.
        FxEffects.register("itaru:flock_scatter", p -> feathers(p.x(), p.y(), p.z(), 10, 1.2f));

        // Crow trail: a small crow burst with a flicker sound.
        FxEffects.register("itaru:crow_trail", p -> {
            // A smaller and slower burst (speed 0.6) than the other crow bursts.
            crowBurst(p.x(), p.y(), p.z(), reduced() ? 4 : 8, 0.6f);
            playLocal(p.x(), p.y(), p.z(), "flicker", 1.4f);
        });

        // Clone fade and substitution husk: smoke and feathers.
        FxEffects.register("itaru:clone_fade", p -> {
            // fitLife appears to tie the smoke animation to the sprite's 16-tick life.
            Fx.sprite(SMOKE, p.x(), p.y(), p.z()).size(1.4f).life(16).fitLife();
            feathers(p.x(), p.y(), p.z(), 6, 0.6f);
        });
        FxEffects.register("itaru:feather_husk", p -> {
            Fx.sprite(SMOKE, p.x(), p.y(), p.z()).size(1.8f).life(18).fitLife();
            feathers(p.x(), p.y(), p.z(), reduced() ? 10 : 22, 1.4f);
            playLocal(p.x(), p.y(), p.z(), "substitute", 1.6f);
        });

        // First the local flight: 48 crows (20 reduced) rising 0.18 to 0.30 per tick with a small
        // random outward drift, living 80 to 119 ticks.
        FxEffects.register("itaru:crow_departure", p -> {
            // The mass flight: crows scatter upward.
            RandomSource r = rnd();
            int n = reduced() ? 20 : 48;
            for (int i = 0; i < n; i++) {
                double a = r.m_188500_() * Math.PI * 2;
                double vx = Math.cos(a) * (0.08 + r.m_188500_() * 0.12);
                double vz = Math.sin(a) * (0.08 + r.m_188500_() * 0.12);
                Fx.sprite(CROW, p.x() + (r.m_188500_() - 0.5), p.y() + r.m_188500_() * 1.6,
                                p.z() + (r.m_188500_() - 0.5))
                        .vel(vx, 0.18 + r.m_188500_() * 0.12, vz)
                        .size(0.45f).life(80 + r.m_188503_(40)).fade(0.05f, 0.3f).frame(r.m_188503_(6));
            }
            feathers(p.x(), p.y() + 1, p.z(), 16, 1);
            playLocal(p.x(), p.y(), p.z(), "crow_departure", 3);

            // Twelve crows fly out to the lantern ring and light each lantern on arrival.
            ClientArenas.Entry arena = ClientArenas.current();
            // Without a current arena, the centre falls back to one block below the effect point.
            Vec3 center = arena != null ? arena.def.centerVec() : new Vec3(p.x(), p.y() - 1.0, p.z());
            double ly = center.f_82480_ + 1.5;
            double ring = 35.8;
            // A random starting lantern, so the lighting order differs on each departure.
            int first = r.m_188503_(12);
            for (int i = 0; i < 12; i++) {
                // Index (first + 5i) mod 12 visits all 12 lanterns once, since 5 and 12 share no
                // factor. With first = 3 the order is 3, 8, 1, 6, 11, 4, 9, 2, 7, 0, 5, 10.
                double a = CrowsRestLayout.petalAngle((first + i * 5) % 12);
                double lx = center.f_82479_ + Math.cos(a) * ring, lz = center.f_82481_ + Math.sin(a) * ring;
                // Crow i flies for 26 + 3i ticks, from 26 up to 59, so the lanterns light one
                // after another.
                int t = 26 + i * 3;
                float g = 0.020f;
                double sx = p.x(), sy = p.y() + 1.2, sz = p.z();
                // The vertical speed includes g*t*(t+1)/2 / t, the total of g + 2g + ... + tg,
                // raising the launch speed to cover a fall that grows by g each tick. The crow
                // then ends near 0.4 above the lantern height.
                Fx.sprite(CROW, sx, sy, sz)
                        .vel((lx - sx) / t, (ly + 0.4 - sy + g * t * (t + 1) / 2.0) / t,
                                (lz - sz) / t)
                        .gravity(g).size(0.5f).life(t).fade(0.05f, 0.08f).frame(i % 6);
                // The flare is queued for the same tick count as the crow's life, so each lantern
                // lights as its crow arrives. It is dropped if the level changes first.
                later(t, () -> lanternFlare(lx, ly, lz));
            }
        });

        // Seal glyphs cycle through the sheet's six frames.
        FxEffects.register("itaru:seal_glyph", p -> {
            // The shared counter steps through frames 0 to 5 on each glyph; floorMod keeps the
            // frame in range even after the int overflows to negative.
            int g = Math.floorMod(sealIndex++, 6);
            Fx.sprite(SEALS, p.x(), p.y() + 0.5, p.z())
                    .vel(0, 0.03, 0).size(0.45f, 0.7f).life(16).fade(0.1f, 0.5f).frame(g).color(-1);
            playLocal(p.x(), p.y(), p.z(), "seal", 1);
        });
        FxEffects.register("itaru:seal_glyph_big", p -> {
            Fx.sprite(SEALS, p.x(), p.y(), p.z())
                    .size(1.6f, 2.6f).life(26).fade(0.15f, 0.5f).frame(5).color(-1);
            playLocal(p.x(), p.y(), p.z(), "seal_big", 2.2f);
        });

        // Katon burst: a fire burst that leaves embers.
        FxEffects.register("itaru:katon_burst", p -> {
            Fx.sprite(FIRE_BURST, p.x(), p.y(), p.z()).size(1.8f).life(14).fitLife();
            embers(p.x(), p.y(), p.z(), reduced() ? 6 : 14, 0.25f);
            playLocal(p.x(), p.y(), p.z(), "katon_breath", 2.5f);
        });
        FxEffects.register("itaru:petal_launch", p -> {
            embers(p.x(), p.y(), p.z(), 4, 0.12f);
            playLocal(p.x(), p.y(), p.z(), "petal_spit", 1.2f);
        });
        // Palm flash and slam: a glint and small ring, then a fire burst,
        // smoke puffs and shards.
        FxEffects.register("itaru:palm_flash", p -> {
            Fx.sprite(GLINT, p.x(), p.y() + 0.3, p.z()).size(1.6f).life(8).fitLife();
            // Each call wraps the ember decal texture in a new single-frame sheet; the ring grows
            // from 0.5 to 3.
            Fx.ring(SpriteSheet.single(EMBER_TEX, SpriteSheet.Blend.DECAL_ADDITIVE),
                    p.x(), p.y() + 0.06, p.z(), 0.5f, 3f).life(10).width(0.8f);
            playLocal(p.x(), p.y(), p.z(), "cinder_ring", 2.2f);
        });
        FxEffects.register("itaru:palm_slam", p -> {
            Fx.sprite(FIRE_BURST, p.x(), p.y() + 1.0, p.z()).size(4.5f).life(16).fitLife()
                    .color(-25950);
            // Three smoke puffs at x offsets -1.1, 0 and 1.1, heights 0.5, 0.9 and 0.5, and z
            // offsets -0.45, +0.45 and -0.45.
            for (int i = 0; i < 3; i++) {
                Fx.sprite(SMOKE, p.x() + (i - 1) * 1.1, p.y() + 0.5 + (i % 2) * 0.4,
                                p.z() + ((i % 2) - 0.5) * 0.9)
                        .vel(0, 0.025, 0).size(2.2f).life(22).fitLife().color(-1056964609);
            }
            // shards() does not scale its count itself, so the 4/10 choice is made here.
            shards(p.x(), p.y() + 0.3, p.z(), reduced() ? 4 : 10, 0.35f);
            playLocal(p.x(), p.y(), p.z(), "palm_slam", 3);
        });
        // Susanoo repel: a ground ring and a raised ring, a large fire burst,
        // spirit flames and embers.
        FxEffects.register("itaru:susanoo_repel", p -> {
            // A wide ground ring (1.5 to 24) and a smaller ring 1.5 up (1.0 to 17), each with its
            // own colour.
            Fx.ring(SpriteSheet.single(EMBER_TEX, SpriteSheet.Blend.DECAL_ADDITIVE),
                    p.x(), p.y() + 0.06, p.z(), 1.5f, 24f).life(16).width(2.4f).color(-50373);
            Fx.ring(SpriteSheet.single(EMBER_TEX, SpriteSheet.Blend.DECAL_ADDITIVE),
                    p.x(), p.y() + 1.5, p.z(), 1.0f, 17f).life(12).width(1.4f).color(-1056998790);
            Fx.sprite(FIRE_BURST, p.x(), p.y() + 2, p.z()).size(7f).life(18).fitLife().color(-25950);
            susanooFlames(p.x(), p.y(), p.z(), 4.5f, reduced() ? 14 : 32);
            embers(p.x(), p.y() + 1, p.z(), reduced() ? 10 : 24, 0.5f);
            // The roar plays 3 blocks above the point and the slam at the point itself.
            playLocal(p.x(), p.y() + 3, p.z(), "susanoo_roar", 4);
            playLocal(p.x(), p.y(), p.z(), "palm_slam", 3);
        });
        FxEffects.register("itaru:parry_spark", p -> {
            Fx.sprite(GLINT, p.x(), p.y(), p.z()).size(1.4f).life(8).fitLife();
            embers(p.x(), p.y(), p.z(), 6, 0.2f);
            playLocal(p.x(), p.y(), p.z(), "parry", 1.8f);
        });
        FxEffects.register("itaru:kunai_glint", p -> {
            Fx.sprite(GLINT, p.x(), p.y(), p.z()).size(0.7f).life(8).fitLife();
            playLocal(p.x(), p.y(), p.z(), "glint", 1);
        });

        // Anchor effects: plant, caw, break and fade.
        FxEffects.register("itaru:anchor_plant", p -> {
            Fx.sprite(GLINT, p.x(), p.y() + 0.3, p.z()).size(0.5f).life(6).fitLife().color(-25950);
            playLocal(p.x(), p.y(), p.z(), "anchor_plant", 1);
        });
        FxEffects.register("itaru:anchor_caw", p -> {
            Fx.sprite(GLINT, p.x(), p.y(), p.z()).size(1.2f).life(10).fitLife();
            playLocal(p.x(), p.y(), p.z(), "caw", 1.6f);
        });
        FxEffects.register("itaru:anchor_break", p -> {
            Fx.sprite(GLINT, p.x(), p.y(), p.z()).size(0.9f).life(6).fitLife();
            embers(p.x(), p.y(), p.z(), 5, 0.15f);
            playLocal(p.x(), p.y(), p.z(), "anchor_break", 1.2f);
        });
        FxEffects.register("itaru:anchor_fade", p ->
                Fx.sprite(SMOKE, p.x(), p.y(), p.z()).size(0.6f).life(10).fitLife());

        // ---- Gaze effects ---------------------------------------------------
        FxEffects.register("itaru:gaze_hush", p -> {
            eyes(p.x(), p.y(), p.z(), 1f);
            playLocal(p.x(), p.y(), p.z(), "gaze_hush", 2.5f);
            Minecraft mc = Minecraft.m_91087_();
            // The text hint is shown only under reduced visuals and only to a player within 48
            // blocks; the squared distance is compared with 48 * 48 = 2304.
            if (reduced() && mc.f_91074_ != null && mc.f_91074_.m_20275_(p.x(), p.y(), p.z()) < 48 * 48) {
                ScreenFx.line(Component.m_237115_("hint.wannaboss.itaru.gaze"), Component.m_237119_(), 30);
            }
        });
        // Susanoo gaze: a glow and a mangekyou at each eye, following the
        // owner entity when one is given.
        FxEffects.register("itaru:susanoo_gaze", p -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null) return;
            // p.b gives the sprite life, with a minimum of 16 ticks; p.a is a yaw in degrees.
            float life = Math.max(16, p.b());
            double yr = Math.toRadians(p.a());
            // (rx, rz) is the sideways axis and (fwx, fwz) a forward step of 0.3. At yaw 0 that is
            // (-1, 0) and (0, 0.3), so the eyes sit at x ± 0.84, 0.3 forward.
            double rx = -Math.cos(yr), rz = -Math.sin(yr);
            double fwx = -Math.sin(yr) * 0.3, fwz = Math.cos(yr) * 0.3;
            // A negative entity id means no owner; an id that is not found also yields null, and
            // the sprites then stay at their spawn point.
            Entity owner = p.entity() >= 0 ? mc.f_91073_.m_6815_(p.entity()) : null;
            // side runs -1 then +1, giving one glow and one eye per side.
            for (int side = -1; side <= 1; side += 2) {
                double ex = p.x() + rx * 0.84 * side + fwx, ez = p.z() + rz * 0.84 * side + fwz;
                Fx.Sprite glow = Fx.sprite(GLOW, ex, p.y() - 0.10, ez)
                        .size(0.8f, 2.2f).life(life).fade(0.2f, 0.3f)
                        .color(reduced() ? -2130743184 : -788559232);
                Fx.Sprite eye = Fx.sprite(MANGEKYOU, ex, p.y() - 0.10, ez)
                        .size(0.5f, 1.25f).life(life).fade(0.12f, 0.25f)
                        .rot(0, reduced() ? 2f : 7f);
                if (owner != null) {
                    glow.follow(owner);
                    eye.follow(owner);
                }
            }
            playLocal(p.x(), p.y(), p.z(), "mangekyou", 3);
        });
        FxEffects.register("itaru:read_flash", p -> {
            eyes(p.x(), p.y(), p.z(), 1.4f);
            playLocal(p.x(), p.y(), p.z(), "read", 2);
        });
        // Basin cleanse: a flat glow and rising glints.
        FxEffects.register("itaru:basin_cleanse", p -> {
            // A wide, flat glow (1.6 by 0.4) that fades out without a fade-in.
            Fx.sprite(GLOW, p.x(), p.y() + 0.6, p.z()).size(1.6f, 0.4f).life(18).fade(0.0f, 0.6f).color(-3880);
            for (int i = 0; i < 8; i++) {
                // Each glint jitters up to ±0.5 in x and z; rnd() is fetched again for each
                // coordinate.
                Fx.sprite(GLINT, p.x() + (rnd().m_188500_() - 0.5), p.y() + 0.2, p.z() + (rnd().m_188500_() - 0.5))
                        .vel(0, 0.08, 0).size(0.4f).life(14).fitLife().color(-5648);
            }
            playLocal(p.x(), p.y(), p.z(), "cleanse", 1.6f);
        });

        FxEffects.register("itaru:witness_caw", p -> {
            Fx.sprite(CROW, p.x(), p.y(), p.z()).size(0.5f).life(20).vel(0, 0.02, 0).fade(0.1f, 0.4f);
            playLocal(p.x(), p.y(), p.z(), "caw", 2.2f);
        });

        // ---- Cough, stumble and collapse ------------------------------------
        FxEffects.register("itaru:cough", p -> {
            // Under the reduced-blood option, 3 mist sprites without gravity replace 5 falling
            // blood sprites.
            boolean rb = CoreConfig.reducedBlood();
            RandomSource r = rnd();
            for (int i = 0; i < (rb ? 3 : 5); i++)
                Fx.sprite(rb ? MIST : BLOOD, p.x(), p.y(), p.z())
                        .vel((r.m_188500_() - 0.5) * 0.05, -0.02, (r.m_188500_() - 0.5) * 0.05)
                        .gravity(rb ? 0 : 0.02f).size(0.2f).life(12).fitLife().frame(r.m_188503_(2));
            playLocal(p.x(), p.y(), p.z(), "cough", 1.4f);
        });
        FxEffects.register("itaru:stumble", p -> {
            Fx.sprite(SMOKE, p.x(), p.y() + 0.2, p.z()).size(1.2f).life(14).fitLife();
            playLocal(p.x(), p.y(), p.z(), "stumble", 1.4f);
        });
        FxEffects.register("itaru:collapse", p -> {
            Fx.sprite(SMOKE, p.x(), p.y() + 0.3, p.z()).size(2.4f).life(20).fitLife();
            playLocal(p.x(), p.y(), p.z(), "collapse", 2);
        });

        FxEffects.register("itaru:mirror_chime", p -> {
            Fx.sprite(GLINT, p.x(), p.y(), p.z()).size(2.2f).life(8).fitLife().color(-5648);
            playLocal(p.x(), p.y(), p.z(), "mirror_chime", 2);
        });
        FxEffects.register("itaru:mirror_break", p -> {
            shards(p.x(), p.y(), p.z(), reduced() ? 10 : 26, 0.5f);
            Fx.sprite(GLINT, p.x(), p.y(), p.z()).size(4f).life(10).fitLife();
            playLocal(p.x(), p.y(), p.z(), "mirror_break", 3);
        });
        FxEffects.register("itaru:gourd_break", p -> {
            shards(p.x(), p.y(), p.z(), reduced() ? 8 : 18, 0.4f);
            Fx.sprite(SEALS, p.x(), p.y(), p.z()).size(2f, 3.5f).life(18).fitLife().frame(5);
            playLocal(p.x(), p.y(), p.z(), "gourd_break", 3);
        });
        FxEffects.register("itaru:dream_break", p -> {
            shards(p.x(), p.y(), p.z(), reduced() ? 12 : 34, 0.6f);
            // The dream sigil ring is placed 3.8 below the effect point.
            Fx.ring(SpriteSheet.single(SIGIL_DREAM, SpriteSheet.Blend.DECAL_ADDITIVE),
                    p.x(), p.y() - 3.8, p.z(), 2f, 20f).life(16).width(2f);
            playLocal(p.x(), p.y(), p.z(), "dream_break", 4);
        });

        // Skull breath: remember where the breath starts so the breath
        // hazard's stream can come from there for a short while.
        FxEffects.register("itaru:skull_breath", p -> {
            // Stores the breath origin 1.2 below the effect point together with the current game
            // time. ambient() then streams the breath hazard from here for 60 ticks.
            breathFrom = new Vec3(p.x(), p.y() - 1.2, p.z());
            // With no level loaded the time is stored as 0.
            breathAt = Minecraft.m_91087_().f_91073_ != null
                    ? Minecraft.m_91087_().f_91073_.m_46467_() : 0;
            playLocal(p.x(), p.y(), p.z(), "skull_breath", 3);
        });
        FxEffects.register("itaru:arrow_catch", p -> {
            Fx.sprite(GLINT, p.x(), p.y(), p.z()).size(1f).life(6).fitLife();
            playLocal(p.x(), p.y(), p.z(), "catch", 1.6f);
        });

        // ---- Cradle rings at two heights, and a dust ring -------------------
        FxEffects.register("itaru:cradle_low", p ->
                Fx.ring(SpriteSheet.single(EMBER_TEX, SpriteSheet.Blend.DECAL_ADDITIVE),
                        p.x(), p.y() + 0.4, p.z(), 3f, 12.5f).life(22).width(0.5f).color(-50373));
        // Matches cradle_low except that it sits 2.6 above the point instead of 0.4 and uses its
        // own colour.
        FxEffects.register("itaru:cradle_high", p ->
                Fx.ring(SpriteSheet.single(EMBER_TEX, SpriteSheet.Blend.DECAL_ADDITIVE),
                        p.x(), p.y() + 2.6, p.z(), 3f, 12.5f).life(22).width(0.5f).color(-25950));
        FxEffects.register("itaru:dust_ring", p ->
                Fx.ring(SpriteSheet.single(EMBER_TEX, SpriteSheet.Blend.DECAL_ADDITIVE),
                        p.x(), p.y() + 0.05, p.z(), 1f, 6f).life(12).width(1f));
    }

    // ---- effect building blocks ----------------------------------------

    static void crowBurst(double x, double y, double z, int n, float speed) {
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            // Horizontal speed is 0.12 to 0.28 times the speed factor, so speed 0.6 gives 0.072 to
            // 0.168 per tick. Each crow also rises 0.05 to 0.17.
            double a = r.m_188500_() * Math.PI * 2, s = (0.12 + r.m_188500_() * 0.16) * speed;
            Fx.sprite(CROW, x, y + (r.m_188500_() - 0.3) * 0.8, z)
                    .vel(Math.cos(a) * s, 0.05 + r.m_188500_() * 0.12, Math.sin(a) * s)
                    .size(0.42f).life(18 + r.m_188503_(12)).fade(0.05f, 0.35f).frame(r.m_188503_(6));
        }
        // Adds half as many feathers as crows, using integer division: 5 crows give 2 feathers
        // before feathers() applies its own reduction.
        feathers(x, y, z, n / 2, 0.8f);
        playLocal(x, y, z, "crow_burst", 1.6f);
    }

    static void feathers(double x, double y, double z, int n, float spread) {
        // Under reduced visuals the count is halved with a floor of 2: 10 becomes 5 and 3 becomes
        // 2.
        if (reduced()) n = Math.max(2, n / 2);
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            Fx.sprite(FEATHER, x + (r.m_188500_() - 0.5) * spread, y + (r.m_188500_() - 0.5) * spread,
                            z + (r.m_188500_() - 0.5) * spread)
                    .vel((r.m_188500_() - 0.5) * 0.06, 0.02 + r.m_188500_() * 0.03, (r.m_188500_() - 0.5) * 0.06)
                    .gravity(0.004f).drag(0.96f).size(0.16f).life(40 + r.m_188503_(30))
                    .rot(r.m_188501_() * 360, (r.m_188501_() - 0.5f) * 8).fade(0.05f, 0.4f)
                    .frame(r.m_188503_(4));
        }
    }

    static void embers(double x, double y, double z, int n, float speed) {
        // Under reduced visuals the count is halved with a floor of 1, so single-ember calls still
        // spawn one ember.
        if (reduced()) n = Math.max(1, n / 2);
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            // Each ember's horizontal speed is a random fraction of speed, and its upward speed
            // lies between 0.04 and 0.04 + speed. The negative gravity keeps embers rising.
            Fx.sprite(EMBER, x, y, z)
                    .vel(Math.cos(a) * speed * r.m_188500_(), 0.04 + r.m_188500_() * speed,
                            Math.sin(a) * speed * r.m_188500_())
                    .gravity(-0.002f).drag(0.92f).size(0.12f).life(16 + r.m_188503_(12)).fade(0, 0.5f)
                    .frame(r.m_188503_(4));
        }
    }

    /**
     * The count is used exactly as passed; callers choose the reduced-visual counts themselves.
     */
    static void shards(double x, double y, double z, int n, float speed) {
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            Fx.sprite(SHARDS, x, y, z)
                    .vel(Math.cos(a) * speed * (0.5 + r.m_188500_()), 0.1 + r.m_188500_() * speed,
                            Math.sin(a) * speed * (0.5 + r.m_188500_()))
                    .gravity(0.03f).size(0.25f + r.m_188501_() * 0.2f).life(20 + r.m_188503_(14))
                    .rot(r.m_188501_() * 360, (r.m_188501_() - 0.5f) * 30).fade(0, 0.4f)
                    .frame(r.m_188503_(4));
        }
    }

    /** A lantern lighting up: a long glow, a brief wide halo, an upward light
     *  beam (skipped under reduced visuals), a few embers and feathers. */
    static void lanternFlare(double x, double y, double z) {
        // A tall glow that lasts 150 ticks, so each lit lantern keeps glowing well after the
        // flash.
        Fx.sprite(GLOW, x, y, z).size(1f, 3f).life(150).fade(0.06f, 0.55f).color(-520114064);
        Fx.sprite(GLOW, x, y, z).size(6f, 2.5f).life(16).fade(0, 0.8f)
                .color(reduced() ? 1090498672 : -1593847648);
        // Under reduced visuals the 7-block upward beam is skipped.
        if (!reduced()) Fx.beam(STREAK, x, y, z, x, y + 7, z).width(0.9f).life(40).color(-1862291344).scroll(0.05f);
        embers(x, y, z, reduced() ? 3 : 8, 0.10f);
        feathers(x, y + 0.3, z, 2, 0.4f);
        playLocal(x, y, z, "mirror_chime", 0.5f);
    }

    /** A delayed client action, dropped if the level changes before it is due. */
    private record Pending(long due, ClientLevel level, Runnable run) {}

    /**
     * Actions queued by later() with their due time and the level they were queued in; the client
     * tick drains it.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * Does nothing when no level is loaded; otherwise the action becomes due at the current game
     * time plus ticks.
     */
    static void later(int ticks, Runnable r) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) PENDING.add(new Pending(mc.f_91073_.m_46467_() + ticks, mc.f_91073_, r));
    }

    /**
     * Expects a loaded level, which onClientTick checks first. Entries from another level are
     * dropped without running.
     */
    private static void runPending(Minecraft mc) {
        if (PENDING.isEmpty()) return;
        long now = mc.f_91073_.m_46467_();
        List<Runnable> due = new ArrayList<>();
        // Due actions are collected first and run after removeIf finishes. An action that calls
        // later() therefore adds to PENDING after the removal pass, so the list is not changed
        // while removeIf walks it.
        PENDING.removeIf(p -> {
            if (p.level() != mc.f_91073_) return true;
            if (p.due() > now) return false;
            due.add(p.run());
            return true;
        });
        for (Runnable r : due) r.run();
    }

    /** A red eye glint, much smaller while a cinematic is active. */
    static void eyes(double x, double y, double z, float scale) {
        // While a cinematic is active the glint is a quarter of its usual size (0.1 instead of
        // 0.4, times scale).
        boolean close = CinematicDirector.isActive();
        Fx.sprite(GLINT, x, y, z)
                .size((close ? 0.1f : 0.4f) * scale).life(10).fitLife().color(-50373);
    }

    // ======================================================================
    // Per-move payoffs keyed by animation marker
    // ======================================================================

    /** Client payoff for an animation marker on Itaru. */
    public static void onMarker(ItaruEntity e, String marker) {
        // Markers are ignored when no level is loaded.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        AnimClip clip = e.currentClip();
        // Clip-dependent choices compare against id, which is empty when no clip is playing; such
        // markers take their default branch.
        String id = clip == null ? "" : clip.id;
        // (fx, fz) is the unit forward vector built from the yaw in e.f_20883_. Sideways offsets
        // below use the perpendicular (-fz, fx).
        double yr = Math.toRadians(e.f_20883_);
        double fx = -Math.sin(yr), fz = Math.cos(yr);
        switch (marker) {
            case "smear" -> {
                // The slash roll depends on the clip: kunai_2 gives 160, kunai_6 gives -70,
                // kunai_4 gives 0, and any other clip gives 20. kunai_4 also draws the larger 2.2
                // slash.
                float rot = id.equals("kunai_2") ? 160f
                        : id.equals("kunai_6") ? -70f : id.equals("kunai_4") ? 0f : 20f;
                Fx.sprite(SLASH, e.m_20185_() + fx * 1.4, e.m_20186_() + 1.25, e.m_20189_() + fz * 1.4)
                        .size(id.equals("kunai_4") ? 2.2f : 1.6f).rot(rot, 0).life(6).fitLife();
                playLocal(e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), "kunai_swing", 1.2f);
            }
            case "draw" -> playLocal(e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), "kunai_draw", 0.8f);
            case "throw" -> playLocal(e.m_20185_(), e.m_20186_() + 1.3, e.m_20189_(),
                    id.equals("throw_fan") ? "kunai_throw" : "shuriken_throw", 1.4f);
            // Offsets the glint 0.4 sideways instead of forward, using the perpendicular of the
            // forward vector.
            case "glint" -> eyes(e.m_20185_() - fz * 0.4, e.m_20186_() + 1.3, e.m_20189_() + fx * 0.4, 0.8f);
            case "inhale" -> playLocal(e.m_20185_(), e.m_20186_() + 1.8, e.m_20189_(), "inhale", 1.2f);
            // These four markers share the eye glint 0.25 forward at eye height; only focus is
            // larger (1.3).
            case "gaze", "focus", "glance", "read" ->
                    eyes(e.m_20185_() + fx * 0.25, e.m_20188_(), e.m_20189_() + fz * 0.25,
                            marker.equals("focus") ? 1.3f : 1f);
            case "bleed" -> bleed(e, fx, fz);
            case "burn" -> burnCloak(e);
            case "eyes" -> {
                // Mangekyou opening: mangekyou sprite behind, eye glint, awakening sound.
                Fx.sprite(MANGEKYOU, e.m_20185_() - fx * 0.6, e.m_20186_() + 2.2, e.m_20189_() - fz * 0.6)
                        .size(0.4f, 2.6f).rot(0, 9).life(30).fade(0.05f, 0.6f);
                eyes(e.m_20185_() + fx * 0.25, e.m_20188_(), e.m_20189_() + fz * 0.25, 1.6f);
                // Played directly with a fixed pitch of 1 rather than through playLocal, so it has
                // no pitch jitter. It is silent if the sound is not found.
                SoundEvent awaken = ItaruSounds.get("mangekyou_sharingan");
                if (awaken != null)
                    mc.f_91073_.m_7785_(e.m_20185_(), e.m_20188_(), e.m_20189_(), awaken,
                            SoundSource.HOSTILE, 3f, 1f, false);
            }
            case "susanoo" -> {
                // Manifestation: spirit flames rising around him.
                susanooFlames(e.m_20185_(), e.m_20186_(), e.m_20189_(), 3.2f, reduced() ? 14 : 30);
                playLocal(e.m_20185_(), e.m_20186_() + 2, e.m_20189_(), "susanoo_rise", 4);
            }
            case "offer" -> Fx.sprite(GLOW, e.m_20185_() + fx * 0.7, e.m_20186_() + 1, e.m_20189_() + fz * 0.7)
                    .size(0.8f, 1.4f).life(40).fade(0.3f, 0.5f).color(-1056984928);
            case "smile" -> playLocal(e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), "last_breath", 1.6f);
            case "command" -> eyes(e.m_20185_() + fx * 0.25, e.m_20188_(), e.m_20189_() + fz * 0.25, 0.8f);
            // step has no client payoff yet; like any unknown marker, it is ignored.
            case "step" -> { }
            default -> { }
        }
    }

    /** Client payoff for an animation marker on Susanoo. */
    public static void onSusanooMarker(SusanooEntity e, String marker) {
        // Markers are ignored when no level is loaded.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        switch (marker) {
            // All four markers raise flames; only roar plays the roar sound, and the rest play the
            // rise sound.
            case "rise", "manifest", "roar", "surge" -> {
                susanooFlames(e.m_20185_(), e.m_20186_(), e.m_20189_(), 3.6f, reduced() ? 12 : 26);
                playLocal(e.m_20185_(), e.m_20186_() + 4, e.m_20189_(),
                        marker.equals("roar") ? "susanoo_roar" : "susanoo_rise", 4);
            }
            case "tell" -> playLocal(e.m_20185_(), e.m_20186_() + 6, e.m_20189_(), "susanoo_tell", 2.5f);
            case "hit" -> {
                // A ground ember ring growing from 2 to 9 at Susanoo's feet.
                Fx.ring(SpriteSheet.single(EMBER_TEX, SpriteSheet.Blend.DECAL_ADDITIVE),
                        e.m_20185_(), e.m_20186_() + 0.05, e.m_20189_(), 2f, 9f).life(12).width(1.2f).color(-50373);
                playLocal(e.m_20185_(), e.m_20186_() + 3, e.m_20189_(), "susanoo_swing", 3.5f);
            }
            case "throw", "cast" ->
                    playLocal(e.m_20185_(), e.m_20186_() + 6, e.m_20189_(), "susanoo_cast", 3f);
            case "glow" -> playLocal(e.m_20185_(), e.m_20186_() + 6, e.m_20189_(), "seal_big", 3f);
            case "shatter" -> {
                shards(e.m_20185_(), e.m_20186_() + 6, e.m_20189_(), reduced() ? 16 : 44, 0.7f);
                playLocal(e.m_20185_(), e.m_20186_() + 4, e.m_20189_(), "susanoo_shatter", 4);
            }
            case "release" -> {
                Fx.ring(SpriteSheet.single(SIGIL_DREAM, SpriteSheet.Blend.DECAL_ADDITIVE),
                        e.m_20185_(), e.m_20186_() + 0.1, e.m_20189_(), 1f, 26f).life(18).width(3f);
                playLocal(e.m_20185_(), e.m_20186_() + 4, e.m_20189_(), "dream_release", 5);
            }
            case "break" -> playLocal(e.m_20185_(), e.m_20186_() + 4, e.m_20189_(), "dream_break", 4);
            case "settle" -> playLocal(e.m_20185_(), e.m_20186_() + 4, e.m_20189_(), "susanoo_settle", 3);
            default -> { }
        }
    }

    /** A few drops of blood just below eye height; mist replaces them under
     *  the reduced-blood option. */
    private static void bleed(ItaruEntity e, double fx, double fz) {
        // Under reduced blood the drops become mist without gravity.
        boolean rb = CoreConfig.reducedBlood();
        // The drops start 0.25 forward and 0.10 to the side of the eye position, 0.08 below it.
        double x = e.m_20185_() + fx * 0.25 + fz * 0.10;
        double y = e.m_20188_() - 0.08;
        double z = e.m_20189_() + fz * 0.25 - fx * 0.10;
        // Three drops, each 0.05 lower than the last, living 16, 20 and 24 ticks so they fade out
        // one after another.
        for (int i = 0; i < 3; i++)
            Fx.sprite(rb ? MIST : BLOOD, x, y - i * 0.05, z)
                    .vel(0, -0.015, 0).gravity(rb ? 0 : 0.01f).size(0.12f).life(16 + i * 4).fitLife();
        playLocal(x, y, z, "bleed", 0.8f);
    }

    /** Cloak burn: fire tongues rising around the body, embers and a burn sound. */
    private static void burnCloak(ItaruEntity e) {
        // Fire tongues start within 0.25 to 0.45 of the body, between 0.2 and 1.7 high, and rise
        // slowly.
        RandomSource r = rnd();
        int n = reduced() ? 10 : 24;
        for (int i = 0; i < n; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            double rad = 0.25 + r.m_188500_() * 0.20;
            Fx.sprite(FIRE_TONGUE, e.m_20185_() + Math.cos(a) * rad,
                            e.m_20186_() + 0.2 + r.m_188500_() * 1.5, e.m_20189_() + Math.sin(a) * rad)
                    .vel(0, 0.02 + r.m_188500_() * 0.03, 0)
                    .size(0.35f, 0.15f).life(14 + r.m_188503_(12)).fade(0.1f, 0.4f)
                    .frame(r.m_188503_(8)).color(-34182);
        }
        // embers() halves its fixed count of 20 to 10 under reduced visuals.
        embers(e.m_20185_(), e.m_20186_() + 1.2, e.m_20189_(), 20, 0.18f);
        playLocal(e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), "cloak_burn", 2.5f);
    }

    /** Rising spirit flames scattered in a ring around a point. */
    static void susanooFlames(double x, double y, double z, float r, int n) {
        RandomSource rr = rnd();
        for (int i = 0; i < n; i++) {
            // Each flame lands at 0.6 to 1.1 times the given radius, so r = 3.2 places flames
            // between 1.92 and 3.52 from the centre.
            double a = rr.m_188500_() * Math.PI * 2, d = r * (0.6 + rr.m_188500_() * 0.5);
            Fx.sprite(SUS_FLAME, x + Math.cos(a) * d, y + 0.3 + rr.m_188500_() * 1.5, z + Math.sin(a) * d)
                    .vel(0, 0.08 + rr.m_188500_() * 0.06, 0)
                    .size(0.8f + rr.m_188501_() * 0.6f, 0.3f).life(16 + rr.m_188503_(12)).fade(0.1f, 0.5f)
                    .frame(rr.m_188503_(8));
        }
    }

    // ======================================================================
    // Affliction visuals
    // ======================================================================

    private static void afflictions() {
        // Black flame: flames on the body (hidden in first person) and a
        // dark band at the bottom of the screen.
        ClientAfflictions.register("itaru_black_flame", new ClientAfflictions.Visual() {
            // Draws the body flames in camera-relative space around the entity position of the
            // current frame.
            @Override
            public void renderWorld(Entity e, PoseStack stack, MultiBufferSource buffers,
                                    Vec3 cam, float partial, float time) {
                Minecraft mc = Minecraft.m_91087_();
                // When the afflicted entity is the one being viewed in first person, the flames
                // are skipped so they do not cover the view.
                if (e == mc.m_91288_() && mc.f_91066_.m_92176_().m_90612_()) return;
                // The camera-relative position is built from partial, the
                // e.f_19854_/f_19855_/f_19856_ fields and the entity's current position.
                double x = Mth.m_14139_(partial, e.f_19854_, e.m_20185_()) - cam.f_82479_;
                double y = Mth.m_14139_(partial, e.f_19855_, e.m_20186_()) - cam.f_82480_;
                double z = Mth.m_14139_(partial, e.f_19856_, e.m_20189_()) - cam.f_82481_;
                // A minimal context, so the upright() helper can be reused here; upright() reads
                // only the stack from it.
                HazardVisuals.Ctx c = ItaruClientFx.ctx(stack, buffers, cam, time);
                // Flame pass, then rim pass, four quads each around the body.
                VertexConsumer body = buffers.m_6299_(BLACK_FLAME.renderType());
                for (int i = 0; i < 4; i++) {
                    // Four quads a quarter turn apart, 0.3 from the body, slowly turning with
                    // time. They stack 0.35 higher each: 0, 0.35, 0.70 and 1.05.
                    float a = i * 1.5707964f + time * 0.02f;
                    upright(body, c, BLACK_FLAME, BLACK_FLAME.frameForAge(time + i * 4),
                            (float) x + Mth.m_14089_(a) * 0.3f, (float) y + i * 0.35f, (float) z + Mth.m_14031_(a) * 0.3f,
                            0.35f, 0.8f, 0xffffffff);
                }
                // Flushed only when the buffers are a BufferSource; otherwise the caller's buffers
                // are left to draw them.
                if (buffers instanceof MultiBufferSource.BufferSource bs) bs.m_109912_(BLACK_FLAME.renderType());
                VertexConsumer rim = buffers.m_6299_(BLACK_RIM.renderType());
                for (int i = 0; i < 4; i++) {
                    float a = i * 1.5707964f + time * 0.02f;
                    upright(rim, c, BLACK_RIM, BLACK_RIM.frameForAge(time + i * 4),
                            (float) x + Mth.m_14089_(a) * 0.3f, (float) y + i * 0.35f, (float) z + Mth.m_14031_(a) * 0.3f,
                            0.35f, 0.8f, 0xffffffff);
                }
                if (buffers instanceof MultiBufferSource.BufferSource bs) bs.m_109912_(BLACK_RIM.renderType());
            }

            @Override
            public void renderScreen(GuiGraphics g, float partial, int width, int height, float time) {
                // The band covers the bottom seventh of the screen in 2-pixel rows that fade
                // upward. At height 700 the band is 100 pixels, and alpha falls from 0.45 at the
                // bottom edge to 0.225 halfway up.
                int band = height / 7;
                for (int i = 0; i < band; i += 2) {
                    g.m_280509_(0, height - i - 2, width, height - i,
                            FxDraw.alpha(-15464438, 0.45f * (1f - i / (float) band)));
                }
            }
        });

        // Seal: dream sigils at the feet and at chest height, thin bars at
        // the top and bottom of the screen.
        ClientAfflictions.register("itaru_seal", new ClientAfflictions.Visual() {
            @Override
            public void renderWorld(Entity e, PoseStack stack, MultiBufferSource buffers,
                                    Vec3 cam, float partial, float time) {
                float x = (float) (Mth.m_14139_(partial, e.f_19854_, e.m_20185_()) - cam.f_82479_),
                        y = (float) (Mth.m_14139_(partial, e.f_19855_, e.m_20186_()) - cam.f_82480_),
                        z = (float) (Mth.m_14139_(partial, e.f_19856_, e.m_20189_()) - cam.f_82481_);
                // Both sigils share one additive render type and one flush.
                RenderType type = FxRenderTypes.decalAdditive(SIGIL_DREAM);
                VertexConsumer vc = buffers.m_6299_(type);
                // A larger sigil at the feet and a smaller one at chest height turn in opposite
                // directions at different rates.
                FxDraw.groundQuad(vc, stack.m_85850_(), x, y + 0.05f, z, 0.9f, time * 3, 0xd0ffffff, 0, 0, 1, 1);
                FxDraw.groundQuad(vc, stack.m_85850_(), x, y + 1.0f, z, 0.6f, -time * 4, 0x90ffffff, 0, 0, 1, 1);
                if (buffers instanceof MultiBufferSource.BufferSource bs) bs.m_109912_(type);
            }

            @Override
            public void renderScreen(GuiGraphics g, float partial, int width, int height, float time) {
                // Two 6-pixel bars of the same colour, one at the top edge and one at the bottom.
                int col = FxDraw.alpha(-9565420, 0.25f);
                g.m_280509_(0, 0, width, 6, col);
                g.m_280509_(0, height - 6, width, height, col);
            }
        });
    }

    /** Builds a hazard draw context so affliction visuals can reuse the
     *  hazard drawing helpers. */
    private static HazardVisuals.Ctx ctx(PoseStack stack, MultiBufferSource buffers, Vec3 cam, float time) {
        // Only stack, buffers, cam and time are filled; phase, progress and the origin fields keep
        // their defaults.
        HazardVisuals.Ctx c = new HazardVisuals.Ctx();
        c.stack = stack;
        // Reuses the given buffers when they are a BufferSource; otherwise it takes the client's
        // own buffer source, so helpers that flush always have one.
        c.buffers = buffers instanceof MultiBufferSource.BufferSource bs ? bs
                : Minecraft.m_91087_().m_91269_().m_110104_();
        c.cam = cam;
        c.time = time;
        return c;
    }

    // ======================================================================
    // Client tick — delayed actions, hazard sounds, ambient emitters
    // ======================================================================

    private static final Set<Integer> SEEN = new HashSet<>();
    /**
     * SEEN and LANDED hold the ids of hazards already given their appear and land effects, so each
     * fires once per id. Both are trimmed each tick to the live ids, so a returning id fires
     * again.
     */
    private static final Set<Integer> LANDED = new HashSet<>();
    /**
     * Rotating counter for the seal glyph frame; it only ever increases.
     */
    private static int sealIndex;
    @Nullable
    private static Vec3 breathFrom;
    /**
     * The game time of the last skull breath; ambient() uses breathFrom only while less than 60
     * ticks have passed.
     */
    private static long breathAt;

    /**
     * Runs once per client tick at the END phase and does nothing without a level or while
     * mc.m_91104_() is true.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_()) return;
        // Delayed actions run before the hazard pass, so a lantern flare due this tick appears in
        // the same tick.
        runPending(mc);
        long now = mc.f_91073_.m_46467_();
        RandomSource r = mc.f_91073_.f_46441_;
        Set<Integer> alive = new HashSet<>();
        // Only hazards whose style starts with "itaru:" are handled; the rest belong to other
        // fights.
        for (Hazard h : ClientHazards.all()) {
            if (!h.style.startsWith("itaru:")) continue;
            alive.add(h.id);
            // Positions are resolved at the current game time against the hazard's anchor, so
            // moving hazards trigger at their current spot.
            Vec3 anchor = ClientHazards.anchorPos(h, 0);
            double x = h.ox(now, anchor), y = h.oy(now, anchor), z = h.oz(now, anchor);
            Hazard.Phase ph = h.phase(now);
            // The add succeeds only the first time an id is seen, which gates appear(); LANDED
            // gates land() the same way on the first ACTIVE tick.
            if (SEEN.add(h.id)) appear(h, x, y, z);
            if (ph == Hazard.Phase.ACTIVE && LANDED.add(h.id)) land(h, x, y, z);
            // Ambient emitters run on every ACTIVE tick, on top of the one-time land effect.
            if (ph == Hazard.Phase.ACTIVE) ambient(h, x, y, z, now, r);
        }
        // Ids of hazards that are gone leave both sets, so the sets do not grow across the fight.
        SEEN.retainAll(alive);
        LANDED.retainAll(alive);

        // Susanoo's idle flames (every other tick)
        if (now % 2 == 0)
        for (SusanooEntity s : mc.f_91073_.m_45976_(SusanooEntity.class,
                mc.f_91074_ == null ? new AABB(0, 0, 0, 0, 0, 0) : mc.f_91074_.m_20191_().m_82400_(96))) {
            // Skipped while the form value is below 0.3 or flag 1 is set. The flame alpha then
            // follows form(), so faint forms give faint flames.
            if (s.form() < 0.3f || s.flag(1)) continue;
            // One flame per even tick under reduced visuals, three otherwise. The flames ring
            // Susanoo at 2.6 to 4.0 blocks.
            int n = reduced() ? 1 : 3;
            for (int i = 0; i < n; i++) {
                double a = r.m_188500_() * Math.PI * 2, d = 2.6 + r.m_188500_() * 1.4;
                Fx.sprite(SUS_FLAME, s.m_20185_() + Math.cos(a) * d, s.m_20186_() + 0.2 + r.m_188500_() * 1.2,
                                s.m_20189_() + Math.sin(a) * d)
                        .vel(0, 0.06 + r.m_188500_() * 0.05, 0)
                        .size(0.7f + r.m_188501_() * 0.5f, 0.25f).life(14 + r.m_188503_(10)).fade(0.15f, 0.5f)
                        .frame(r.m_188503_(8)).color(FxDraw.alpha(0xffffffff, s.form()));
            }
            // About one tick in four, a single ember drifts from a random point within ±2.5 blocks
            // and 1 to 7 blocks up.
            if (r.m_188503_(4) == 0)
                embers(s.m_20185_() + (r.m_188500_() - 0.5) * 5, s.m_20186_() + 1 + r.m_188500_() * 6,
                        s.m_20189_() + (r.m_188500_() - 0.5) * 5, 1, 0.05f);
        }

        // Embers drifting from crimson crow flocks (every other tick under reduced visuals)
        if (mc.f_91074_ != null)
        for (ItaruFlockEntity f : mc.f_91073_.m_45976_(ItaruFlockEntity.class,
                mc.f_91074_.m_20191_().m_82400_(64))) {
            // Only crimson crow flocks that are not scattering emit embers, within 64 blocks of
            // the player.
            if (!"itaru:crimson_crow".equals(f.style()) || f.scattering()) continue;
            // Under reduced visuals the even ticks are skipped, halving the ember rate.
            if (reduced() && now % 2 == 0) continue;
            float rad = f.radius();
            embers(f.m_20185_() + (r.m_188500_() - 0.5) * rad * 2,
                    f.m_20186_() + (r.m_188500_() - 0.5) * rad,
                    f.m_20189_() + (r.m_188500_() - 0.5) * rad * 2, 1, 0.04f);
        }
    }

    /**
     * One-time sounds when a hazard id is first seen; styles not listed stay silent.
     */
    private static void appear(Hazard h, double x, double y, double z) {
        switch (h.style) {
            case "itaru:fireball_3", "itaru:fireball_5", "itaru:fireball_7" ->
                    playLocal(x, y, z, "fireball_roar", 3);
            case "itaru:spectral_shuriken" -> playLocal(x, y, z, "spectral_spin", 3);
            case "itaru:amaterasu_sigil" -> playLocal(x, y, z, "sigil_open", 2);
            case "itaru:dream_sigil" -> playLocal(x, y, z, "dream_channel", 5);
            case "itaru:totsuka" -> playLocal(x, y, z, "seal_line", 2);
            default -> { }
        }
    }

    /**
     * Runs on the first ACTIVE tick of each hazard id.
     */
    private static void land(Hazard h, double x, double y, double z) {
        switch (h.style) {
            case "itaru:petal" -> {
                Fx.sprite(FIRE_BURST, x, y + 0.7, z).size(h.a * 1.2f).life(12).fitLife();
                playLocal(x, y, z, "petal_land", 1.6f);
            }
            // Large flames play the ignite sound; every third small one crawls.
            case "itaru:black_flame" -> {
                // Flames with h.a above 2.5 play the ignite sound; smaller ones crawl only when
                // the id is a multiple of 3.
                if (h.a > 2.5f) playLocal(x, y, z, "amaterasu_ignite", 2.5f);
                else if (h.id % 3 == 0) playLocal(x, y, z, "black_flame_crawl", 1.4f);
            }
            // Replays the palm_slam handler locally through a built packet with entity id -1, so
            // the slam comes from the same code as a server-sent one.
            case "itaru:palm" -> FxEffects.handle(new FxPacket(
                    "itaru:palm_slam", x, y, z, 0, 0, 0, 0, 0, -1));
            case "itaru:rake" -> playLocal(x, y, z, "rake", 2.5f);
            case "itaru:totsuka" -> playLocal(x, y, z, "totsuka_thrust", 3);
            case "itaru:cinder_ring" -> playLocal(x, y, z, "cinder_ring", 2.5f);
            case "itaru:breath" -> playLocal(x, y, z, "skull_breath", 3);
            default -> { }
        }
    }

    /**
     * Per-tick emitters for ACTIVE hazards; styles not listed emit nothing.
     */
    private static void ambient(Hazard h, double x, double y, double z, long now, RandomSource r) {
        switch (h.style) {
            case "itaru:fireball_3", "itaru:fireball_5", "itaru:fireball_7" -> {
                // Two embers every tick, or every other tick under reduced visuals. Smoke rises
                // from above the ball every third tick.
                if (!reduced() || now % 2 == 0) embers(x, y, z, 2, 0.12f);
                if (now % 3 == 0) Fx.sprite(SMOKE, x, y + h.a * 0.4, z).vel(0, 0.03, 0)
                        .size(h.a * 0.6f).life(16).fitLife().color(-1325400065);
            }
            case "itaru:embers" -> {
                // One ember on average every 4 ticks, or every 10 under reduced visuals, somewhere
                // within the patch size h.a.
                if (r.m_188503_(reduced() ? 10 : 4) == 0)
                    embers(x + (r.m_188500_() - 0.5) * h.a, y + 0.1, z + (r.m_188500_() - 0.5) * h.a, 1, 0.04f);
            }
            case "itaru:breath" -> {
                // Stream from a skull breath started within the last 60 ticks,
                // otherwise from above the hazard.
                Vec3 from = breathFrom != null && now - breathAt < 60 ? breathFrom : new Vec3(x, y + 7, z);
                int n = reduced() ? 1 : 3;
                for (int i = 0; i < n; i++) {
                    // Each flame aims within ±0.85 * h.b degrees of the hazard's current yaw.
                    float yaw = h.yawAt(now) + (r.m_188501_() - 0.5f) * h.b * 1.7f;
                    double rr = Math.toRadians(yaw);
                    // The target distance runs from h.c + 1 to h.a: with h.c = 2 and h.a = 10, it
                    // falls between 3 and 10 blocks.
                    double d = h.c + 1 + r.m_188500_() * (h.a - h.c - 1);
                    double tx = x - Math.sin(rr) * d, tz = z + Math.cos(rr) * d;
                    int life = 14 + r.m_188503_(6);
                    // Velocity is (target - origin) / life, so each flame travels from the breath
                    // origin to 0.6 above the target over its 14 to 19 tick life.
                    Fx.sprite(SUS_FLAME, from.f_82479_, from.f_82480_, from.f_82481_)
                            .vel((tx - from.f_82479_) / life, (y + 0.6 - from.f_82480_) / life,
                                    (tz - from.f_82481_) / life)
                            .size(0.7f, 2.2f).life(life).fade(0.05f, 0.35f).frame(r.m_188503_(8))
                            .color(-1593835521);
                }
                // Every other tick, one ember appears within ±2 blocks of the hazard point.
                if (now % 2 == 0)
                    embers(x + (r.m_188500_() - 0.5) * 4, y + 0.3, z + (r.m_188500_() - 0.5) * 4, 1, 0.08f);
            }
            default -> { }
        }
    }

    // ======================================================================
    // Shared helpers
    // ======================================================================

    /** Play a FX sound client-side at the given point. */
    static void playLocal(double x, double y, double z, String name, float volume) {
        // Silent when the sound name is not found or no level is loaded. The pitch is varied
        // randomly between 0.95 and 1.05 so repeated sounds differ slightly.
        Minecraft mc = Minecraft.m_91087_();
        SoundEvent e = ItaruSounds.get(name);
        if (e != null && mc.f_91073_ != null)
            mc.f_91073_.m_7785_(x, y, z, e, SoundSource.HOSTILE,
                    volume, 0.95f + mc.f_91073_.f_46441_.m_188501_() * 0.1f, false);
    }
}
