package com.dorbefen.wannaboss.core.gauge;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.arena.ArenaManager;
import com.dorbefen.wannaboss.core.gauge.net.GaugePacket;
import com.dorbefen.wannaboss.core.net.CoreNetwork;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Gauges of one arena, sent to the clients as they change.
 *
 * <p>Two scopes:</p>
 * <ul>
 *   <li><b>Shared</b> ({@link #set}/{@link #get}/{@link #hide}) — one gauge
 *       sent to every participant of the arena.</li>
 *   <li><b>Personal</b> ({@link #setFor}/{@link #getFor}/{@link #hideFor}) —
 *       a gauge sent only to the player it belongs to.</li>
 * </ul>
 * Changes are sent from {@link #tick}; {@link #syncAllTo} replays the whole board
 * to one player.
 */
public final class GaugeBoard {

    /**
     * dirty starts true, so a new gauge is sent on the next sending tick.
     */
    public static final class Gauge {
        public final String id;
        public float value;
        public String label;
        public int color;
        public boolean visible = true;
        boolean dirty = true;
        /** The value last sent, which a change is measured against. */
        float sent;

        Gauge(String id) { this.id = id; }
    }

    private final ArenaInstance arena;
    /**
     * LinkedHashMap keeps creation order, so shared gauges are sent and replayed in that order.
     */
    private final Map<String, Gauge> shared = new LinkedHashMap<>();
    /**
     * Keyed by player UUID. Each inner map is created on that player's first setFor.
     */
    private final Map<UUID, Map<String, Gauge>> personal = new HashMap<>();

    public GaugeBoard(ArenaInstance arena) { this.arena = arena; }

    /** Create/update a SHARED (arena-wide) gauge. */
    public Gauge set(String id, float value, String labelKey, int color) {
        Gauge g = shared.computeIfAbsent(id, Gauge::new);
        update(g, value, labelKey, color);
        return g;
    }

    /** Create/update a gauge shown only to one player. */
    public Gauge setFor(UUID player, String id, float value, String labelKey, int color) {
        Gauge g = personal.computeIfAbsent(player, k -> new LinkedHashMap<>())
                .computeIfAbsent(id, Gauge::new);
        update(g, value, labelKey, color);
        return g;
    }

    /** Current SHARED value, 0 when absent. */
    public float get(String id) {
        Gauge g = shared.get(id);
        return g == null ? 0 : g.value;
    }

    /** Current value of one player's personal gauge, 0 when absent. */
    public float getFor(UUID player, String id) {
        Map<String, Gauge> m = personal.get(player);
        Gauge g = m == null ? null : m.get(id);
        return g == null ? 0 : g.value;
    }

    /** Hide a SHARED gauge. */
    public void hide(String id) {
        Gauge g = shared.get(id);
        // Only a visible gauge is marked dirty, so hiding it twice sends one packet.
        if (g != null && g.visible) {
            g.visible = false;
            g.dirty = true;
        }
    }

    /** Hide one player's personal gauge. */
    public void hideFor(UUID player, String id) {
        Map<String, Gauge> m = personal.get(player);
        Gauge g = m == null ? null : m.get(id);
        if (g != null && g.visible) {
            g.visible = false;
            g.dirty = true;
        }
    }

    private static void update(Gauge g, float value, String label, int color) {
        // The value is clamped to [0, 1]. For example, 1.3 is stored as 1 and -0.2 as 0.
        value = Math.max(0, Math.min(1, value));
        // A change of 0.004 or less from the value last sent does not resend, but it is still
        // stored. A hidden gauge is always resent when set. labelKey must not be null.
        if (Math.abs(g.sent - value) > 0.004f || !g.visible
                || !label.equals(g.label) || g.color != color) g.dirty = true;
        g.value = value;
        g.label = label;
        g.color = color;
        g.visible = true;
    }

    /** Send dirty gauges — shared to all participants, personal to their
     *  owner only. Runs every other tick. */
    public void tick(ServerLevel level) {
        // Returns on odd values of m_46467_, so changes made in between go out together on the
        // next even one.
        if (level.m_46467_() % 2 != 0) return;
        for (Gauge g : shared.values()) {
            if (!g.dirty) continue;
            g.dirty = false;
            g.sent = g.value;
            GaugePacket pkt = GaugePacket.of(arena.id, g, false);
            for (ServerPlayer p : ArenaManager.get(level).participants(level, arena)) {
                CoreNetwork.send(p, pkt);
            }
        }
        for (var e : personal.entrySet()) {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(e.getKey());
            for (Gauge g : e.getValue().values()) {
                if (!g.dirty) continue;
                g.dirty = false;
                g.sent = g.value;
                // The dirty flag is cleared even when the owner is not found. Those changes reach
                // that player only through syncAllTo.
                if (p != null) CoreNetwork.send(p, GaugePacket.of(arena.id, g, true));
            }
        }
    }

    /** Remove every gauge and tell all participants to clear theirs. */
    public void clear(ServerLevel level) {
        // Both maps are emptied. The clear packet reaches only current participants.
        shared.clear();
        personal.clear();
        for (ServerPlayer p : ArenaManager.get(level).participants(level, arena)) {
            CoreNetwork.send(p, GaugePacket.clear(arena.id));
        }
    }

    /** Replay the full board to one player. */
    public void syncAllTo(ServerPlayer p) {
        // Clearing first drops gauges the client holds that the board no longer has. Hidden gauges
        // are replayed too, and dirty flags are left as they are.
        CoreNetwork.send(p, GaugePacket.clear(arena.id));
        for (Gauge g : shared.values()) {
            CoreNetwork.send(p, GaugePacket.of(arena.id, g, false));
        }
        Map<String, Gauge> mine = personal.get(p.m_20148_());
        if (mine != null) {
            for (Gauge g : mine.values()) {
                CoreNetwork.send(p, GaugePacket.of(arena.id, g, true));
            }
        }
    }
}
