/*
 * Wires up all of Varyn's content: it registers blocks, items, worldgen, entities and sounds on
 * the mod event bus, adds its realm, commands, animations, cinematics and fight hooks, and
 * registers its arena type during common setup.
 */
package com.dorbefen.wannaboss.varyn;

import com.dorbefen.wannaboss.core.arena.ArenaType;
import com.dorbefen.wannaboss.core.realm.RealmSpec;
import com.dorbefen.wannaboss.varyn.anim.VarynAnims;
import com.dorbefen.wannaboss.varyn.block.VarynBlocks;
import com.dorbefen.wannaboss.varyn.cinematic.VarynCinematics;
import com.dorbefen.wannaboss.varyn.command.VarynCommands;
import com.dorbefen.wannaboss.varyn.entity.VarynEntities;
import com.dorbefen.wannaboss.varyn.entity.VarynFight;
import com.dorbefen.wannaboss.varyn.item.VarynItems;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.dorbefen.wannaboss.varyn.realm.VarynArena;
import com.dorbefen.wannaboss.varyn.sound.VarynSounds;
import com.dorbefen.wannaboss.varyn.worldgen.VarynWorldgen;

import net.minecraftforge.eventbus.api.IEventBus;

/** Varyn's single entrypoint hook. */
public final class VarynContent {
  private VarynContent() {}

  public static void register(IEventBus modBus) {
    VarynBlocks.register(modBus);
    VarynItems.register(modBus);
    VarynWorldgen.register(modBus);
    VarynEntities.register(modBus);
    VarynSounds.register(modBus);
    // From here on, the calls go through their own registries rather than the mod bus.
    RealmSpec.register(FalseSkyRealm.INSTANCE);
    VarynCommands.register();
    VarynAnims.init();
    VarynCinematics.init();
    VarynFight.install();
  }

  public static void commonSetup() {
    // Arena type registration waits until common setup rather than happening in register.
    ArenaType.register(VarynArena.INSTANCE);
  }
}
