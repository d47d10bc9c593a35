package com.dorbefen.wannaboss.nyx.ai;

import com.dorbefen.wannaboss.core.boss.MoveContext;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Hook for a holder that sees damage dealt to the boss by a player and may cancel or rescale it.
 */
public interface DamageAware {
    /** @return the damage to apply: the input (pass-through), {@code 0} (cancelled), or a scaled value. */
    float onBossHurt(MoveContext ctx, ServerPlayer attacker, DamageSource source, float amount);
}
