/*
 * Runs two clips in turn. The cast clip's "invert" marker puts inversion zones under players and
 * records their positions, and when that clip ends tick starts the sweep clip. Each "beam" marker
 * of the sweep then fires one spinning beam per recorded zone. start clears the shared zones and
 * stage before each run.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/// [INVERTED HEAVEN] Zones of inverted pull, then beams from the ceiling.
///
/// Up to three players get an inversion zone at their feet. After the cast,
/// the sweep clip sends a spinning beam from just under the ceiling toward
/// each zone.
public final class InvertedHeaven extends NyxMove {
    /**
     * Beams start at floor plus 6.5 minus 1.5, which is 5 above the floor.
     */
    private static final float CEILING = 6.5f;                     // height above floor

    /**
     * Filled once per run by the invert marker with at most three entries; every beam marker reads
     * it.
     */
    private final List<Vec3> zones = new ArrayList<>();
    private int stage;                                              // 0 invert, 1 beams

    public InvertedHeaven(NyxEntity boss) {
        super(boss, "inverted_heaven", Move.Role.CHORUS, 460);
    }

    @Override
    public boolean canStart(MoveContext c) {
        return formTwo() && c.targetPlayer() != null;
    }

    @Override
    public float weight(MoveContext c) {
        BehaviorTracker.Profile pr = c.targetProfile();
        float w = 1.2f;
        if (pr != null && pr.isStill()) w += 1.0f;                   // favoured against still targets
        return w;
    }

    @Override
    public String clip() {
        return "cast_invert";
    }

    @Override
    public void start(MoveContext c) {
        // The instance is reused, so leftover zones would block the invert marker and add extra
        // beams.
        zones.clear();
        stage = 0;
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        if (!clipDone()) return false;
        // The first clip end is the cast finishing, which switches to the sweep; the next clip end
        // finishes the move.
        if (stage == 0) {
            stage = 1;
            boss.playClip("invert_sweep");
            return false;
        }
        return true;
    }

    @Override
    public void onMarker(MoveContext c, String m) {
        switch (m) {
            case "invert": {
                if (!zones.isEmpty()) return;
                int warn = c.telegraph(30, 22);
                // Takes the first three players in list order, not the nearest ones; with no
                // players there are no zones and later no beams.
                for (ServerPlayer p : c.players) {
                    if (zones.size() >= 3) break;
                    Vec3 at = boss.clampToArena(p.m_20182_(), 5.0, 0);
                    zones.add(at);
                    // Inversion zone over the player.
                    c.arena.hazards.add(c.level, Hazard.cylinder(at.f_82479_, c.floorY(), at.f_82481_, 4.5f, 12f)
                            .timing(warn, 100, 10).force(0.07f).flags(8)
                            .style("nyx:inversion").color(0x807DF9FF));
                }
                break;
            }
            case "beam":
                // Beams fire only during the sweep clip.
                if (stage != 1) return;
                // One beam per zone, swept from just under the ceiling.
                for (Vec3 z : zones) {
                    float toward = yawOf(z.f_82479_ - boss.m_20185_(), z.f_82481_ - boss.m_20189_());
                    float spin = (c.random.m_188499_() ? 1f : -1f) * 1.6f;
                    // The start angle is moved back from the zone's bearing by spin times 10, 16
                    // degrees against the spin's sign; with spin 1.6 and a bearing of 90 the beam
                    // starts at 74.
                    c.arena.hazards.add(c.level, Hazard.line(boss.m_20185_(), c.floorY() + CEILING - 1.5,
                                    boss.m_20189_(), toward - spin * 10, 34f, 1f, 3.5f)
                            .spin(spin).timing(c.telegraph(14, 10), 20, 6)
                            .damage(boss.hit(18f), "wannaboss:nyx_void")
                            .flags(4).style("nyx:ceiling_beam").color(0xFFC23BFF));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int recovery(MoveContext c) {
        return 22;
    }
}
