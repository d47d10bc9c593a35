/*
 * Runs a timed teleport with decoys. The "vanish" animation marker hides Itaru, and ten ticks
 * later appear places him and spawned clone entities on a shuffled ring of slots around the
 * target. After that, tick keeps him strafing at range until he is hit or the clones' lifetime
 * runs out. The fields carry this state between the marker callback, tick, the hurt hook and stop,
 * and start resets them so each cast begins with no clones. onBossHurt marks the real Itaru as
 * found, which removes the clones and ends tick on its next call.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.Move;
import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.itaru.entity.ItaruCloneEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntities;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shadow Clone. Itaru seals, vanishes, and reappears in one of several slots in a
 * ring around the target, with clones standing in the other slots. One is real.
 * Hurting the real one dispels the clones.
 */
public final class CrowClone extends ItaruMove {

    /**
     * Ticks each clone lives, and also the longest tick keeps the move running after appearAt.
     */
    private static final int LIFE = 160;

    /**
     * Clones spawned by appear, kept so the hurt hook and an interrupted stop can remove any still
     * alive.
     */
    private final List<ItaruCloneEntity> clones = new ArrayList<>();
    /**
     * Both stay -1 until the vanish marker; tick reads -1 as "clones not yet appeared".
     */
    private int vanishAt = -1;
    private int appearAt = -1;
    private boolean found;

    public CrowClone(ItaruEntity boss) {
        super(boss, "crow_clone", Move.Role.CHORUS, 420);
    }

    @Override public boolean canStart(MoveContext c) {
        return formOne() && c.targetPlayer() != null && c.targetDistance(boss) < 20;
    }

    @Override public float weight(MoveContext c) { return 1.5f; }
    @Override public String clip() { return "clone_cast"; }

    @Override public void start(MoveContext c) {
        appearAt = vanishAt = -1; found = false; clones.clear();
        boss.holdFacing(false);
    }

    @Override public boolean tick(MoveContext c, int t) {
        if (vanishAt >= 0 && t == appearAt) appear(c);

        if (appearAt >= 0 && t > appearAt) {
            // While the clones exist, hold a spot at range beside the target.
            if (c.target != null) {
                Vec3 tp = c.target.m_20182_();
                // Example: with the boss directly +x of the target, away is (1,0,0) and side is
                // (0,0,2.5), so the goal is 6 blocks out on x and 2.5 along z.
                Vec3 away = boss.m_20182_().m_82546_(tp).m_82542_(1, 0, 1);
                double d = away.m_82553_();
                // The fallback avoids dividing by a near-zero length when the boss stands on the
                // target.
                away = d < 0.001 ? new Vec3(1, 0, 0) : away.m_82490_(1.0 / d);
                Vec3 side = new Vec3(-away.f_82481_, 0, away.f_82479_).m_82490_(2.5);
                Vec3 g = tp.m_82549_(away.m_82490_(6.0)).m_82549_(side);
                boss.moveGoal(new Vec3(g.f_82479_, c.floorY(), g.f_82481_), 0.13);
            }
            // Ends on the first hit to the real Itaru or after LIFE ticks; e.g. appearing at tick
            // 40 ends the move by tick 200 at the latest.
            if (found || t >= appearAt + LIFE) return true;
            return false;
        }
        stay(c);
        // If no vanish marker has arrived by tick 80, the cast ends without clones.
        return t > 80 && vanishAt < 0;
    }

    @Override public void onMarker(MoveContext c, String marker) {
        switch (marker) {
            case "seal" -> fx(c, "itaru:seal_glyph", boss.m_20182_().m_82520_(0, 1.4, 0));
            case "vanish" -> {
                fx(c, "itaru:crow_burst", boss.m_20182_().m_82520_(0, 1.1, 0));
                boss.setVis(1, true);
                // appearAt is counted from the move's elapsed time at the marker, so tick's t must
                // hit that exact value for appear to run.
                vanishAt = (int) elapsed();
                appearAt = vanishAt + 10;
            }
            default -> {}
        }
    }

    private void appear(MoveContext c) {
        LivingEntity target = c.target;
        Vec3 centre = target != null ? target.m_20182_() : boss.m_20182_();

        // Example: if scaled returns 2, there are three slots 120 degrees apart at radius 6 around
        // the target.
        int n = c.scaled(2, 0.5f, 3) + 1;          // slots, one of them the real Itaru
        float start = c.random.m_188501_() * 360f;
        List<Vec3> slots = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(start + i * 360f / n);
            Vec3 p = new Vec3(centre.f_82479_ + Math.cos(a) * 6, c.floorY(),
                              centre.f_82481_ + Math.sin(a) * 6);
            // A slot outside the arena (margin 2) is pulled 40% of the way toward the arena
            // centre; a point 20 blocks out lands 12 out.
            if (!inside(c, p, 2)) {
                p = new Vec3(c.center().f_82479_ + (p.f_82479_ - c.center().f_82479_) * 0.6, c.floorY(),
                             c.center().f_82481_ + (p.f_82481_ - c.center().f_82481_) * 0.6);
            }
            slots.add(p);
        }
        // The shuffle puts the real Itaru on a random ring position rather than always the first
        // angle.
        Collections.shuffle(slots, new Random(c.random.m_188505_()));

        // slot 0 is the real Itaru; the rest are clones
        boss.flickerTo(slots.get(0));
        if (target != null) boss.faceToward(target.m_20182_(), 180f);
        // Clears visibility flag 1, which was set at vanish; CrowWitnesses does not count hidden
        // players while it is set.
        boss.setVis(1, false);
        boss.playClip("kunai_draw");

        for (int i = 1; i < slots.size(); i++) {
            ItaruCloneEntity clone = ItaruEntities.CLONE.get().m_20615_(c.level);
            if (clone == null) continue;
            Vec3 p = slots.get(i);
            clone.m_7678_(p.f_82479_, p.f_82480_, p.f_82481_, boss.m_146908_(), 0f);
            clone.setOwner(boss);
            clone.bindArena(boss.arenaId(), boss.runId());
            clone.setLife(LIFE);
            if (target != null) clone.faceToward(target.m_20182_(), 180f);
            c.level.m_7967_(clone);
            clone.playClip("kunai_draw");
            clones.add(clone);
            fx(c, "itaru:crow_burst", p.m_82520_(0, 1.1, 0));
        }
        fx(c, "itaru:crow_burst", boss.m_20182_().m_82520_(0, 1.1, 0));
    }

    /** Hurting the real Itaru while the clones are up dispels them. */
    @Override public float onBossHurt(MoveContext c, ServerPlayer attacker,
                                      DamageSource source, float amount) {
        // Only the first hit after appearing counts, and the damage passes through unchanged
        // either way.
        if (appearAt < 0 || found) return amount;
        found = true;
        for (ItaruCloneEntity cl : clones) {
            if (cl.m_6084_()) {
                fx(c, "itaru:clone_fade", cl.m_20182_().m_82520_(0, 1.0, 0));
                cl.m_146870_();
            }
        }
        boss.playClip("burst");
        return amount;
    }

    @Override public void stop(MoveContext c, boolean interrupted) {
        boss.setVis(1, false);
        // On a normal end the clones stay alive until their own setLife timer runs out; only an
        // interruption removes them here.
        if (interrupted) {
            for (ItaruCloneEntity cl : clones) if (cl.m_6084_()) cl.m_146870_();
        }
        clones.clear();
        boss.holdFacing(false);
    }

    /**
     * Recovery is longer when the real Itaru was found.
     */
    @Override public int recovery(MoveContext c) { return found ? 30 : 16; }
}
