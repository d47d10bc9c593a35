package com.dorbefen.wannaboss.varyn.command;

import com.dorbefen.wannaboss.core.command.EquipmentShowcase;
import com.dorbefen.wannaboss.core.command.WannabossCommand;

import net.minecraft.commands.Commands;

/** The {@code varyn} command subtree, attached to the root supplied by {@link WannabossCommand}. */
public final class VarynCommands {
    private VarynCommands() {}

    /**
     * Queues the subtree with WannabossCommand.module, so nothing is registered until that module
     * runs. The Lume set is shown by {@code /wannaboss dev equipment lume}.
     */
    public static void register() {
        EquipmentShowcase.set("lume", "wannaboss:lume_hood", "wannaboss:lume_mantle",
                "wannaboss:lume_greaves", "wannaboss:lume_treads");

        WannabossCommand.module(root -> {
            var varyn = Commands.m_82127_("varyn");
            FightCommands.attach(varyn);
            RealmCommands.attach(varyn);
            ShrineCommands.attach(varyn);
            root.then(varyn);
        });
    }
}
