package com.dorbefen.wannaboss.core.battle;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.arena.ArenaBound;
import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.boss.BossEntity;
import com.dorbefen.wannaboss.core.construct.ConstructEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Finds the non-player living entities a boss is fighting near it: its own
 * target, hostile mobs and golems, mobs targeting the boss, and whoever hurt
 * it recently. Arena decor, constructs, teammates and allies are excluded.
 */
public final class BattleFoes {

    /** Capture-only trace, enabled by `-Dwannaboss.capture`. Off by default. */
    public static final boolean TRACE = System.getProperty("wannaboss.capture") != null;
    /**
     * The caller still builds the args array when tracing is off; only the logging is skipped.
     */
    public static void trace(String what, Object... args) {
        if (TRACE) WannabeBosses.LOGGER.info("[battle] " + what, args);
    }

    public static final double RANGE = 32.0;

    private BattleFoes() {}

    /**
     * Every reject runs before any accept. A goal target that is a construct, an ally or bound to
     * the same run is still not a foe. A recent attacker counts for 200 ticks, which is ten
     * seconds at 20 ticks per second.
     */
    public static boolean isFoe(BossEntity boss, Entity e) {
        if (!(e instanceof LivingEntity le) || e == boss || !le.m_6084_() || e instanceof Player) {
            return false;
        }
        // the arena's decor and boss-summoned constructs are never foes
        if (e instanceof ArmorStand
                || e instanceof ConstructEntity) {
            return false;
        }
        if (e.m_20147_()) { return false; }
        if (!le.m_6097_()) { return false; }
        // never turn on an entity bound to the same run as this boss
        if (e instanceof ArenaBound bound
                && boss.runId().equals(bound.runId())) {
            return false;
        }
        // allies are untouchable
        if (boss.m_7307_(e)) { return false; }

        if (boss.m_5448_() == e) return true;   // goal target - always a foe
        // hostile mobs and golems always count
        if (e instanceof Enemy
                || e instanceof AbstractGolem) return true;
        // any other mob counts once it has come for the boss
        if (e instanceof Mob m && m.m_5448_() == boss) return true;
        // it hit us recently, even if it never chose us
        return boss.m_21188_() == e && boss.f_19797_ - boss.m_21213_() < 200;
    }

    /** Living foes associated with this boss fight, nearest first. When the
     *  boss is ARENA-BOUND, foes are restricted to its arena so stray mobs in
     *  the open world are ignored; an unbound boss keeps the plain range check. */
    public static List<LivingEntity> near(ServerLevel level, BossEntity boss) {
        AABB box = boss.m_20191_().m_82400_(RANGE);
        ArenaInstance arena = boss.arena();
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, e -> isFoe(boss, e))) {
            // The inflated box is a cube. This keeps only entities inside a true 32-block sphere,
            // comparing squared distances to avoid a square root.
            if (e.m_20280_(boss) > RANGE * RANGE) continue;
            // A null arena accepts everything in range. An arena-bound boss counts only entities
            // its arena's contains accepts, with 8 passed as the extra margin.
            if (arena == null || arena.def.contains(e.m_20185_(), e.m_20186_(), e.m_20189_(), 8)) out.add(e);
        }
        // Nearest first, so the head is the closest foe. An empty list means no foe.
        out.sort((a, b) -> Double.compare(a.m_20280_(boss), b.m_20280_(boss)));
        return out;
    }
}
