/*
 * Registers the itaru subcommands on the shared command root and implements them as thin wrappers
 * over the nearest Itaru entity. Every subcommand except spawn and the hideout ones first finds
 * its target through nearest, and fails with a message when there is none. Spawn builds or reuses
 * an arena definition and hands it to the arena summoner. Move, phase, hold and strain call the
 * entity's developer hooks or flip its developer flags. Each executor returns 1 on success and 0
 * on failure, as Brigadier's result count.
 */
package com.dorbefen.wannaboss.itaru.command;

import com.dorbefen.wannaboss.core.arena.ArenaDef;
import com.dorbefen.wannaboss.core.command.WannabossCommand;
import com.dorbefen.wannaboss.itaru.entity.ItaruArena;
import com.dorbefen.wannaboss.itaru.entity.ItaruEntity;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/** The {@code itaru} command subtree, attached to the root supplied by {@link WannabossCommand}. */
public final class ItaruCommands {
    private ItaruCommands() {}

    /**
     * Must run before the command root is built, since it only hands a callback to the module
     * list; the subtree is created inside that callback.
     */
    public static void register() {
        WannabossCommand.module(root -> {
            var itaru = Commands.m_82127_("itaru");

            // Hideout subcommands.
            HideoutCommands.attach(itaru);

            // Plain spawn may reuse the player's last located hideout, while spawn here always
            // makes an ad-hoc arena at the source's position.
            itaru.then(Commands.m_82127_("spawn")
                    .executes(c -> spawn(c, false))
                    .then(Commands.m_82127_("here").executes(c -> spawn(c, true))));

            itaru.then(Commands.m_82127_("move")
                    .then(Commands.m_82129_("id", StringArgumentType.word())
                            .suggests((c, b) -> {
                                // Suggestions come from the nearest Itaru's own move list, so
                                // nothing is offered when no Itaru is in range.
                                ItaruEntity n = nearest(c.getSource());
                                return n == null ? b.buildFuture()
                                        : SharedSuggestionProvider.m_82970_(n.moveIds(), b);
                            })
                            .executes(ItaruCommands::forceMove)));

            itaru.then(Commands.m_82127_("phase")
                    .then(Commands.m_82129_("phase", StringArgumentType.word())
                            .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                    List.of("transform", "p2", "surge2", "surge3", "final", "death"), b))
                            .executes(c -> {
                                ItaruEntity n = nearest(c.getSource());
                                if (n == null) { c.getSource().m_81352_(Component.m_237113_("No Itaru nearby.")); return 0; }
                                String p = StringArgumentType.getString(c, "phase");
                                // Null when the command comes from the console or a command block,
                                // so devPhase must accept a missing player.
                                ServerPlayer by = c.getSource().m_81373_() instanceof ServerPlayer sp ? sp : null;
                                // devPhase decides whether the phase name is valid and reachable
                                // now; false gives the failure message and a result of 0.
                                if (!n.devPhase(p, by)) {
                                    c.getSource().m_81352_(Component.m_237113_("Can't go to " + p + " now."));
                                    return 0;
                                }
                                c.getSource().m_288197_(() -> Component.m_237113_("Itaru: phase " + p), false);
                                return 1;
                            })));

            itaru.then(Commands.m_82127_("hold").executes(c -> {
                ItaruEntity n = nearest(c.getSource());
                if (n == null) { c.getSource().m_81352_(Component.m_237113_("No Itaru nearby.")); return 0; }
                // Each call flips the flag, so running hold twice restores the previous behaviour.
                n.devHold = !n.devHold;
                boolean on = n.devHold;
                c.getSource().m_288197_(() -> Component.m_237113_("Itaru waits at the centre between moves: " + on), false);
                return 1;
            }));

            itaru.then(Commands.m_82127_("strain")
                    .then(Commands.m_82127_("lock").executes(c -> {
                        ItaruEntity n = nearest(c.getSource());
                        if (n == null) { c.getSource().m_81352_(Component.m_237113_("No Itaru nearby.")); return 0; }
                        n.devNoStrain = !n.devNoStrain;
                        boolean on = n.devNoStrain;
                        c.getSource().m_288197_(() -> Component.m_237113_("Itaru's strain locked: " + on), false);
                        return 1;
                    }))
                    .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0, 100)).executes(c -> {
                        ItaruEntity n = nearest(c.getSource());
                        if (n == null) { c.getSource().m_81352_(Component.m_237113_("No Itaru nearby.")); return 0; }
                        float v = FloatArgumentType.getFloat(c, "value");
                        n.devSetStrain(v);
                        c.getSource().m_288197_(() -> Component.m_237113_("Itaru's strain = " + v), false);
                        return 1;
                    })));

            // Attached last, after all children are added to the itaru literal.
            root.then(itaru);
        });
    }

    private static int spawn(CommandContext<CommandSourceStack> c, boolean here) {
        ServerLevel level = c.getSource().m_81372_();
        // The arena centre is the block directly below the block holding the source position, so
        // standing on a floor centres it on the floor block.
        BlockPos at = BlockPos.m_274446_(c.getSource().m_81371_()).m_7495_();
        // Use the player's last located hideout when they stand inside it.
        ArenaDef def = null;
        boolean adHoc = true;
        // Only a player can have a located hideout, so console or command-block sources always
        // fall through to the ad-hoc arena.
        if (!here && c.getSource().m_81373_() instanceof ServerPlayer p) {
            HideoutCommands.Located loc = HideoutCommands.last(p);
            if (loc != null) {
                ArenaDef arena = ItaruArena.hideoutDef(loc.origin(), loc.rotation());
                // The hideout is used only if the player is inside it, with the margin of 8 passed
                // to contains; otherwise a stale location elsewhere is ignored.
                if (arena.contains(p.m_20185_(), p.m_20186_(), p.m_20189_(), 8)) { def = arena; adHoc = false; }
            }
        }
        if (def == null) {
            // Otherwise an ad-hoc arena centred below the command source.
            def = new ArenaDef(ItaruEntity.TYPE, at, 26, 34, c.getSource().m_81376_().f_82471_);
        }
        StringBuilder why = new StringBuilder();
        // summon returns null on failure and writes the reason into why, which ItaruArena.why
        // turns into the error shown to the source.
        ItaruEntity it = ItaruArena.summon(level, def, adHoc, why);
        if (it == null) { c.getSource().m_81352_(ItaruArena.why(why)); return 0; }
        // def is reassigned above, so the lambda needs this final copy.
        final ArenaDef fd = def;
        // The true flag also broadcasts the message to other operators, unlike the dev
        // subcommands, which pass false.
        c.getSource().m_288197_(() -> Component.m_237113_("Itaru Uchigane stands (" + fd.center().m_123344_() + ")"), true);
        return 1;
    }

    private static int forceMove(CommandContext<CommandSourceStack> c) {
        // Shares the nearest lookup and message with the other dev subcommands; forceMove on the
        // entity decides if the id exists and may start now.
        ItaruEntity n = nearest(c.getSource());
        if (n == null) { c.getSource().m_81352_(Component.m_237113_("No Itaru nearby.")); return 0; }
        String id = StringArgumentType.getString(c, "id");
        if (!n.forceMove(id)) {
            c.getSource().m_81352_(Component.m_237113_("Unknown or unavailable move " + id));
            return 0;
        }
        c.getSource().m_288197_(() -> Component.m_237113_("Itaru: " + id), false);
        return 1;
    }

    @Nullable
    static ItaruEntity nearest(CommandSourceStack src) {
        // The search area is a box reaching 96 blocks out from the block at the source position,
        // so range is measured per axis, not as a sphere.
        List<ItaruEntity> list = src.m_81372_().m_45976_(ItaruEntity.class,
                new AABB(BlockPos.m_274446_(src.m_81371_())).m_82400_(96));
        ItaruEntity best = null;
        double bd = Double.MAX_VALUE;
        for (ItaruEntity e : list) {
            // Squared distance from the exact source position; an entity at squared distance 9
            // beats one at 16, and on a tie the first in list order stays.
            double d = e.m_20238_(src.m_81371_());
            if (d < bd) { bd = d; best = e; }
        }
        return best;
    }
}
