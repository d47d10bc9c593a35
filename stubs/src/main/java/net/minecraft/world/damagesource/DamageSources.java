// Stand-in for Minecraft 1.20.1 (not the real game): builds damage sources from a level's damage-type registry.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<DamageType>, Holder<DamageType>> fallbacks = new HashMap<>();

    public DamageSources(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    /** The registered holder, or one built from the vanilla definition when the level's data lacks it. */
    public Holder<DamageType> holder(ResourceKey<DamageType> key) {
        try {
            Registry<DamageType> reg = registryAccess == null ? null : registryAccess.m_175515_(Registries.f_268580_);
            if (reg != null) return reg.m_246971_(key);
        } catch (RuntimeException missing) {
            // fall through to the built-in definition
        }
        // A key missing from the level's registry falls back here to the built-in definition,
        // cached per key, unlike Minecraft, which throws for it.
        DamageType builtIn = DamageTypes.builtIn(key);
        if (builtIn == null) throw new IllegalStateException("Missing damage type: " + key.m_135782_());
        return fallbacks.computeIfAbsent(key, k -> new Holder.Reference<>(k, builtIn));
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    /**
     * Each call here builds a new source, while Minecraft hands out one cached instance for these
     * fixed kinds.
     */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC); }
    public DamageSource m_287172_() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource m_269425_() { return source(DamageTypes.MAGIC); }
    public DamageSource m_269104_(@Nullable Entity direct, @Nullable Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource m_269075_(Player player) { return source(DamageTypes.f_268464_, player); }
    public DamageSource m_269333_(@Nullable LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource at(ResourceKey<DamageType> key, Vec3 pos) { return new DamageSource(holder(key), pos); }
}
