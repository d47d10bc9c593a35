/*
 * Keeps a lantern's progress toward lighting an altar's braziers in the stack's tag: the altar's
 * packed position under Vigil, an Epoch number, the packed brazier positions under Lit, and a
 * Kindled flag. kindle is the only method that writes these tags. It wipes progress when the altar
 * or epoch differs from the stored one, adds the brazier if it is new, and sets Kindled once
 * BRAZIERS distinct positions are recorded. The read helpers treat a stack without a tag as
 * unbound, epoch 0, nothing lit and not kindled, and the boolean override and tooltip read through
 * them.
 */
package com.dorbefen.wannaboss.nyx.item;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A lantern that remembers which braziers of a Vigil altar it has kindled.
 * Once {@link #BRAZIERS} distinct braziers are lit, it is kindled.
 */
public class VigilLanternItem extends Item {

    /**
     * Kindled is set once the count of distinct braziers reaches this value, checked with >=.
     */
    public static final int BRAZIERS = 4;

    public VigilLanternItem(Properties props) {
        super(props);
    }

    /** The altar this lantern serves, or null. */
    @Nullable
    public static net.minecraft.core.BlockPos vigil(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("Vigil") ? BlockPos.m_122022_(tag.m_128454_("Vigil")) : null;
    }

    /**
     * A stack with no tag reads as epoch 0.
     */
    public static int epoch(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_("Epoch");
    }

    /**
     * Returns a new mutable list copied from the stored array, so changing it does not touch the
     * stack. kindle relies on this to append before writing the array back.
     */
    public static List<Long> lit(ItemStack stack) {
        List<Long> out = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("Lit")) {
            for (long v : tag.m_128467_("Lit")) out.add(v);
        }
        return out;
    }

    public static boolean isKindled(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_("Kindled");
    }

    /** Record a brazier against this altar-lantern pair; returns kindled count. */
    public static int kindle(ItemStack stack, net.minecraft.core.BlockPos altar, int epoch,
                             net.minecraft.core.BlockPos brazier) {
        // Creates the tag if it is absent. After the reset branch, Vigil, Epoch, Lit and Kindled
        // all exist.
        CompoundTag tag = stack.m_41784_();
        // A different altar or epoch resets the recorded braziers.
        if (!tag.m_128441_("Vigil") || tag.m_128454_("Vigil") != altar.m_121878_()
                || tag.m_128451_("Epoch") != epoch) {
            // The reset also clears Kindled, so a kindled lantern brought to another altar, or
            // given a new epoch, starts again from zero.
            tag.m_128356_("Vigil", altar.m_121878_());
            tag.m_128405_("Epoch", epoch);
            tag.m_128365_("Lit", new LongArrayTag(new long[0]));
            tag.m_128379_("Kindled", false);
        }
        List<Long> lit = lit(stack);
        // Repeated braziers are ignored, so relighting one does not advance the count. For
        // example, kindling A, B, A, C records three braziers and returns 3.
        if (!lit.contains(brazier.m_121878_())) lit.add(brazier.m_121878_());
        long[] arr = new long[lit.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = lit.get(i);
        tag.m_128365_("Lit", new LongArrayTag(arr));
        // Only the reset branch ever sets Kindled back to false. A fifth distinct brazier keeps it
        // true and returns 5.
        if (arr.length >= BRAZIERS) tag.m_128379_("Kindled", true);
        // Returns the number of distinct braziers recorded for the current altar and epoch,
        // including this one.
        return arr.length;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return isKindled(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        if (isKindled(stack)) {
            tip.add(Component.m_237115_("item.wannaboss.vigil_lantern.kindled")
                    .m_130940_(ChatFormatting.AQUA));
        } else if (vigil(stack) != null) {
            // Partial progress shows the lit count out of BRAZIERS, for example 2 of 4.
            tip.add(Component.m_237110_("item.wannaboss.vigil_lantern.partial",
                    lit(stack).size(), BRAZIERS).m_130940_(ChatFormatting.GRAY));
        } else {
            tip.add(Component.m_237115_("item.wannaboss.vigil_lantern.unlit")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
