/*
 * Registers Itaru's seven entity types with Forge through one deferred register, and supplies
 * attribute maps for the types that need them. The register and the attribute listener are both
 * hooked up by register(bus), which must run before Forge's registration events fire. Each
 * RegistryObject resolves only after registration, so get() is called inside the attribute event
 * rather than when the class loads.
 */
package com.dorbefen.wannaboss.itaru.entity;

import com.dorbefen.wannaboss.WannabeBosses;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ItaruEntities {
    private ItaruEntities() {}

    /**
     * All ids below are registered in the wannaboss namespace. Each builder is also given the full
     * id string from WannabeBosses.id.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wannaboss");

    /**
     * Itaru is the only MONSTER category type here; every other type is MISC. Each supplier builds
     * its type only when the deferred register fires, not at class load.
     */
    public static final RegistryObject<EntityType<ItaruEntity>> ITARU = ENTITIES.register("itaru",
            () -> EntityType.Builder.m_20704_(ItaruEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 2.15F)
                    .m_20719_()
                    .m_20702_(16).m_20717_(1)
                    .m_20712_(WannabeBosses.id("itaru").toString()));

    public static final RegistryObject<EntityType<SusanooEntity>> SUSANOO =
            ENTITIES.register("itaru_susanoo",
                    () -> EntityType.Builder.m_20704_(SusanooEntity::new, MobCategory.MISC)
                            .m_20699_(2.0F, 4.0F).m_20719_().m_20716_()
                            .m_20702_(16).m_20717_(1)
                            .m_20712_(WannabeBosses.id("itaru_susanoo").toString()));

    /**
     * The clone gets the same first builder arguments as ITARU (0.7, 2.15), so a decoy is built to
     * the same proportions as the boss it imitates.
     */
    public static final RegistryObject<EntityType<ItaruCloneEntity>> CLONE =
            ENTITIES.register("itaru_clone",
                    () -> EntityType.Builder.m_20704_(ItaruCloneEntity::new, MobCategory.MISC)
                            .m_20699_(0.7F, 2.15F).m_20719_().m_20716_()
                            .m_20702_(12).m_20717_(1)
                            .m_20712_(WannabeBosses.id("itaru_clone").toString()));

    public static final RegistryObject<EntityType<ItaruFlockEntity>> FLOCK =
            ENTITIES.register("itaru_crow_flock",
                    () -> EntityType.Builder.m_20704_(ItaruFlockEntity::new, MobCategory.MISC)
                            .m_20699_(1.2F, 1.2F).m_20719_().m_20716_()
                            .m_20702_(12).m_20717_(1)
                            .m_20712_(WannabeBosses.id("itaru_crow_flock").toString()));

    public static final RegistryObject<EntityType<FlickerAnchorEntity>> ANCHOR =
            ENTITIES.register("itaru_anchor",
                    () -> EntityType.Builder.m_20704_(FlickerAnchorEntity::new, MobCategory.MISC)
                            .m_20699_(0.5F, 0.6F).m_20719_().m_20716_()
                            .m_20702_(10).m_20717_(4)
                            .m_20712_(WannabeBosses.id("itaru_anchor").toString()));

    public static final RegistryObject<EntityType<HideoutCrowEntity>> HIDEOUT_CROW =
            ENTITIES.register("hideout_crow",
                    () -> EntityType.Builder.m_20704_(HideoutCrowEntity::new, MobCategory.MISC)
                            .m_20699_(0.45F, 0.5F).m_20719_()
                            .m_20702_(10).m_20717_(2)
                            .m_20712_(WannabeBosses.id("hideout_crow").toString()));

    public static final RegistryObject<EntityType<ItaruRewardEntity>> REWARD =
            ENTITIES.register("itaru_reward",
                    () -> EntityType.Builder.m_20704_(ItaruRewardEntity::new, MobCategory.MISC)
                            .m_20699_(0.9F, 2.6F).m_20719_()
                            .m_20702_(10).m_20717_(20)
                            .m_20712_(WannabeBosses.id("itaru_reward").toString()));

    /**
     * Call this once during mod setup with the mod event bus. Without it, neither the entity types
     * nor their attributes get registered.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener(ItaruEntities::attributes);
    }

    /**
     * Only ITARU, CLONE and HIDEOUT_CROW receive attribute maps here, each built from its class's
     * createAttributes builder. SUSANOO, FLOCK, ANCHOR and REWARD get nothing from this listener.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(ITARU.get(), ItaruEntity.createAttributes().m_22265_());
        event.put(CLONE.get(), ItaruCloneEntity.createAttributes().m_22265_());
        event.put(HIDEOUT_CROW.get(), HideoutCrowEntity.createAttributes().m_22265_());
    }
}
