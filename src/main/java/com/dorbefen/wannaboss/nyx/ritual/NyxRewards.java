/*
 * Builds one list of reward stacks for a player, hands each stack out, then sends a gold chat line
 * and awards the nocturnes_end advancement. Strands, the template and one signature item are
 * always added. The disc depends on a second random draw, and two extra items depend on a flag
 * kept in the player's persisted data.
 */
package com.dorbefen.wannaboss.nyx.ritual;

import com.dorbefen.wannaboss.nyx.NyxAdvancements;
import com.dorbefen.wannaboss.nyx.item.NyxItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Rewards for defeating Nyx: strands, a smithing template, one special item
 * (a Regalia piece, the hollow vessel or the mask), a rare music disc, and
 * extra items on a player's first kill.
 */
public final class NyxRewards {
    private NyxRewards() {}

    private static final String FIRST_KILL = "wannaboss.nyx_first_kill";

    public static void grant(ServerPlayer player) {
        RandomSource rng = player.m_217043_();
        List<ItemStack> drops = new ArrayList<>();

        // The strand count is 3 plus a random draw made with bound 4.
        drops.add(new ItemStack(NyxItems.STRAND_OF_NIGHT.get(), 3 + rng.m_188503_(4)));
        drops.add(new ItemStack(NyxItems.VIGIL_SMITHING_TEMPLATE.get()));

        float r = rng.m_188501_();
        Item signature;
        // For example, r = 0.3 chooses a regalia piece, r = 0.6 gives the vessel and r = 0.8 gives
        // the mask.
        if (r < 0.5f) {
            Item[] regalia = {
                    NyxItems.CRESCENT_DIADEM.get(), NyxItems.STARWOVEN_MANTLE.get(),
                    NyxItems.VEILED_GREAVES.get(), NyxItems.DUSKSTEP_SANDALS.get() };
            signature = regalia[rng.m_188503_(regalia.length)];
        } else if (r < 0.75f) {
            signature = NyxItems.HOLLOW_VESSEL.get();
        } else {
            signature = NyxItems.MASK.get();
        }
        drops.add(new ItemStack(signature));

        if (rng.m_188501_() < 0.06f) {
            drops.add(new ItemStack(NyxItems.MUSIC_DISC_NOCTURNE.get()));
        }

        CompoundTag data = persisted(player);
        // The flag is set before the items are handed out, so a player gets these two items only
        // while the flag is still unset.
        if (!data.m_128471_(FIRST_KILL)) {
            data.m_128379_(FIRST_KILL, true);
            drops.add(new ItemStack(NyxItems.WANING_CRESCENT.get()));
            drops.add(new ItemStack(NyxItems.HYMNAL.get()));
        }

        for (ItemStack stack : drops) {
            give(player, stack);
        }
        player.m_5661_(Component.m_237115_("ritual.wannaboss.rewards").m_130940_(ChatFormatting.GOLD), false);
        NyxAdvancements.award(player, "nocturnes_end");
    }

    // Data under this key survives the player's death.
    private static CompoundTag persisted(Player player) {
        CompoundTag root = player.getPersistentData();
        // The sub-tag is created on first use so the flag has somewhere to persist.
        if (!root.m_128441_("PlayerPersisted")) {
            root.m_128365_("PlayerPersisted", new CompoundTag());
        }
        return root.m_128469_("PlayerPersisted");
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        // A copy is offered so the listed stack is left as it was. Nothing is dropped only when
        // the inventory call succeeds and the copy ends up empty; otherwise the remainder is
        // spawned 0.5 above the player's position.
        if (player.m_150109_().m_36054_(copy) && copy.m_41619_()) {
            return;
        }
        ItemEntity drop = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + 0.5,
                player.m_20189_(), copy);
        // The drop is tied to the player's UUID before it is added to the level.
        drop.m_266426_(player.m_20148_());
        drop.m_32061_();
        drop.m_149678_();
        player.m_9236_().m_7967_(drop);
    }
}
