/*
 * Registers the Varyn entity's client visuals: named particle effects with FxEffects and named
 * hazard painters with HazardVisuals, all installed only when init() runs. Effect callbacks read a
 * parameter object p (a position, an optional second point or direction in a/b/c, and a color) and
 * spawn sprites, beams and rings through the Fx builders, using the sparks, debris, starShards and
 * dust helpers for bursts. Beats that must land later are queued by later() in the shared LATER
 * list and run by onClientTick once the level's m_46467_ reading reaches their due value. Hazard
 * painters receive a hazard h and a frame context c and draw decals, bands, lanes and quads whose
 * size and alpha follow c.phase and c.progress. When CoreConfig reports reduced visuals, counts
 * drop and some glows are skipped.
 */
package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.fx.Fx;
import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.fx.FxEffects;
import com.dorbefen.wannaboss.core.client.fx.FxRenderTypes;
import com.dorbefen.wannaboss.core.client.fx.HazardVisuals;
import com.dorbefen.wannaboss.core.client.fx.SpriteSheet;
import com.dorbefen.wannaboss.core.client.hazard.ClientHazards;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side visuals for Varyn: particle effects registered with {@link FxEffects}
 * and ground/beam painters registered with {@link HazardVisuals}. Reduced visuals
 * thins out the particles.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class VarynFxClient {

    /**
     * Private constructor: every member of the class is static, so it is never instantiated.
     */
    private VarynFxClient() {
    }

    /**
     * Builds the mod resource location textures/fx/varyn/<n>.png through WannabeBosses.id; every
     * sheet and texture constant below is made through it.
     */
    static ResourceLocation tex(String n) {
        return WannabeBosses.id("textures/fx/varyn/" + n + ".png");
    }

    // ── Sprite sheets ───────────────────────────────────────────────
    static final SpriteSheet SMEAR     = SpriteSheet.strip(tex("smear"), 6, 30f, false, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet GLINT     = SpriteSheet.strip(tex("glint"), 6, 24f, false, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet CLASH     = SpriteSheet.strip(tex("clash"), 7, 28f, false, SpriteSheet.Blend.ADDITIVE);
    /**
     * SPARK, DEBRIS and STAR_SHARD are four-frame strips, and the burst helpers pick a frame per
     * particle with frame(r.m_188503_(4)), so changing their frame count means changing those
     * calls too.
     */
    static final SpriteSheet SPARK     = SpriteSheet.strip(tex("spark"), 4, 1f,  true,  SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet WISP      = SpriteSheet.strip(tex("wisp"),  8, 12f, false, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet DUST      = SpriteSheet.strip(tex("dust"),  6, 10f, false, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet DEBRIS    = SpriteSheet.strip(tex("debris"),4, 1f,  true,  SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet STAR      = SpriteSheet.strip(tex("star"),  6, 14f, false, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet STAR_SHARD= SpriteSheet.strip(tex("star_shard"), 4, 1f, true, SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet COMET     = SpriteSheet.strip(tex("comet"), 4, 12f, true,  SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet GLOW      = SpriteSheet.single(tex("glow"),   SpriteSheet.Blend.ADDITIVE);
    static final SpriteSheet SHIELD    = SpriteSheet.single(tex("shield"), SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet MIST      = SpriteSheet.strip(tex("mist"), 6, 10f, false, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet BOLT      = SpriteSheet.single(tex("bolt"),   SpriteSheet.Blend.ADDITIVE);
    /**
     * Uses the same cracks texture as the CRACKS location below: this sheet is used for the crack
     * sprites spawned by bolt, slam and world_impact, while CRACKS is painted by the hazard
     * decals.
     */
    static final SpriteSheet CRACK_DECAL = SpriteSheet.single(tex("cracks"),      SpriteSheet.Blend.DECAL);

    // ── Ring band sheets (for Fx.ring) ──────────────────────────────
    static final SpriteSheet RING_SHOCK   = SpriteSheet.single(tex("band_shock"),   SpriteSheet.Blend.DECAL_ADDITIVE);
    static final SpriteSheet RING_STAR    = SpriteSheet.single(tex("band_star"),    SpriteSheet.Blend.DECAL_ADDITIVE);
    static final SpriteSheet RING_CURRENT = SpriteSheet.single(tex("band_current"), SpriteSheet.Blend.DECAL_ADDITIVE);

    // Textures painted directly by the hazard painters via the engine's RenderType helpers.
    static final ResourceLocation GRIP_RUNE = tex("grip_rune");
    static final ResourceLocation HAND_SHADOW = tex("hand_shadow");
    static final ResourceLocation WORLD_SHADOW = tex("world_shadow");
    static final ResourceLocation CRACKS = tex("cracks");
    static final ResourceLocation VORTEX = tex("vortex");
    static final ResourceLocation SIGIL = tex("sigil");
    /**
     * The band textures here are the same files as the RING_* sheets, but ringBand paints them
     * directly; BAND_RUNE has no sheet counterpart.
     */
    static final ResourceLocation BAND_SHOCK = tex("band_shock");
    static final ResourceLocation BAND_STAR = tex("band_star");
    static final ResourceLocation BAND_CURRENT = tex("band_current");
    static final ResourceLocation BAND_RUNE = tex("band_rune");
    static final ResourceLocation LANE_RED = tex("lane_red");
    static final ResourceLocation LANE_FAULT = tex("lane_fault");
    static final ResourceLocation LANE_SHADOW = tex("lane_shadow");
    static final ResourceLocation LANE_GOLD = tex("lane_gold");
    static final ResourceLocation CHAIN = tex("chain");
    static final ResourceLocation CHEVRON = tex("chevron");
    static final ResourceLocation STREAK = tex("streak");

    // ── delayed beats (echoes, late shockwaves); ticked off the client level time ──
    private record Later(long at, Runnable r) {
    }

    /**
     * Pending delayed beats, shared by later(), which appends, and onClientTick, which removes and
     * runs the due ones; entries keep insertion order, so beats due on the same tick run in the
     * order they were queued.
     */
    private static final List<Later> LATER = new ArrayList<>();

    /**
     * Registers the world effects, then the item effects, then the hazard painters; none of this
     * file's effect or painter names are registered until this runs.
     */
    public static void init() {
        effects();
        itemEffects();
        hazards();
    }

    /**
     * Read on every call rather than cached, so a config change affects the next effect or painted
     * frame.
     */
    static boolean reduced() {
        return CoreConfig.reducedVisuals();
    }

    /**
     * Uses the f_46441_ source of mc.f_91073_ when that field is set, otherwise a fresh one from
     * RandomSource.m_216327_, so effects can still be spawned while f_91073_ is null.
     */
    static RandomSource rnd() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null ? mc.f_91073_.f_46441_ : RandomSource.m_216327_();
    }

    /**
     * Queues r to run after the given number of ticks, measured against the level's m_46467_
     * value; if f_91073_ is null the call is dropped and r never runs.
     */
    static void later(int ticks, Runnable r) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // The due time is stored as an absolute value, so a delay of 0 becomes due at the next END
        // client tick and each entry is independent of how many others are queued.
        LATER.add(new Later(mc.f_91073_.m_46467_() + ticks, r));
    }

    /**
     * Drains the delay queue at the END phase only, so each client tick checks it once.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || LATER.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // Pending beats are dropped when f_91073_ is null, so none outlives the level it was
            // queued for.
            LATER.clear();
            return;
        }
        long now = mc.f_91073_.m_46467_();
        // Due entries are first moved out of LATER through the iterator and only run afterwards; a
        // runnable that calls later() then adds to LATER without disturbing this loop, and its
        // beat waits at least until the next tick.
        List<Later> due = new ArrayList<>();
        Iterator<Later> it = LATER.iterator();
        while (it.hasNext()) {
            Later l = it.next();
            // An entry whose time has already passed, not just reached, still runs once here
            // rather than being skipped.
            if (l.at <= now) {
                due.add(l);
                it.remove();
            }
        }
        for (Later l : due) {
            l.r.run();
        }
    }

    // ── effects ────────────────────────────────────────────────────
    private static void effects() {
        // blade-meets-blade: a bright cross with a hot core + sparks.
        FxEffects.register("varyn:clash", p -> {
            // The clash cross is always drawn; reduced visuals skips the extra glow and cuts the
            // spark burst from 18 to 8.
            Fx.sprite(CLASH, p.x(), p.y(), p.z()).size(2.6f).life(14).fitLife();
            if (!reduced()) {
                Fx.sprite(GLOW, p.x(), p.y(), p.z()).size(3.4f, 1.2f).life(10)
                        .color(0xFFFF5A4A).fade(0, 0.9f);
            }
            sparks(p.x(), p.y(), p.z(), reduced() ? 8 : 18, 0.38f);
        });

        // grip: violet motes collapse inward.
        FxEffects.register("varyn:grip", p -> {
            // Motes start on a circle of radius 0.9 around p at random heights within 0.9 above or
            // below p.y, with a horizontal velocity of 0.02 pointing back at the centre (the
            // negated cos and sin of their own angle) plus a small lift, which gives the inward
            // collapse.
            RandomSource r = rnd();
            int n = reduced() ? 6 : 14;
            for (int i = 0; i < n; i++) {
                double a = r.m_188500_() * Math.PI * 2;
                double x = p.x() + Math.cos(a) * 0.9, z = p.z() + Math.sin(a) * 0.9, y = p.y() - 0.9 + r.m_188500_() * 1.8;
                Fx.sprite(WISP, x, y, z)
                        .vel(-Math.cos(a) * 0.02, 0.03, -Math.sin(a) * 0.02)
                        .size(0.7f, 1.15f).life(22 + r.m_188503_(10)).fitLife()
                        .rot(r.m_188501_() * 360, (r.m_188501_() - 0.5f) * 8);
            }
            // This ring's size pair is given large-then-small (2.6, 0.5), the reverse of every
            // other ring in this file, which all pass a small value first.
            Fx.ring(RING_CURRENT, p.x(), p.y() - 0.95, p.z(), 2.6f, 0.5f).life(16).width(0.6f);
            Fx.sprite(GLOW, p.x(), p.y(), p.z()).size(1.9f).life(10).color(0xFF7A5CC0).fade(0.2f, 0.6f);
        });

        // a debris burst + dust.
        FxEffects.register("varyn:debris_break", p -> {
            // Reduced visuals gives 6 debris and 2 dust puffs instead of 14 and 5.
            debris(p.x(), p.y(), p.z(), reduced() ? 6 : 14, 0.3f);
            dust(p.x(), p.y(), p.z(), reduced() ? 2 : 5, 1.2f, 0.08f);
        });

        // a comet plummets, then bursts on the ground six ticks later.
        FxEffects.register("varyn:falling_star", p -> {
            // The comet falls at 4 per tick for 6 ticks, 24 blocks in all, which is why ground is
            // taken as p.y - 24 and the landing beat is queued 6 ticks later.
            double ground = p.y() - 24;
            Fx.sprite(COMET, p.x(), p.y(), p.z()).vel(0, -4.0, 0).size(1.7f).life(6);
            // streamer glow trail
            for (int k = 1; k <= (reduced() ? 3 : 6); k++) {
                // Trail glows stack above the comet every 1.6 blocks with the same fall speed and
                // shrinking size: k = 1 gives 0.98, k = 6 gives 0.38; reduced visuals stops at k =
                // 3.
                Fx.sprite(GLOW, p.x(), p.y() + k * 1.6, p.z()).vel(0, -4.0, 0)
                        .size(1.1f - k * 0.12f).life(6).color(0xFFFFD27A).fade(0, 0.5f);
            }
            // The landing lambda captures p and ground, and it calls reduced() when the beat runs,
            // not when the star was spawned.
            later(6, () -> {
                Fx.sprite(STAR, p.x(), ground + 0.8, p.z()).size(3.2f).life(12).fitLife();
                if (!reduced()) {
                    Fx.sprite(GLOW, p.x(), ground + 0.6, p.z()).size(4.5f, 1.0f).life(12)
                            .color(0xFFFFD27A).fade(0, 0.9f);
                }
                Fx.ring(RING_STAR, p.x(), ground + 0.05, p.z(), 0.6f, 3.4f).life(14).width(0.9f);
                // Under reduced visuals the landing throws 5 shards and 2 dust puffs instead of 12
                // and 4.
                starShards(p.x(), ground + 0.5, p.z(), reduced() ? 5 : 12, 0.35f);
                dust(p.x(), ground + 0.2, p.z(), reduced() ? 2 : 4, 1.0f, 0.10f);
            });
        });

        // lightning from (a,b,c) down to (x,y,z): a tinted beam with a white core.
        FxEffects.register("varyn:bolt", p -> {
            // Here (a, b, c) is the top of the bolt and (x, y, z) the strike point; a color of 0
            // in p selects the default tint, any other value is used as given.
            double hx = p.a(), hy = p.b(), hz = p.c();
            int col = p.color() == 0 ? 0xFFC9A6FF : p.color();
            // Two beams share the path: a wide tinted one and a thin white core, scrolling in
            // opposite directions at different rates (0.9 and -1.3).
            Fx.beam(BOLT, hx, hy, hz, p.x(), p.y(), p.z()).width(0.9f).life(7)
                    .color(col).scroll(0.9f);
            Fx.beam(BOLT, hx, hy, hz, p.x(), p.y(), p.z()).width(0.35f).life(5)
                    .color(0xFFFFFFFF).scroll(-1.3f);
            Fx.sprite(GLOW, hx, hy, hz).size(1.4f).life(6).color(col).fade(0, 0.8f);
            Fx.sprite(GLOW, p.x(), p.y(), p.z()).size(2.4f, 0.8f).life(10).color(col).fade(0, 0.8f);
            // scorch decal at the strike point.
            Fx.sprite(CRACK_DECAL, p.x(), p.y() - 0.95, p.z()).ground().size(1.6f).life(60)
                    .fade(0.02f, 0.4f).rot(rnd().m_188501_() * 360, 0f);
            // spark burst at the strike point.
            for (int i = 0; i < (reduced() ? 4 : 10); i++) {
                // rnd() is fetched per spark; with f_91073_ set it returns that level's f_46441_
                // every time, otherwise a new source per spark.
                RandomSource r = rnd();
                Fx.sprite(SPARK, p.x(), p.y() - 0.5, p.z())
                        .vel((r.m_188501_() - 0.5f) * 0.5f, r.m_188501_() * 0.4f, (r.m_188501_() - 0.5f) * 0.5f)
                        .gravity(0.03f).drag(0.92f).size(0.22f).life(10 + r.m_188503_(8))
                        .frame(r.m_188503_(4)).color(0xFFD8C8FF);
            }
        });

        // ground slam: ring of dust + debris + shockwave.
        FxEffects.register("varyn:slam", p -> {
            RandomSource r = rnd();
            int n = reduced() ? 6 : 12;
            for (int i = 0; i < n; i++) {
                // Angles are evenly spaced with up to 0.3 radians of jitter: with n = 12 the dust
                // puffs sit about 30 degrees apart on a 1.4 radius and move outward at 0.22 with
                // drag 0.88.
                double a = i * Math.PI * 2 / n + r.m_188500_() * 0.3;
                Fx.sprite(DUST, p.x() + Math.cos(a) * 1.4, p.y(), p.z() + Math.sin(a) * 1.4)
                        .vel(Math.cos(a) * 0.22, 0.02, Math.sin(a) * 0.22).drag(0.88f)
                        .size(1.3f, 2.2f).life(20 + r.m_188503_(8)).fitLife();
            }
            debris(p.x(), p.y(), p.z(), reduced() ? 6 : 16, 0.4f);
            // The shock ring and crack sit 0.45 below p.y, unlike the 0.95 offset used by grip and
            // bolt.
            Fx.ring(RING_SHOCK, p.x(), p.y() - 0.45, p.z(), 0.6f, 5.5f).life(14).width(0.9f);
            // a large crack decal in the ground.
            Fx.sprite(CRACK_DECAL, p.x(), p.y() - 0.45, p.z()).ground().size(2.6f).life(80)
                    .fade(0.02f, 0.35f).rot(r.m_188501_() * 360, 0f);
        });

        // dash from (x,y,z) to (a,b,c).
        FxEffects.register("varyn:stride", (p) -> {
            // One random source r serves the whole dash, including the delayed lambdas, which draw
            // from it only when they run.
            RandomSource r = rnd();
            double x0 = p.x(), y0 = p.y(), z0 = p.z();
            double x1 = p.a(), y1 = p.b(), z1 = p.c();
            // Only horizontal distance counts, floored at 1, so a purely vertical or zero-length
            // dash still gets len 1.
            double len = Math.max(1, Math.sqrt((x1 - x0) * (x1 - x0) + (z1 - z0) * (z1 - z0)));
            // two beams along the path.
            Fx.beam(BOLT, x0, y0 + 1.2, z0, x1, y1 + 1.2, z1).width(1.6f).life(9).color(0x803D2266);
            Fx.beam(BOLT, x0, y0 + 0.9, z0, x1, y1 + 0.9, z1).width(0.35f).life(7).color(0xC0FF2A2A);
            // Wisp count scales with length under a cap: len 10 gives min(26, 15) = 15, or min(10,
            // 6) = 6 under reduced visuals; at len 1 it is 1, and 0 under reduced visuals because
            // (int) 0.6 is 0.
            int n = (int) Math.min(reduced() ? 10 : 26, len * (reduced() ? 0.6 : 1.5));
            for (int i = 0; i < n; i++) {
                // k is a random fraction of the way from the start point to the end point.
                double k = r.m_188500_();
                double x = x0 + (x1 - x0) * k, y = y0 + (y1 - y0) * k, z = z0 + (z1 - z0) * k;
                // The delay grows with k from 0 to 7 ticks, so wisps near the start appear first
                // and the trail sweeps toward the destination.
                int delay = (int) (k * 8);
                // The sideways jitter of up to 0.45 either way is fixed now; each wisp's height,
                // motion and size are drawn from r only when its beat runs.
                double jx = (r.m_188500_() - 0.5) * 0.9, jz = (r.m_188500_() - 0.5) * 0.9;
                later(delay, () -> {
                    Fx.sprite(WISP, x + jx, y + 0.2 + r.m_188500_() * 1.6, z + jz)
                            .vel(0, 0.03 + r.m_188500_() * 0.03, 0).drag(0.92f)
                            .size(0.8f, 1.5f).life(14 + r.m_188503_(10)).fitLife()
                            .rot(r.m_188501_() * 360, (r.m_188501_() - 0.5f) * 8);
                    // A spark is added only when r.m_188503_(3) returns 0, decided when the beat
                    // runs.
                    if (r.m_188503_(3) == 0) {
                        Fx.sprite(SPARK, x, y + 1.0 + r.m_188500_() * 0.8, z)
                                .vel((r.m_188500_() - 0.5) * 0.12, 0.05, (r.m_188500_() - 0.5) * 0.12)
                                .gravity(0.01f).size(0.12f).life(10 + r.m_188503_(8)).color(0xFFFF4A3A);
                    }
                });
            }
            // ring at the start; shockwave + dust at the destination once the trail arrives.
            Fx.ring(RING_CURRENT, x0, y0 + 0.02, z0, 0.4f, 3.2f).life(12).width(0.8f);
            // The destination shock and dust wait 9 ticks, one more than the latest wisp delay of
            // 7, so they follow the whole trail.
            later(9, () -> {
                Fx.ring(RING_SHOCK, x1, y1 + 0.02, z1, 0.4f, 3.6f).life(12).width(0.8f);
                dust(x1, y1 + 0.15, z1, reduced() ? 3 : 7, 1.4f, 0.08f);
            });
        });

        // a column of wisps spreading outward with a dark glow.
        FxEffects.register("varyn:smear", p -> {
            // Wisps start close to the axis (radius 0.3) over a 3-block height from p.y - 1.4 and
            // drift outward at 0.08 with drag 0.90.
            RandomSource r = rnd();
            int n = reduced() ? 8 : 18;
            for (int i = 0; i < n; i++) {
                double a = r.m_188500_() * Math.PI * 2, y = p.y() - 1.4 + r.m_188500_() * 3.0;
                Fx.sprite(WISP, p.x() + Math.cos(a) * 0.3, y, p.z() + Math.sin(a) * 0.3)
                        .vel(Math.cos(a) * 0.08, 0.02, Math.sin(a) * 0.08).drag(0.90f)
                        .size(0.9f, 1.6f).life(16 + r.m_188503_(8)).fitLife()
                        .rot(r.m_188501_() * 360, (r.m_188501_() - 0.5f) * 10);
            }
            Fx.sprite(GLOW, p.x(), p.y(), p.z()).size(2.6f, 0.6f).life(8).color(0xFF3D2266).fade(0, 0.8f);
        });

        // a heavy ground impact: glow, rings, dust, debris, shards and a big crack.
        FxEffects.register("varyn:world_impact", p -> {
            RandomSource r = rnd();
            // glow burst above the impact
            if (!reduced()) {
                Fx.sprite(GLOW, p.x(), p.y() + 1.0, p.z()).size(7.0f, 2.0f).life(14)
                        .color(0xFFFFE2A0).fade(0, 0.85f);
            }
            Fx.ring(RING_STAR, p.x(), p.y() - 0.45, p.z(), 1.0f, 9.0f).life(20).width(1.3f);
            Fx.ring(RING_CURRENT, p.x(), p.y() - 0.45, p.z(), 0.5f, 6.0f).life(16).width(0.9f);
            // Dust puffs are spaced like the slam's but on a 2.0 radius, at random heights up to
            // one block above p.y, and move faster at 0.28.
            int n = reduced() ? 6 : 14;
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2 / n + r.m_188500_() * 0.3;
                Fx.sprite(DUST, p.x() + Math.cos(a) * 2.0, p.y() + r.m_188500_(), p.z() + Math.sin(a) * 2.0)
                        .vel(Math.cos(a) * 0.28, 0.05, Math.sin(a) * 0.28).drag(0.9f)
                        .size(2.0f, 3.4f).life(26 + r.m_188503_(10)).fitLife();
            }
            // Debris and shards start above p.y (by 0.5 and 1.0); reduced visuals cuts them to 8
            // and 4.
            debris(p.x(), p.y() + 0.5, p.z(), reduced() ? 8 : 24, 0.6f);
            starShards(p.x(), p.y() + 1.0, p.z(), reduced() ? 4 : 10, 0.45f);
            // giant crack decal
            Fx.sprite(CRACK_DECAL, p.x(), p.y() - 0.45, p.z()).ground().size(4.0f).life(100)
                    .fade(0.02f, 0.3f).rot(r.m_188501_() * 360, 0f);
        });

        // star motes rising around the target.
        FxEffects.register("varyn:starlit", p -> {
            // Motes start on a 0.6 radius between p.y - 0.8 and p.y - 0.2 and only rise, at 0.06
            // to 0.10.
            RandomSource r = rnd();
            int n = reduced() ? 5 : 10;
            for (int i = 0; i < n; i++) {
                double a = r.m_188500_() * Math.PI * 2;
                Fx.sprite(STAR, p.x() + Math.cos(a) * 0.6, p.y() - 0.8 + r.m_188500_() * 0.6, p.z() + Math.sin(a) * 0.6)
                        .vel(0, 0.06 + r.m_188500_() * 0.04, 0).size(0.45f).life(18 + r.m_188503_(8)).fitLife();
            }
            Fx.ring(RING_STAR, p.x(), p.y() - 0.95, p.z(), 0.3f, 2.2f).life(14).width(0.5f);
            if (!reduced()) {
                Fx.sprite(GLOW, p.x(), p.y(), p.z()).size(2.4f, 1.0f).life(12).color(0xFFFFD27A).fade(0, 0.8f);
            }
        });

        // The shield sprite gets a random first rot value and a fixed second value of 2, plus 5
        // slow shards (2 under reduced visuals).
        FxEffects.register("varyn:shield", p -> {
            // a shield flash with a few star shards.
            Fx.sprite(SHIELD, p.x(), p.y(), p.z()).size(1.6f, 1.9f).life(10).fade(0, 0.7f)
                    .rot(rnd().m_188501_() * 360, 2);
            starShards(p.x(), p.y(), p.z(), reduced() ? 2 : 5, 0.2f);
        });

        // a star strike lands: a burst, a glow, a ring and shards.
        FxEffects.register("varyn:star_hit", p -> {
            Fx.sprite(STAR, p.x(), p.y(), p.z()).size(2.6f).life(12).fitLife();
            if (!reduced()) {
                Fx.sprite(GLOW, p.x(), p.y(), p.z()).size(4.0f, 1.4f).life(12).color(0xFFFFD27A).fade(0, 0.85f);
            }
            // This ring sits 1.95 below p.y, lower than the offsets used by the other effects.
            Fx.ring(RING_STAR, p.x(), p.y() - 1.95, p.z(), 0.5f, 4.0f).life(14).width(0.7f);
            starShards(p.x(), p.y(), p.z(), reduced() ? 6 : 14, 0.4f);
        });

        // a fan of mist blown along the facing of the nearest Varyn.
        FxEffects.register("varyn:exhale", p -> {
            // The blow direction comes from facing(), the m_146908_ value of the nearest
            // VarynEntity; with none in range the yaw is 0.
            float yaw = facing(p.x(), p.y(), p.z());
            // The yaw in degrees is converted to radians (0.017453292 is pi / 180) before the
            // direction components fx and fz are formed.
            double fx = -Mth.m_14031_(yaw * 0.017453292F), fz = Mth.m_14089_(yaw * 0.017453292F);
            RandomSource r = rnd();
            int n = reduced() ? 6 : 14;
            for (int i = 0; i < n; i++) {
                // spread, within 0.25 either way, adds a sideways part along the perpendicular
                // (-fz, fx), scaled by the same speed sp of 0.35 to 0.70, which fans the mist out;
                // with spread 0 the velocity is just (fx, fz) times sp.
                double spread = (r.m_188500_() - 0.5) * 0.5;
                double sp = 0.35 + r.m_188500_() * 0.35;
                double vx = fx * sp - fz * spread * sp, vz = fz * sp + fx * spread * sp;
                // Mist starts 0.6 ahead along the direction, between 0.2 below and 0.2 above p.y.
                Fx.sprite(MIST, p.x() + fx * 0.6, p.y() - 0.2 + r.m_188500_() * 0.4, p.z() + fz * 0.6)
                        .vel(vx, (r.m_188500_() - 0.3) * 0.04, vz).drag(0.93f)
                        .size(1.2f, 3.6f).life(24 + r.m_188503_(10)).fitLife();
            }
        });

        // a glint ahead of (x,y,z) along the direction (a,b), a drifting star,
        // and a trail of fading star echoes along the same direction.
        FxEffects.register("varyn:mirror_star", p -> {
            // (a, b) is a horizontal direction used as given, without normalising, so its length
            // scales every offset and speed below.
            double dx = p.a(), dz = p.b();
            double sx = p.x() + dx * 0.7, sy = p.y() - 0.15, sz = p.z() + dz * 0.7;
            Fx.sprite(GLINT, sx, sy, sz).size(0.7f).life(8).fitLife();
            // The drifting star moves at 0.32 times the direction for 44 ticks with its frame
            // fixed at 3.
            Fx.sprite(STAR, sx, sy, sz).vel(dx * 0.32, 0.012, dz * 0.32)
                    .size(0.42f).life(44).fade(0.05f, 0.35f).frame(3);
            // Echo k appears after 5k ticks at 1.6k along the direction and 0.06k higher; since 5k
            // ticks at 0.32 is 1.6k, each echo lands where the drifting star would be by then if
            // its speed held (k = 7: 35 ticks, 11.2 along).
            for (int k = 1; k <= (reduced() ? 3 : 7); k++) {
                double t = k * 1.6;
                double up = 0.06 * k;
                later(k * 5, () -> Fx.sprite(STAR, sx + dx * t, sy + up, sz + dz * t)
                        .size(0.25f).life(16).fitLife());
            }
        });
    }

    // ── itemEffects ────────────────────────────────────────────────
    private static void itemEffects() {
        // a swing smear along the direction (a,b), tinted by the tier in c, with sparks.
        FxEffects.register("varyn:verdict_arc", p -> {
            // (a, b) is the swing direction and c the tier; c is truncated to int and passed to
            // m_14045_ with bounds 0 and 3 before it indexes the four entries of tint.
            float fx = p.a(), fz = p.b(); int tier = Mth.m_14045_((int) p.c(), 0, 3);
            int[] tint = {0xFFFFFFFF, 0xFFFFD8B0, 0xFFFFE0A0, 0xFFFFF0C0};
            // The direction becomes a yaw in degrees through atan2(-fx, fz) and then radians, so
            // the smear's orientation follows the same (a, b) direction.
            float yaw = (float) Math.toDegrees(Math.atan2(-fx, fz));
            float r = yaw * 0.017453292F;
            Fx.sprite(SMEAR, p.x() + fx * 1.4, p.y(), p.z() + fz * 1.4)
                    .oriented(0, 1, 0, -Mth.m_14031_(r), 0, Mth.m_14089_(r)).size(2.6f).life(8).fitLife()
                    .color(tint[tier]);
            // The sparks fly out further along the swing (2.2) than the smear's centre (1.4).
            sparks(p.x() + fx * 2.2, p.y(), p.z() + fz * 2.2, reduced() ? 4 : 9, 0.25f);
        });

        // push: glints and wisps driven along the direction (a,b); c is the range (7 if unset).
        FxEffects.register("varyn:push", p -> {
            // A c of 0 or less means no range was given, and 7 is used.
            float fx = p.a(), fz = p.b(), range = p.c() <= 0 ? 7f : p.c();
            float yaw = (float) Math.toDegrees(Math.atan2(-fx, fz)), r = yaw * 0.017453292F;
            // a line of glints that travel out to the range.
            for (int k = 0; k < (reduced() ? 2 : 4); k++) {
                // Glints start 0.8, 1.4, 2.0 and 2.6 ahead (only the first two under reduced
                // visuals) and each is 0.15 larger than the one before.
                double d = 0.8 + k * 0.6;
                // Life is range / 0.55 ticks so that, moving 0.55 per tick, a glint covers about
                // the range: range 7 gives (int) 12.7 = 12 ticks, about 6.6 blocks.
                Fx.sprite(GLINT, p.x() + fx * d, p.y(), p.z() + fz * d).vel(fx * 0.55, 0, fz * 0.55)
                        .size(0.5f + k * 0.15f).life((int) (range / 0.55f)).fade(0, 0.6f).color(0xFFC9A6FF);
            }
            RandomSource rnd = rnd();
            for (int i = 0; i < (reduced() ? 5 : 12); i++) {
                double side = (rnd.m_188500_() - 0.5) * 1.6, d = 0.6 + rnd.m_188500_() * 1.2;
                // side offsets each wisp along the perpendicular (-fz, fx) by up to 0.8 either
                // way, while d places it 0.6 to 1.8 ahead.
                double x = p.x() + fx * d - fz * side, z = p.z() + fz * d + fx * side;
                Fx.sprite(WISP, x, p.y() - 0.4 + rnd.m_188500_() * 0.8, z).vel(fx * 0.32, 0.01, fz * 0.32)
                        .drag(0.92f).size(0.6f, 1.2f).life(14 + rnd.m_188503_(8)).fitLife()
                        .rot(rnd.m_188501_() * 360, (rnd.m_188501_() - 0.5f) * 10);
            }
        });

        // guard: a small glint and sparks.
        FxEffects.register("varyn:guard_spark", p -> {
            // A single glint plus 7 sparks (3 under reduced visuals) at the low speed 0.22.
            Fx.sprite(GLINT, p.x(), p.y(), p.z()).size(0.8f).life(8).fitLife();
            sparks(p.x(), p.y(), p.z(), reduced() ? 3 : 7, 0.22f);
        });
    }

    /**
     * Ambient sparkle at a block: a slowly rising star mote near its centre,
     * sometimes with a soft glow.
     */
    public static void seedSparkle(BlockPos pos, RandomSource r) {
        // Uses the caller's random source r rather than rnd(); the mote starts within 0.3 of the
        // block centre horizontally and 0.45 to 0.85 up, drifting by at most 0.01 sideways while
        // rising 0.015 to 0.035.
        double x = pos.m_123341_() + 0.5 + (r.m_188500_() - 0.5) * 0.6;
        double y = pos.m_123342_() + 0.45 + r.m_188500_() * 0.4;
        double z = pos.m_123343_() + 0.5 + (r.m_188500_() - 0.5) * 0.6;
        Fx.sprite(STAR, x, y, z)
                .vel((r.m_188500_() - 0.5) * 0.02, 0.015 + r.m_188500_() * 0.02, (r.m_188500_() - 0.5) * 0.02)
                .size(0.18f + r.m_188501_() * 0.10f).life(20 + r.m_188503_(14)).fitLife();
        // The glow is added only when r.m_188503_(4) returns 0, and it sits at the exact centre
        // offset without jitter.
        if (r.m_188503_(4) == 0) {
            Fx.sprite(GLOW, pos.m_123341_() + 0.5, pos.m_123342_() + 0.45, pos.m_123343_() + 0.5)
                    .size(1.1f, 1.5f).life(16).color(0x80FFD27A).fade(0.3f, 0.6f);
        }
    }

    // ── particle helpers ───────────────────────────────────────────
    static void sparks(double x, double y, double z, int n, float speed) {
        // Each spark gets a random heading a and an elevation b from -0.18 pi to 0.42 pi, so 70%
        // go upward; speed is speed times 0.4 to 1.0, plus a constant 0.05 lift.
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            double a = r.m_188500_() * Math.PI * 2, b = (r.m_188500_() - 0.3) * Math.PI * 0.6;
            double s = speed * (0.4 + r.m_188500_() * 0.6);
            Fx.sprite(SPARK, x, y, z)
                    .vel(Math.cos(a) * Math.cos(b) * s, Math.sin(b) * s + 0.05, Math.sin(a) * Math.cos(b) * s)
                    .gravity(0.025f).drag(0.93f).size(0.16f + r.m_188501_() * 0.12f).life(10 + r.m_188503_(10))
                    .frame(r.m_188503_(4));
        }
    }

    /**
     * Debris leaves horizontally at speed times 0.3 to 1.0 and always upward at 0.15 plus up to
     * speed, then falls under gravity 0.06, the heaviest of these helpers.
     */
    static void debris(double x, double y, double z, int n, float speed) {
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            double a = r.m_188500_() * Math.PI * 2, s = speed * (0.3 + r.m_188500_() * 0.7);
            Fx.sprite(DEBRIS, x, y, z)
                    .vel(Math.cos(a) * s, 0.15 + r.m_188500_() * speed, Math.sin(a) * s)
                    .gravity(0.06f).drag(0.97f).size(0.18f + r.m_188501_() * 0.2f).life(18 + r.m_188503_(14))
                    .frame(r.m_188503_(4)).rot(r.m_188501_() * 360, (r.m_188501_() - 0.5f) * 30);
        }
    }

    /**
     * Like sparks, but the elevation b runs from -0.1 pi to 0.4 pi (80% upward), with a 0.06 lift,
     * lighter gravity 0.02 and a random spin in rot.
     */
    static void starShards(double x, double y, double z, int n, float speed) {
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            double a = r.m_188500_() * Math.PI * 2, b = (r.m_188500_() - 0.2) * Math.PI * 0.5;
            double s = speed * (0.4 + r.m_188500_() * 0.6);
            Fx.sprite(STAR_SHARD, x, y, z)
                    .vel(Math.cos(a) * Math.cos(b) * s, Math.sin(b) * s + 0.06, Math.sin(a) * Math.cos(b) * s)
                    .gravity(0.02f).drag(0.94f).size(0.2f + r.m_188501_() * 0.12f).life(14 + r.m_188503_(10))
                    .frame(r.m_188503_(4)).rot(r.m_188501_() * 360, (r.m_188501_() - 0.5f) * 24);
        }
    }

    /**
     * Puffs start on a 0.4 radius and move straight outward at speed; the size pair runs from size
     * to 1.7 times size.
     */
    static void dust(double x, double y, double z, int n, float size, float speed) {
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            double a = r.m_188500_() * Math.PI * 2;
            Fx.sprite(DUST, x + Math.cos(a) * 0.4, y, z + Math.sin(a) * 0.4)
                    .vel(Math.cos(a) * speed, 0.02, Math.sin(a) * speed).drag(0.9f)
                    .size(size, size * 1.7f).life(16 + r.m_188503_(8)).fitLife();
        }
    }

    /**
     * Scans VarynEntity instances in a 16-block cube centred on the point and keeps the one with
     * the smallest m_20275_ value below the starting bound of 64, the first found winning ties;
     * returns its m_146908_ value, or 0 when f_91073_ is null or nothing qualifies.
     */
    static float facing(double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return 0;
        }
        VarynEntity best = null;
        double bd = 64.0;
        for (VarynEntity v : mc.f_91073_.m_45976_(VarynEntity.class, new AABB(x - 8, y - 8, z - 8, x + 8, y + 8, z + 8))) {
            double d = v.m_20275_(x, y, z);
            if (d < bd) {
                bd = d;
                best = v;
            }
        }
        return best == null ? 0f : best.m_146908_();
    }

    // ── hazard painters ────────────────────────────────────────────
    private static void hazards() {
        // Starfall — a column of light that fattens and brightens over the
        // latter part of the warning.
        HazardVisuals.registerExtra("varyn:starfall", (h, c) -> {
            // Drawn only during WARN and only from 30% progress on; every other phase draws
            // nothing.
            if (c.phase != Hazard.Phase.WARN || c.progress < 0.30f) {
                return;
            }
            // Example: progress 0.65 gives g = 0.5, width 0.475 and alpha 0.525; at progress 1 the
            // width is 0.6 and the alpha 0.8, under a fixed height of 28.
            float g = (c.progress - 0.30f) / 0.70f; // 0..1 across the latter warn
            column(c, 0.35f + 0.25f * g, 28f, FxDraw.alpha(0xFFFFD27A, 0.25f + 0.55f * g));
        });

        // Lightning — a rotating sigil under the strike.
        HazardVisuals.registerExtra("varyn:lightning_mark", (h, c) ->
                decal(c, SIGIL, true, h.a * 1.1f, (float) c.time * 2f, fadeWarn(c)));

        // Shadows — dark decals that grow during the warning.
        HazardVisuals.registerExtra("varyn:shadow", (h, c) ->
                decal(c, WORLD_SHADOW, false, h.a * (0.45f + 0.6f * grow(c)),
                        h.id * 41f, fadeWarn(c)));
        // Grows from 0.35 to 1.1 of h.a over the warning (the shadow above: 0.45 to 1.05); the
        // rotation is fixed per hazard by h.id times a constant, so it does not turn.
        HazardVisuals.registerExtra("varyn:world_shadow", (h, c) ->
                decal(c, WORLD_SHADOW, false, h.a * (0.35f + 0.75f * grow(c)),
                        h.id * 23f, fadeWarn(c)));

        // World Impact — a crack decal.
        HazardVisuals.registerExtra("varyn:impact", (h, c) ->
                decal(c, CRACKS, false, h.a * 1.05f, h.id * 57f, fadeWarn(c)));

        // Crumble — cracks, for circular zones only.
        HazardVisuals.registerExtra("varyn:crumble", (h, c) -> {
            // Other shapes get no crack decal from this painter.
            if (h.shape == Hazard.Shape.CIRCLE) {
                decal(c, CRACKS, false, h.a * 1.05f, h.id * 31f, fadeWarn(c));
            }
        });

        // Grip — a rune circle that shrinks to its size during the warning.
        HazardVisuals.registerExtra("varyn:grip_ring", (h, c) -> {
            // k shrinks from 1.25 at the start of the warning to 1.0 at its end and stays 1
            // afterwards; the rune turns opposite to the lightning sigil (time times -3 against
            // times 2).
            float k = c.phase == Hazard.Phase.WARN ? 1.25f - 0.25f * c.progress : 1f;
            decal(c, GRIP_RUNE, true, h.a * k, (float) c.time * -3f, fadeWarn(c));
        });

        // Hand shadows — a hand-shaped shadow that grows during the warning.
        HazardVisuals.registerExtra("varyn:hand_shadow", (h, c) ->
                decal(c, HAND_SHADOW, false, h.a * (0.6f + 0.5f * grow(c)),
                        (h.id * 67f) % 360, fadeWarn(c)));

        // Ground well — a spinning vortex decal, dimmer with reduced visuals.
        HazardVisuals.registerExtra("varyn:well", (h, c) ->
                decal(c, VORTEX, true, h.a, (float) c.time * 7f,
                        fadeWarn(c) * (reduced() ? 0.6f : 1f)));

        // Ring bands — textured bands at h.ringRadius; masked rings show only
        // their set segments.
        HazardVisuals.registerExtra("varyn:shock", (h, c) -> ringBand(c, h, BAND_SHOCK, 1.1f));
        HazardVisuals.registerExtra("varyn:nova", (h, c) -> ringBand(c, h, BAND_STAR, 1.6f));
        HazardVisuals.registerExtra("varyn:wave", (h, c) -> ringBand(c, h, BAND_CURRENT, 1.4f));
        HazardVisuals.registerExtra("varyn:storm_ring", (h, c) -> ringBand(c, h, BAND_CURRENT, 1.0f));
        HazardVisuals.registerExtra("varyn:inlay", (h, c) -> ringBand(c, h, BAND_RUNE, 1.0f));

        // Lanes — textured strips on the ground.
        HazardVisuals.registerExtra("varyn:red_line", (h, c) -> lane(c, h, LANE_RED, true, 1.2f));
        // red_line and lane paint the same additive LANE_RED texture; only the width multiplier
        // differs (1.2 against 1.0).
        HazardVisuals.registerExtra("varyn:lane", (h, c) -> lane(c, h, LANE_RED, true, 1.0f));
        HazardVisuals.registerExtra("varyn:fault", (h, c) -> lane(c, h, LANE_FAULT, false, 1.1f));
        // hurl and dive paint the same non-additive shadow lane.
        HazardVisuals.registerExtra("varyn:hurl", (h, c) -> lane(c, h, LANE_SHADOW, false, 1.0f));
        HazardVisuals.registerExtra("varyn:dive", (h, c) -> lane(c, h, LANE_SHADOW, false, 1.0f));
        HazardVisuals.registerExtra("varyn:lance", (h, c) -> {
            // The base lane is drawn in every phase except DONE; the streak below is added only
            // while ACTIVE.
            lane(c, h, LANE_GOLD, true, 1.0f);
            // plus a raised, pulsing gold streak once live.
            if (c.phase != Hazard.Phase.ACTIVE) return;
            // Direction from the hazard's yaw at c.time, converted to radians.
            float yaw = h.yawAt(c.time) * 0.017453292F;
            float fx = -Mth.m_14031_(yaw), fz = Mth.m_14089_(yaw);
            RenderType t = FxRenderTypes.additive(LANE_GOLD);
            VertexConsumer vc = c.buffers.m_6299_(t);
            // Under reduced visuals the pulse factor is fixed at 1; otherwise it varies with
            // c.time around 0.85.
            float pulse = reduced() ? 1f : 0.85f + 0.15f * Mth.m_14031_((float) c.time * 1.7f);
            PoseStack.Pose pose = c.stack.m_85850_();
            // The streak runs from the origin out to h.a along the direction, 1.4 above c.oy; its
            // texture coordinates scroll with time and span h.a / 4.
            FxDraw.axisQuad(vc, pose, c.ox, c.oy + 1.4f, c.oz,
                    c.ox + fx * h.a, c.oy + 1.4f, c.oz + fz * h.a,
                    h.b * 1.6f * pulse, 0xFFFFFFFF,
                    (float) c.time * 0.2f, (float) c.time * 0.2f + h.a / 4f);
            // Each painter takes a consumer from c.buffers for one render type and passes that
            // same type to m_109912_ when done; new draws should keep that pairing.
            c.buffers.m_109912_(t);
        });

        // Repulse — chevrons travelling outward along the yaw.
        HazardVisuals.registerExtra("varyn:repulse", (h, c) -> {
            // Draws nothing in DONE or LINGER; during WARN the alpha rises from 0.3 to 1.
            if (c.phase == Hazard.Phase.DONE || c.phase == Hazard.Phase.LINGER) return;
            float yaw = h.yawAt(c.time);
            RenderType t = FxRenderTypes.decalAdditive(CHEVRON);
            VertexConsumer vc = c.buffers.m_6299_(t);
            PoseStack.Pose pose = c.stack.m_85850_();
            float a = c.phase == Hazard.Phase.WARN ? 0.3f + 0.7f * c.progress : 1f;
            for (int k = 0; k < 3; k++) {
                // Three chevrons spaced h.a / 3 apart move outward at 0.25 per time unit and wrap
                // at h.a. Example: h.a = 9 and time 4 give d = 1, 4 and 7.
                float d = (float) ((c.time * 0.25 + k * h.a / 3f) % h.a);
                // Chevrons closer than h.c, or than 1 when h.c is smaller, are skipped, leaving a
                // gap near the origin; d exactly at that bound is still drawn.
                if (d < Math.max(1f, h.c)) continue;
                float r = yaw * 0.017453292F;
                float x = c.ox - Mth.m_14031_(r) * d, z = c.oz + Mth.m_14089_(r) * d;
                // Each chevron grows with distance (0.5 + 0.18d) and fades linearly to 0 at h.a;
                // the quad is turned by yaw + 180.
                FxDraw.groundQuad(vc, pose, x, c.oy + 0.07f, z, 0.5f + d * 0.18f, yaw + 180f,
                        FxDraw.alpha(0xFFFFFFFF, a * (1f - d / h.a)), 0, 0, 1, 1);
            }
            c.buffers.m_109912_(t);
        });

        // Tether — a chain from the hazard origin to its second anchor.
        HazardVisuals.registerExtra("varyn:tether", (h, c) -> {
            // DONE draws nothing; alpha goes from 0.5 to 1 during WARN and from 1 to 0 during
            // LINGER.
            if (c.phase == Hazard.Phase.DONE) return;
            Vec3 b = ClientHazards.anchor2Pos(h, c.partial);
            // Subtracts c.cam from the anchor, putting it in the frame that c.ox, c.oy and c.oz
            // are compared against in the length below.
            float bx = (float) (b.f_82479_ - c.cam.f_82479_), by = (float) (b.f_82480_ - c.cam.f_82480_), bz = (float) (b.f_82481_ - c.cam.f_82481_);
            float len = Mth.m_14116_((bx - c.ox) * (bx - c.ox) + (by - c.oy) * (by - c.oy) + (bz - c.oz) * (bz - c.oz));
            RenderType t = FxRenderTypes.translucent(CHAIN);
            VertexConsumer vc = c.buffers.m_6299_(t);
            PoseStack.Pose pose = c.stack.m_85850_();
            float a = c.phase == Hazard.Phase.WARN ? 0.5f + 0.5f * c.progress
                    : c.phase == Hazard.Phase.LINGER ? 1f - c.progress : 1f;
            // The texture span is len / 0.5, two units per block of chain, scrolled by time times
            // 0.15.
            FxDraw.axisQuad(vc, pose, c.ox, c.oy, c.oz, bx, by, bz, 0.35f,
                    FxDraw.alpha(0xFFFFFFFF, a), (float) c.time * 0.15f,
                    (float) c.time * 0.15f + len / 0.5f);
            c.buffers.m_109912_(t);
        });

        // Verdict hands — a rotating rune circle of at least radius 2.
        HazardVisuals.registerExtra("varyn:verdict_hands", (h, c) ->
                decal(c, GRIP_RUNE, true, Math.max(2, h.a), (float) c.time * 1.4f, fadeWarn(c) * 0.8f));
    }

    // ── helpers ─────────────────────────────────────────────────────
    static float grow(HazardVisuals.Ctx c) {
        // Follows c.progress during WARN and stays 1 in every other phase, so grown decals hold
        // full size once the warning ends.
        return c.phase == Hazard.Phase.WARN ? c.progress : 1f;
    }

    /**
     * WARN runs from 0.35 to 1, ACTIVE is 1, LINGER runs from 1 to 0, and any other phase, DONE
     * included, gives 0, which decal and ringBand treat as nothing to draw.
     */
    static float fadeWarn(HazardVisuals.Ctx c) {
        return switch (c.phase) {
            case WARN -> 0.35f + 0.65f * c.progress;
            case ACTIVE -> 1f;
            case LINGER -> 1f - c.progress;
            default -> 0f;
        };
    }

    /** A textured ground decal for the current frame of a {@link HazardVisuals.Ctx}. */
    static void decal(HazardVisuals.Ctx c, ResourceLocation t, boolean additive,
                      float r, float rot, float alpha) {
        // Skips near-zero alpha or radius; together with fadeWarn this hides decals once the
        // hazard is DONE.
        if (alpha <= 0.01f || r <= 0.01f) {
            return;
        }
        // additive picks the additive decal type, otherwise the plain decal type.
        RenderType type = additive ? FxRenderTypes.decalAdditive(t) : FxRenderTypes.decal(t);
        VertexConsumer vc = c.buffers.m_6299_(type);
        // The full texture (UV 0 to 1) goes on a square of radius r at 0.06 above c.oy, rotated by
        // rot, white tinted only by alpha.
        FxDraw.groundQuad(vc, c.stack.m_85850_(), c.ox, c.oy + 0.06f, c.oz, r, rot,
                FxDraw.alpha(0xFFFFFFFF, alpha), 0, 0, 1, 1);
        c.buffers.m_109912_(type);
    }

    /**
     * A textured band at the hazard's current radius (annulus of width {@code width}
     * inside it), or only the segments set in a masked ring (h.mask).
     */
    static void ringBand(HazardVisuals.Ctx c, Hazard h, ResourceLocation t, float width) {
        // Alpha comes from fadeWarn, so bands vanish outside WARN, ACTIVE and LINGER; radii of 0.2
        // or less are skipped as well.
        float alpha = fadeWarn(c);
        if (alpha <= 0.01f) {
            return;
        }
        float r = h.ringRadius(c.time);
        if (r <= 0.2f) {
            return;
        }
        RenderType type = FxRenderTypes.decalAdditive(t);
        VertexConsumer vc = c.buffers.m_6299_(type);
        PoseStack.Pose pose = c.stack.m_85850_();
        int argb = FxDraw.alpha(0xFFFFFFFF, alpha);
        // The inner edge is r - width, clamped at 0, so a band wider than its radius becomes a
        // filled disc.
        float r0 = Math.max(0f, r - width);
        float y = c.oy + 0.07f;
        // The segment count grows with radius and is passed to m_14045_ with bounds 16 and 96; r =
        // 4 gives 16 + 20 = 36.
        int segs = Mth.m_14045_((int) (16 + r * 5), 16, 96);
        // A mask of 0 draws the full ring, with a texture span that grows with the radius (r times
        // 0.5).
        if (h.mask == 0) {
            FxDraw.arc(vc, pose, c.ox, y, c.oz, r0, r, 0, 360, segs, argb, r * 0.5f);
        } else {
            // visibility mask: only segments whose bit is set are drawn.
            float step = 360f / h.count;
            float yaw = h.yawAt(c.time);
            // At least 2 segments per arc, even when segs / count comes out lower.
            int per = Math.max(2, segs / h.count);
            for (int i = 0; i < h.count; i++) {
                if (((h.mask >> i) & 1) != 0) {
                    FxDraw.arc(vc, pose, c.ox, y, c.oz, r0, r,
                            yaw + i * step, yaw + (i + 1) * step, per, argb, (step / 360f) * r * 0.5f);
                }
            }
        }
        c.buffers.m_109912_(type);
    }

    /** A ground lane strip painted along the hazard's yaw, length h.a, width h.b. */
    static void lane(HazardVisuals.Ctx c, Hazard h, ResourceLocation t, boolean additive, float widthMul) {
        // DONE draws nothing.
        if (c.phase == Hazard.Phase.DONE) {
            return;
        }
        // WARN fades in from 0.25 to 0.8, ACTIVE is 1, and any other phase fades out as 1 -
        // progress.
        float a = c.phase == Hazard.Phase.WARN ? 0.25f + 0.55f * c.progress
                : c.phase == Hazard.Phase.ACTIVE ? 1f : 1f - c.progress;
        RenderType type = additive ? FxRenderTypes.decalAdditive(t) : FxRenderTypes.decal(t);
        VertexConsumer vc = c.buffers.m_6299_(type);
        // The strip is h.a long and h.b times widthMul wide along the yaw at c.time, with a
        // texture span of h.a / 4.
        FxDraw.strip(vc, c.stack.m_85850_(), c.ox, c.oy + 0.06f, c.oz, h.yawAt(c.time),
                h.a, h.b * widthMul, FxDraw.alpha(0xFFFFFFFF, a), 0, h.a / 4f);
        c.buffers.m_109912_(type);
    }

    /** A tall additive column of light rising from the hazard origin. */
    static void column(HazardVisuals.Ctx c, float width, float height, int argb) {
        // The additive STREAK texture is stretched once (UV 0 to 1) over the full height, from the
        // origin straight up.
        RenderType type = FxRenderTypes.additive(STREAK);
        VertexConsumer vc = c.buffers.m_6299_(type);
        FxDraw.axisQuad(vc, c.stack.m_85850_(), c.ox, c.oy, c.oz, c.ox, c.oy + height, c.oz,
                width, argb, 0f, 1f);
        c.buffers.m_109912_(type);
    }
}
