/*
 * Casts seekers: once the clip's release marker fires, tick places one telegraphed circle every
 * GAP ticks, cycling through the target first and then the other players. The total strike count
 * is fixed at start, and the move ends only after release, with every strike slot used and the
 * clip finished.
 */
package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.BehaviorTracker;
import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.hazard.Hazard;
import com.dorbefen.wannaboss.nyx.entity.NyxEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Seekers: after release, one telegraphed strike every four ticks on the marks in turn. */
public final class GloamingSeekers extends NyxMove {

    private static final int GAP = 4;

    /**
     * Stays -1 until the release marker; from then on it counts ticks since release.
     */
    private int sinceRelease = -1;
    private int locked;
    private int total;

    public GloamingSeekers(NyxEntity boss) {
        super(boss, "gloaming_seekers", Move.Role.VERSE, 130);
    }

    @Override
    public boolean canStart(MoveContext c) {
        return formOne() && c.target != null;
    }

    @Override
    public float weight(MoveContext c) {
        double d = c.targetDistance(boss);
        float w = d > 9 ? 2.4f : 1.2f;
        BehaviorTracker.Profile pr = c.targetProfile();
        if (pr != null && (pr.isKiting() || pr.isRanged())) w += 1.2f;
        return w;
    }

    @Override
    public String clip() {
        return "cast_seekers";
    }

    @Override
    public void start(MoveContext c) {
        sinceRelease = -1;
        locked = 0;
        total = c.scaled(6, 2f, 12);
    }

    @Override
    public boolean tick(MoveContext c, int t) {
        stay(c);
        // The post-increment tests the old value, so strikes fall on release ticks 0, 4, 8 and so
        // on. locked advances even when no mark exists, so total counts slots, not landed strikes.
        if (sinceRelease >= 0 && locked < total && sinceRelease++ % GAP == 0) {
            LivingEntity p = pick(c, locked);
            if (p != null) {
                Vec3 at = boss.clampToArena(p.m_20182_(), 1, 0);
                c.arena.hazards.add(c.level,
                        Hazard.circle(at.f_82479_, c.floorY(), at.f_82481_, 2f, 3f)
                                .timing(c.telegraph(24, 16), 3, 6)
                                .damage(boss.hit(12f), "wannaboss:nyx_void")
                                .flags(4)
                                .style("nyx:seeker").color(0xFF5FE3D6).seed(boss.m_19879_()));
            }
            locked++;
        }
        return sinceRelease >= 0 && locked >= total && clipDone();
    }

    /**
     * The order is the target, then each other player; i modulo the list size cycles through them,
     * so target A and player B get A, B, A, B.
     */
    private static LivingEntity pick(MoveContext c, int i) {
        List<LivingEntity> marks = new ArrayList<>();
        if (c.target != null) marks.add(c.target);
        for (ServerPlayer p : c.players) if (p != c.target) marks.add(p);
        if (marks.isEmpty()) return null;
        return marks.get(i % marks.size());
    }

    @Override
    public void onMarker(MoveContext c, String marker) {
        // Only the first release marker counts, so a repeated marker can't restart the spacing.
        if ("release".equals(marker) && sinceRelease < 0) sinceRelease = 0;
    }

    @Override
    public int recovery(MoveContext c) {
        return 24;
    }
}
