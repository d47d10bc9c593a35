package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.world.phys.Vec3;

/// [HUNGERING STARS] Drifting void holes.
///
/// Each hole is a pull field around a small damaging core, both drifting
/// sideways across the arena. One hole in the final form; otherwise two, or
/// three with a larger party or once the boss is below a third of its health.
public final class HungeringStars extends NyxMove {
    static final int LIFE = 400;

    public HungeringStars(NyxEntity boss) {
        super(boss, "hungering_stars", Move.Role.CHORUS, 440);
    }

    @Override
    public boolean canStart(MoveContext c) {
        return formTwoOrFinal() && c.target != null;
    }

    @Override
    public float weight(MoveContext c) {
        BehaviorTracker.Profile pr = c.targetProfile();
        float w = 1.3f;
        if (pr != null && pr.isKiting()) w += 0.8f;
        return w;
    }

    @Override
    public String clip() {
        return "cast_holes";
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        return clipDone();
    }

    @Override
    public void onMarker(MoveContext c, String m) {
        if (!"holes".equals(m)) return;
        // One hole in the final form. Otherwise three with three or more players or below 33%
        // health, else two.
        int n = inFinal() ? 1 : (c.playerCount() >= 3 || boss.m_21223_() / boss.m_21233_() < 0.33f) ? 3 : 2;
        float base = c.random.m_188501_() * 360f;
        for (int i = 0; i < n; i++) {
            // Holes sit on even spokes, each jittered by up to ±20°.
            float yaw = base + i * 360f / n + (c.random.m_188501_() - 0.5f) * 40f;
            // Each hole sits 6 to 14 blocks out from the centre.
            Vec3 p = arenaPoint(c, yaw, 6f + c.random.m_188501_() * 8f);
            // Each hole picks its own sideways direction, so holes can drift in opposite
            // directions.
            double t = Math.toRadians(yaw + (c.random.m_188499_() ? 90 : -90));
            // Pull and core share this velocity, so the core stays at the centre of its field.
            float vx = (float) (-Math.sin(t) * 0.025), vz = (float) (Math.cos(t) * 0.025);
            int warn = c.telegraph(30, 20);
            // The pull field.
            c.arena.hazards.add(c.level, Hazard.cylinder(p.f_82479_, c.floorY(), p.f_82481_, 8f, 6f)
                    .timing(warn, LIFE, 10).drift(vx, 0f, vz).force(0.075f)
                    .style("nyx:hole_pull").color(0x406B1FA8));
            // The damaging core, drifting with the pull.
            c.arena.hazards.add(c.level, Hazard.circle(p.f_82479_, c.floorY(), p.f_82481_, 1.9f, 4f)
                    .timing(warn, LIFE, 10).drift(vx, 0f, vz)
                    .damage(boss.hit(10f), "wannaboss:nyx_void").interval(10)
                    .style("nyx:hole").color(0xFFC23BFF));
        }
    }

    @Override
    public int recovery(MoveContext c) {
        return 20;
    }
}
