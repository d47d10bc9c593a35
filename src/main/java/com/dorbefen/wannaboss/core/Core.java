/*
 * Core module hooks: register attaches config, registries and worldgen while the mod is being
 * constructed, and commonSetup registers network packets later, from the queued common-setup work.
 */
package com.dorbefen.wannaboss.core;

import com.dorbefen.wannaboss.core.config.CoreConfig;
import com.dorbefen.wannaboss.core.net.CorePackets;
import com.dorbefen.wannaboss.core.registry.CoreRegistries;
import com.dorbefen.wannaboss.core.structure.CoreWorldgen;

import net.minecraftforge.eventbus.api.IEventBus;

public final class Core {

    private Core() {}

    public static void register(IEventBus modBus) {
        CoreConfig.register();
        CoreRegistries.register(modBus);
        CoreWorldgen.register(modBus);
    }

    public static void commonSetup() {
        CorePackets.register();
    }
}
