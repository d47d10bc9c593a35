package com.dorbefen.wannaboss.nyx.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * The Waning Crescent, a sword that can be held ready with right-click.
 * Released after at least {@link #CHARGE} ticks, it casts Gravemoon, goes on
 * cooldown and takes two points of durability.
 */
public class WaningCrescentItem extends SwordItem {

    /** Ticks the use must be held before release casts Gravemoon. */
    public static final int CHARGE = 20;
    /** Cooldown in ticks after a Gravemoon. */
    public static final int COOLDOWN = 200;

    public WaningCrescentItem(Properties props) {
        // 7 and -3.0 are added to the NyxGear.WANING tier's attack damage and speed, like any
        // SwordItem.
        super(NyxGear.WANING, 7, -3.0F, props.m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The use runs for up to 72000 ticks, long enough to hold indefinitely. The hold time is
        // worked out from this value in m_5551_.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // No charging while on cooldown.
        if (player.m_36335_().m_41519_(this)) {
            // While on cooldown, right-click fails and no charging starts.
            return InteractionResultHolder.m_19100_(stack);
        }
        // This starts the hold. The actual cast happens on release.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        // Ticks held = 72000 - timeLeft. Releasing with 71985 left means 15 ticks, below CHARGE,
        // so nothing happens.
        int held = m_8105_(stack) - timeLeft;
        if (held < CHARGE) return; // Released too early: nothing happens.
        // Only a server-side player casts. Clients and non-player users stop here.
        if (level.f_46443_ || !(user instanceof ServerPlayer player)) return;
        NyxItemEvents.gravemoon(player);
        // COOLDOWN is 200 ticks (10 s). During it, m_7203_ refuses new charges.
        player.m_36335_().m_41524_(this, COOLDOWN);
        // When this use breaks the sword, the break event is sent for the hand the player is
        // using.
        stack.m_41622_(2, player, owner -> owner.m_21190_(player.m_7655_()));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.wannaboss.waning_crescent.combo").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237115_("item.wannaboss.waning_crescent.gravemoon").m_130940_(ChatFormatting.GRAY));
    }
}
