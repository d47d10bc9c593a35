/*
 * Tracks, per player UUID, how long each player has stayed out of Itaru's sight, sampling every
 * fifth tick. When a count reaches the limit, it caws at the player, starts a per-player cooldown
 * and queues a dive; fireDives then launches it from the arena rim on a later tick. The three maps
 * share the same keys: hidden holds the running count, readyAt the cooldown end and diveAt the
 * pending dive time, the last two in c.now ticks.
 */
package com.dorbefen.wannaboss.itaru.ai;

import com.dorbefen.wannaboss.core.boss.MoveContext;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.core.sequence.PlayerSequences;
import com.dorbefen.wannaboss.itaru.entity.HideoutCrowEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.dorbefen.wannaboss.itaru.entity.ItaruFlockEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The witnesses. A player who stays out of Itaru's sight too long is cawed at by the
 * nearest hideout crow, made to glow, and shortly after a flock dives at them from
 * the arena edge.
 */
public final class CrowWitnesses implements Mechanic {

    /**
     * Counts rise by 5 per sample, so 80 means sixteen unseen samples in a row, about 80 ticks.
     */
    private static final int HIDDEN_LIMIT = 80;     // out of sight this long => caw
    private static final int DIVE_DELAY = 30;

    private final ItaruEntity boss;
    private final Map<UUID, Integer> hidden = new HashMap<>();
    private final Map<UUID, Long> diveAt = new HashMap<>();
    private final Map<UUID, Long> readyAt = new HashMap<>();
    /**
     * Per-player ticks before the same player can be cawed at again.
     */
    private static final int COOLDOWN = 240;

    public CrowWitnesses(ItaruEntity boss) { this.boss = boss; }

    @Override public boolean tick(MoveContext c) {
        if (c.now % 5 == 0) {
            for (ServerPlayer p : c.players) {
                UUID id = p.m_20148_();
                // Players in a sequence have their count dropped, and so does every player while
                // boss visibility flag 1 is set; they start again from zero.
                if (PlayerSequences.in(p) || boss.vis(1)) { hidden.remove(id); continue; }

                // standing well above the floor counts as hidden
                boolean towering = p.m_20186_() > c.floorY() + 5.5;
                boolean unseen = towering || !boss.sees(p);
                // Any sample where the player is seen resets the count to zero, so it measures an
                // unbroken stretch.
                int h = unseen ? hidden.getOrDefault(id, 0) + 5 : 0;
                hidden.put(id, h);
                if (h < HIDDEN_LIMIT) continue;
                // During the cooldown the count keeps climbing past the limit, so the caw fires on
                // the first sample after readyAt.
                if (c.now < readyAt.getOrDefault(id, 0L)) continue;

                hidden.put(id, 0);
                readyAt.put(id, c.now + COOLDOWN);
                // The dive is due 30 ticks after the caw; fireDives checks every tick, not only on
                // sampling ticks.
                diveAt.put(id, c.now + DIVE_DELAY);
                caw(c, p);
                boss.read.record(id, "hiding", c.now);
            }
        }

        // fire queued dives
        fireDives(c);
        return false;
    }

    private void caw(MoveContext c, ServerPlayer p) {
        List<HideoutCrowEntity> crows = c.level.m_45976_(
                HideoutCrowEntity.class, new AABB(p.m_20183_()).m_82400_(40));
        HideoutCrowEntity nearest = null;
        double bd = Double.MAX_VALUE;
        for (HideoutCrowEntity cc : crows) {
            // Squared distance is enough to pick the nearest crow; with no crow in the box, only
            // the sound and the effect play.
            double dd = cc.m_20280_(p);
            if (dd < bd) { bd = dd; nearest = cc; }
        }
        if (nearest != null) nearest.cawAt(p);
        CoreFx.play(c.level, "itaru:witness_caw", p.m_20182_().m_82520_(0, 2.2, 0));
        p.m_7292_(new MobEffectInstance(
                MobEffects.f_19619_, 50, 0, false, false, true));
    }

    private void fireDives(MoveContext c) {
        if (diveAt.isEmpty()) return;
        Iterator<Map.Entry<UUID, Long>> it = diveAt.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            if (c.now < e.getValue()) continue;
            // The entry is removed before the player lookup, so a dive for a player no longer in
            // c.players is dropped, not retried.
            it.remove();
            ServerPlayer p = null;
            for (ServerPlayer q : c.players) if (q.m_20148_().equals(e.getKey())) { p = q; }
            if (p == null) continue;

            Vec3 o = c.center();
            Vec3 out = new Vec3(p.m_20185_() - o.f_82479_, 0, p.m_20189_() - o.f_82481_);
            double len = out.m_82553_();
            out = len < 0.001 ? new Vec3(1, 0, 0) : out.m_82490_(1.0 / len);
            // Starts one block beyond the arena radius, on the line from the centre through the
            // player, 6 above the floor; a player standing on the centre gets the +x direction.
            Vec3 from = new Vec3(o.f_82479_ + out.f_82479_ * (c.radius() + 1), c.floorY() + 6,
                    o.f_82481_ + out.f_82481_ * (c.radius() + 1));
            ItaruFlockEntity.dive(c.level, boss, from, p, 8, 4f);
        }
    }

    @Override public void end(MoveContext c, boolean interrupted) {
        hidden.clear();
        diveAt.clear();
    }
}
