/*
 * Gives an item two behaviours. A periodic check applies a mob effect to a player who holds this
 * exact stack and whose eye position is dim. A use action, on the server only, starts the drink
 * tracked by NyxItemEvents and puts the item on cooldown. The tooltip adds two fixed translated
 * gray lines.
 */
package com.dorbefen.wannaboss.nyx.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class HollowVesselItem extends Item {

    public static final int COOLDOWN = 600;

    public HollowVesselItem(Properties props) {
        // The builder chain runs on the caller's props before the superclass receives them, so
        // every instance gets a single-item stack and EPIC rarity.
        super(props.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    /** Held in the off hand, grants night vision once per second while standing in the dark. */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Proceeds only when the f_46443_ flag is false, the holder is a Player and the player's
        // counter is a multiple of 20. For example, the check runs at 40 and returns at 41.
        if (level.f_46443_ || !(entity instanceof Player p) || p.f_19797_ % 20 != 0) return;
        // This is a reference comparison, so another stack of the same item in that slot does not
        // count.
        if (p.m_21206_() != stack) return;
        BlockPos pos = BlockPos.m_274446_(p.m_146892_());
        // Light below 7 qualifies, so levels 0 to 6 pass. The effect lasts 300, far longer than
        // the 20 between checks, so it stays up as long as the player remains in the dark.
        if (level.m_46803_(pos) < 7)
            p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 300, 0, true, false, true));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // Only the server starts the drink and the cooldown; the client side just returns the
            // result chosen by f_46443_.
            NyxItemEvents.drinkTheDark(sp);
            player.m_36335_().m_41524_(this, COOLDOWN);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.wannaboss.hollow_vessel.sight").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("item.wannaboss.hollow_vessel.drink").m_130940_(ChatFormatting.GRAY));
    }
}
