/*
 * Fires one or two sector lashes, each tied to its own clip, with the hazard anchored to the boss.
 * start picks the lash count and fires the first lash at a random height; tick walks the boss
 * during each windup and, when a clip ends, either finishes or fires the next lash at the other
 * height. The lashes, done and high fields carry this state between start, lash and tick.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import net.minecraft.world.phys.Vec3;

/**
 * VERSE / Form II — Unmaking Lash.  Nyx sweeps a 105° sector in front of her, either high or low.
 * Below 35% health she follows up with a second lash of the other height.
 */
public final class UnmakingLash extends NyxMove {

    private int lashes;
    private int done;
    private boolean high;

    public UnmakingLash(NyxEntity boss) { super(boss, "unmaking_lash", Move.Role.VERSE, 100); }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formTwo() && ctx.target != null && ctx.targetDistance(boss) < 14;
    }

    @Override
    public float weight(MoveContext ctx) {
        double d = ctx.targetDistance(boss);
        return d < 8 ? 3.0f : 1.4f;
    }

    @Override
    public void start(MoveContext ctx) {
        // Health over max health below 0.35 gives two lashes, so 30 of 100 (0.3) gives two and 40
        // of 100 gives one.
        lashes = boss.m_21223_() / boss.m_21233_() < 0.35f ? 2 : 1;
        done = 0;
        lash(ctx, ctx.random.m_188499_());
    }

    private void lash(MoveContext ctx, boolean high) {
        this.high = high;
        lockOnTarget(ctx);
        boss.playClip(high ? "lash_high" : "lash_low");
        // The warning lasts until the clip's hit marker, so the sector goes live on the strike
        // frame.
        int warn = Math.round(markerTick("hit"));
        Hazard h = Hazard.sector(boss.m_20185_(), ctx.floorY(), boss.m_20189_(),
                boss.m_146908_(), 9.5f, 105, 0, high ? 4 : 1.5f)
                .anchor(boss.m_19879_())
                .timing(warn, 3, 6).damage(boss.hit(18), "wannaboss:nyx").knockback(0.6f)
                .style(high ? "nyx:lash_high" : "nyx:lash_low")
                .color(high ? 0xFFC23BFF : 0xFF7DF9FF);
        h.flags(4 | (high ? 2 : 1));
        ctx.arena.hazards.add(ctx.level, h);
        done++;
    }

    @Override
    public boolean tick(MoveContext ctx, int age) {
        // The boss creeps only until 3 ticks before the hit and only while the target is more than
        // 6 blocks away.
        if (ctx.target != null && elapsed() < markerTick("hit") - 3
                && ctx.targetDistance(boss) > 6) {
            // Creep forward during the windup while the target is still out of reach.
            double yr = Math.toRadians(boss.m_146908_());
            boss.moveGoal(new Vec3(boss.m_20185_() - Math.sin(yr) * 3,
                    ctx.floorY(), boss.m_20189_() + Math.cos(yr) * 3), 0.3, 0.06);
        } else {
            stay(ctx);
        }
        if (clipDone()) {
            // With two lashes, the first clip end sees done at 1 and fires again, and the second
            // sees done at 2 and ends the move.
            if (done >= lashes) return true;
            lash(ctx, !high); // alternate
        }
        return false;
    }

    @Override
    public void stop(MoveContext c, boolean interrupted) { boss.holdFacing(false); }

    @Override public int recovery(MoveContext ctx) { return 16; }
}
