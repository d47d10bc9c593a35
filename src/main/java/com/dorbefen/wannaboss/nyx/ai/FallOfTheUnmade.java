/*
 * Casts meteors on the rift marker: each mark gets one meteor on it and one at a random nearby
 * offset, and outside the final form two more fall in the arena. Each meteor is a telegraphed
 * circle followed by a damaging void pool timed to begin after it. The move starts only in form
 * two or final with a target, and ends when the clip finishes.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Meteors on every mark and a jittered spot near each, plus two free drops outside the final form. */
public final class FallOfTheUnmade extends NyxMove {

    public FallOfTheUnmade(NyxEntity boss) {
        super(boss, "fall_of_the_unmade", Move.Role.VERSE, 280);
    }

    @Override
    public boolean canStart(MoveContext c) {
        return formTwoOrFinal() && c.target != null;
    }

    @Override
    public float weight(MoveContext c) {
        BehaviorTracker.Profile pr = c.targetProfile();
        float w = 1.4f;
        if (pr != null && pr.isStill()) w += 1.2f;
        // A distant target, over 9 blocks, adds 0.6 on top of the base 1.4 and the stillness
        // bonus.
        if (c.targetDistance(boss) > 9) w += 0.6f;
        return w;
    }

    @Override
    public String clip() {
        return "cast_meteors";
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        return clipDone();
    }

    @Override
    public void onMarker(MoveContext c, String marker) {
        if (!"rift".equals(marker)) return;
        // All meteors in one cast share this warning time, so they land together.
        int warn = warnToBeat(c, c.telegraph(36, 26));
        // every mark: meteor on them, plus one at a random offset around them
        for (LivingEntity p : marked(c)) {
            meteor(c, p.m_20182_(), warn);
            // The extra meteor falls 3.5 to 6.5 blocks from the mark in a random direction.
            double angle = c.random.m_188500_() * Math.PI * 2;
            double r = 3.5 + c.random.m_188500_() * 3.0;
            meteor(c, p.m_20182_().m_82520_(Math.cos(angle) * r, 0, Math.sin(angle) * r), warn);
        }
        if (!inFinal()) { // two extra drops: a random arena point and one near the centre
            Vec3 o = c.center();
            // One drop lands within 0.8 of the radius; the other lands within 4 blocks of the
            // centre on each axis.
            meteor(c, arenaPoint(c, c.random.m_188501_() * 360f,
                    c.random.m_188501_() * c.radius() * 0.8), warn);
            meteor(c, new Vec3(o.f_82479_, c.floorY(), o.f_82481_)
                    .m_82520_((c.random.m_188500_() - 0.5) * 8, 0,
                            (c.random.m_188500_() - 0.5) * 8), warn);
        }
    }

    private void meteor(MoveContext c, Vec3 at, int warn) {
        // The impact point is pulled inside the arena first, so the meteor and its pool share the
        // clamped spot.
        Vec3 p = boss.clampToArena(at, 1.5, 0);
        c.arena.hazards.add(c.level, Hazard.circle(p.f_82479_, c.floorY(), p.f_82481_, 3f, 6f)
                .timing(warn, 3, 4)
                .damage(boss.hit(18f), "wannaboss:nyx_void").knockback(0.5f)
                .flags(4).style("nyx:meteor").color(0xFFC23BFF));
        // a void pool lingers where the meteor lands
        Hazard pool = Hazard.circle(p.f_82479_, c.floorY(), p.f_82481_, 2.4f, 2f)
                .timing(0, 80, 10)
                .damage(boss.hit(4f), "wannaboss:nyx_void").interval(10)
                .style("nyx:void_pool").color(0xFF6B1FA8);
        // The start is set to warn + 3 ticks from now, the sum of the meteor's first two timing
        // values; with warn 30 at tick 1000 the pool starts at 1033.
        pool.start = c.now + warn + 3;
        c.arena.hazards.add(c.level, pool);
        boss.noteImpact(p.f_82479_, p.f_82481_, 3f);
    }

    @Override
    public int recovery(MoveContext c) {
        return 22;
    }
}
