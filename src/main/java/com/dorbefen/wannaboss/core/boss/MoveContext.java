package com.dorbefen.wannaboss.core.boss;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.core.config.CoreConfig;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Live fight state handed to move selection and execution. Mutable & reused. */
public final class MoveContext {

    public ServerLevel level;
    public ArenaInstance arena;
    public List<ServerPlayer> players;
    @Nullable public LivingEntity target;
    /** Living foes nearby (mobs/minions), excluding players. For multi-target moves. */
    public java.util.List<LivingEntity> foes = java.util.List.of();
    public BehaviorTracker behavior;
    public long now;
    public RandomSource random;
    public CoreConfig.Preset preset;
    public boolean enraged;
    public int phase;

    public int playerCount() { return players == null ? 0 : players.size(); }

    @Nullable
    public ServerPlayer targetPlayer() {
        return target instanceof ServerPlayer p ? p : null;
    }

    /** The arena center. */
    public Vec3 center() { return arena.def.centerVec(); }

    /** The GROUND plane under this fight, overriding the arena's declared
     *  floor. NaN = declared. */
    public double ground = Double.NaN;
    /** Ground plane to plant moves on. */
    public double floorY() {
        // NaN marks no override, so setting ground back to NaN restores the declared floor. This,
        // center and radius need a non-null arena.
        return Double.isNaN(ground) ? arena.def.floorY() : ground;
    }
    /** Effective radius of the arena. */
    public double radius() { return arena.def.radius(); }

    /** Distance to current target, or large if none. */
    public double targetDistance(BossEntity boss) {
        // 99 stands for no target, so range checks treat that case as far away.
        return target == null ? 99 : target.m_20270_(boss);
    }

    @Nullable
    public BehaviorTracker.Profile targetProfile() {
        return target == null ? null : behavior.of(target.m_20148_());
    }

    /** Preset-scaled telegraph. */
    public int telegraph(int base, int floor) {
        // Enrage shortens telegraphs by 8% but never below floor. Example: base 20, preset 1.0,
        // enraged gives round(18.4) = 18.
        return Math.max(floor, (int) Math.round(base * preset.telegraph * (enraged ? 0.92 : 1.0)));
    }

    /** Value scaled by the number of extra players, capped at max. */
    public int scaled(int base, float perExtraPlayer, int max) {
        // A solo fight gets base. Example: base 3, 0.5 per extra player, 4 players gives 3 +
        // round(1.5) = 5, then capped at max.
        int extra = Math.max(0, playerCount() - 1);
        return Math.min(max, base + Math.round(extra * perExtraPlayer));
    }
}
