// Stand-in for Minecraft 1.20.1 (not the real game): tint colour providers per item; -1 means no tint.
package net.minecraft.client.color.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemColors {
    private final Map<Item, ItemColor> providers = new IdentityHashMap<>();

    public ItemColors() {}

    public void register(ItemColor color, ItemLike... items) { for (ItemLike i : items) providers.put(i.m_5456_(), color); }

    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor c = providers.get(stack.m_41720_());
        return c == null ? -1 : c.getColor(stack, tintIndex);
    }

    public boolean hasColor(Item item) { return providers.containsKey(item); }
}
