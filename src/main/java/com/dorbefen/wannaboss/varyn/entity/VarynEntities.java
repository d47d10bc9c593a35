/*
 * Registers the mod's entity types under the "wannaboss" namespace through one deferred register:
 * each RegistryObject holds a builder supplier that runs only when the registry event fires, so
 * calling get() on any of them before then fails. register(bus) must be called on the mod event
 * bus before that event, because it attaches both the deferred entries and the listener that gives
 * VARYN its attributes. VARYN is the one MONSTER-category type here; the others are MISC, and none
 * of them is given attributes.
 */
package com.dorbefen.wannaboss.varyn.entity;

import com.dorbefen.wannaboss.WannabeBosses;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class VarynEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wannaboss");

    private VarynEntities() {}

    /**
     * Varyn is the only entry whose attributes are supplied through attributes() below; the string
     * passed to the final builder call is the same name as the registry key, routed through
     * WannabeBosses.id.
     */
    public static final RegistryObject<EntityType<VarynEntity>> VARYN = ENTITIES.register("varyn",
            () -> EntityType.Builder.<VarynEntity>m_20704_(VarynEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 3.0F).m_20719_().m_20702_(16)
                    .m_20717_(1)
                    .m_20712_(WannabeBosses.id("varyn").toString()));

    /** A player's remnant marker in the False Sky. */
    public static final RegistryObject<EntityType<RemnantEntity>> REMNANT = ENTITIES.register("varyn_remnant",
            () -> EntityType.Builder.<RemnantEntity>m_20704_(RemnantEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 0.8F).m_20716_().m_20719_()
                    .m_20702_(8).m_20717_(20)
                    .m_20712_(WannabeBosses.id("varyn_remnant").toString()));

    public static final RegistryObject<EntityType<VarynRewardEntity>> REWARD = ENTITIES.register("varyn_reward",
            () -> EntityType.Builder.<VarynRewardEntity>m_20704_(VarynRewardEntity::new, MobCategory.MISC)
                    .m_20699_(0.9F, 2.4F).m_20702_(10).m_20717_(20).m_20719_()
                    .m_20712_(WannabeBosses.id("varyn_reward").toString()));

    public static final RegistryObject<EntityType<VarynProps.Blade>> BLADE = ENTITIES.register("varyn_blade",
            () -> EntityType.Builder.<VarynProps.Blade>m_20704_(VarynProps.Blade::new, MobCategory.MISC)
                    .m_20699_(0.8F, 0.8F).m_20716_().m_20719_()
                    .m_20702_(16).m_20717_(1)
                    .m_20712_(WannabeBosses.id("varyn_blade").toString()));

    public static final RegistryObject<EntityType<VarynProps.Knot>> KNOT = ENTITIES.register("varyn_knot",
            () -> EntityType.Builder.<VarynProps.Knot>m_20704_(VarynProps.Knot::new, MobCategory.MISC)
                    .m_20699_(0.9F, 0.9F).m_20716_().m_20719_()
                    .m_20702_(16).m_20717_(1)
                    .m_20712_(WannabeBosses.id("varyn_knot").toString()));

    public static final RegistryObject<EntityType<VarynProps.Hand>> HAND = ENTITIES.register("varyn_hand",
            () -> EntityType.Builder.<VarynProps.Hand>m_20704_(VarynProps.Hand::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F).m_20716_().m_20719_()
                    .m_20702_(16).m_20717_(1)
                    .m_20712_(WannabeBosses.id("varyn_hand").toString()));

    public static final RegistryObject<EntityType<VarynProps.Shard>> SHARD = ENTITIES.register("varyn_star_shard",
            () -> EntityType.Builder.<VarynProps.Shard>m_20704_(VarynProps.Shard::new, MobCategory.MISC)
                    .m_20699_(0.8F, 1.0F).m_20716_().m_20719_()
                    .m_20702_(16).m_20717_(1)
                    .m_20712_(WannabeBosses.id("varyn_star_shard").toString()));

    /**
     * Both steps are needed: without the first no type exists, and without the second VARYN is
     * registered with no attribute set.
     */
    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener(VarynEntities::attributes);
    }

    /**
     * Only VARYN receives an entry; adding a new type that needs attributes means adding a put
     * call here.
     */
    private static void attributes(EntityAttributeCreationEvent event) {
        // createAttributes() returns a builder that is finished here into the attribute set stored
        // for the type.
        event.put(VARYN.get(), VarynEntity.createAttributes().m_22265_());
    }
}
