/*
 * Tracks a server-driven grip challenge on the client and draws its timing overlay. handle()
 * applies START, MISS and STOP packets to the shared static fields, and nothing else runs until
 * START sets active. onTick then sends one struggle packet per fresh Jump press and drops the grip
 * once the player is gone or the time limit has passed. renderOverlay reads the same fields every
 * frame, measuring pulse timing from ticks elapsed since start.
 */
package com.dorbefen.wannaboss.core.client.telekinesis;

import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.net.CoreNetwork;
import com.dorbefen.wannaboss.core.telekinesis.net.GripPacket;
import com.dorbefen.wannaboss.core.telekinesis.net.GripStrugglePacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Client side of the telekinetic grip: keeps the timing state sent in {@link GripPacket}s,
 * sends a struggle packet on each fresh Jump press, and draws the timing rings overlay.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ClientGrip {

    private static boolean active;
    private static long start;
    /**
     * Starts far in the past so the miss flash is zero until a real miss: now minus -100 gives 1 -
     * 100/8, clamped to 0.
     */
    private static long missAt = -100L;
    private static int maxTicks;
    private static int window;
    /**
     * Tick offsets from start; the overlay walks them in array order and stops at the first pulse
     * that is current or still ahead.
     */
    private static int[] pulses = new int[0];

    private static boolean jumpWasDown;
    private static int hideMountHint;

    private ClientGrip() {}

    public static boolean active() {
        return active;
    }

    public static void handle(GripPacket p) {
        switch (p.op()) {
            case START -> {
                active = true;
                start = p.start();
                maxTicks = p.maxTicks();
                pulses = p.pulses();
                window = p.window();
                // A Jump key already held when the grip starts must be released before presses count.
                jumpWasDown = true;
                // Clear the mount hint for the next few ticks.
                hideMountHint = 4;
            }
            case MISS -> missAt = p.start();   // drives the miss flash in the overlay
            case STOP -> active = false;
        }
    }

    private static long now() {
        Minecraft mc = Minecraft.m_91087_();
        // Level game time, or 0 with no level loaded, so every elapsed time here is in game ticks.
        return mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // After a START this fires on four ticks, with the counter dropping 4, 3, 2, 1 to 0; the
        // second test always passes once the first has.
        if (hideMountHint > 0 && --hideMountHint >= 0) {
            // Overwrite the overlay message with an empty one.
            mc.f_91065_.m_93063_(Component.m_237119_(), false);
        }
        // While idle the edge detector is reset, so it holds no stale state.
        if (!active) { jumpWasDown = false; return; }
        // The grip ends 40 ticks past maxTicks even without a STOP; with maxTicks 100 that happens
        // 140 ticks after start.
        if (mc.f_91074_ == null || now() - start > maxTicks + 40) { active = false; return; }

        boolean down = mc.f_91066_.f_92089_.m_90857_();
        if (down && !jumpWasDown) {
            CoreNetwork.toServer(new GripStrugglePacket());   // edge-triggered
        }
        // Storing the state every tick means a held key sends only on its first tick down.
        jumpWasDown = down;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        active = false;
    }

    /** A shrinking ring per pulse, red flash on a miss, and the struggle key hint. */
    public static void renderOverlay(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        if (!active) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;

        // Elapsed ticks since start, with the partial tick added so the ring shrinks smoothly
        // between ticks.
        float t = now() - start + partial;
        float urgency = 0f;
        boolean inWindow = false;
        for (int pulse : pulses) {
            if (t >= pulse && t <= pulse + window) { inWindow = true; urgency = 1f; break; }
            // Urgency ramps up over the 18 ticks before the next pulse: with the pulse at 50 and t
            // at 41 it is 1 - 9/18 = 0.5.
            if (t < pulse) { urgency = Math.max(urgency, 1f - Math.min(1f, (pulse - t) / 18f)); break; }
        }
        boolean reduced = CoreConfig.reduceFlashes() || CoreConfig.reducedVisuals();
        // Fades out over 8 ticks after a miss: 4 ticks later it is 0.5, giving alpha 150 + 40 =
        // 190.
        float missFlash = Math.max(0f, 1f - (now() - missAt + partial) / 8f);

        int cx = w / 2, cy = h / 2;
        // Telegraph ring: shrinks over the approach, a thicker band while you can hit.
        float outer = 34f - 16f * urgency;
        float inner = outer - (inWindow ? 3.5f : 2f);
        int color = inWindow ? (reduced ? 0xE0FFE7A8 : 0xF0FFF4D0)
                : (missFlash > 0f ? argb((int) (150f + 80f * missFlash), 255, 70, 60)
                : argb((int) (110f + 90f * urgency), 200, 70, 80));
        ring(g, cx, cy, inner, outer, color);
        if (inWindow && !reduced) ring(g, cx, cy, outer + 2f, outer + 3f, 0x60FFF4D0);
        ring(g, cx, cy, 17f, 18f, 0x70FFFFFF);   // the fixed target circle, faint

        Component hint = Component.m_237110_("hud.wannaboss.grip.struggle",
                mc.f_91066_.f_92089_.m_90863_());
        // Centred on the screen's centre line by the hint's pixel width, 40 pixels below the
        // centre.
        g.m_280614_(mc.f_91062_, hint, cx - mc.f_91062_.m_92852_(hint) / 2, cy + 40,
                inWindow ? 0xFFFFF4D0 : 0xFFBFA0A0, true);
    }

    private static int argb(int a, int r, int g, int b) {
        // Only alpha is clamped to 0..255; r, g and b must already be in range or they spill into
        // other channels.
        return (Math.max(0, Math.min(255, a)) << 24) | (r << 16) | (g << 8) | b;
    }

    /** Flat screen-space annulus from a triangle strip, drawn with blending. */
    private static void ring(GuiGraphics g, float cx, float cy, float r0, float r1, int argb) {
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        // Unpacks the packed colour into 0..1 floats for the vertex colour.
        float a = ((argb >>> 24) & 0xFF) / 255f, r = ((argb >> 16) & 0xFF) / 255f,
                gg = ((argb >> 8) & 0xFF) / 255f, b = (argb & 0xFF) / 255f;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        // The loop runs to i == n, so the last vertex pair lands back on angle 0 and closes the
        // annulus.
        int n = 48;
        for (int i = 0; i <= n; i++) {
            double ang = Math.PI * 2 * i / n;
            float c = (float) Math.cos(ang), s = (float) Math.sin(ang);
            // Outer and inner vertices alternate, so each step adds two triangles of the band.
            bb.m_252986_(m, cx + c * r1, cy + s * r1, 0f).m_85950_(r, gg, b, a).m_5752_();
            bb.m_252986_(m, cx + c * r0, cy + s * r0, 0f).m_85950_(r, gg, b, a).m_5752_();
        }
        BufferUploader.m_231202_(bb.m_231175_());
        // Blending is switched off again once the strip is drawn.
        RenderSystem.disableBlend();
    }
}
