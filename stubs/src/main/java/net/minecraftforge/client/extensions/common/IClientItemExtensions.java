// Stand-in for Forge 47 (not the real thing): client hooks an item may give (custom item renderer, armor model); nothing is drawn here.
package net.minecraftforge.client.extensions.common;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /** The renderer drawing the item in place of its model; none by default. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }

    /** The model drawn for this armor piece; the original (vanilla) model by default. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        return original;
    }

    /** The extensions an item gave through Item.initializeClient (asked once per item), else DEFAULT. */
    static IClientItemExtensions of(Item item) {
        return Cache.BY_ITEM.computeIfAbsent(item, i -> {
            IClientItemExtensions[] out = {DEFAULT};
            Consumer<IClientItemExtensions> sink = e -> out[0] = e;
            i.initializeClient(sink);
            return out[0];
        });
    }

    static IClientItemExtensions of(ItemStack stack) { return of(stack.m_41720_()); }

    final class Cache {
        private static final Map<Item, IClientItemExtensions> BY_ITEM = new IdentityHashMap<>();
        private Cache() {}
    }
}
