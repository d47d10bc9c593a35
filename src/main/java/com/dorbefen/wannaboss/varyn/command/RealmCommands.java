/*
 * Registers the realm subcommands under a given varyn literal, each acting on False Sky slots
 * through RealmService, RealmSlots and the realm's own helpers. enter opens a slot from the
 * caller's position and admits nearby players as one party, while leave and tp move a single
 * player. slots and reset read or clean up the slot table that RealmSlots keeps for the server.
 * sky forwards preview requests to SkyPreview for the slot the player stands in, and catches and
 * remains report the void catch allowance and hand back stored remains. Subcommands that need a
 * player return 0 when the source entity is not a ServerPlayer.
 */
package com.dorbefen.wannaboss.varyn.command;

import com.dorbefen.wannaboss.core.realm.RealmService;
import com.dorbefen.wannaboss.core.realm.RealmSlots;
import com.dorbefen.wannaboss.core.realm.RemainsStore;
import com.dorbefen.wannaboss.core.realm.ReturnPoint;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyLayout;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.dorbefen.wannaboss.varyn.realm.SkyPreview;
import com.dorbefen.wannaboss.varyn.realm.VoidCatches;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** {@code /wannaboss varyn realm enter|leave|slots|reset|tp|sky|catches|remains}. */
public final class RealmCommands {

    private RealmCommands() {
    }

