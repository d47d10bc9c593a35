/*
 * A book that opens a custom page reader on the client and records the read on the server. The
 * same use call runs on both sides. The client branch passes key and pages to ItaruBookClient.open
 * through DistExecutor, so the client class is only reached on the client dist. The server branch
 * awards a use statistic, and for the "ledger" key an advancement.
 */
package com.dorbefen.wannaboss.itaru.item;

import com.dorbefen.wannaboss.itaru.ItaruAdvancements;
import com.dorbefen.wannaboss.itaru.client.ItaruBookClient;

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
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * A readable book that belongs to the kit, not to Minecraft. The text is
 * translation keys rendered by {@link ItaruBookClient}'s own reader.
 * Reading the ledger grants an advancement.
 */
public class LoreBookItem extends Item {
    /**
     * Used to build translation keys and to choose whether an advancement is granted.
     */
    private final String key;
    /**
     * How many pages the reader is told to show.
     */
    private final int pages;

    public LoreBookItem(Properties props, String key, int pages) {
        super(props);
        this.key = key;
        this.pages = pages;
    }

    public String key() { return key; }

    public int pages() { return pages; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            // The nested lambda keeps ItaruBookClient from being loaded on a dedicated server.
            DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> ItaruBookClient.open(key, pages));
        } else if (player instanceof ServerPlayer sp) {
            sp.m_36246_(Stats.f_12982_.m_12902_(this));
            // Only the exact key "ledger" grants the advancement, and it is requested again on
            // every read.
            if (key.equals("ledger")) ItaruAdvancements.award(sp, "the_ledger");
        }
        // Both sides return the same stack, with the client-side flag passed along.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("book.wannaboss." + key + ".byline")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
