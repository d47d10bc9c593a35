package com.dorbefen.wannaboss.core.client.gauge;

import com.dorbefen.wannaboss.core.client.arena.ClientArenas;
import com.dorbefen.wannaboss.core.gauge.net.GaugePacket;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's live gauges, fed by gauge packets. Smoothing: {@code display} chases {@code target}.
 */
public final class ClientGauges {
    private ClientGauges() {}

    public static final class Shown {
        public final String arenaId, id;
        public float target, display;
        public String label;
        public int color;
        public boolean personal;
        public float alpha;     // 0 hidden..1; fades instead of popping
        public boolean visible;
        Shown(String arenaId, String id) { this.arenaId = arenaId; this.id = id; }
    }

    /** Insertion-ordered: the HUD stacks gauges in the order they appeared. */
    private static final Map<String, Shown> GAUGES = new LinkedHashMap<>();

    public static void handle(GaugePacket p) {
        if (p.clearAll()) {
            // clearAll removes only this arena's gauges; the packet's other fields are ignored.
            GAUGES.values().removeIf(g -> g.arenaId.equals(p.arenaId()));
            return;
        }
        // The arena prefix keeps equal gauge ids in different arenas as separate rows.
        String key = p.arenaId() + "/" + p.gaugeId();
        // Only target is set, so the bar eases from its old value. A new gauge starts at display 0
        // and alpha 0 and fades in.
        Shown s = GAUGES.computeIfAbsent(key, k -> new Shown(p.arenaId(), p.gaugeId()));
        s.target = p.value();
        s.label = p.label();
        s.color = p.color();
        s.personal = p.personal();
        s.visible = p.visible();
    }

    /** Leaving an arena drops its gauges; a null arena id drops all of them. */
    static {
        ClientArenas.onLeave(
                (arenaId, reason) -> {
                    if (arenaId == null) GAUGES.clear();
                    else GAUGES.values().removeIf(g -> g.arenaId.equals(arenaId));
                });
    }

    public static Collection<Shown> all() { return GAUGES.values(); }

    /** Per-tick smoothing + cull of fully-faded hidden gauges. */
    public static void tick() {
        GAUGES.values().removeIf(s -> {
            // Each tick closes 35% of the remaining gap. From 0 toward 1 this gives 0.35, 0.58,
            // 0.73.
            s.display += (s.target - s.display) * 0.35f;
            s.alpha += ((s.visible ? 1f : 0f) - s.alpha) * 0.25f;
            // An entry is dropped only when it is hidden and has faded below 0.02, the same cutoff
            // GaugeHud uses to skip drawing.
            return !s.visible && s.alpha < 0.02f;
        });
    }
}
