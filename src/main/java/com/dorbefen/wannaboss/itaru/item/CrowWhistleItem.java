package com.dorbefen.wannaboss.itaru.item;

import com.dorbefen.wannaboss.WannabeBosses;
import com.dorbefen.wannaboss.core.fx.CoreFx;
import com.dorbefen.wannaboss.itaru.sound.ItaruSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Crow Whistle. Blown in the Nether, the crows answer with the direction
 * and rough distance of the nearest Crow's Rest. Elsewhere it stays silent.
 * Each use puts it on cooldown.
 */
public class CrowWhistleItem extends Item {

    /**
     * Structures are matched by tag, so any structure placed in the crows_rest tag counts as a
     * Crow's Rest for the search.
     */
    static final TagKey<Structure> CROWS_REST =
            TagKey.m_203882_(Registries.f_256944_, WannabeBosses.id("crows_rest"));
    /**
     * Applied before the dimension check, so a blow outside the Nether still costs the full
     * cooldown.
     */
    public static final int COOLDOWN = 200;

    public CrowWhistleItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server searches and sends messages. The client returns early with the stack
        // unchanged.
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel sl)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        player.m_36335_().m_41524_(this, COOLDOWN);
        ItaruSounds.play(sl, player.m_146892_(), "caw", 0.9f, 1.35f);
        // Outside the Nether the crows only caw: no search and no direction.
        if (level.m_46472_() != Level.f_46429_) {
            sp.m_5661_(Component.m_237115_("item.wannaboss.crow_whistle.silent")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // A null result means no Crow's Rest turned up within the 64 handed to the search.
        BlockPos found = sl.m_215011_(CROWS_REST, player.m_20183_(), 64, false);
        if (found == null) {
            sp.m_5661_(Component.m_237115_("item.wannaboss.crow_whistle.none")
                    .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // Offsets run to the block's centre (+0.5) and ignore height. Example: found x = 100,
        // player x = 90.5 gives dx = 10.
        double dx = found.m_123341_() + 0.5 - player.m_20185_(), dz = found.m_123343_() + 0.5 - player.m_20189_();
        // Horizontal distance only. The direction below divides by at least 1, so standing on the
        // shrine gives a short vector instead of NaN.
        double distance = Math.sqrt(dx * dx + dz * dz);
        // The caw carries the horizontal direction and distance to the shrine.
        CoreFx.play(sl, "itaru:whistle_crow", player.m_146892_(),
                (float) (dx / Math.max(1, distance)), (float) (dz / Math.max(1, distance)),
                (float) distance, 0f, -1, sp.m_19879_());
        // Shown rounded to the nearest 10: 137 gives 140 and 134.9 gives 130.
        sp.m_5661_(Component.m_237110_("item.wannaboss.crow_whistle.answer",
                Math.round(distance / 10) * 10).m_130940_(ChatFormatting.DARK_RED), true);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.wannaboss.crow_whistle.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.wannaboss.crow_whistle.use").m_130940_(ChatFormatting.GRAY));
    }
}
