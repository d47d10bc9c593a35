package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

/**
 * "Maw Whip" — verse. A strike of the chain-maw along the facing, 20 blocks long, then a "drag" that sweeps
 * the same lane sideways in a direction picked at random at start, painted as an arc on the floor.
 */
public final class MawWhip extends NyxMove {

    private static final float LENGTH = 20f;
    private static final float DRAG = 50f;   // degrees the drag sweeps through

    private float side;  // +1 or −1: the direction of the drag sweep

    public MawWhip(NyxEntity boss) {
        super(boss, "maw_whip", Move.Role.VERSE, 160);
    }

    @Override
    public boolean canStart(MoveContext c) {
        // Only in form two or the final stage, and only with a target inside 24 blocks, a little
        // beyond the 20-block lane.
        return formTwoOrFinal() && c.target != null && c.targetDistance(boss) < 24.0;
    }

    @Override
    public float weight(MoveContext c) {
        double d = c.targetDistance(boss);
        return d > 7.0 ? 2.0f : 1.0f;  // preferred when the target keeps its distance
    }

    @Override
    public String clip() { return "maw_whip"; }

    @Override
    public void start(MoveContext c) {
        lockOnTarget(c);
        // Picked once per cast, so the drag spin and the painted arc always sweep to the same
        // side.
        side = c.random.m_188499_() ? 1f : -1f;
        float yaw = boss.m_146908_();
        // Read from the clip that is active now; if it lacks the marker, markerTick gives -1 and
        // that is the timing passed on.
        int hit = Math.round(markerTick("hit"));
        int drag = Math.round(markerTick("drag"));
        double x = boss.m_20185_(), z = boss.m_20189_();
        double y = c.floorY();
        // strike: a wide lane along the facing, timed to the "hit" marker
        c.arena.hazards.add(c.level, Hazard.line(x, y, z, yaw, LENGTH, 1.5f, 3.0f)
                .timing(hit, 3, 6).damage(boss.hit(20f), DMG).knockback(0.5f)
                .flags(4).style("nyx:maw_slam").color(0xFFC23BFF));
        // drag: the same lane spinning sideways, timed to the "drag" marker
        c.arena.hazards.add(c.level, Hazard.line(x, y, z, yaw, LENGTH, 1.2f, 2.5f)
                .spin(side * DRAG / 8f).timing(drag, 8, 4)
                .damage(boss.hit(14f), DMG).knockback(0.7f).flags(36)
                .style("nyx:maw_drag").color(0xFFC23BFF));
        // a sweeping ARC painted across where the drag lands
        float a0 = side > 0 ? yaw : yaw - DRAG, a1 = side > 0 ? yaw + DRAG : yaw;
        // The arc spans a0 to a1 as a centre yaw plus a half-angle. With side +1 and yaw 30 it
        // spans 30 to 80, so the centre is 55 and the half-angle is 25.
        c.arena.hazards.add(c.level, Hazard.sector(x, y, z, (a0 + a1) / 2f, LENGTH, DRAG / 2f, 1.5f, 2.5f)
                .timing(drag, 8, 4).style("nyx:maw_drag_arc").color(0x80C23BFF));
        // impact point along the lane
        double yr = Math.toRadians(yaw);
        // Marks a point 60% down the lane (12 blocks). It uses the same yaw convention as yawOf,
        // so yaw 0 puts it 12 blocks along +Z.
        boss.noteImpact(x - Math.sin(yr) * LENGTH * 0.6, z + Math.cos(yr) * LENGTH * 0.6, 3.0f);
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        return clipDone();
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) { boss.holdFacing(false); }

    @Override
    public int recovery(MoveContext c) { return 20; }
}
