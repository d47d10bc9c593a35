package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Bridge — Rewound Hour.  From form two on, Nyx rings a dial hazard at each of her recent impact
 * sites, padded with the spots where players stood 80 ticks ago, up to a count that grows with the
 * number of players.  Favoured when at least two recent impacts were recorded.
 */
public final class RewoundHour extends NyxMove {

    /**
     * Declared as a BRIDGE move; the 380 is passed to NyxMove unchanged.
     */
    public RewoundHour(NyxEntity boss) { super(boss, "rewound_hour", Move.Role.BRIDGE, 380); }

    @Override
    public boolean canStart(MoveContext ctx) { return formTwoOrFinal() && ctx.target != null; }

    @Override
    public float weight(MoveContext ctx) {
        List<double[]> recent = ((NyxEntity) boss).recentImpacts(ctx.now, 600);
        // Uses the same 600-tick impact window as onMarker, so a high weight means the dials will
        // mostly sit on real impact sites.
        return recent.size() >= 2 ? 2.0f : 0.8f;
    }

    @Override public String clip() { return "cast_rewind"; }

    @Override
    public boolean tick(MoveContext ctx, int age) { stay(ctx); return clipDone(); }

    @Override
    public void onMarker(MoveContext ctx, String marker) {
        if (!"rewind".equals(marker)) return;
        // Copied into a new list because the padding loop below appends to it.
        List<double[]> sites = new ArrayList<>(((NyxEntity) boss).recentImpacts(ctx.now, 600));
        // Dial count: one player gives 3, two give 4, three or more are capped at 5.
        int want = Math.min(5, 2 + ctx.playerCount());
        // Pad with rewind-marks on the players' own path when few impacts were recorded.
        for (ServerPlayer p : ctx.players) {
            if (sites.size() >= want) break;
            Vec3 ago = ctx.arena.paths.positionAgo(p.m_20148_(), ctx.now, 80);
            // A player with no recorded position 80 ticks back adds nothing, so fewer than want
            // dials can be rung. Padded sites carry 3.0 as their size, which gives a 3.5 dial
            // below.
            if (ago != null) sites.add(new double[] { ago.f_82479_, ago.f_82481_, 3.0, ctx.now });
        }
        int warn = ctx.telegraph(120, 90);
        int n = 0;
        for (double[] s : sites) {
            // Impacts were listed first, so they win over padding when there are already more than
            // want.
            if (n++ >= want) break;
            // Dial radius is the site's size plus 0.5, kept within 3..5: 2.0 gives 3, 4.0 gives
            // 4.5, 6.0 gives 5.
            float r = (float) Math.max(3.0, Math.min(5.0, s[2] + 0.5));
            ctx.arena.hazards.add(ctx.level,
                    Hazard.circle(s[0], ctx.floorY(), s[1], r, 5)
                    .timing(warn, 4, 8).damage(boss.hit(18), "wannaboss:nyx_void").knockback(0.5f)
                    .flags(4).style("nyx:rewind_dial").color(0xFF7DF9FF));
        }
    }

    @Override public int recovery(MoveContext ctx) { return 20; }
}
