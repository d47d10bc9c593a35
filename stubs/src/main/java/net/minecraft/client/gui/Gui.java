// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): the HUD: action bar, chat, titles and boss bars kept in plain fields; overlays drawn in order with their events.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class Gui {
    private static final int CHAT_KEEP = 100;
    private final Minecraft minecraft;
    private final ForgeGui forgeGui = new ForgeGui();
    /** Overlays in draw order: the vanilla parts, then what RegisterGuiOverlaysEvent inserted. */
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();
    private final Map<UUID, LerpingBossEvent> bossEvents = new LinkedHashMap<>();
    private final List<Component> chat = new ArrayList<>();
    @Nullable private Component overlayMessage, title, subtitle;
    private int overlayMessageTime, titleTime;
    private boolean animateOverlayMessageColor;
    private int tickCount;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        for (VanillaGuiOverlay o : VanillaGuiOverlay.values()) overlays.add(o.type());
    }

    /** setOverlayMessage: the action-bar line, shown for 60 ticks (an empty text clears it). */
    public void m_93063_(Component message, boolean animateColor) {
        // Empty text clears the line here, while Minecraft shows it for 60 ticks like any other
        // message.
        this.overlayMessage = message.getString().isEmpty() ? null : message;
        this.overlayMessageTime = overlayMessage == null ? 0 : 60;
        this.animateOverlayMessageColor = animateColor;
    }
    @Nullable public Component overlayMessage() { return overlayMessage; }

    public void addChat(Component message) {
        chat.add(message);
        if (chat.size() > CHAT_KEEP) chat.remove(0);
    }

    @Nullable public Component title() { return title; }
    @Nullable public Component subtitle() { return subtitle; }

    // ---------------------------------------------------------------- boss bars

    public Map<UUID, LerpingBossEvent> bossEvents() { return bossEvents; }
    /** Adds or updates the client copy of a boss bar. */
    public LerpingBossEvent updateBossEvent(BossEvent e) {
        LerpingBossEvent mine = bossEvents.get(e.m_18860_());
        if (mine == null) {
            mine = LerpingBossEvent.of(e);
            bossEvents.put(e.m_18860_(), mine);
        } else {
            if (mine.targetProgress() != e.m_142717_()) mine.m_142711_(e.m_142717_());
            mine.m_6456_(e.m_18861_());
            mine.m_6451_(e.getColor());
            mine.setOverlay(e.getOverlay());
        }
        return mine;
    }

    public List<NamedGuiOverlay> overlays() { return overlays; }

    public void tick() {
        tickCount++;
        if (overlayMessageTime > 0 && --overlayMessageTime == 0) overlayMessage = null;
        if (titleTime > 0 && --titleTime == 0) { title = null; subtitle = null; }
    }

    /**
     * One HUD frame. Skipped entirely while the HUD is hidden (F1) and no screen is open. Posts RenderGuiEvent.Pre/Post
     * around all overlays and RenderGuiOverlayEvent.Pre/Post around each (a cancelled Pre skips that overlay).
     */
    public void render(GuiGraphics g, float partial) {
        if (minecraft.f_91066_.f_92062_ && minecraft.f_91080_ == null) return;
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, partial))) return;
        int w = g.m_280182_(), h = g.m_280206_();
        for (NamedGuiOverlay o : List.copyOf(overlays)) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(g, partial, o))) continue;
            String id = o.id().m_135827_().equals("minecraft") ? o.id().m_135815_() : "";
            switch (id) {
                case "boss_event_progress" -> renderBossBars(g, partial);
                case "chat_panel" -> renderChat(g);
                case "title_text" -> renderTitles(g);
                case "record_overlay" -> renderOverlayMessage(g);
                default -> o.overlay().render(forgeGui, g, partial, w, h);
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g, partial, o));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, partial));
    }

    private void renderBossBars(GuiGraphics g, float partial) {
        Font font = minecraft.f_91062_;
        int w = g.m_280182_(), y = 12;
        for (LerpingBossEvent e : List.copyOf(bossEvents.values())) {
            int x = w / 2 - 91;
            CustomizeGuiOverlayEvent.BossEventProgress ev = new CustomizeGuiOverlayEvent.BossEventProgress(g, partial, e, x, y, 10 + font.lineHeight);
            if (!MinecraftForge.EVENT_BUS.post(ev)) {
                // The bar is drawn as grey and white fills, where Minecraft blits the bar
                // textures.
                g.m_280509_(x, y, x + 182, y + 5, 0xFF303030);
                g.m_280509_(x, y, x + Math.round(182 * e.m_142717_()), y + 5, 0xFFFFFFFF);
                String name = e.m_18861_().getString();
                g.m_280056_(font, name, w / 2 - font.m_92895_(name) / 2, y - 9, 0xFFFFFFFF, true);
            }
            y += ev.getIncrement();
            if (y >= g.m_280206_() / 3) break;
        }
    }

    private void renderChat(GuiGraphics g) {
        Font font = minecraft.f_91062_;
        int y = g.m_280206_() - 48;
        for (int i = chat.size() - 1, n = 0; i >= 0 && n < 10; i--, n++, y -= font.lineHeight)
            g.m_280056_(font, chat.get(i).getString(), 4, y, 0xFFFFFFFF, true);
    }

    private void renderTitles(GuiGraphics g) {
        Font font = minecraft.f_91062_;
        int w = g.m_280182_(), h = g.m_280206_();
        if (title != null) g.m_280056_(font, title.getString(), w / 2 - font.m_92852_(title) / 2, h / 2 - 20, 0xFFFFFFFF, true);
        if (subtitle != null) g.m_280056_(font, subtitle.getString(), w / 2 - font.m_92852_(subtitle) / 2, h / 2, 0xFFFFFFFF, true);
    }

    private void renderOverlayMessage(GuiGraphics g) {
        if (overlayMessage == null) return;
        Font font = minecraft.f_91062_;
        // Minecraft takes the hue as (time - partialTick) / 50, at saturation 0.7 and value 0.6,
        // with a fading alpha. Here the hue uses whole ticks at full saturation and value, and the
        // colour is always opaque.
        int colour = animateOverlayMessageColor ? hue(overlayMessageTime / 50f) : 0xFFFFFFFF;
        g.m_280056_(font, overlayMessage.getString(), g.m_280182_() / 2 - font.m_92852_(overlayMessage) / 2, g.m_280206_() - 68, colour, false);
    }

    /** An opaque colour whose hue turns with t (one turn per 1.0). */
    private static int hue(float t) {
        float h = (t - (float) Math.floor(t)) * 6f;
        int i = (int) h;
        int up = Math.round((h - i) * 255), down = 255 - up;
        int[] rgb = switch (i) {
            case 0 -> new int[]{255, up, 0};
            case 1 -> new int[]{down, 255, 0};
            case 2 -> new int[]{0, 255, up};
            case 3 -> new int[]{0, down, 255};
            case 4 -> new int[]{up, 0, 255};
            default -> new int[]{255, 0, down};
        };
        return 0xFF000000 | (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
    }
}
