/*
 * Runs a three-stage move in which tick moves from the rise clip to the pull clip to the slam
 * clip, and onMarker places hazards at one shared point. The spark marker fixes that point and
 * schedules the pull field and a delayed core blast. tick notes when the point first exists and
 * holds the pull stage until the field's warning and pull time have passed. start must reset the
 * shared state before each run.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.world.phys.Vec3;

/// [GRAVEMOON] A pull toward the point under the boss, then the slam.
///
/// The pull field opens on the "spark" marker; once it has run, the slam clip
/// plays, the core blast lands and each "pulse" sends a shock ring outward.
public final class Gravemoon extends NyxMove {
    private static final int PULL_WARN = 6;                          // 0.3s
    private static final int PULL = 30;                              // 1.5s pull

    private int stage;                                               // 0 rise, 1 pull, 2 slam
    /**
     * Tick on which the spark point was first seen, or -1 before the spark marker.
     */
    private int sparkT = -1;
    /**
     * Slam point, null until the spark marker; it also makes that marker act only once per run.
     */
    private Vec3 at;

    public Gravemoon(NyxEntity boss) {
        super(boss, "gravemoon", Move.Role.CHORUS, 320);
    }

    @Override
    public boolean canStart(MoveContext c) {
        return formOne() && c.target != null;
    }

    @Override
    public float weight(MoveContext c) {
        BehaviorTracker.Profile pr = c.targetProfile();
        // Base 1.3, plus 1.2 for a hugging target and 0.6 when closer than 10, so at most 3.1.
        float w = 1.3f;
        if (pr != null && pr.isHugging()) w += 1.2f;
        if (c.targetDistance(boss) < 10) w += 0.6f;
        return w;
    }

    @Override
    public String clip() {
        return "gravemoon_rise";
    }

    @Override
    public void start(MoveContext c) {
        stage = 0;
        sparkT = -1;
        at = null;
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        // Records the spark tick on the first tick after onMarker set the point; without it stage
        // 1 could never end.
        if (sparkT < 0 && at != null) sparkT = t;

        switch (stage) {
            case 0:
                if (clipDone()) {
                    stage = 1;
                    boss.playClip("gravemoon_pull");
                }
                break;
            case 1:
                // For example, a spark seen at tick 40 starts the slam at tick 76 (40 + 6 + 30),
                // as the pull field's warning and pull time run out.
                if (sparkT >= 0 && t >= sparkT + PULL_WARN + PULL) {
                    stage = 2;
                    boss.playClip("gravemoon_slam");
                }
                break;
            default:
                // Only the slam stage ends the move, once its clip finishes.
                if (clipDone()) return true;
                break;
        }
        return false;
    }

    @Override
    public void onMarker(MoveContext c, String m) {
        switch (m) {
            case "spark": {
                if (at != null) return;
                at = new Vec3(boss.m_20185_(), c.floorY(), boss.m_20189_());
                // The pull field around the point.
                c.arena.hazards.add(c.level, Hazard.cylinder(at.f_82479_, at.f_82480_, at.f_82481_, 13f, 6f)
                        .timing(PULL_WARN, PULL, 4)
                        .force(0.065f).style("nyx:gravemoon_pull")
                        .color(0x66E8EEFF));
                // The core blast, timed to the slam clip's first pulse.
                int slamIn = PULL_WARN + PULL + (int) markerTickOf("gravemoon_slam", "pulse", 8);
                // slamIn adds the pull field's 6 + 30 ticks to the pulse marker's tick in the slam
                // clip, so a pulse at tick 8 gives 44.
                c.arena.hazards.add(c.level, Hazard.circle(at.f_82479_, at.f_82480_, at.f_82481_, 3.5f, 4f)
                        .timing(slamIn, 3, 8)
                        .damage(boss.hit(26f), "wannaboss:nyx").knockback(0.8f).flags(4)
                        .style("nyx:gravemoon_core").color(0xFFE8EEFF));
                break;
            }
            case "pulse":
                // Pulses before the slam stage, or with no spark point, place nothing.
                if (at == null || stage != 2) return;
                c.arena.hazards.add(c.level, Hazard.ring(at.f_82479_, at.f_82480_, at.f_82481_, 1f, 19f, 1.5f, 1.2f)
                        .timing(0, 24, 4).damage(boss.hit(18f), "wannaboss:nyx")
                        .knockback(0.5f).flags(5)
                        .style("nyx:gravemoon_ring").color(0xFFE8EEFF));
                CoreFx.shake(c.level, at, 30d, 0.6f, 10);
                boss.noteImpact(at.f_82479_, at.f_82481_, 3.5f);
                break;
            default:
                break;
        }
    }

    @Override
    public int recovery(MoveContext c) {
        return 30;
    }
}
