/*
 * Declares a single-stack, rare item whose use opens the hymnal screen through a client-only call.
 * Both sides return the held stack, and the tooltip shows one gray italic line.
 */
package com.dorbefen.wannaboss.nyx.item;

import com.dorbefen.wannaboss.nyx.client.NyxItemClient;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * The Hymnal of the Vigil: using it opens the hymnal screen on the client.
 */
public class HymnalItem extends Item {

    public static final int PAGES = 9;

    public HymnalItem(Properties props) {
        super(props.m_41487_(1).m_41497_(Rarity.RARE));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (level.f_46443_) {
            // DistExecutor takes a supplier of the method reference, so NyxItemClient is touched
            // only on the client distribution and a dedicated server never resolves it.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> NyxItemClient::openHymnal);
        }
        // The same stack comes back on both sides; f_46443_ picks the argument to m_19092_, so
        // client and server can answer one use differently.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.wannaboss.hymnal_of_the_vigil.desc")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
