// Stand-in for Minecraft 1.20.1 (not the real game): an item tint colour provider (per tint layer).
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
