/*
 * A close-range ring attack. The seal marker only plays a glyph above the boss, and the ring
 * marker adds a telegraphed, damaging ring hazard centered on the boss at floor height. The boss
 * holds its facing from start until stop.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import net.minecraft.server.level.ServerPlayer;

/**
 * Seal over his own head, then an expanding fire ring around him. Weighted up by players standing
 * close to him.
 */
public final class CinderRing extends ItaruMove {

    public CinderRing(ItaruEntity boss) {
        super(boss, "cinder_ring", Move.Role.VERSE, 140);
    }

    @Override
    public boolean canStart(MoveContext ctx) {
        return formOne() && ctx.target != null && ctx.targetDistance(boss) < 12.0;
    }

    @Override
    public float weight(MoveContext ctx) {
        // Every player within 8 blocks counts, the target included. Three nearby players give 0.8
        // + 3 × 0.9 = 3.5, and none leaves 0.8.
        int crowded = 0;
        for (ServerPlayer p : ctx.players) {
            if (p.m_20270_(boss) < 8f) {
                crowded++;
            }
        }
        return 0.8f + crowded * 0.9f; // more players within 8 blocks, more likely
    }

    @Override
    public String clip() {
        return "cinder_ring";
    }

    @Override
    public void start(MoveContext ctx) {
        boss.holdFacing(true);
    }

    @Override
    public boolean tick(MoveContext ctx, int age) {
        stay(ctx);
        return clipDone();
    }

    @Override
    public void onMarker(MoveContext ctx, String key) {
        switch (key) {
            case "seal" -> fx(ctx, "itaru:seal_glyph", boss.m_20182_().m_82520_(0, 1.4, 0));
            case "ring" -> {
                // The warning length from ctx.telegraph is passed as the ring's first timing
                // value. The boss.hit damage is computed when the marker fires.
                int warn = ctx.telegraph(6, 4);
                ctx.arena.hazards.add(ctx.level,
                        Hazard.ring(boss.m_20185_(), ctx.floorY(), boss.m_20189_(), 1f, 20f, 1.3f, 1.2f)
                        .timing(warn, 34, 4)
                        .damage(boss.hit(14f), "wannaboss:itaru_fire")
                        .flags(5)
                        .style("itaru:cinder_ring"));
                fx(ctx, "itaru:palm_flash", boss.m_20182_());
            }
        }
    }

    @Override
    public void stop(MoveContext ctx, boolean interrupted) {
        boss.holdFacing(false);
    }

    @Override
    public int recovery(MoveContext ctx) {
        return 20;
    }
}
