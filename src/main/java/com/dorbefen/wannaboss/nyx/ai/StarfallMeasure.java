package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * VERSE — Starfall Measure.  Nyx drops stars on the marked targets in a regular beat — three bars
 * of four.  Each beat lays a star on every marked target plus one at a random offset around it;
 * each star detonates after a short fuse, and every fourth beat also rings the boss with stars.
 */
public final class StarfallMeasure extends NyxMove {

    private static final int BARS = 3;
    private static final int BEATS_PER_BAR = 4;

    private int beats;
    private int lastBeatT;

    public StarfallMeasure(NyxEntity boss) { super(boss, "starfall_measure", Move.Role.VERSE, 280); }

    @Override
    public boolean canStart(MoveContext ctx) { return formOne() && ctx.target != null; }

    @Override
    public float weight(MoveContext ctx) {
        BehaviorTracker.Profile pr = ctx.targetProfile();
        float w = 1.2f;
        if (pr != null && pr.isStill()) w += 1.5f;
        if (ctx.targetDistance(boss) > 8) w += 0.8f;
        return w;
    }

    @Override public String clip() { return "cast_starfall"; }

    @Override
    public void start(MoveContext ctx) { beats = 0; lastBeatT = 0; }

    @Override
    public boolean tick(MoveContext ctx, int age) {
        // Only a target closer than 7 blocks triggers approach; otherwise Nyx holds still.
        if (ctx.target != null && ctx.targetDistance(boss) < 7.0) approach(ctx, 8.0, 0.05);
        else stay(ctx);
        // A beat sets lastBeatT to -1, and the first tick after it records that tick's age. The
        // beats > 0 check keeps the 0 set in start from being taken as a beat.
        if (beats > 0 && lastBeatT < 0) lastBeatT = age;
        boolean last = beats >= BARS * BEATS_PER_BAR;
        // && binds before ||. The move ends 12 ticks after the twelfth beat, or past age 300 even
        // if beats stop arriving.
        return last && age - lastBeatT >= 12 || age > 300;
    }

    @Override
    public void onMarker(MoveContext ctx, String marker) {
        // Beat markers after the twelfth are ignored, so the count never passes 12.
        if (!"beat".equals(marker) || beats >= BARS * BEATS_PER_BAR) return;
        beats++;
        lastBeatT = -1;
        int warn = warnToBeat(ctx, ctx.telegraph(33, 22));
        for (LivingEntity p : marked(ctx)) {
            star(ctx, p.m_20182_(), warn);
            // A second star at a random offset around the target.
            double a = ctx.random.m_188500_() * Math.PI * 2;
            // Offset distance falls in 2.5..5.5 blocks, in any direction.
            double r = 2.5 + ctx.random.m_188500_() * 3.0;
            star(ctx, p.m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r), warn);
        }
        // Beats 4, 8 and 12 close a bar and add the ring.
        if (beats % BEATS_PER_BAR == 0) {
            // Bar line — a full ring of stars around the boss.
            int n = 6;
            // Six stars sit 60° apart, and a random starting angle turns the ring each bar.
            double off = ctx.random.m_188500_() * Math.PI;
            for (int i = 0; i < n; i++) {
                double a = off + i * Math.PI * 2 / n;
                star(ctx, boss.m_20182_().m_82520_(Math.cos(a) * 5.5, 0, Math.sin(a) * 5.5), warn);
            }
        }
    }

    private void star(MoveContext ctx, Vec3 at, int warn) {
        // Every star is pulled to at least 1 block inside the arena rather than dropped.
        at = boss.clampToArena(at, 1.0, 0);
        ctx.arena.hazards.add(ctx.level,
                Hazard.circle(at.f_82479_, ctx.floorY(), at.f_82481_, 2.3f, 3)
                .timing(warn, 3, 6).damage(boss.hit(14), "wannaboss:nyx_void")
                .flags(4).style("nyx:starfall").color(0xFFA9B4FF));
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) { boss.stopClip(); }

    @Override public int recovery(MoveContext ctx) { return 30; }
}
