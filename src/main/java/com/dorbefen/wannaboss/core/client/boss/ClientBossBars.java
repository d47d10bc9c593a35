package com.dorbefen.wannaboss.core.client.boss;

import com.dorbefen.wannaboss.core.boss.net.BossBarStylePacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The client half of the custom boss bar. Wannabe Bosses cancels the vanilla
 * {@code BossEventProgress} for any bar it owns (one it got a
 * {@link BossBarStylePacket} for) and draws its own — either the generic
 * bar, or the style registered under that style id.
 *
 * <p>A custom bar is <em>only</em> shown when this mod owns it. A vanilla or
 * other-mod boss that never got a packet keeps its vanilla bar exactly as-is,
 * so the mod never restyles anything it didn't ask to restyle.</p>
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ClientBossBars {

    /**
     * A drawable bar style.
     *
     * @return how many pixels the bar uses, so the event can leave room
     */
    @FunctionalInterface
    public interface Style {
        /**
         * Returns the vertical space the bar took; onBossBar spaces the next bar by at least this,
         * and never by less than the event's own increment.
         */
        int draw(GuiGraphics g, LerpingBossEvent event, float[] markers, int x, int y, float partial);
    }

    /**
     * Markers are fractions of the bar width, drawn as ticks by the generic style; 0.25 sits a
     * quarter of the way along.
     */
    private record Entry(String style, float[] markers) {
    }

    private static final Map<UUID, Entry> BARS = new HashMap<>();

    private static final Map<String, Style> STYLES = new HashMap<>();

    private ClientBossBars() {
    }

    // ---- registration ----

    public static void registerStyle(String id, Style style) {
        // A later registration under the same id replaces the earlier style.
        STYLES.put(id, style);
    }

    // ---- network ----

    public static void handle(BossBarStylePacket packet) {
        // The newest packet for an event id replaces its style and markers; the id stays owned
        // until logout.
        BARS.put(packet.eventId(), new Entry(packet.style(), packet.markers()));
    }

    /**
     * @return {@code true} if this boss bar is one this client mod owns and
     * will draw itself — i.e. a {@link BossBarStylePacket} arrived for it.
     * False for vanilla/other-mod bars; those are left untouched.
     */
    public static boolean isOurs(java.util.UUID eventId) {
        return BARS.containsKey(eventId);
    }

    // ---- render ----

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        Entry e = BARS.get(event.getBossEvent().m_18860_());
        if (e == null) {
            return; // not one of ours — vanilla/other mods keep their bar
        }
        event.setCanceled(true); // we own this boss's bar
        // An unknown style id falls back to the generic bar instead of drawing nothing, since the
        // vanilla bar is already cancelled.
        Style s = STYLES.getOrDefault(e.style(), ClientBossBars::generic);
        int used = s.draw(event.getGuiGraphics(), event.getBossEvent(),
                e.markers(), event.getX(), event.getY(),
                Minecraft.m_91087_().m_91296_());
        // Taking the larger value keeps bars from overlapping when a style reports less room than
        // the default spacing.
        event.setIncrement(Math.max(event.getIncrement(), used));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Event ids from the last server must not keep claiming bars on the next one.
        BARS.clear();
    }

    // ---- the default style: an HP bar with a name tag ----

    private static int generic(GuiGraphics g, LerpingBossEvent event, float[] markers,
                               int x, int y, float partial) {
        Minecraft mc = Minecraft.m_91087_();
        int w = 182;
        int h = 5;
        float p = event.m_142717_();

        // frame, background and fill
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xC0000000);
        g.m_280509_(x, y, x + w, y + h, 0xFF1B1A4A);
        // Fill width rounds w * p; at p = 0.5 it is 91 of 182 pixels.
        g.m_280509_(x, y, x + Math.round(w * p), y + h, 0xFFA9B4FF);

        // phase markers
        for (float m : markers) {
            // A marker at 0.25 lands 46 pixels in, since 182 * 0.25 = 45.5 rounds up.
            int mx = x + Math.round(w * m);
            g.m_280509_(mx, y - 2, mx + 1, y + h + 2, 0xFFFFFFFF);
        }

        // name, above the bar, centred
        int tw = mc.f_91062_.m_92852_(event.m_18861_());
        g.m_280430_(mc.f_91062_, event.m_18861_(), x + w / 2 - tw / 2, y - 10, 0xFFE8EEFF);
        // Bar height 5 plus 14 for the name above it, so 19.
        return h + 14;
    }
}