    public static void attach(LiteralArgumentBuilder<CommandSourceStack> varyn) {
        varyn.then(Commands.m_82127_("realm")
                .then(Commands.m_82127_("enter").executes(RealmCommands::enter))
                .then(Commands.m_82127_("leave").executes(c -> {
                    if (c.getSource().m_81373_() instanceof ServerPlayer p) {
                        RealmService.sendBack(p);
                        return 1;
                    }
                    return 0;
                }))
                .then(Commands.m_82127_("slots").executes(RealmCommands::slots))
                .then(Commands.m_82127_("reset")
                        .then(Commands.m_82127_("all").executes(c -> reset(c, -1)))
                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(0, 63))
                                .executes(c -> reset(c, IntegerArgumentType.getInteger(c, "slot")))))
                .then(Commands.m_82127_("tp")
                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(0, 63))
                                .executes(c -> {
                                    if (c.getSource().m_81373_() instanceof ServerPlayer p) {
                                        // tp returns 0 when the server has no level for
                                        // FalseSkyRealm.DIMENSION; otherwise the player goes to
                                        // arrival(slot) without any check that the slot is in use.
                                        ServerLevel realm = p.f_8924_
                                                .m_129880_(FalseSkyRealm.DIMENSION);
                                        if (realm == null) {
                                            return 0;
                                        }
                                        int slot = IntegerArgumentType.getInteger(c, "slot");
                                        RealmService.teleport(p, realm,
                                                FalseSkyRealm.INSTANCE.arrival(slot), 0, 0);
                                        return 1;
                                    }
                                    return 0;
                                })))
                .then(Commands.m_82127_("sky")
                        .then(Commands.m_82127_("cycle")
                                .executes(c -> sky(c, "cycle", 8))
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(3, 60))
                                        .executes(c -> sky(c, "cycle", IntegerArgumentType.getInteger(c, "seconds")))))
                        .then(Commands.m_82127_("breath")
                                .then(Commands.m_82127_("on").executes(c -> sky(c, "breath_on", 0)))
                                .then(Commands.m_82127_("off").executes(c -> sky(c, "breath_off", 0))))
                        .then(Commands.m_82129_("stage", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.m_82967_(SkyPreview.STAGES, b))
                                .executes(c -> sky(c, StringArgumentType.getString(c, "stage"), 0))))
                .then(Commands.m_82127_("catches").executes(c -> {
                    if (c.getSource().m_81373_() instanceof ServerPlayer) {
                        // The count comes from VoidCatches.allowed(), with no player or slot
                        // passed in.
                        int allowed = VoidCatches.allowed();
                        c.getSource().m_288197_(() -> Component.m_237113_("Void catches per fight: " + allowed), false);
                        return 1;
                    }
                    return 0;
                }))
                .then(Commands.m_82127_("remains").executes(c -> {
                    if (c.getSource().m_81373_() instanceof ServerPlayer p) {
                        // The number of stacks reported is the value that deliverAll returns for
                        // this player.
                        int n = RemainsStore.get(p.f_8924_).deliverAll(p);
                        c.getSource().m_288197_(() -> Component.m_237113_("Remains returned: " + n + " stacks"), false);
                        return 1;
                    }
                    return 0;
                })));
    }

    private static int enter(CommandContext<CommandSourceStack> c) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) {
            return 0;
        }
        // enter gathers its party within a radius of 6.0 around the caller.
        RealmService.Opening op = enterWithParty(p, 6.0);
        // A null slot means open could not provide one, and op.result() is shown in the error.
        if (op.slot() == null) {
            c.getSource().m_81352_(Component.m_237113_("No free False Sky slot (" + op.result() + ")."));
            return 0;
        }
        int slot = op.slot().index;
        c.getSource().m_288197_(
                () -> Component.m_237113_("False Sky slot " + slot + " opened at "
                        + FalseSkyLayout.center(slot).m_123344_()), true);
        return 1;
    }

    /** Opens a slot for {@code p} and admits every living, non-spectator player in the same level
     *  within {@code radius} of {@code p}. */
    public static RealmService.Opening enterWithParty(ServerPlayer p, double radius) {
        ServerLevel here = p.m_284548_();
        // The slot is opened from p's own dimension and position before anyone is admitted; if
        // that fails, op is returned unchanged and nobody is moved.
        RealmService.Opening op = RealmService.open(
                p.f_8924_, FalseSkyRealm.INSTANCE, p, here.m_46472_(), p.m_20183_());
        if (op.slot() == null) {
            return op;
        }
        // snapshot the party before admitting anyone
        List<ServerPlayer> party = new ArrayList<>();
        for (ServerPlayer o : here.m_6907_()) {
            // p passes the distance test at 0, so it joins the party if it also passes the other
            // two checks; only players in here's list are considered.
            if (o.m_6084_() && !o.m_5833_() && o.m_20270_(p) <= radius) {
                party.add(o);
            }
        }
        for (ServerPlayer o : party) {
            // Each member's ReturnPoint records the original level together with that member's own
            // m_20182_ and m_146908_, not p's.
            RealmService.admit(o, FalseSkyRealm.INSTANCE, op.slot(),
                    new ReturnPoint(
                            here.m_46472_(), o.m_20182_(), o.m_146908_()));
        }
        return op;
    }

    /** {@code seconds} only matters for {@code cycle}. */
    private static int sky(CommandContext<CommandSourceStack> c, String what, int seconds) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) {
            return 0;
        }
        // slotOf decides whether the player is in a slot; a negative result means they are not,
        // and nothing is sent to SkyPreview.
        int slot = RealmService.slotOf(FalseSkyRealm.INSTANCE, p);
        if (slot < 0) {
            c.getSource().m_81352_(Component.m_237113_("Stand in a False Sky slot first."));
            return 0;
        }
        ServerLevel level = p.m_284548_();
        // cycle, breath_on and breath_off are fixed actions; any other what goes to stage, and
        // only a false result from stage stops the confirmation from being sent.
        switch (what) {
            case "cycle" -> SkyPreview.cycle(level, slot, seconds);
            case "breath_on" -> SkyPreview.breath(slot, true);
            case "breath_off" -> SkyPreview.breath(slot, false);
            default -> {
                if (!SkyPreview.stage(level, slot, what)) {
                    c.getSource().m_81352_(Component.m_237113_("Unknown sky stage: " + what));
                    return 0;
                }
            }
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Sky: " + what), false);
        return 1;
    }

    private static int slots(CommandContext<CommandSourceStack> c) {
        RealmSlots slots = RealmSlots.get(c.getSource().m_81377_());
        StringBuilder sb = new StringBuilder(
                "False Sky slots (" + FalseSkyRealm.INSTANCE.maxSlots() + " allowed):");
        for (RealmSlots.Slot s : slots.slots(FalseSkyRealm.INSTANCE)) {
            // Slots that are neither in use nor have a nonzero builtVersion are left out, so a
            // free slot with a build still appears with its state.
            if (!s.inUse() && s.builtVersion == 0) {
                continue;
            }
            sb.append("\n  #").append(s.index).append(' ').append(s.state)
                    .append(" party=").append(s.party.size())
                    .append(" built=v").append(s.builtVersion)
                    .append(" at ").append(FalseSkyLayout.center(s.index).m_123344_());
        }
        String msg = sb.toString();
        c.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> c, int slot) {
        RealmSlots slots = RealmSlots.get(c.getSource().m_81377_());
        int n = 0;
        // The loop walks a copy of the slot list, so it does not rely on the live list staying
        // unchanged while cleanup runs; with slot -1 every in-use slot is cleaned, otherwise only
        // those whose index matches.
        for (RealmSlots.Slot s : new ArrayList<>(slots.slots(FalseSkyRealm.INSTANCE))) {
            if (!s.inUse() || (slot >= 0 && s.index != slot)) {
                continue;
            }
            RealmService.cleanup(c.getSource().m_81377_(), FalseSkyRealm.INSTANCE, s, "admin");
            n++;
        }
        // done copies n for the lambda; naming a free slot cleans nothing and returns 0 with a
        // "Cleaned up 0 slot(s)" message.
        int done = n;
        c.getSource().m_288197_(() -> Component.m_237113_("Cleaned up " + done + " slot(s)."), true);
        return done;
    }
}
