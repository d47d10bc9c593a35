/*
 * Registers Itaru's client visual effects by name with FxEffects, and draws the veil overlay on
 * the screen. Each handler reads the packet's position, its a to d parameters, its colour and its
 * entity id, then spawns sprites, beams and rings through Fx. Handlers use fewer particles when
 * ItaruClientFx.reduced() is set. The veil_on handler writes veilUntil, and onGui reads it on
 * every frame to fade the dark bands in and out.
 */
package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.core.client.fx.Fx;
import com.dorbefen.wannaboss.core.client.fx.FxEffects;
import com.dorbefen.wannaboss.core.client.fx.SpriteSheet;
import com.dorbefen.wannaboss.core.fx.FxPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client effects for Itaru's items, and the veil overlay drawn over the screen.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ItaruItemFx {

    private ItaruItemFx() {}

    static final SpriteSheet WHITE_CROW = SpriteSheet.strip(ItaruClientFx.tex("white_crow_flap"), 6, 18f, true, SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet YATA = SpriteSheet.single(ItaruClientFx.tex("yata_mirror"), SpriteSheet.Blend.TRANSLUCENT);
    static final SpriteSheet SIGIL = SpriteSheet.single(ItaruClientFx.SIGIL_DREAM, SpriteSheet.Blend.DECAL_ADDITIVE);

    /**
     * The handlers exist only after this runs, so it must be called before any of these effect
     * names arrive through FxEffects.
     */
    static void init() {
        // Glint and ember ring at the hand, or just below the packet position without an entity.
        FxEffects.register("itaru:totsuka_charge", p -> {
            Entity e = entity(p);
            // Without an entity the effect sits 0.4 below the packet position; with one it sits at
            // the point handOf works out.
            Vec3 at = e == null ? new Vec3(p.x(), p.y() - 0.4, p.z()) : handOf(e);
            Fx.sprite(ItaruClientFx.GLINT, at.f_82479_, at.f_82480_, at.f_82481_).size(0.7f).life(10).fitLife().color(0xffffe0e4);
            Fx.ring(SpriteSheet.single(ItaruClientFx.EMBER_TEX, SpriteSheet.Blend.ADDITIVE), at.f_82479_, at.f_82480_, at.f_82481_, 0.1f, 0.9f)
                    .life(8).width(0.25f).color(0xffff6a6a);
        });
        FxEffects.register("itaru:totsuka_thrust_line", p -> {
            // The end point is the start plus the direction scaled by len, so a unit direction
            // gives a line len long; for example, start (0,64,0), direction (1,0,0) and len 5 end
            // at (5,64,0).
            double dx = p.a(), dy = p.b(), dz = p.c(), len = p.d();
            double x1 = p.x() + dx * len, y1 = p.y() + dy * len, z1 = p.z() + dz * len;
            int col = p.color();
            Fx.beam(ItaruClientFx.STREAK, p.x(), p.y(), p.z(), x1, y1, z1).width(0.5f).life(8).color(col).scroll(0.35f);
            // The wide halo keeps the RGB of col but forces alpha to 0x50, so 0xffff6a6a becomes
            // 0x50ff6a6a.
            Fx.beam(ItaruClientFx.STREAK, p.x(), p.y(), p.z(), x1, y1, z1).width(1.3f).life(10).color(0x50000000 | (col & 0xffffff)).scroll(0.2f);
            Fx.sprite(ItaruClientFx.GLINT, x1, y1, z1).size(1.2f).life(8).fitLife().color(col);
            // Embers go at t = 1, 1+step and so on while t is below len; with len 5 that gives t =
            // 1, 2, 3, 4, or t = 1 and 3.5 in reduced mode.
            double step = ItaruClientFx.reduced() ? 2.5 : 1.0;
            for (double t = 1.0; t < len; t += step) {
                ItaruClientFx.embers(p.x() + dx * t, p.y() + dy * t, p.z() + dz * t, 1, 0.06f);
            }
        });
        FxEffects.register("itaru:mob_seal", p -> {
            Entity e = entity(p);
            // The life is at least 10 whatever the packet sends; w and h scale the ground sigil
            // and set how high the glyph floats.
            float life = Math.max(10, p.a());
            float w = p.b(), h = p.c();
            var sig = Fx.sprite(SIGIL, p.x(), p.y() + 0.05, p.z()).ground().size(w * 1.4f + 0.9f).life(life)
                    .fade(0.1f, 0.2f).rot(0, 2f).color(0xd0ffffff);
            var glyph = Fx.sprite(ItaruClientFx.SEALS, p.x(), p.y() + h + 0.45, p.z()).size(0.55f).life(life)
                    .fade(0.1f, 0.2f).frame(ItaruClientFx.rnd().m_188503_(6));
            // Without a resolved entity these sprites stay where they were spawned instead of
            // following the target.
            if (e != null) { sig.follow(e); glyph.follow(e); }
            // Small seals placed around the target.
            for (int i = 0; i < (ItaruClientFx.reduced() ? 2 : 4); i++) {
                // Seals sit a quarter turn apart, each with a small random twist; the radius grows
                // with width, so w = 1 gives 1.05.
                double a = i * Math.PI / 2 + ItaruClientFx.rnd().m_188500_() * 0.4;
                double r = w * 0.6 + 0.45;
                var s = Fx.sprite(ItaruClientFx.SEALS, p.x() + Math.cos(a) * r, p.y() + h * 0.5, p.z() + Math.sin(a) * r)
                        .size(0.32f).life(life).fade(0.1f, 0.2f).frame(i);
                if (e != null) s.follow(e);
            }
            ItaruClientFx.playLocal(p.x(), p.y(), p.z(), "seal_line", 0.9f);
        });
        FxEffects.register("itaru:seal_break", p -> {
            Fx.sprite(ItaruClientFx.GLINT, p.x(), p.y(), p.z()).size(1.4f).life(8).fitLife().color(0xffffe0e4);
            Fx.sprite(ItaruClientFx.SEALS, p.x(), p.y(), p.z()).size(0.5f, 1.4f).life(10).fade(0f, 0.6f)
                    .frame(ItaruClientFx.rnd().m_188503_(6));
            ItaruClientFx.shards(p.x(), p.y(), p.z(), ItaruClientFx.reduced() ? 3 : 8, 0.25f);
        });
        // The mirror pane, floating in front of the entity's eyes and facing along its look.
        FxEffects.register("itaru:yata_mirror", p -> {
            Entity e = entity(p);
            // The mirror needs the entity's eyes and look direction, so without an entity nothing
            // is drawn.
            if (e == null) return;
            Vec3 look = e.m_20154_();
            // The centre is 1.1 along the look from the eyes and lowered by 0.15, and follow keeps
            // it there.
            Vec3 at = e.m_146892_().m_82549_(look.m_82490_(1.1)).m_82492_(0, 0.15, 0);
            float life = Math.max(8, p.a());
            Fx.sprite(YATA, at.f_82479_, at.f_82480_, at.f_82481_)
                    .oriented((float) look.f_82479_, (float) look.f_82480_, (float) look.f_82481_, 0, 1, 0)
                    .size(0.35f, 1.1f).life(life).fade(0.12f, 0.3f).follow(e);
            Fx.sprite(ItaruClientFx.GLINT, at.f_82479_, at.f_82480_, at.f_82481_).size(1.0f).life(8).fitLife().color(0xffffe8c8);
        });
        FxEffects.register("itaru:yata_reflect", p -> {
            Fx.sprite(ItaruClientFx.GLINT, p.x(), p.y(), p.z()).size(1.0f).life(8).fitLife().color(0xffffe8c8);
            Fx.ring(SpriteSheet.single(ItaruClientFx.EMBER_TEX, SpriteSheet.Blend.ADDITIVE), p.x(), p.y(), p.z(), 0.2f, 1.2f)
                    .life(8).width(0.3f).color(0xffffd27a);
        });
        // Slash colour depends on the awake count and the step; the third step adds a reversed slash and embers.
        FxEffects.register("itaru:dream_cut", p -> {
            // Both values come in as floats and are rounded. An awake count of 3 or more overrides
            // the colour. Step 1 tilts the slash -35, step 2 tilts it 35, and step 3 or above is
            // upright and larger; for example, step 2 with awake 1 gives a 1.6 slash at 35 in
            // 0xffff6a6a.
            int step = Math.round(p.b()), awake = Math.round(p.c());
            boolean third = step >= 3;
            int col = awake >= 3 ? 0xffffd27a : third ? 0xffffe0e4 : 0xffff6a6a;
            float rot = third ? 0 : (step == 1 ? -35f : 35f);
            Fx.sprite(ItaruClientFx.SLASH, p.x(), p.y(), p.z()).size(third ? 2.4f : 1.6f).life(7).fitLife().rot(rot, 0).color(col);
            if (third) {
                Fx.sprite(ItaruClientFx.SLASH, p.x(), p.y() + 0.1, p.z()).size(1.8f).life(8).fitLife().rot(180f, 0).color(0xffff3b3b);
                ItaruClientFx.embers(p.x(), p.y(), p.z(), ItaruClientFx.reduced() ? 3 : 8, 0.18f);
            }
        });
        // A glyph above the target and a sigil on the ground, both following it.
        FxEffects.register("itaru:dream_mark", p -> {
            Entity e = entity(p);
            float life = Math.max(10, p.a());
            var mark = Fx.sprite(ItaruClientFx.SEALS, p.x(), p.y() + p.c() + 0.5, p.z()).size(0.45f).life(life)
                    .fade(0.1f, 0.25f).frame(5).color(0xffff6a6a);
            var ring = Fx.sprite(SIGIL, p.x(), p.y() + 0.04, p.z()).ground()
                    .size(p.b() + 0.6f).life(life).fade(0.1f, 0.25f).rot(0, -1.5f).color(0x90ff6a6a);
            if (e != null) { mark.follow(e); ring.follow(e); }
        });
        // Starts the veil overlay for the local player, and puffs smoke.
        FxEffects.register("itaru:veil_on", p -> {
            Minecraft mc = Minecraft.m_91087_();
            // Only the local player's own packet sets the deadline, which is the level clock plus
            // a; other viewers see only the smoke.
            if (mc.f_91074_ != null && mc.f_91073_ != null && p.entity() == mc.f_91074_.m_19879_())
                veilUntil = mc.f_91073_.m_46467_() + (long) p.a();
            RandomSource r = ItaruClientFx.rnd();
            for (int i = 0; i < (ItaruClientFx.reduced() ? 2 : 5); i++) {
                Fx.sprite(ItaruClientFx.SMOKE, p.x() + (r.m_188500_() - 0.5) * 0.8,
                        p.y() - 0.2 + r.m_188500_() * 0.4, p.z() + (r.m_188500_() - 0.5) * 0.8)
                        .vel(0, 0.02, 0).size(0.5f, 1f).life(18).fitLife().color(0xa0c8c0c0);
            }
        });
        FxEffects.register("itaru:whistle_crow", p -> {
            double dx = p.a(), dz = p.b(), dist = p.c();
            // The climb grows with the distance, up to a cap.
            double rise = Math.min(0.07, 0.01 + dist / 5000.0);
            // The crow flies off along the direction; feathers drop along its path at intervals.
            double sx = p.x() + dx * 0.8, sy = p.y() + 0.1, sz = p.z() + dz * 0.8;
            Fx.sprite(WHITE_CROW, sx, sy, sz).vel(dx * 0.4, rise, dz * 0.4).size(0.5f).life(100)
                    .fade(0.06f, 0.3f).color(0xe8ffffff);
            // The same t is used both for the delay and for the distance travelled, so each of the
            // ten feathers drops where the crow's constant velocity puts it at that moment, the
            // last at 90 while the crow lives 100.
            for (int i = 1; i <= 10; i++) {
                double t = i * 9;
                double x = sx + dx * 0.4 * t, y = sy + rise * t, z = sz + dz * 0.4 * t;
                ItaruClientFx.later(i * 9, () -> ItaruClientFx.feathers(x, y, z, 1, 0.2f));
            }
        });
        // Fire burst, embers and rising smoke, then the big seal glyph.
        FxEffects.register("itaru:ritual_ignite", p -> {
            Fx.sprite(ItaruClientFx.FIRE_BURST, p.x(), p.y() + 0.2, p.z()).size(1.4f).life(14).fitLife().color(0xffff6a6a);
            ItaruClientFx.embers(p.x(), p.y(), p.z(), ItaruClientFx.reduced() ? 5 : 14, 0.15f);
            for (int i = 0; i < 3; i++) {
                Fx.sprite(ItaruClientFx.SMOKE, p.x(), p.y() + 0.5 + i * 0.3, p.z()).vel(0, 0.03, 0)
                        .size(0.8f, 1.6f).life(30).fitLife().color(0xa0ffffff);
            }
            // Chains a second registered effect through the same dispatcher, with zeroed
            // parameters and -1 in the last slot.
            FxEffects.handle(new FxPacket("itaru:seal_glyph_big", p.x(), p.y(), p.z(), 0, 0, 0, 0, 0, -1));
        });
        // Crows gather and a column of light appears.
        FxEffects.register("itaru:reward_appear", p -> {
            FxEffects.handle(new FxPacket("itaru:crow_gather", p.x(), p.y() + 1.4, p.z(), 0, 0, 0, 0, 0, -1));
            Fx.sprite(ItaruClientFx.GLOW, p.x(), p.y() + 1.4, p.z()).size(0.5f, 3.5f).life(24)
                    .fade(0f, 0.7f).color(ItaruClientFx.reduced() ? 0x60ff6a6a : 0xc0ff6a6a);
        });
        FxEffects.register("itaru:reward_claim", p -> {
            ItaruClientFx.crowBurst(p.x(), p.y(), p.z(), ItaruClientFx.reduced() ? 6 : 14, 1.0f);
            Fx.sprite(ItaruClientFx.GLINT, p.x(), p.y(), p.z()).size(2f).life(10).fitLife().color(0xffffe8c8);
            Fx.sprite(ItaruClientFx.GLOW, p.x(), p.y(), p.z()).size(3f, 0.5f).life(20).fade(0, 0.8f).color(0xc0ffb070);
        });
    }

    /**
     * Offsets from the eyes by 0.7 along the look and 0.35 along a horizontal vector built from
     * yaw, then drops 0.45; yaw 0 gives the side vector (-1,0,0).
     */
    private static Vec3 handOf(Entity e) {
        Vec3 look = e.m_20154_();
        double yaw = Math.toRadians(e.m_146908_());
        Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        return e.m_146892_().m_82549_(look.m_82490_(0.7)).m_82549_(right.m_82490_(0.35)).m_82492_(0, 0.45, 0);
    }

    private static Entity entity(FxPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns null when no level is loaded or the packet carries a negative entity id.
        return mc.f_91073_ != null && p.entity() >= 0 ? mc.f_91073_.m_6815_(p.entity()) : null;
    }

    // --- The veil, drawn ----------------------------------------------------------------------

    private static long veilUntil;

    /**
     * Draws after the GUI has rendered, for as long as the level clock plus the partial tick is
     * still before veilUntil.
     */
    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        float now = mc.f_91073_.m_46467_() + event.getPartialTick();
        float left = veilUntil - now;
        if (left <= 0) return;
        // k fades out over the last 10 and fades in over the first 6 of a 160 window; left 157
        // gives 0.5 times 1, so 0.5. A veil longer than 160 stays invisible until fewer than 160
        // remain.
        float k = Math.min(1f, left / 10f) * Math.max(0f, Math.min(1f, (160 - left) / 6f));
        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_(), h = g.m_280206_();
        // Dark bands at the top and bottom, with drifting ash specks inside them.
        int band = (int) (h * 0.36f);
        int max = ItaruClientFx.reduced() ? 150 : 215;
        // Rows are 2 pixels tall and mirrored top and bottom. Alpha is strongest at the screen
        // edge and stays full while t * 1.6 is at least 1; with band 100, k 1 and max 215, row 0
        // gets 215 and row 50 gets 172.
        for (int i = 0; i < band; i += 2) {
            float t = 1f - i / (float) band;
            int a = (int) (k * max * Math.min(1f, t * 1.6f));
            int col = (a << 24) | 0x2a2426;
            g.m_280509_(0, i, w, i + 2, col);
            g.m_280509_(0, h - i - 2, w, h - i, col);
        }
        if (!ItaruClientFx.reduced()) {
            // The fixed seed gives every speck the same column and speed on each frame, so only
            // its y drifts with time instead of the specks flickering.
            RandomSource r = RandomSource.m_216335_(1234L);
            for (int n = 0; n < 40; n++) {
                int x = r.m_188503_(Math.max(1, w));
                float speed = 0.4f + r.m_188501_() * 0.6f;
                // Adding time scaled by speed and wrapping modulo h makes each speck scroll down
                // the screen and reappear at the top.
                int y = (int) ((r.m_188503_(Math.max(1, h)) + now * speed) % h);
                // Specks that fall in the clear middle between the two bands are skipped.
                if (y > band && y < h - band) continue;
                // Speck alpha follows k, reaching at most 140.
                g.m_280509_(x, y, x + 1, y + 1, ((int) (k * 140) << 24) | 0x8a8284);
            }
        }
    }
}
