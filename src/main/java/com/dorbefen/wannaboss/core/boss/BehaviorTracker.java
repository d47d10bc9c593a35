package com.dorbefen.wannaboss.core.boss;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Observes how each player actually fights, so the boss can counter THIS
 * player's habits rather than generic ones: kiting, camping by the rim,
 * hugging point-blank, standing still, ranged spam. Profiles are exponential
 * moving averages over the live fight - fast enough to shift mid-fight.
 */
public final class BehaviorTracker {

    /**
     * A new profile starts at distance 8 and zero elsewhere, so no habit predicate is true until
     * samples accumulate.
     */
    public static final class Profile {
        /** EMA of distance to the boss (blocks). */
        public float distance = 8;
        /** EMA of lateral speed (blocks/tick). */
        public float speed;
        /** EMA of stillness ~[0,1]. */
        public float still;
        /** EMA of point-blank time ~[0,1]. */
        public float hugging;
        /** EMA of arena-rim proximity ~[0,1]. */
        public float nearRim;
        /** Decaying count of ranged hits. */
        public float ranged;
        /** Decaying count of melee hits. */
        public float melee;
        /** Decaying sum of damage dealt. */
        public float damageDealt;

        Vec3 last;

        /** True when the player habitually keeps the boss at range. */
        public boolean isKiting() { return distance > 13 && speed > 0.12f; }
        /** True when the player rides the boss's hip. */
        public boolean isHugging() { return hugging > 0.55f; }
        /** True when the player barely moves. */
        public boolean isStill() { return still > 0.6f; }
        /** True when the player camps the arena rim. */
        public boolean campsRim() { return nearRim > 0.5f; }
        /** True when the player mostly attacks from range. */
        public boolean isRanged() { return ranged > melee * 1.5f && ranged > 1.5f; }
    }

    /**
     * Keyed by player UUID. of() creates an entry on first access, and entries stay until forget
     * or clear.
     */
    private final Map<UUID, Profile> profiles = new HashMap<>();

    public Profile of(UUID player) {
        return profiles.computeIfAbsent(player, k -> new Profile());
    }

    /** Drop state for players who left. */
    public void forget(UUID player) { profiles.remove(player); }

    public void clear() { profiles.clear(); }

    /** Per-tick observation for one player vs their current fight target. */
    public void observe(ServerPlayer p, Entity boss, Vec3 arenaCenter, double arenaRadius) {
        Profile pr = of(p.m_20148_());
        Vec3 pos = p.m_20182_();
        float d = (float) pos.m_82554_(boss.m_20182_());
        float sp = 0;
        if (pr.last != null) {
            // Only horizontal movement counts, so jumping or falling never raises speed. The first
            // observation has no previous position and samples speed as 0.
            double dx = pos.f_82479_ - pr.last.f_82479_, dz = pos.f_82481_ - pr.last.f_82481_;
            sp = (float) Math.sqrt(dx * dx + dz * dz);
        }
        pr.last = pos;
        // Each tick moves an average 6% toward the new sample. A steady sample closes about 63% of
        // the gap in 16 ticks (0.94^16 ≈ 0.37).
        final float a = 0.06f; // EMA smoothing factor
        pr.distance += (d - pr.distance) * a;
        pr.speed += (sp - pr.speed) * a;
        pr.still += ((sp < 0.03f ? 1 : 0) - pr.still) * a;
        pr.hugging += ((d < 3.5f ? 1 : 0) - pr.hugging) * a;
        double rx = pos.f_82479_ - arenaCenter.f_82479_, rz = pos.f_82481_ - arenaCenter.f_82481_;
        // The rim is the last 4 blocks inside the radius. Outside the arena the difference is
        // negative, which also counts as rim.
        boolean rim = arenaRadius - Math.sqrt(rx * rx + rz * rz) < 4f;
        pr.nearRim += ((rim ? 1 : 0) - pr.nearRim) * a;
        // slow decays for the attack histograms so habits fade
        pr.ranged *= 0.995f;
        pr.melee *= 0.995f;
        pr.damageDealt *= 0.997f;
    }

    public void onHurtBy(ServerPlayer p, float amount, boolean ranged) {
        Profile pr = of(p.m_20148_());
        if (ranged) pr.ranged += 1;
        else pr.melee += 1;
        pr.damageDealt += amount;
    }
}
