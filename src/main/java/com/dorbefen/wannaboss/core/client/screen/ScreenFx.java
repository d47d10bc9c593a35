package com.dorbefen.wannaboss.core.client.screen;

import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Screen effects for arena encounters: letterbox bars, fade curtain, color tint, flash,
 * impact frames, vignette, camera shake, a title caption and a dialogue line. Timed state
 * advances once per client tick (frozen while the game is paused) and is drawn per frame
 * with the partial tick, so motion stays smooth at any FPS.
 *
 * <p>Accessibility: shake scales by {@link CoreConfig#SHAKE_SCALE} and is reduced further
 * by the reduce-flashes option; flashes are rate-limited and softened; impact frames are
 * rate-limited and suppressed entirely by reduce-flashes.
 */
@Mod.EventBusSubscriber(modid = "wannaboss", value = Dist.CLIENT)
public final class ScreenFx {

    private ScreenFx() {}

    static {
        // Leaving an arena resets every encounter effect at once.
        ClientArenas.onLeave(
                (arenaId, reason) -> clearArenaEffects());
    }

    // ---------- letterbox (cinematic bars) ----------
    private static float letterbox;
    private static float letterboxFrom;
    private static float letterboxTo;
    private static long letterboxStart;
    /**
     * Durations start at 1 so progress() never divides by zero.
     */
    private static int letterboxTicks = 1;

    // ---------- fade (to/from a solid color) ----------
    private static float fadeAlpha;
    private static float fadeFrom;
    private static float fadeTo;
    private static int fadeColor;
    private static long fadeStart;
    private static int fadeTicks = 1;

    // ---------- color tint (whole-screen wash) ----------
    private static float tintAlpha;
    private static float tintFrom;
    private static float tintTo;
    private static int tintColor;
    private static long tintStart;
    private static int tintTicks = 1;

    // ---------- one-shot flash ----------
    private static int flashColor;
    /**
     * -1000 makes the first flash pass the 40-tick limit and keeps an idle flash out of its
     * drawing window.
     */
    private static long flashStart = -1000L;
    private static int flashTicks;
    private static long lastFlash = -1000L;

    // ---------- impact frames (very brief inversion — a struck beat, not a strobe) ----------
    private static int impactFrames;
    private static long lastImpact = -1000L;

    // ---------- damage vignette (edges darken then recover) ----------
    private static float vignette;      // eased current
    private static float vignetteTarget;
    private static int vignetteColor = 0x000000;

    // ---------- screen shake (amplitude eases out over its life) ----------
    private static float shake;
    private static int shakeLeft;
    private static int shakeTotal = 1;

    // ---------- caption + dialogue ----------
    private static Component title;
    private static Component subtitle;
    private static int titleColor;
    private static long titleStart = -1;
    private static int titleHold;

    private static Component line;
    private static Component speaker;
    private static long lineStart = -1;
    private static int lineHold;

    private static final ResourceLocation VIGNETTE =
            ResourceLocation.withDefaultNamespace("textures/misc/vignette.png");

    private static long ticks;

    // ===================================================================
    //  PUBLIC API
    // ===================================================================

    /** Bars in (1) or out (0) over {@code overTicks}. The cinematic opening/ending beat. */
    public static void letterbox(boolean in, int overTicks) {
        // Starting from the last drawn value lets a new request take over mid-transition without a
        // jump.
        letterboxFrom = letterbox;
        letterboxTo = in ? 1f : 0f;
        letterboxStart = ticks;
        letterboxTicks = Math.max(1, overTicks);
    }

    /** Fade the screen toward {@code toAlpha} of {@code rgb} over time (1 = solid = blackout). */
    public static void fade(int rgb, float toAlpha, int overTicks) {
        fadeFrom = fadeAlpha;
        fadeTo = Mth.m_14036_(toAlpha, 0f, 1f);
        fadeColor = rgb & 0xFFFFFF;
        fadeStart = ticks;
        fadeTicks = Math.max(1, overTicks);
    }

    /** Whole-screen color wash; capped lower under reduced visuals. */
    public static void tint(int rgb, float toAlpha, int overTicks) {
        // The cap is read when the tint is requested; changing the option later does not affect a
        // running tint.
        final float max = CoreConfig.reducedVisuals() ? 0.35f : 0.85f;
        tintFrom = tintAlpha;
        tintTo = Mth.m_14036_(toAlpha, 0f, max);
        tintColor = rgb & 0xFFFFFF;
        tintStart = ticks;
        tintTicks = Math.max(1, overTicks);
    }

    /** One-shot flash. In reduced modes it is drawn as a softer pulse. */
    public static void flash(int rgb, int durTicks) {
        // Protect photosensitive players from chained strobing: skip if the previous
        // flash was fired under ~2s ago; otherwise record the trigger time.
        if (ticks - lastFlash < 40) return;
        lastFlash = ticks;
        flashColor = rgb & 0xFFFFFF;
        flashStart = ticks;
        // At 20 ticks per second the 40-tick gap above is about 2 s, and a flash lasts at least 2
        // ticks.
        flashTicks = Math.max(2, durTicks);
    }

    /**
     * Impact frames — a 1–2 frame full-screen INVERSION. Rate-limited to one per ~2s and
     * suppressed entirely by reduce-flash.
     */
    public static void impactFrame(int frames) {
        if (CoreConfig.reduceFlashes() || ticks - lastImpact < 40) return;
        lastImpact = ticks;
        // The count is in rendered frames, not ticks; it goes down once per render call.
        impactFrames = Mth.m_14045_(frames, 1, 2);
    }

    /** Eased damage vignette: 0..1 intensity of darkened edges. Set to 0 to recover. */
    public static void vignette(float target, int rgb) {
        vignetteTarget = Mth.m_14036_(target, 0f, 1f);
        vignetteColor = rgb & 0xFFFFFF;
    }

    /** Screen shake: peak angle amplitude decaying over {@code durTicks}. */
    public static void shake(float intensity, int durTicks) {
        // For example, a scale of 1.0 with reduce-flashes gives 0.35, so intensity 2 becomes 0.7.
        double scale = CoreConfig.safe(CoreConfig.SHAKE_SCALE, 1.0)
                * (CoreConfig.reduceFlashes() ? 0.35 : 1.0);
        float s = (float) (intensity * scale);
        if (s <= 0) return;
        // A stronger hit, or any hit once the old shake is over, restarts the envelope at full
        // length.
        if (s >= shake || shakeLeft <= 0) {
            shake = s;
            shakeTotal = Math.max(1, durTicks);
            shakeLeft = shakeTotal;
        } else {
            shakeLeft = Math.max(shakeLeft, durTicks); // weaker new hit: keep the bigger one going
            shakeTotal = Math.max(shakeTotal, shakeLeft);
        }
    }

    /** Show a big title caption with an optional subtitle. */
    public static void title(Component t, Component sub, int color, int hold) {
        title = t; subtitle = sub; titleColor = color; titleStart = ticks;
        // A title holds at least 20 ticks, and a dialogue line at least 30.
        titleHold = Math.max(20, hold);
    }

    public static void line(Component text, Component who, int hold) {
        line = text; speaker = who; lineStart = ticks;
        lineHold = Math.max(30, hold);
    }

    /** Current letterbox amount 0..1. */
    public static float letterboxAmount() { return letterbox; }

    /** Reset encounter-owned screen state when the local player leaves an arena. */
    public static void clearArenaEffects() {
        // Setting from, to and current to 0 yields 0 at any progress, so the effects stop at once
        // whatever their start times.
        letterboxTo = 0f;
        letterboxFrom = 0f;
        letterbox = 0f;
        fadeTo = 0f;
        fadeFrom = 0f;
        fadeAlpha = 0f;
        tintTo = 0f;
        tintFrom = 0f;
        tintAlpha = 0f;
        vignetteTarget = 0f;
        vignette = 0f;
        flashStart = -1000L;
        impactFrames = 0;
        title = null;
        line = null;
        shake = 0f;
        shakeLeft = 0;
    }

    // ===================================================================
    //  TICK — advance all state once per game tick (pauses when paused)
    // ===================================================================

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Not counting ticks while paused holds every timed effect in place.
        if (Minecraft.m_91087_().m_91104_()) return; // game paused → effects freeze in place
        ticks++;
        if (shakeLeft > 0) shakeLeft--;
        // Smooth easing toward the vignette target.
        vignette += (vignetteTarget - vignette) * 0.12f;
    }

    // ===================================================================
    //  SHAKE — transform the view ANGLES (everything rolls as one camera shake)
    // ===================================================================

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (shakeLeft <= 0 || shake <= 0) return;
        // The envelope is the remaining fraction squared; for example, 10 of 20 ticks left gives
        // 0.25 of peak.
        float env = (float) shakeLeft / shakeTotal;
        env *= env; // ease out: sharp then settles
        float mag = shake * env;
        // Wall-clock time keeps the wobble moving between ticks; the mixed frequencies avoid a
        // visible repeat.
        double t = (System.nanoTime() / 1e9);
        // Averaging two sines keeps yaw and pitch within ±mag; roll reaches ±1.2·mag.
        float yaw = (float) (Math.sin(t * 47.0) + Math.sin(t * 83.0)) * 0.5f * mag;
        float pitch = (float) (Math.sin(t * 59.0) + Math.sin(t * 97.0)) * 0.5f * mag;
        float roll = (float) Math.sin(t * 71.0) * mag * 1.2f;
        event.setYaw(event.getYaw() + yaw);
        event.setPitch(event.getPitch() + pitch);
        event.setRoll(event.getRoll() + roll);
    }

    // ===================================================================
    //  RENDER — called per frame from a HUD overlay
    // ===================================================================

    public static void render(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        boolean reduced = CoreConfig.reducedVisuals();
        float part = partial;

        // --- advance every eased value with the partial tick for frame-smooth motion ---
        letterbox = Mth.m_14179_(easeInOut(progress(letterboxStart, letterboxTicks, part)), letterboxFrom, letterboxTo);
        fadeAlpha = Mth.m_14179_(progress(fadeStart, fadeTicks, part), fadeFrom, fadeTo);
        tintAlpha = Mth.m_14179_(progress(tintStart, tintTicks, part), tintFrom, tintTo);

        // --- world tint (under everything else) ---
        if (tintAlpha > 0.003f) g.m_280509_(0, 0, w, h, argb(tintAlpha, tintColor));

        // --- damage vignette (darkened edges via a multiplicative blend) ---
        if (vignette > 0.01f) {
            RenderSystem.enableBlend();
            // Result = destination × (1 − texel × v), so brighter texels and a stronger v darken
            // more.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR);
            float v = vignette * (reduced ? 0.6f : 1f);
            g.m_280246_(v, v, v, 1f);
            g.m_280398_(VIGNETTE, 0, 0, -90, 0f, 0f, w, h, w, h);
            g.m_280246_(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();
        }

        // --- flash (one-shot, fading out) ---
        long sinceFlash = ticks - flashStart;
        if (sinceFlash >= 0 && sinceFlash < flashTicks) {
            // Alpha falls linearly from its peak (0.75, or 0.22 when softened) to 0 across the
            // flash.
            float p = (sinceFlash + part) / flashTicks;
            float a = (1f - p) * (reduced || CoreConfig.reduceFlashes() ? 0.22f : 0.75f);
            g.m_280509_(0, 0, w, h, argb(a, flashColor));
        }

        // --- impact frame (screen-wide INVERT, 1–2 frames) ---
        if (impactFrames > 0) {
            RenderSystem.enableBlend();
            // A white quad with this blend writes 1 − destination, which inverts the screen. It is
            // drawn at once: a fill would be drawn later with its render type's own blend.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR, GlStateManager.DestFactor.ZERO);
            RenderSystem.setShader(GameRenderer::m_172811_);
            Matrix4f m = g.m_280168_().m_85850_().m_252922_();
            BufferBuilder b = Tesselator.m_85913_().m_85915_();
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            b.m_252986_(m, 0, h, 0).m_6122_(255, 255, 255, 255).m_5752_();
            b.m_252986_(m, w, h, 0).m_6122_(255, 255, 255, 255).m_5752_();
            b.m_252986_(m, w, 0, 0).m_6122_(255, 255, 255, 255).m_5752_();
            b.m_252986_(m, 0, 0, 0).m_6122_(255, 255, 255, 255).m_5752_();
            BufferUploader.m_231202_(b.m_231175_());
            RenderSystem.defaultBlendFunc();
            impactFrames--;
        }

        // --- fade curtain (topmost wash, fully opaque = blackout) ---
        if (fadeAlpha > 0.003f) g.m_280509_(0, 0, w, h, argb(fadeAlpha, fadeColor));

        // --- letterbox bars ---
        if (letterbox > 0.001f) {
            // Bars reach 12% of the height at full amount; for example, h = 480 gives 58 px each.
            int bar = Math.round(h * 0.12f * letterbox);
            g.m_280509_(0, 0, w, bar, 0xFF000000);
            g.m_280509_(0, h - bar, w, h, 0xFF000000);
        }

        drawTitle(g, mc.f_91062_, w, h, part);
        drawLine(g, mc.f_91062_, w, h, part);
    }

    // --- caption: large title eases in with letterspacing that settles ---

    private static void drawTitle(GuiGraphics g, Font font, int w, int h, float part) {
        if (title == null) return;
        float t = (ticks - titleStart) + part;
        int inT = 24, outT = 30;
        // Total life is 24 + hold + 30 ticks; for example, a hold of 60 clears the title after 114
        // ticks.
        if (t > inT + titleHold + outT) { title = null; return; }
        float alpha = t < inT ? t / inT : (t > inT + titleHold ? 1f - (t - inT - titleHold) / outT : 1f);
        alpha = Mth.m_14036_(alpha, 0f, 1f);
        float ease = easeOut(Math.min(1f, t / (inT + 20f)));
        float spread = 1.0f + (1f - ease) * 0.6f;        // letterspacing settles as it eases in
        int cy = (int) (h * 0.40f);
        // The side rules grow to 18% of the width over the first 40 ticks.
        int lineW = (int) (w * 0.18f * Math.min(1f, t / 40f));
        g.m_280509_(w / 2 - lineW - 90, cy + 9, w / 2 - 90, cy + 10, argb(alpha * 0.8f, titleColor));
        g.m_280509_(w / 2 + 90, cy + 9, w / 2 + 90 + lineW, cy + 10, argb(alpha * 0.8f, titleColor));

        // title scaled to fit (at most 2.6x), letterspaced
        g.m_280168_().m_85836_();
        // Max(1, …) guards a zero-width title; the scale fits 88% of the width, capped at 2.6.
        float scale = Math.min(2.6f, (w * 0.88f) / Math.max(1, font.m_92852_(title)));
        g.m_280168_().m_252880_(w / 2f, cy, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        drawSpaced(g, font, title, 0, 0, spread, argb(alpha, 0xF2F5FF));
        g.m_280168_().m_85849_();

        if (subtitle != null) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(w / 2f, cy + 30, 0);
            g.m_280168_().m_85841_(1.2f, 1.2f, 1f);
            drawSpaced(g, font, subtitle, 0, 0, 1f + (spread - 1f) * 0.5f, argb(alpha * 0.9f, titleColor));
            g.m_280168_().m_85849_();
        }
    }

    private static void drawSpaced(GuiGraphics g, Font font, Component text, float x, float y, float spread, int color) {
        String s = text.getString();
        float total = 0;
        // Characters are measured one by one, so any styling on the component is not applied.
        for (int i = 0; i < s.length(); i++) total += font.m_92895_(String.valueOf(s.charAt(i))) * spread;
        float cx = x - total / 2f;
        for (int i = 0; i < s.length(); i++) {
            String ch = String.valueOf(s.charAt(i));
            g.m_280056_(font, ch, (int) cx, (int) y, color, true);
            cx += font.m_92895_(ch) * spread;
        }
    }

    // --- dialogue: typewriter line + speaker name, confined to the bottom band ---

    private static void drawLine(GuiGraphics g, Font font, int w, int h, float part) {
        if (line == null) return;
        float t = (ticks - lineStart) + part;
        int outT = 20;
        if (t > lineHold + outT) { line = null; return; }
        float alpha = t > lineHold ? 1f - (t - lineHold) / outT : Math.min(1f, t / 8f);
        String full = line.getString();
        // Typing shows 1.6 characters per tick; for example, 40 characters are fully shown after
        // 25 ticks.
        int shown = Math.min(full.length(), (int) (t * 1.6f)); // typewriter
        String visible = full.substring(0, shown);
        // The line sits 26 px above the bottom letterbox bar and follows it as the bars move.
        int bar = Math.round(h * 0.12f * letterbox);
        int y = h - bar - 26;

        // backdrop sized to the full line, typed text, speaker name above
        font.m_92895_(visible);
        int pad = 6;
        // The backdrop and text start come from the full line, so the box does not grow and the
        // text does not shift while typing.
        g.m_280509_(w / 2 - font.m_92895_(full) / 2 - pad, y - pad, w / 2 + font.m_92895_(full) / 2 + pad, y + 10 + pad, argb(alpha * 0.35f, 0x05040F));
        g.m_280056_(font, visible, w / 2 - font.m_92895_(full) / 2, y, argb(alpha, 0xFFE8EEFF), false);
        if (speaker != null && !speaker.getString().isEmpty()) {
            FormattedCharSequence sp = speaker.m_7532_();
            g.m_280649_(font, sp, w / 2 - font.m_92724_(sp) / 2, y - 14, argb(alpha * 0.8f, 0x5FE3D6), false);
        }
    }

    // ===================================================================
    //  helpers
    // ===================================================================

    /** Linear 0..1 progress of a timed event, frame-interpolated. */
    private static float progress(long start, int dur, float partial) {
        // The setters keep dur at 1 or more.
        return Mth.m_14036_((ticks - start + partial) / dur, 0f, 1f);
    }

    /** A {@code 0xRRGGBB} color at {@code alpha} 0..1 as ARGB. */
    private static int argb(float alpha, int rgb) {
        // For example, alpha 0.5 gives 127; values outside 0..1 are clamped.
        int a = Mth.m_14045_((int) (alpha * 255f), 0, 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Smoothstep: 0 and 1 at the ends, 0.5 at the midpoint.
     */
    private static float easeInOut(float t) { return t * t * (3f - 2f * t); }
    private static float easeOut(float t) { return 1f - (1f - t) * (1f - t) * (1f - t); }
}
