package com.dorbefen.wannaboss.core.client.gauge;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Per-gauge {@link Style} registry for {@link GaugeHud}.
 */
public final class GaugeStyles {
    private GaugeStyles() {}

    /**
     * Keyed by gauge id alone, so one style applies to that id in every arena. A later
     * registration replaces an earlier one.
     */
    private static final Map<String, Style> STYLES = new HashMap<>();

    public static void register(String gaugeId, Style style) { STYLES.put(gaugeId, style); }

    /**
     * Returns null when no style is registered, and GaugeHud then draws the default bar.
     */
    public static Style get(String gaugeId) { return STYLES.get(gaugeId); }

    /** Custom drawing for one gauge; the HUD routes that gauge's row to it instead of the default bar. */
    @FunctionalInterface
    public interface Style {
        /** Draw one gauge row; return the vertical space it used. */
        int draw(GuiGraphics g, Minecraft mc,
                 ClientGauges.Shown s, int x, int y, int w, float partial, long time);
    }
}
