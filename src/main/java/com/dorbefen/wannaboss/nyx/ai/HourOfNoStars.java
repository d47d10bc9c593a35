/*
 * Darkens the players' screens and starts an Eclipse mechanic that keeps running after the casting
 * move ends. The "snuff" marker creates the Eclipse, which places drifting light pools. On each
 * tick it then raises or lowers a per-player dread value, depending on whether that player stands
 * in a pool's light. Only one Eclipse may exist, which is checked both in canStart and at the
 * marker.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.damage.CoreDamage;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.fx.ScreenPacket;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/// [HOUR OF NO STARS] The sky goes out. Only the pools have light.
///
/// The screen goes dark and a few star pools drift around the arena. Dread
/// builds on every player outside a pool's light; when it fills, the long
/// dark hits and the gauge falls back partway.
public final class HourOfNoStars extends NyxMove {
    static final int FORM = 20;
    /**
     * Both the pools' active time and, plus the 20-tick lead, the Eclipse's run length.
     */
    static final int DURATION = 240;                                 // 12s of dark
    static final String GAUGE = "nyx_dread";
    static final String GAUGE_LABEL = "gauge.wannaboss.nyx.dread";

    public HourOfNoStars(NyxEntity boss) {
        super(boss, "hour_of_no_stars", Move.Role.CHORUS, 560);
    }

    @Override
    public boolean canStart(MoveContext c) {
        return formOne() && c.targetPlayer() != null
                && !boss.hasMechanic(Eclipse.class);
    }

    @Override
    public float weight(MoveContext c) {
        return c.playerCount() >= 2 ? 1.6f : 1.1f;
    }

    @Override
    public String clip() {
        return "cast_eclipse";
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        return clipDone();
    }

    @Override
    public void onMarker(MoveContext c, String m) {
        // Checking again here keeps a second Eclipse from being added if one started after
        // canStart passed.
        if ("snuff".equals(m) && !boss.hasMechanic(Eclipse.class)) {
            boss.addMechanic(new Eclipse(boss, c));
        }
    }

    @Override
    public int recovery(MoveContext c) {
        return FORM;
    }

    /**
     * Holds the pool ids and per-player dread for one eclipse; start is its creation tick, and all
     * of its timing is measured from it.
     */
    static final class Eclipse implements Mechanic {
        private final NyxEntity boss;
        private final long start;
        private final List<Integer> pools = new ArrayList<>();
        /**
         * Keyed by player id; only players seen by tick get an entry, and end hides the gauges of
         * exactly these players.
         */
        private final Map<UUID, Float> dread = new HashMap<>();

        Eclipse(NyxEntity boss, MoveContext c) {
            this.boss = boss;
            start = c.now;

            NyxMove.screen(c, ScreenPacket.darkness(1f, 30));
            NyxMove.screen(c, ScreenPacket.vignette(0.9f, 0));
            CoreFx.play(c.level, "nyx:stars_snuffed", c.center());

            // With three players the pools sit at the base yaw plus 0, 120 and 240 degrees, each
            // jittered up to 15 degrees either way, at 7 to 15 from the centre.
            int n = c.playerCount() >= 4 ? 4 : 3;
            float base = c.random.m_188501_() * 360f;
            // One sign for every pool, so all of them drift the same way around the centre.
            float turn = c.random.m_188499_() ? 1f : -1f;
            for (int i = 0; i < n; i++) {
                float yaw = base + i * 360f / n + (c.random.m_188501_() - 0.5f) * 30f;
                Vec3 p = arenaPoint(c, yaw, 7f + c.random.m_188501_() * 8f);
                double t = Math.toRadians(yaw + 90 * turn);           // drift sideways to the spoke
                float sp = 0.025f;
                // The pools' first timing value is 20, the same as the idle lead that tick waits
                // out.
                pools.add(c.arena.hazards.add(c.level, Hazard.circle(p.f_82479_, c.floorY(), p.f_82481_, 3.2f, 3f)
                        .timing(20, DURATION, 15)
                        .drift((float) (-Math.sin(t) * sp), 0f, (float) (Math.cos(t) * sp))
                        .style("nyx:starpool").color(0xFFE8EEFF)));
            }
        }

        @Override
        public boolean tick(MoveContext c) {
            long t = c.now - start;
            if (t < 20) return false;
            Set<UUID> lit = new HashSet<>();
            for (int id : pools) {
                Hazard h = c.arena.hazards.get(id);
                // A pool already gone from the manager lights no one.
                if (h == null) continue;
                double px = h.ox(c.now, null), pz = h.oz(c.now, null);
                List<ServerPlayer> inside = new ArrayList<>();
                for (ServerPlayer p : c.players) {
                    double dx = p.m_20185_() - px, dz = p.m_20189_() - pz;
                    double dy = p.m_20186_() - h.y;
                    // A player counts as inside when within h.a + 0.3 horizontally and between 1
                    // below and 4 above h.y.
                    if (dy > -1 && dy < 4 && dx * dx + dz * dz <= (h.a + 0.3) * (h.a + 0.3)) inside.add(p);
                }
                inside.sort((a, b) -> Double.compare(a.m_20275_(px, a.m_20186_(), pz),
                        b.m_20275_(px, b.m_20186_(), pz)));
                for (int k = 0; k < Math.min(2, inside.size()); k++) lit.add(inside.get(k).m_20148_());
            }
            // Each pool lights at most the two players nearest its centre.
            float rise = 1f / c.telegraph(110, 80);
            for (ServerPlayer p : c.players) {
                UUID id = p.m_20148_();
                float d = dread.getOrDefault(id, 0f);
                d = lit.contains(id) ? Math.max(0f, d - 0.03f) : d + rise;
                if (d >= 1f) {
                    longDark(c, p);
                    d = 0.35f;
                }
                dread.put(id, d);
                c.arena.gauges.setFor(id, GAUGE, d, GAUGE_LABEL, 0xFF5A57C9);
            }
            // Finishes once 260 ticks have passed since creation.
            return t >= DURATION + 20;
        }

        private void longDark(MoveContext c, ServerPlayer p) {
            p.m_6469_(CoreDamage.source(c.level, CoreDamage.key("nyx_void")),
                    boss.hit(18f) * (float) c.preset.damage);
            CoreFx.play(c.level, "nyx:long_dark", p.m_20182_());
            boss.sound(p.m_20182_(), "long_dark", 1.5f);
        }

        @Override
        public void end(MoveContext c, boolean interrupted) {
            NyxMove.screen(c, ScreenPacket.darkness(0f, 30));
            NyxMove.screen(c, ScreenPacket.vignette(0f, 0));
            for (UUID id : dread.keySet()) c.arena.gauges.hideFor(id, GAUGE);
            // Pools are removed early only when the mechanic is interrupted; after a normal finish
            // they run out on their own timing.
            if (interrupted) for (int id : pools) c.arena.hazards.remove(c.level, id);
            CoreFx.play(c.level, "nyx:stars_return", c.center());
            boss.sound(c.center().m_82520_(0.0, 4.0, 0.0), "stars_return", 4f);
        }
    }
}
