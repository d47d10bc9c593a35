/*
 * Dispatches client effects: a static HashMap ties string ids to Spawner callbacks, register fills
 * it, and handle runs the spawner matching a packet's id. play builds an FxPacket locally and
 * passes it to handle. handleScreen sends each ScreenPacket operation straight to the matching
 * ScreenFx or WorldDarkness call.
 */
package com.dorbefen.wannaboss.core.client.fx;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.client.screen.ScreenFx;
import com.dorbefen.wannaboss.core.client.screen.WorldDarkness;
import com.dorbefen.wannaboss.core.fx.FxPacket;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Client-side FX registry: a string-keyed map of spawners and the entry point that FX and screen packets are handled through.
 */
public final class FxEffects {
    private FxEffects() {}

    @FunctionalInterface
    public interface Spawner {
        void spawn(FxPacket p);
    }

    /**
     * Registering an id again replaces the earlier spawner.
     */
    private static final Map<String, Spawner> SPAWNERS = new HashMap<>();

    public static void register(String id, Spawner s) {
        SPAWNERS.put(id, s);
    }

    public static Set<String> ids() {
        // This is the map's live key view, not a copy.
        return SPAWNERS.keySet();
    }

    /** Plays an effect locally by building the packet and handling it directly. */
    public static void play(String id, double x, double y, double z, float a, float b, float c, float d, int color, int entity) {
        handle(new FxPacket(id, x, y, z, a, b, c, d, color, entity));
    }

    public static void handle(FxPacket p) {
        Spawner s = SPAWNERS.get(p.id());
        // Unknown ids are logged at debug level and dropped.
        if (s == null) {
            WannabeBosses.LOGGER.debug("No client effect named {}", p.id());
            return;
        }
        // A RuntimeException from a spawner is logged with its id and stack trace and does not
        // reach the caller.
        try {
            s.spawn(p);
        } catch (RuntimeException e) {
            WannabeBosses.LOGGER.error("Effect {} failed", p.id(), e);
        }
    }

    /** Applies a screen post-process packet to the local client. */
    public static void handleScreen(ScreenPacket p) {
        switch (p.op()) {
            case SHAKE -> ScreenFx.shake(p.value(), p.ticks());
            case FLASH -> ScreenFx.flash(p.color(), p.ticks());
            case TINT -> ScreenFx.tint(p.color(), p.value(), p.ticks());
            case IMPACT -> ScreenFx.impactFrame(p.ticks());
            case VIGNETTE -> ScreenFx.vignette(p.value(), p.color());
            // value is read as a flag: anything above 0.5 passes true.
            case LETTERBOX -> ScreenFx.letterbox(p.value() > 0.5f, p.ticks());
            case FADE -> ScreenFx.fade(p.color(), p.value(), p.ticks());
            case DARKNESS -> WorldDarkness.set(p.value(), p.ticks());
            // An empty text2 gives TITLE null as its second component, but gives LINE
            // Component.m_237119_() instead.
            case TITLE -> ScreenFx.title(Component.m_237115_(p.text()), p.text2().isEmpty() ? null : Component.m_237115_(p.text2()), p.color(), p.ticks());
            case LINE -> ScreenFx.line(Component.m_237115_(p.text()), p.text2().isEmpty() ? Component.m_237119_() : Component.m_237115_(p.text2()), p.ticks());
            // Operations without a case do nothing.
            default -> {
            }
        }
    }
}
