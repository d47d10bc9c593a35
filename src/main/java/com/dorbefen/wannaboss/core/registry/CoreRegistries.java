package com.dorbefen.wannaboss.core.registry;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.dev.RigPuppetEntity;
import com.dorbefen.wannaboss.core.segment.SegmentEntity;
import com.dorbefen.wannaboss.core.telekinesis.HoldEntity;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Shared core registries under the "wannaboss" namespace.
 *
 * <p>Entity ids:
 * <li>{@code wannaboss:rig_puppet} — puppet of a rig-built entity
 * <li>{@code wannaboss:arena_segment} — one collision segment
 * <li>{@code wannaboss:telekinetic_hold} — the anchor a telekinetic grab mounts to
 */
public final class CoreRegistries {
    private CoreRegistries() {}

    /**
     * All four registers use the same namespace. Their entries exist only after register(modBus)
     * attaches them to the mod event bus.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "wannaboss");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "wannaboss");
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wannaboss");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "wannaboss");

    /** The Wannabe Bosses creative tab icon. */
    public static final RegistryObject<Item> EMBLEM = ITEMS.register("wannabe_bosses_tab_icon",
            () -> new Item(new Item.Properties()));

    /** The puppet body of a rig-built entity. Not saved with the world. */
    public static final RegistryObject<EntityType<RigPuppetEntity>> PUPPET =
            ENTITIES.register("rig_puppet",
                    () -> EntityType.Builder.m_20704_(RigPuppetEntity::new, MobCategory.MISC)
                            .m_20699_(1.0F, 3.0F).m_20716_().m_20702_(10).m_20717_(20)
                            .m_20712_(WannabeBosses.id("rig_puppet").toString()));

    /** An arena segment — one small collision body. Not saved, fire immune, updated every tick. */
    public static final RegistryObject<EntityType<SegmentEntity>> SEGMENT =
            ENTITIES.register("arena_segment",
                    () -> EntityType.Builder.m_20704_(SegmentEntity::new, MobCategory.MISC)
                            .m_20699_(1.0F, 1.0F).m_20716_().m_20719_()
                            .m_20702_(16).m_20717_(1)
                            .m_20712_(WannabeBosses.id("arena_segment").toString()));

    /**
     * A telekinetic hold — the anchor a grab mounts to (see
     * {@link com.dorbefen.wannaboss.core.telekinesis.HoldEntity}). Not saved, fire immune,
     * updated every tick.
     */
    public static final RegistryObject<EntityType<HoldEntity>> HOLD =
            ENTITIES.register("telekinetic_hold",
                    () -> EntityType.Builder.m_20704_(HoldEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 0.6F).m_20716_().m_20719_()
                            .m_20702_(10).m_20717_(1)
                            .m_20712_(WannabeBosses.id("telekinetic_hold").toString()));

    /**
     * Call once, with the mod event bus, while the mod is constructed. A DeferredRegister attached
     * to a second bus throws. The four calls are independent, so their order does not matter.
     */
    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
        SOUNDS.register(modBus);
        ENTITIES.register(modBus);
        ITEMS.register(modBus);
    }
}
