/*
 * Binds the stack to the nearest structure matching VigilCommands.VIGIL_TAG when used in the End.
 * It stores the found position as a packed long under VigilPos and the dimension id string under
 * VigilDim. target reads both back into a GlobalPos, and the boolean override and the tooltip both
 * depend on it. Every server-side use starts a 40-tick cooldown and reports the outcome to the
 * player as a status message.
 */
package com.dorbefen.wannaboss.nyx.item;

import com.dorbefen.wannaboss.nyx.command.VigilCommands;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Used in the End, searches for the nearest Vigil structure around the player
 * and stores its position and dimension on the stack. Elsewhere it only
 * tells the player it does not work.
 */
public class StarwardCompassItem extends Item {

    public StarwardCompassItem(Properties props) {
        super(props);
    }

    /** The bound position stored on the stack, or null. */
    @Nullable
    public static GlobalPos target(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing VigilPos means unbound. An unparsable VigilDim also yields null, through the
        // null check below.
        if (tag == null || !tag.m_128441_("VigilPos")) return null;
        ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("VigilDim"));
        if (dim == null) return null;
        // The dimension key is rebuilt from the stored id, and the packed long is unpacked back
        // into the same BlockPos that was written.
        return GlobalPos.m_122643_(ResourceKey.m_135785_(Registries.f_256858_, dim),
                BlockPos.m_122022_(tag.m_128454_("VigilPos")));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns the stack unchanged. The search, tag writes and messages happen only
        // on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        ServerLevel sl = (ServerLevel) level;
        // The cooldown is set before any check, so a use outside the End or a failed search still
        // locks the compass for 40 ticks.
        player.m_36335_().m_41524_(this, 40);
        if (sl.m_46472_() != Level.f_46430_) {
            player.m_5661_(Component.m_237115_("item.wannaboss.starward_compass.not_end")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // The search is centred on the player's block position with 100 as its radius argument.
        // Null means nothing matched within that range.
        BlockPos found = sl.m_215011_(VigilCommands.VIGIL_TAG, player.m_20183_(), 100, false);
        if (found == null) {
            player.m_5661_(Component.m_237115_("item.wannaboss.starward_compass.none")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // Rebinding overwrites both tags, so the stack points at the most recent find.
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_("VigilPos", found.m_121878_());
        tag.m_128359_("VigilDim", sl.m_46472_().m_135782_().toString());
        // The shown distance is the square root of the squared block distance, truncated to an
        // int. For example, a structure 30 blocks east and 40 north gives 2500, so 50 is shown.
        int dist = (int) Math.sqrt(player.m_20183_().m_123331_(found));
        player.m_5661_(Component.m_237110_("item.wannaboss.starward_compass.found", dist)
                .m_130940_(ChatFormatting.AQUA), true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1f, 1.2f);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Uses target rather than only checking for VigilPos, so a stack whose dimension id fails
        // to parse counts as unbound.
        return target(stack) != null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_(target(stack) == null
                ? "item.wannaboss.starward_compass.hint"
                : "item.wannaboss.starward_compass.bound").m_130940_(ChatFormatting.GRAY));
    }
}
