package com.dorbefen.wannaboss.itaru.item;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player Veil of Ash timers. {@link #active} reports whether a
 * player's veil is still up, dropping it once it has run out.
 */
public final class VeilOfAsh {
    private static final Map<UUID, Long> UNTIL = new HashMap<>();

    private VeilOfAsh() {}

    /**
     * Activating again restarts the timer.
     */
    public static void activate(ServerPlayer p, int ticks) {
        UNTIL.put(p.m_20148_(), p.m_284548_().m_46467_() + ticks);
    }

    public static boolean active(ServerPlayer p) {
        Long until = UNTIL.get(p.m_20148_());
        if (until == null) return false;
        // The veil ends on the tick equal to until. Expired entries are removed only here or by
        // clear.
        if (p.m_284548_().m_46467_() >= until) {
            UNTIL.remove(p.m_20148_());
            return false;
        }
        return true;
    }

    public static void clear(ServerPlayer p) {
        UNTIL.remove(p.m_20148_());
    }
}
