/*
 * Draws the live gauges on the GUI layer each frame, skipping frames with no level or while a
 * cinematic or sequence is active. It runs ClientGauges.tick once per change in the level time
 * value, then walks the gauges in insertion order. Each gauge goes to its registered GaugeStyles
 * style or to the default bar. The height each draw reports moves the next row: shared gauges
 * downward from 48, personal ones upward from 64 above the bottom.
 */
package com.dorbefen.wannaboss.core.client.gauge;

import com.dorbefen.wannaboss.core.client.cinematic.CinematicDirector;
import com.dorbefen.wannaboss.core.client.sequence.ClientSequences;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Draws {@link ClientGauges} on the GUI layer as plain bars. Shared gauges stack downward from the top;
 * personal ones stack upward from near the bottom of the screen.
 */
public final class GaugeHud {
    private GaugeHud() {}

    /**
     * Level time of the last smoothing step, shared across frames so repeated frames within one
     * tick do not smooth again.
     */
    private static long lastTick = -1;

    public static void render(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || CinematicDirector.isActive() || ClientSequences.isActive()) return;
        long t = mc.f_91073_.m_46467_();
        if (t != lastTick) {   // GUI frames outpace ticks: advance the smoothing once per game tick
            lastTick = t;
            ClientGauges.tick();
        }
        int sharedY = 48, personalY = h - 64;
        for (var s : ClientGauges.all()) {
            // Same threshold at which ClientGauges.tick culls hidden gauges; skipped rows take no
            // space.
            if (s.alpha < 0.02f) continue;
            int y = s.personal ? personalY : sharedY;
            var custom = GaugeStyles.get(s.id);
            int used = 18;
            // Centred 140-wide bar: with w 400, x is 130.
            if (custom != null) used = custom.draw(g, mc, s, w / 2 - 70, y, 140, partial, t);
            else draw(g, mc, s, w / 2 - 70, y, 140, partial, t);
            if (s.personal) personalY -= used; else sharedY += used;
        }
    }

    private static void draw(GuiGraphics g, Minecraft mc, ClientGauges.Shown s,
                             int x, int y, int w, float partial, long time) {
        float a = s.alpha;
        float v = Mth.m_14036_(s.display, 0f, 1f);
        boolean urgent = v > 0.85f;   // pulse near the full end
        // Sine keeps the multiplier between 0.2 and 1.0.
        float pulse = urgent ? 0.6f + 0.4f * Mth.m_14031_((time + partial) * 0.5f) : 1f;
        int col = s.color & 0xFFFFFF;
        // Dark frame one pixel wider, then the track, then the fill, e.g. 70 px for v 0.5.
        g.m_280509_(x - 1, y - 1, x + w + 1, y + 5, argb(a * 0.75f, 0x05040F));
        g.m_280509_(x, y, x + w, y + 4, argb(a * 0.55f, 0x1B1A4A));
        g.m_280509_(x, y, x + Math.round(w * v), y + 4, argb(a * pulse, col));
        Component label = Component.m_237115_(s.label == null ? "" : s.label);
        g.m_280614_(mc.f_91062_, label, x, y - 10, argb(a, 0xE8EEFF), true);
        String pct = Math.round(v * 100) + "%";
        g.m_280056_(mc.f_91062_, pct, x + w - mc.f_91062_.m_92895_(pct), y - 10, argb(a * 0.8f, col), true);
    }

    private static int argb(float alpha, int rgb) {
        // Alpha 0.75 gives top byte 191.
        return (Mth.m_14045_((int) (alpha * 255), 0, 255) << 24) | rgb;
    }
}
