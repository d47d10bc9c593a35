/*
 * An item whose use, on the server only, starts the VeilOfAsh timer for 160 ticks, puts the item
 * on a 400-tick cooldown, costs 1 durability, counts the use stat and plays an effect and sound.
 * On the client it changes nothing and only returns the stack.
 */
package com.dorbefen.wannaboss.itaru.item;

import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * VEIL OF ASH — on use, raises the {@link VeilOfAsh} veil for the
 * duration and puts the item on cooldown.
 */
public class VeilOfAshItem extends Item {
    /**
     * 160 ticks at 20 per second; it is also passed as the effect's length.
     */
    public static final int DURATION = 160;  // 8 s
    public static final int COOLDOWN = 400;  // 20 s

    public VeilOfAshItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // VeilOfAsh timers are keyed by ServerPlayer, so only the server side starts one.
        if (player instanceof ServerPlayer sp) {
            VeilOfAsh.activate(sp, DURATION);
            player.m_36335_().m_41524_(this, COOLDOWN);
            stack.m_41622_(1, player, p -> p.m_21190_(hand));
            sp.m_36246_(Stats.f_12982_.m_12902_(this));
            CoreFx.play(sp.m_284548_(), "itaru:veil_on", sp.m_146892_(),
                    DURATION, 0, 0, 0, -1, sp.m_19879_());
            ItaruSounds.play(sp.m_284548_(), sp.m_20182_(), "substitute", 0.8f, 0.7f);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.wannaboss.veil_of_ash.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // The 8 and 20 are fixed values, not taken from DURATION and COOLDOWN, so changing the
        // constants does not change the tooltip.
        lines.add(Component.m_237110_("item.wannaboss.veil_of_ash.use", 8, 20)
                .m_130940_(ChatFormatting.GRAY));
    }
}
