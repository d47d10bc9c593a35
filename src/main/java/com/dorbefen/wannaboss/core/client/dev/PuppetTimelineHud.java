package com.dorbefen.wannaboss.core.client.dev;

import com.dorbefen.wannaboss.core.anim.AnimClip;
import com.dorbefen.wannaboss.core.client.rig.RigDisplay;
import com.dorbefen.wannaboss.core.dev.RigPuppetEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dev HUD for a nearby puppet: shows what it is playing — clip name, looping
 * flag, length, the playhead position and the named cue markers as ticks along
 * the timeline.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class PuppetTimelineHud {

    /** The lookup radius squared (24 blocks). */
    private static final double RANGE_SQ = 24.0D * 24.0D;
    /**
     * The HUD stays up only while observe() ran within this many ticks; after that onGui drops the
     * watched puppet.
     */
    private static final int SHOW_TICKS = 5;

    private static RigPuppetEntity watched;
    private static RigDisplay display;
    private static AnimClip clip;
    private static float time;
    private static long seenAt;

    private PuppetTimelineHud() {
    }

    /**
     * The per-puppet debug hook from the renderer: records what this puppet is
     * doing this frame when it is within range of the player.
     */
    static void observe(RigPuppetEntity puppet, RigDisplay view, AnimClip animClip, float atTime) {
        if (!puppet.has(2)) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is recorded without a player. The test uses squared distance, so RANGE_SQ must
        // stay squared.
        if (mc.f_91074_ == null || mc.f_91074_.m_20280_(puppet) > RANGE_SQ) return;
        watched = puppet;
        display = view;
        clip = animClip;
        time = atTime;
        // With no level, seenAt is 0. That is harmless, because onGui also needs a level and
        // clears the watch without one.
        seenAt = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // A stale or m_213877_ puppet is forgotten here, so the renderer hook must keep firing
        // each frame for the HUD to stay visible.
        if (watched == null || mc.f_91073_ == null || mc.f_91073_.m_46467_() - seenAt > SHOW_TICKS
                || watched.m_213877_()) {
            watched = null;
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        int width = g.m_280182_();
        int x = 20;
        int y = g.m_280206_() - 60;
        int len = width - 40;
        g.m_280509_(x - 4, y - 18, x + len + 4, y + 22, 0xB0000000);

        // The label truncates the length to whole ticks, so 39.9 shows as "len 39t".
        String name = clip == null ? "(no clip)" : clip.id + (clip.loop ? "  [loop]" : "") + "  len " + (int) clip.length + "t";
        g.m_280056_(mc.f_91062_, display.id + " · " + name, x, y - 14, 0xFFE8EEFF, false);

        // The timeline rail, then cue marks (hit cues in red), then the playhead.
        // A cue within 1.5 ticks of the playhead is named beside the time.
        g.m_280509_(x, y + 4, x + len, y + 6, 0xFF2E2C7A);
        // This guards the divisions by clip.length below. A clipless puppet still gets its rail
        // drawn.
        if (clip == null || clip.length <= 0) return;

        float local = clip.localTime(time);
        String under = "";
        for (int i = 0; i < clip.markerCount(); i++) {
            float mt = clip.markerTickAt(i);
            // The marker's share of the clip is scaled onto the rail. With width 400, len is 360,
            // so a marker at tick 10 of 40 lands at mx = 20 + 90 = 110.
            int mx = x + Math.round(len * mt / clip.length);
            String mn = clip.markerNameAt(i);
            boolean hit = mn.startsWith("hit") || mn.startsWith("dmg") || mn.startsWith("strike");
            g.m_280509_(mx, y, mx + 1, y + 10, hit ? 0xFFFF4060 : 0xFF5FE3D6);
            // When several markers fall within 1.5 ticks of the playhead, the last one in index
            // order is the one shown.
            if (Math.abs(local - mt) < 1.5f) under = mn + " @" + (int) mt;
        }
        // The playhead is clamped so it never runs past the rail's right edge.
        int px = x + Math.round(len * Math.min(local, clip.length) / clip.length);
        g.m_280509_(px - 1, y - 2, px + 1, y + 12, 0xFFFFFFFF);

        g.m_280056_(mc.f_91062_, String.format("t=%.1f", local), x, y + 12, 0xFFA9B4FF, false);
        if (!under.isEmpty()) g.m_280056_(mc.f_91062_, "▶ " + under, x + 70, y + 12, 0xFFFF7AF5, false);
    }
}
