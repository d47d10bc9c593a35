/*
 * Starts the Varyn fight on the server from two paths, block use and air use, and each path first
 * refuses on Peaceful difficulty. Block use outside the False Sky lands the fight on top of the
 * clicked block. Inside the False Sky, block use passes, so air use does the work there by
 * starting the fight in the realm slot that contains the player through FightCommands.startIn.
 * Outside it, air use lands the fight on safe ground found ahead of the player. Either path
 * shrinks the stack by one only after a fight has started, and only when the player's abilities
 * flag f_35937_ is not set.
 */
package com.dorbefen.wannaboss.varyn.item;

import com.dorbefen.wannaboss.core.realm.SafeGround;
import com.dorbefen.wannaboss.varyn.command.FightCommands;
import com.dorbefen.wannaboss.varyn.entity.VarynFight;
import com.dorbefen.wannaboss.varyn.realm.FalseSkyRealm;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Starts the Varyn fight: on the clicked block, in front of the player, or,
 * inside the False Sky, in the player's own slot there.
 */
public class VarynSpawnEggItem extends Item {
    public VarynSpawnEggItem(Properties props) {
        super(props);
    }

    @Override public InteractionResult m_6225_(UseOnContext ctx) {
        Level lvl = ctx.m_43725_();
        // Only a server level with a server player does any work; any other side returns SUCCESS
        // without starting a fight.
        if (!(lvl instanceof ServerLevel level) || !(ctx.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        if (level.m_46472_() == FalseSkyRealm.DIMENSION) {
            return InteractionResult.PASS; // inside the False Sky the Use action handles it
        }
        if (refusedOnPeaceful(level, player)) return InteractionResult.FAIL;
        BlockPos clicked = ctx.m_8083_();
        // Centers the landing point on the top face of the block; for example, a click at (10, 64,
        // -3) gives (10.5, 65.0, -2.5).
        Vec3 land = new Vec3(clicked.m_123341_() + 0.5, clicked.m_123342_() + 1.0, clicked.m_123343_() + 0.5);
        if (!battle(level, player, land)) return InteractionResult.FAIL;
        // Consuming happens after battle returned true, so a failed start never costs an item.
        if (!player.m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level lvl, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(lvl instanceof ServerLevel level) || !(player instanceof ServerPlayer sp)) {
            // Off the server this returns without starting anything.
            return InteractionResultHolder.m_19092_(stack, lvl.f_46443_);
        }
        if (refusedOnPeaceful(level, sp)) return InteractionResultHolder.m_19100_(stack);
        boolean started;
        if (level.m_46472_() == FalseSkyRealm.DIMENSION) {
            // A negative slot means the player stands in no slot of the realm. That case and a
            // null result from startIn both count as not started and show the busy message.
            int slot = FalseSkyRealm.INSTANCE.slotAt(sp.m_146903_(), sp.m_146907_());
            started = slot >= 0 && FightCommands.startIn(level, slot, false) != null;
            if (!started) sp.m_5661_(Component.m_237115_(
                    "item.wannaboss.varyn_spawn_egg.busy").m_130940_(ChatFormatting.GRAY), true);
        } else {
            // The 1.0E-4 check catches a look with almost no horizontal direction, as when looking
            // straight up or down. Then the zero vector is added and ahead stays at the player's
            // position; otherwise ahead lies 5.0 blocks out along the horizontal look.
            Vec3 look = sp.m_20154_().m_82542_(1, 0, 1);
            Vec3 ahead = sp.m_20182_().m_82549_(look.m_82556_() < 1.0E-4 ? Vec3.f_82478_
                    : look.m_82541_().m_82490_(5.0));
            // ground near the spot ahead, else the player's own position
            Vec3 land = SafeGround.nearest(level, ahead, 3, 4, 8, p -> true);
            started = battle(level, sp, land != null ? land : sp.m_20182_());
        }
        // Every failure has already sent the player a message, either the busy text or the error
        // from battle, so this only returns the untouched stack.
        if (!started) return InteractionResultHolder.m_19100_(stack);
        if (!sp.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** Refuses, with a message, on Peaceful difficulty. */
    private static boolean refusedOnPeaceful(ServerLevel level, ServerPlayer player) {
        // Returning true tells the caller to stop; the message is sent only when refusing.
        if (level.m_46791_() != Difficulty.PEACEFUL) return false;
        player.m_5661_(Component.m_237115_(
                "item.wannaboss.varyn_spawn_egg.peaceful").m_130940_(ChatFormatting.GRAY), true);
        return true;
    }

    private static boolean battle(ServerLevel level, ServerPlayer player, Vec3 land) {
        // VarynFight.beginBattle writes its reason into this builder when it returns null, and
        // that text is shown to the player in red.
        StringBuilder done = new StringBuilder();
        var fight = VarynFight.beginBattle(level, land, player.m_146908_(), done);
        if (fight == null) {
            player.m_5661_(Component.m_237113_(done.toString()).m_130940_(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    @Override public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines,
                                  TooltipFlag flag) {
        // Unlike VarynLoreItem, this tooltip has only the gray use line.
        lines.add(Component.m_237115_("item.wannaboss.varyn_spawn_egg.use").m_130940_(ChatFormatting.GRAY));
    }
}
