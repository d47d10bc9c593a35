/*
 * Registers the fight subcommands under a given varyn literal and runs them either against the
 * Varyn entity nearest the command source or against the False Sky slot under the source. fight
 * checks the dimension, the slot and whether that slot's arena is sealed, then hands off to
 * startIn. startIn repeats the sealed check so that other callers get the same guard, then starts
 * the fight through VarynFight.begin. reward rolls items and spawns a reward entity near the
 * calling player, and the other subcommands set the nearest entity's move, phase, hold flag and
 * health directly. Handlers return 1 on success and 0 on failure, as Brigadier result counts.
 */
package com.dorbefen.wannaboss.varyn.command;

import com.dorbefen.wannaboss.core.arena.ArenaInstance;
import com.dorbefen.wannaboss.varyn.entity.VarynEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynFight;
import com.dorbefen.wannaboss.varyn.entity.VarynRewardEntity;
import com.dorbefen.wannaboss.varyn.entity.VarynRewards;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** {@code /wannaboss varyn fight|hp|phase|move|hold|reward} — the fight controls. */
public final class FightCommands {

    private FightCommands() {
    }

    public static void attach(LiteralArgumentBuilder<CommandSourceStack> varyn) {
        varyn.then(Commands.m_82127_("fight").executes(FightCommands::fight));
        varyn.then(Commands.m_82127_("move")
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests((c, b) -> {
                            VarynEntity v = nearest(c.getSource());
                            return v == null ? b.buildFuture()
                                    : SharedSuggestionProvider.m_82970_(v.moveIds(), b);
                        })
                        .executes(c -> {
                            VarynEntity v = nearest(c.getSource());
                            String id = StringArgumentType.getString(c, "id");
                            // A missing entity and a false result from devMove both fall through
                            // to the same failure message.
                            if (v != null && v.devMove(id)) {
                                c.getSource().m_288197_(() -> Component.m_237113_("Varyn: " + id), false);
                                return 1;
                            }
                            c.getSource().m_81352_(Component.m_237113_("Can't start " + id + " now."));
                            return 0;
                        })));
        varyn.then(Commands.m_82127_("phase")
                .then(Commands.m_82129_("phase", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(
                                List.of("p2", "p3", "final", "death"), b))
                        .executes(c -> {
                            VarynEntity v = nearest(c.getSource());
                            String p = StringArgumentType.getString(c, "phase");
                            if (v != null && v.devPhase(p)) {
                                c.getSource().m_288197_(() -> Component.m_237113_("Varyn: " + p), false);
                                return 1;
                            }
                            c.getSource().m_81352_(Component.m_237113_("Can't go to " + p + " now."));
                            return 0;
                        })));
        varyn.then(Commands.m_82127_("hold").executes(c -> {
            VarynEntity v = nearest(c.getSource());
            if (v == null) {
                c.getSource().m_81352_(Component.m_237113_("No Varyn nearby."));
                return 0;
            }
            // Each call flips devHold, so running hold twice restores the earlier setting; the
            // value is copied into on because the message lambda needs an effectively final local.
            v.devHold = !v.devHold;
            boolean on = v.devHold;
            c.getSource().m_288197_(() -> Component.m_237113_("Varyn holds between moves: " + on), false);
            return 1;
        }));
        varyn.then(Commands.m_82127_("reward")
                .then(Commands.m_82127_("first").executes(c -> reward(c, true)))
                .then(Commands.m_82127_("again").executes(c -> reward(c, false))));
        varyn.then(Commands.m_82127_("hp")
                .then(Commands.m_82129_("percent", FloatArgumentType.floatArg(1, 100)).executes(c -> {
                    VarynEntity v = nearest(c.getSource());
                    if (v == null) {
                        c.getSource().m_81352_(Component.m_237113_("No Varyn nearby."));
                        return 0;
                    }
                    float pct = FloatArgumentType.getFloat(c, "percent");
                    // Example: a percent of 25 with m_21233_ returning 400 passes 100 to m_21153_.
                    v.m_21153_(v.m_21233_() * pct / 100f);
                    c.getSource().m_288197_(() -> Component.m_237113_("Varyn's health = " + pct + " %"), false);
                    return 1;
                })));
    }

    private static int fight(CommandContext<CommandSourceStack> c) {
        ServerLevel level = c.getSource().m_81372_();
        if (level.m_46472_() != FalseSkyRealm.DIMENSION) {
            c.getSource().m_81352_(Component.m_237113_("Stand in a False Sky slot (/wannaboss varyn realm enter)."));
            return 0;
        }
        Vec3 pos = c.getSource().m_81371_();
        // Coordinates are floored before the slot lookup; for example, x = -0.5 floors to -1,
        // where a plain int cast would give 0 and could land in the wrong slot.
        int slot = FalseSkyRealm.INSTANCE.slotAt((int) Math.floor(pos.f_82479_), (int) Math.floor(pos.f_82481_));
        if (slot < 0) {
            c.getSource().m_81352_(Component.m_237113_("Not inside a slot."));
            return 0;
        }
        // The sealed check runs here as well as in startIn, so this case gets its own message
        // instead of the silent 0 from a null result below.
        if (FalseSkyRealm.INSTANCE.arena(level, slot).state().sealed()) {
            c.getSource().m_81352_(Component.m_237113_("A fight is already running here."));
            return 0;
        }
        VarynEntity v = startIn(level, slot);
        // When startIn returns null, the command fails without sending a message.
        if (v == null) {
            return 0;
        }
        c.getSource().m_288197_(
                () -> Component.m_237113_("Darth Varyn descends (slot " + slot + ")."), true);
        return 1;
    }

    /** Starts the fight in the slot with the entrance scene; null if its arena is already sealed. */
    @Nullable
    public static VarynEntity startIn(ServerLevel level, int slot) {
        return startIn(level, slot, true);
    }

    /** Starts the fight in the slot, with or without the entrance scene; null if its arena is already sealed. */
    @Nullable
    public static VarynEntity startIn(ServerLevel level, int slot, boolean entrance) {
        // The arena is fetched for the slot on each call, and a sealed arena makes the method
        // return null without calling VarynFight.begin.
        ArenaInstance a = FalseSkyRealm.INSTANCE.arena(level, slot);
        if (a.state().sealed()) {
            return null;
        }
        return VarynFight.begin(level, slot, a, entrance);
    }

    private static int reward(CommandContext<CommandSourceStack> c, boolean first) {
        if (!(c.getSource().m_81373_() instanceof ServerPlayer p)) {
            return 0;
        }
        ServerLevel level = p.m_284548_();
        // A fresh empty CompoundTag is passed to each roll; first is true for reward first and
        // false for reward again.
        List<ItemStack> items = VarynRewards.roll(
                first, new CompoundTag(), level.f_46441_);
        // slot stays -1 outside the False Sky dimension, and slotAt can also return a negative
        // value inside it, as fight's check shows.
        int slot = level.m_46472_() == FalseSkyRealm.DIMENSION
                ? FalseSkyRealm.INSTANCE.slotAt(p.m_146903_(), p.m_146907_())
                : -1;
        Vec3 look = p.m_20154_().m_82542_(1, 0, 1);
        // When look's m_82556_ is under 1.0e-4, it is replaced by a fixed (0, 0, 1), so the 2.5
        // offset below still has a direction.
        if (look.m_82556_() < 1.0e-4) {
            look = new Vec3(0, 0, 1);
        }
        VarynRewardEntity.spawn(level, p.m_20182_().m_82549_(look.m_82541_().m_82490_(2.5)), p, slot, items);
        // The item list is shown through List.toString.
        c.getSource().m_288197_(() -> Component.m_237113_("Reward left: " + items), false);
        return 1;
    }

    /**
     * Searches for VarynEntity instances in a box grown by 96 around the source position and keeps
     * the one with the smallest m_20238_ to that position. It returns null when none are found,
     * and on equal values the earlier list entry wins because the comparison is strict.
     */
    @Nullable
    static VarynEntity nearest(CommandSourceStack src) {
        Vec3 pos = src.m_81371_();
        List<VarynEntity> list = src.m_81372_().m_45976_(
                VarynEntity.class, new AABB(pos, pos).m_82400_(96));
        VarynEntity best = null;
        double bd = Double.MAX_VALUE;
        for (VarynEntity v : list) {
            double d = v.m_20238_(pos);
            if (d < bd) {
                bd = d;
                best = v;
            }
        }
        return best;
    }
}
