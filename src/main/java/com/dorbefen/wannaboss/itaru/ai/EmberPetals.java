/*
 * Places a ring of fire hazards around a point ahead of the target, one for each "fire" animation
 * marker. The "inhale" marker picks the centre with lead, and each fire marker adds the next petal
 * 72 degrees further round. start resets the count and randomises the starting angle, and stop
 * clears the centre so a later cast cannot reuse it.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import net.minecraft.world.phys.Vec3;

/**
 * Fire petals: one burning circle per "fire" marker, laid 72 degrees apart around a
 * point leading the target.
 */
public final class EmberPetals extends ItaruMove {

    private int fired;
    private float startYaw;
    /**
     * Vec3.f_82478_ is compared by reference as the "unset" value, so fire markers that arrive
     * before inhale place nothing.
     */
    private Vec3 centre = Vec3.f_82478_;

    public EmberPetals(ItaruEntity boss) { super(boss, "ember_petals", Move.Role.VERSE, 150); }

    @Override public boolean canStart(MoveContext c) {
        return formOne() && c.target != null && c.targetDistance(boss) < 22;
    }

    @Override public float weight(MoveContext c) { return 1.6f; }
    @Override public String clip() { return "petals"; }

    @Override public void start(MoveContext c) {
        fired = 0;
        // A random offset in 0..72 is enough to reach every rotation of a five-petal pattern.
        startYaw = c.random.m_188501_() * 72f;
        boss.holdFacing(false);
        boss.setTurnRate(8f);
    }

    @Override public boolean tick(MoveContext c, int t) { stay(c); return clipDone(); }

    @Override public void onMarker(MoveContext c, String marker) {
        switch (marker) {
            case "seal" -> fx(c, "itaru:seal_glyph", boss.m_20182_().m_82520_(0, 1.4, 0));
            case "inhale" -> {
                if (c.target != null) centre = lead(c, c.target, 18);
            }
            case "fire" -> {
                if (centre == Vec3.f_82478_) return;
                // Example: startYaw 10 gives petals at 10, 82, 154, 226 and 298 degrees, 3.6
                // blocks from the centre.
                double a = Math.toRadians(startYaw + fired * 72f);
                Vec3 at = new Vec3(centre.f_82479_ + Math.cos(a) * 3.6, c.floorY(),
                                   centre.f_82481_ + Math.sin(a) * 3.6);
                // A petal that would fall outside the arena (margin 1.5) is placed on the centre
                // instead.
                if (!inside(c, at, 1.5)) at = centre;
                int warn = c.telegraph(18, 12);
                c.arena.hazards.add(c.level, Hazard.circle(at.f_82479_, at.f_82480_, at.f_82481_, 1.9f, 1.6f)
                        .timing(warn, 2, 30)
                        .damage(boss.hit(12), "wannaboss:itaru_fire")
                        .flags(4)
                        .color(0xFFFF5A1F).style("itaru:petal"));
                fx(c, "itaru:petal_launch", boss.m_20182_().m_82520_(0, 1.6, 0));
                fired++;
            }
            default -> {}
        }
    }

    @Override public void stop(MoveContext c, boolean interrupted) {
        boss.holdFacing(false);
        centre = Vec3.f_82478_;
    }
    @Override public int recovery(MoveContext c) { return 18; }
}
