/*
 * Registers Nyx and one entity type per helper kind in a single deferred register, then supplies
 * their attribute sets when Forge fires the attribute-creation event. The static block fills the
 * kind-to-entry map as the class loads, and register must receive the mod event bus so those
 * entries and the attribute listener are attached.
 */
package com.dorbefen.wannaboss.nyx.entity;

import com.dorbefen.wannaboss.WannabeBosses;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Entity type registration for Nyx and her {@link NyxHelper} kinds. */
public final class NyxEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wannaboss");

    public static final RegistryObject<EntityType<NyxEntity>> NYX = ENTITIES.register("nyx",
            () -> EntityType.Builder.<NyxEntity>m_20704_(NyxEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.2F, 3.6F)
                    .m_20719_()
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20712_(WannabeBosses.id("nyx").toString()));

    private static final Map<NyxHelper.Kind, RegistryObject<EntityType<NyxHelper>>> HELPERS =
            new EnumMap<>(NyxHelper.Kind.class);

    static {
        for (NyxHelper.Kind kind : NyxHelper.Kind.values()) {
            // Each kind gets its own entity type, whose factory captures that kind. This lets one
            // NyxHelper class build every kind, sized by the kind's width and height.
            HELPERS.put(kind, ENTITIES.register(kind.id, () ->
                    EntityType.Builder.<NyxHelper>m_20704_((type, level) -> new NyxHelper(type, level, kind),
                                    MobCategory.MISC)
                            .m_20699_(kind.width, kind.height)
                            .m_20719_()
                            .m_20702_(12)
                            .m_20717_(1)
                            .m_20712_(WannabeBosses.id(kind.id).toString())));
        }
    }

    private NyxEntities() {
    }

    /**
     * The returned entry resolves only after the register has been attached and registration has
     * run.
     */
    public static EntityType<NyxHelper> helper(NyxHelper.Kind kind) {
        return HELPERS.get(kind).get();
    }

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener(NyxEntities::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // Helper health comes from the kind's health, or 20 when the kind sets none. The loop
        // gives every kind its own attribute set.
        event.put(NYX.get(), NyxEntity.createAttributes().m_22265_());
        for (NyxHelper.Kind kind : NyxHelper.Kind.values()) {
            event.put(helper(kind), NyxHelper.createAttributes(kind).m_22265_());
        }
    }
}
