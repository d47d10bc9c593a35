package com.dorbefen.wannaboss.varyn.item;

import com.dorbefen.wannaboss.varyn.client.VarynBookClient;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * The Book of Endings: using it opens {@link VarynBookClient}'s reader on pages
 * {@code book.wannaboss.endings.1..PAGES} from the language file.
 */
public class EndingsBookItem extends Item {

    /** Prefix of the reader's translation keys. */
    public static final String KEY = "endings";
    public static final int PAGES = 8;

    public EndingsBookItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The double lambda keeps VarynBookClient from loading on a dedicated server. Only the
        // client opens the reader.
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> VarynBookClient.open(KEY, PAGES));
        } else if (player instanceof ServerPlayer sp) {
            // The stat is counted on the server only, so each read counts once.
            sp.m_36246_(Stats.f_12982_.m_12902_(this));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
