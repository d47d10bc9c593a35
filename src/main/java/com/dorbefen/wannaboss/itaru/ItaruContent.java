/*
 * Wires the Itaru content in a fixed sequence. register hands the mod bus to the block, item,
 * entity, sound and worldgen registries, runs plain static inits for animations, cinematics, the
 * ritual and commands, and adds the two Itaru afflictions. commonSetup separately adds the Itaru
 * arena type.
 */
package com.dorbefen.wannaboss.itaru;

import com.dorbefen.wannaboss.core.affliction.Afflictions;
import com.dorbefen.wannaboss.core.arena.ArenaType;
import com.dorbefen.wannaboss.itaru.anim.ItaruAnims;
import com.dorbefen.wannaboss.itaru.block.ItaruBlocks;
import com.dorbefen.wannaboss.itaru.cinematic.ItaruCinematics;
import com.dorbefen.wannaboss.itaru.command.ItaruCommands;
import com.dorbefen.wannaboss.itaru.entity.ItaruArena;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntities;
import com.dorbefen.wannaboss.itaru.item.ItaruItems;
import com.dorbefen.wannaboss.itaru.ritual.ItaruRitual;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;
import com.dorbefen.wannaboss.itaru.worldgen.ItaruWorldgen;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Itaru subsystem entry point: registry wiring in {@code register}, arena type setup in
 * {@code commonSetup}.
 */
public final class ItaruContent {
    private ItaruContent() {}

    public static void register(IEventBus modBus) {
        ItaruAnims.init();
        ItaruCinematics.init();
        ItaruBlocks.register(modBus);
        ItaruItems.register(modBus);
        ItaruRitual.init();
        ItaruEntities.register(modBus);
        ItaruSounds.register(modBus);
        ItaruWorldgen.register(modBus);
        ItaruCommands.register();
        // These affliction ids are the strings the move and basin code look up. AmaterasuMove
        // applies itaru_black_flame, and BasinWatcher checks and cleanses both itaru_black_flame
        // and itaru_seal.
        Afflictions.register(new Afflictions.Spec("itaru_black_flame", 120, 200, 1.5f, 20, "itaru_black_flame", 0.0, 0.0));
        Afflictions.register(new Afflictions.Spec("itaru_seal", 120, 300, 0.0f, 0, "", 0.45, 0.4));
    }

    public static void commonSetup() {
        ArenaType.register(ItaruArena.INSTANCE);
    }
}
