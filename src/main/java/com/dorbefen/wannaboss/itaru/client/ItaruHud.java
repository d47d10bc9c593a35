package com.dorbefen.wannaboss.itaru.client;

import com.dorbefen.wannaboss.core.client.fx.FxDraw;
import com.dorbefen.wannaboss.core.client.gauge.ClientGauges;
import com.dorbefen.wannaboss.core.config.CoreConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Itaru's HUD: the custom boss bar with its markers, and her strain gauge. */
public final class ItaruHud {
    private ItaruHud() {}

    // palette: dark plates, reds, an amber tip and pale accents
    private static final int SHADOW = 0xD00A0708;
    private static final int PLATE = 0xC00A0708;
    private static final int OUTLINE = 0xFF3A0610;
    private static final int BODY = 0xFF1C1517;
    private static final int ACCENT = 0xFFB3121F;
    private static final int AMBER = 0xFFFFB347;
    private static final int PALE = 0xFFEDE6D6;
    private static final int BRIGHT = 0xFFFF3B3B;
    private static final int MID = 0xFFC8102E;
    private static final int DIM = 0xFF8E1019;

    /** The boss bar, rebuilt. Returns the vertical space it takes. */
    static int bossBar(GuiGraphics g, LerpingBossEvent event, float[] markers, int x, int y,
                       float partial) {
        var mc = Minecraft.m_91087_();
        // All positions below derive from this 182 px width.
        int w = 182, h = 6;
        float p = event.m_142717_();

        // backing plate: shadow, outline, body
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, SHADOW);
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, OUTLINE);
        g.m_280509_(x, y, x + w, y + h, BODY);

        // progress fill with a bright top stripe and an amber tip
        int fill = Math.round(w * p);
        g.m_280509_(x, y, x + fill, y + h, ACCENT);
        g.m_280509_(x, y, x + fill, y + 2, BRIGHT);
        // The amber tip needs more than 2 px of fill, so it never starts left of x.
        if (fill > 2)
            g.m_280509_(x + fill - 2, y, x + fill, y + h, AMBER);

        // markers at the given fractions
        for (float m : markers) {
            // Markers are fractions of the bar: 0.5 lands at x + 91.
            int mx = x + Math.round(w * m);
            g.m_280509_(mx, y - 3, mx + 1, y + h + 1, PALE);
            g.m_280509_(mx - 1, y - 3, mx, y - 1, PALE);
        }

        var name = event.m_18861_();
        int tw = mc.f_91062_.m_92852_(name);
        g.m_280430_(mc.f_91062_, name, x + w / 2 - tw / 2, y - 11, PALE);
        // Always reports 22 px, whatever the markers or the name.
        return 22;
    }

    /** STRAIN: dim below 40%, mid red from 40%, bright red from 70%, trembling past 85%
     *  unless reduced visuals are on. Drawn from the gauge's eased display value. */
    static int strain(GuiGraphics g, Minecraft mc, ClientGauges.Shown s, int x, int y, int w,
                      float partial, long time) {
        float v = Mth.m_14036_(s.display, 0, 1);
        // The bar is at most 120 px wide and centred in the given width.
        int bw = Math.min(w, 120), bx = x + (w - bw) / 2, h = 3;
        boolean reduced = CoreConfig.reducedVisuals();
        // The shake amplitude grows from 0 at 0.85 to 0.9 px at 1.0. After rounding, the bar only
        // shifts by a pixel above about 0.933.
        float tremble = !reduced && v > 0.85f
                ? Mth.m_14031_((time + partial) * 1.7f) * (v - 0.85f) * 6f : 0f;
        int by = y + 10 + Math.round(tremble);
        // skip drawing while the gauge is almost fully faded out
        int a = Math.round(255 * s.alpha);
        // A hidden gauge still reserves 16 px, against 18 when drawn.
        if (a < 8)
            return 16;

        // A null label falls back to the strain translation key.
        Component label = Component.m_237115_(s.label == null ? "gauge.wannaboss.itaru.strain" : s.label);
        g.m_280614_(mc.f_91062_, label, bx, y, FxDraw.alpha(PALE, s.alpha), false);
        var pct = Math.round(v * 100) + "";
        g.m_280056_(mc.f_91062_, pct, bx + bw - mc.f_91062_.m_92895_(pct), y,
                FxDraw.alpha(v >= 0.7f ? BRIGHT : ACCENT, s.alpha), false);

        g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + h + 1, FxDraw.alpha(PLATE, s.alpha));
        // These cutoffs match the 0.4 and 0.7 marks drawn below and the text colour switch at 0.7.
        int col = v >= 0.7f ? BRIGHT : v >= 0.4f ? MID : DIM;
        g.m_280509_(bx, by, bx + Math.round(bw * v), by + h, FxDraw.alpha(col, s.alpha));
        for (float m : new float[]{0.4f, 0.7f}) { // threshold marks
            int mx = bx + Math.round(bw * m);
            g.m_280509_(mx, by - 1, mx + 1, by + h + 1, FxDraw.alpha(PALE, s.alpha));
        }
        return 18;
    }

}
