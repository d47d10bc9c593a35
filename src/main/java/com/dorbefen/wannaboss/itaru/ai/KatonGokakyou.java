/*
 * Form-one fireball move for a target between 5 and 26 blocks away: start picks 3, 5 or 7 seals
 * and plays the matching clip, tick keeps the boss in place until the clip ends, and clip markers
 * do the rest. The "inhale" marker locks the facing, so the "fire" marker's breathe throws along a
 * fixed direction.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import net.minecraft.world.phys.Vec3;

/**
 * Katon: Gokakyou no Jutsu — a great fireball thrown along the boss's facing.
 * Seal count = size: 3, 5 or 7 seals give a larger, harder-hitting fireball,
 * and it leaves a trail of burning ground behind it.
 */
public final class KatonGokakyou extends ItaruMove {
    /**
     * Set by start and read later by breathe, so it holds the current cast's seal count.
     */
    private int seals;

    public KatonGokakyou(ItaruEntity boss) { super(boss, "katon", Move.Role.VERSE, 220); }

    /**
     * Both bounds are strict, so a target at exactly 5 or 26 blocks is rejected.
     */
    @Override public boolean canStart(MoveContext ctx) {
        double d = ctx.targetDistance(boss);
        return formOne() && ctx.target != null && d > 5 && d < 26;
    }

    @Override public float weight(MoveContext ctx) {
        double d = ctx.targetDistance(boss);
        return d > 10 ? 2.2f : 1.2f;
    }

    @Override public void start(MoveContext ctx) {
        float r = ctx.random.m_188501_();
        // Roughly 45% three seals (r below 0.45), 40% five, 15% seven.
        seals = r < 0.45f ? 3 : r < 0.85f ? 5 : 7;
        boss.playClip("katon_" + seals);
        // Facing stays free, turning at 8 per tick, until the "inhale" marker locks it.
        boss.holdFacing(false);
        boss.setTurnRate(8f);
    }

    @Override public boolean tick(MoveContext ctx, int tick) { stay(ctx); return clipDone(); }

    @Override public void onMarker(MoveContext ctx, String marker) {
        switch (marker) {
            case "seal" -> fx(ctx, "itaru:seal_glyph", boss.m_20182_().m_82520_(0, 1.4, 0));
            case "inhale" -> lockOnTarget(ctx);
            case "fire" -> breathe(ctx);
            default -> {}
        }
    }

    private void breathe(MoveContext ctx) {
        // Example: 5 seals give radius 2.1 and damage 22.
        float radius = seals == 3 ? 1.5f : seals == 5 ? 2.1f : 2.8f;
        float dmg = seals == 3 ? 18f : seals == 5 ? 22f : 26f;
        // Straight along the current facing.
        Vec3 dir = dirOfYaw(boss.m_146908_());
        Vec3 from = boss.m_20182_().m_82549_(dir.m_82490_(1.5))
                .m_82520_(0, radius * 0.8, 0);
        double speed = 0.5;
        int[] flight = new int[1];
        // Flight stops at the rim or after 80 ticks; flight[0] receives the resulting length used
        // by the trail loop.
        throwHazard(ctx, "itaru:fireball_" + seals, from, dir, speed, radius,
                dmg, FIRE, 80, flight);
        // Burning ground trail every 3 blocks of flight.
        int every = (int) Math.round(3.0 / speed);
        for (int k = every; k < flight[0]; k += every) {
            Vec3 at = boss.m_20182_().m_82549_(dir.m_82490_(1.5 + speed * k));
            // Each patch is delayed by the ticks the fireball needs to reach it.
            int delay = k;
            ((ItaruEntity) boss).later(delay, cc ->
                    cc.arena.hazards.add(cc.level, Hazard.circle(
                            at.f_82479_, cc.floorY(), at.f_82481_, radius * 0.6f, 1.2f)
                            .timing(0, 70, 10).damage(3f, FIRE).interval(20)
                            .style("itaru:embers")));
        }
        fx(ctx, "itaru:katon_burst", from);
    }

    /**
     * Releases the facing lock whether the move finished or was interrupted.
     */
    @Override public void stop(MoveContext ctx, boolean interrupted) { boss.holdFacing(false); }

    @Override public int recovery(MoveContext ctx) { return 22; }
}
