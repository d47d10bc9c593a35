/*
 * Holds a deferred register for structure placement types under the wannaboss namespace and adds
 * configurable_spread, backed by ConfigurableSpreadPlacement's codec. register must be called with
 * an event bus before CONFIGURABLE_SPREAD is read.
 */
package com.dorbefen.wannaboss.core.structure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's custom {@link StructurePlacementType}s, currently
 * {@link ConfigurableSpreadPlacement}.
 */
public final class CoreWorldgen {
    public static final DeferredRegister<StructurePlacementType<?>> PLACEMENTS =
            DeferredRegister.create(Registries.f_256888_, "wannaboss");

    public static final RegistryObject<StructurePlacementType<ConfigurableSpreadPlacement>> CONFIGURABLE_SPREAD =
            PLACEMENTS.register("configurable_spread", () -> () -> ConfigurableSpreadPlacement.CODEC);

    private CoreWorldgen() {}

    public static void register(IEventBus bus) {
        PLACEMENTS.register(bus);
    }
}
