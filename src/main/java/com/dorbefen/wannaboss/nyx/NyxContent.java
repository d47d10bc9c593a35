/*
 * Sets up Nyx in two stages. register, given the mod bus, initialises animations and cinematics,
 * attaches each deferred register and registers commands. commonSetup later adds the Nyx arena to
 * the arena types, so it depends on being called from the mod's common setup.
 */
package com.dorbefen.wannaboss.nyx;

import com.dorbefen.wannaboss.core.arena.ArenaType;
import com.dorbefen.wannaboss.nyx.anim.NyxAnims;
import com.dorbefen.wannaboss.nyx.block.NyxBlocks;
import com.dorbefen.wannaboss.nyx.cinematic.NyxCinematics;
import com.dorbefen.wannaboss.nyx.command.NyxCommands;
import com.dorbefen.wannaboss.nyx.entity.NyxArena;
import com.dorbefen.wannaboss.nyx.entity.NyxEntities;
import com.dorbefen.wannaboss.nyx.item.NyxItems;
import com.dorbefen.wannaboss.nyx.sound.NyxSounds;
import com.dorbefen.wannaboss.nyx.worldgen.NyxWorldgen;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Wires Nyx's content into the mod-bus registries: blocks, items, entities, sounds, worldgen, plus commands and the arena type.
 */
public final class NyxContent {
    private NyxContent() {}

    public static void register(IEventBus modBus) {
        NyxAnims.init();
        NyxCinematics.init();
        NyxBlocks.register(modBus);
        NyxEntities.register(modBus);
        NyxSounds.register(modBus);
        NyxItems.register(modBus);
        NyxWorldgen.register(modBus);
        // Commands take no bus, unlike the registers above.
        NyxCommands.register();
    }

    public static void commonSetup() {
        ArenaType.register(NyxArena.INSTANCE);
    }
}
