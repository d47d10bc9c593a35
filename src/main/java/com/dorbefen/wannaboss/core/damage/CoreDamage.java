package com.dorbefen.wannaboss.core.damage;

import com.dorbefen.wannaboss.WannabeBosses;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

/**
 * Core's own damage types and helpers for building them. Each type is a datapack
 * JSON under {@code data/<ns>/damage_type/<path>.json} in the same namespace.
 */
public final class CoreDamage
{
    /** Instance-teardown removal. */
    public static final ResourceKey<DamageType> ARENA_RECALL = key("arena_recall");

    private CoreDamage()
    {
    }

    /** Builds a damage-type key in the mod's namespace. */
    public static ResourceKey<DamageType> key(String path)
    {
        // The key is rebuilt on every call; equal paths give equal keys, so a type needs no cached
        // constant to be looked up.
        return ResourceKey.m_135785_(Registries.f_268580_, WannabeBosses.id(path));
    }

    /** A parentless source of the given type. */
    public static DamageSource source(ServerLevel level, ResourceKey<DamageType> type)
    {
        // No attacker is attached, so the damage is credited to no entity.
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type));
    }

    /** A source of the given type attributed to {@code attacker}. */
    public static DamageSource source(ServerLevel level, ResourceKey<DamageType> type, Entity attacker)
    {
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), attacker);
    }

    /** Arena-teardown removal source. */
    public static DamageSource arenaRecall(ServerLevel level)
    {
        // Teardown removal is credited to no entity, since this uses the parentless overload.
        return source(level, ARENA_RECALL);
    }
}
