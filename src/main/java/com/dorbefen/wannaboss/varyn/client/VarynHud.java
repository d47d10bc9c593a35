package com.dorbefen.wannaboss.varyn.client;

import com.dorbefen.wannaboss.core.client.boss.ClientBossBars;
import com.dorbefen.wannaboss.core.client.gauge.ClientGauges;
import com.dorbefen.wannaboss.core.client.gauge.GaugeStyles;
import com.dorbefen.wannaboss.core.client.tempo.ClientBreath;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Varyn's presentation: the boss bar with per-act colours and markers,
 * her gauge style, and the breath cue.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class VarynHud {
    private VarynHud() {}

    public static void register() {
        ClientBossBars.registerStyle("wannaboss:varyn", VarynHud::bossBar);
        GaugeStyles.register("varyn.poise", VarynHud::gauge);
        GaugeStyles.register("varyn.current", VarynHud::gauge);
    }

    /**
     * Returns the vertical space used: 20, plus 10 when the breath glyph draws.
     */
    static int bossBar(GuiGraphics g, LerpingBossEvent event, float[] markers,
                       int x, int y, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        int w = 182, h = 5;
        float p = event.m_142717_();
        // Bounds are exclusive. p=0.66 is act 1, p=0.08 is act 3, and an empty bar is act 3.
        int act = p > 0.66f ? 0 : p > 0.33f ? 1 : p > 0.08f ? 2 : 3;
        // per act: base fill, top rib, leading edge
        int[][] col = { {0xFF7A0000, 0xFFFF2A2A, 0xFFFFE0DC},
                        {0xFF3A1A7A, 0xFF8A4DFF, 0xFFC9A6FF},
                        {0xFF8A2A0A, 0xFFFF8A2A, 0xFFFFD08A},
                        {0xFFC8902E, 0xFFFFD27A, 0xFFFFF6D0} };
        int[] c = col[act];
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0xD0050508); // dark pad
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF16161E);
        g.m_280509_(x, y, x + w, y + h, 0xFF0B0B10);
        // For example, p=0.5 fills 91 of 182 pixels.
        int fill = Math.round(w * p);
        g.m_280509_(x, y, x + fill, y + h, c[0]);
        g.m_280509_(x, y + 1, x + fill, y + h - 1, c[1]);   // the live top rib
        // The leading edge is skipped when fill is 0 or 1. At 0 it would fall left of the bar, and
        // at 1 it would cover the whole fill.
        if (fill > 1) g.m_280509_(x + fill - 1, y, x + fill, y + h, c[2]);
        for (float m : markers) { // pale tick with a small foot per marker
            // Markers are fractions of the width, on the same scale as p.
            int mx = x + Math.round(w * m);
            g.m_280509_(mx, y - 2, mx + 1, y + h + 2, 0xFFCFE6FF);
            g.m_280509_(mx - 1, y + h + 1, mx + 2, y + h + 2, 0xFFCFE6FF);
        }
        Component name = event.m_18861_();
        int tw = mc.f_91062_.m_92852_(name);
        g.m_280430_(mc.f_91062_, name, x + w / 2 - tw / 2, y - 11, 0xFFE8EEFF);
        int used = 20;
        // the breath cue, under the bar
        if (CoreConfig.safe(CoreConfig.BREATH_CUE,
                CoreConfig.BreathCue.ICON) != CoreConfig.BreathCue.OFF) {
            used += breathGlyph(g, mc, x + w / 2, y + h + 6, partial);
        }
        return used;
    }

    /**
     * A compact gauge row: a small scaled label over a thin bar in the
     * gauge's own colour, faded by its alpha.
     */
    static int gauge(GuiGraphics g, Minecraft mc,
                     ClientGauges.Shown s, int x, int y, int w,
                     float partial, long time) {
        // Returns zero height when gauges are switched off, so the row takes no space.
        if (!CoreConfig.safe(CoreConfig.BOSS_GAUGES, true)) return 0;
        int a = Math.round(255 * s.alpha);
        // A nearly invisible row is not drawn but keeps its 13 pixels, so the rows below do not
        // jump.
        if (a < 8) return 13; // mid-fade: hold the row
        float v = Mth.m_14036_(s.display, 0f, 1f);
        // The bar is at most 110 pixels wide and centred in the given width.
        int bw = Math.min(w, 110);
        int bx = x + (w - bw) / 2;
        Component label = Component.m_237115_(s.label != null ? s.label : s.id);
        float scale = 0.75f;
        // Push and pop confine the 0.75 scale to the label.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(bx, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280614_(mc.f_91062_, label, 0, 0, (a << 24) | 0xCFE6FF, false);
        g.m_280168_().m_85849_();
        int by = y + 8;
        // The backing uses 75% of the bar's alpha.
        g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + 3, (Math.round(a * 0.75f) << 24) | 0x050508);
        g.m_280509_(bx, by, bx + Math.round(bw * v), by + 2, (a << 24) | (s.color & 0xFFFFFF));
        return 13;
    }

    /**
     * A small breath mark under the bar: three bands with brackets that
     * widen as the breath fills, white while it is held, plus a fading
     * ring spreading out over the hold. Drawn only inside a realm slot.
     */
    static int breathGlyph(GuiGraphics g, Minecraft mc, int cx, int y, float partial) {
        ClientBreath.Moment m = moment(mc, partial);
        if (m == null) return 0;
        boolean hold = m.stage() == ClientBreath.Stage.HOLD;
        float full = hold ? 1f : m.fullness();
        // The bracket offset grows from 3 to 5. Fullness 0 gives 3, 0.5 gives 4 and 1 gives 5.
        int r = 3 + Math.round(full * 2f);
        int col = hold ? 0xFFFFFFFF : 0xFF8FB4FF;
        int dim = hold ? 0xFFCFE6FF : 0xFF2A3A66;
        // the lungs: three bands
        g.m_280509_(cx - 4, y, cx + 5, y + 1, dim);
        g.m_280509_(cx - 3, y + 2, cx + 4, y + 3, dim);
        g.m_280509_(cx - 2, y + 4, cx + 3, y + 5, dim);
        g.m_280509_(cx - 4 - r, y + 1, cx - 3 - r + 2, y + 3, col); // brackets,
        g.m_280509_(cx + 4 + r - 1, y + 1, cx + 5 + r, y + 3, col); // widening with fullness
        if (hold) { // while held: one fading ring spreading out
            // Over the hold the ring spreads from 6 to 12 while its alpha falls from 200 to 0.
            // Vertically it drifts by k/3.
            int k = 6 + Math.round(m.holdProgress() * 6f);
            int a = Math.round(200 * (1f - m.holdProgress()));
            int rc = (a << 24) | 0xFFFFFF;
            g.m_280509_(cx - k, y - 2 - k / 3, cx + k + 1, y - 1 - k / 3, rc);
            g.m_280509_(cx - k, y + 7 + k / 3, cx + k + 1, y + 8 + k / 3, rc);
        }
        return 10;
    }

    /**
     * Returns null without a player or level, outside the realm dimension, or outside any slot.
     */
    static ClientBreath.Moment moment(Minecraft mc, float partial) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) return null;
        if (mc.f_91073_.m_46472_() != FalseSkyRealm.DIMENSION) return null;
        // Flooring before the cast keeps negative coordinates in the right block. For example,
        // -0.5 maps to -1, not 0.
        int slot = FalseSkyRealm.INSTANCE.slotAt(
                (int) Math.floor(mc.f_91074_.m_20185_()), (int) Math.floor(mc.f_91074_.m_20189_()));
        if (slot < 0) return null;
        return ClientBreath.at(FalseSkyRealm.scope(slot), "breath",
                mc.f_91073_.m_46467_(), partial);
    }

    /** ICON_AND_PULSE only: tints the screen edges with the breath while a Varyn is loaded. */
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post event) {
        if (CoreConfig.safe(CoreConfig.BREATH_CUE, CoreConfig.BreathCue.ICON)
                != CoreConfig.BreathCue.ICON_AND_PULSE) return;
        Minecraft mc = Minecraft.m_91087_();
        // drawn once per frame, after the vignette overlay
        if (!event.getOverlay().id().m_135815_().equals("vignette")) return;
        ClientBreath.Moment m = moment(mc, event.getPartialTick());
        if (m == null || mc.f_91066_.f_92062_) return;
        // only while a Varyn is among the rendered entities
        boolean any = false;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof VarynEntity) { any = true; break; }
        }
        if (!any) return;
        boolean hold = m.stage() == ClientBreath.Stage.HOLD;
        // While held, the strength starts at 0.45 and fades to 0.225 by the end of the hold.
        // Otherwise it reaches 0.12 at full breath.
        float k = hold ? 0.45f * (1f - m.holdProgress() * 0.5f)
                : 0.12f * m.fullness();
        // The clamp keeps the alpha byte within 0 to 255 even if fullness exceeds 1.
        int a = Mth.m_14045_(Math.round(255 * k), 0, 255);
        int c = (a << 24) | (hold ? 0xCFE6FF : 0x0A0A18);
        GuiGraphics g = event.getGuiGraphics();
        int w = g.m_280182_(), h = g.m_280206_();
        // The band thickness is at least 8 pixels. For example, a 480-wide screen gives 12.
        int b = Math.max(8, w / 40); // four edge bands
        g.m_280509_(0, 0, w, b, c);
        g.m_280509_(0, h - b, w, h, c);
        g.m_280509_(0, b, b, h - b, c);
        g.m_280509_(w - b, b, w, h - b, c);
    }
}
