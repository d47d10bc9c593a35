// Stand-in for Minecraft 1.20.1 (not the real game): item model properties registered per item and property id.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new IdentityHashMap<>();

    public static synchronized ClampedItemPropertyFunction register(Item item, ResourceLocation id, ClampedItemPropertyFunction fn) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(id, fn);
        return fn;
    }

    /** The function registered for this item and id, or null. */
    public static synchronized ItemPropertyFunction getProperty(Item item, ResourceLocation id) {
        Map<ResourceLocation, ItemPropertyFunction> m = PROPERTIES.get(item);
        return m == null ? null : m.get(id);
    }

    /** Every property value of the stack as its model would read it now. */
    public static synchronized Map<ResourceLocation, Float> values(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        Map<ResourceLocation, Float> out = new HashMap<>();
        Map<ResourceLocation, ItemPropertyFunction> m = PROPERTIES.get(stack.m_41720_());
        if (m != null) m.forEach((id, fn) -> out.put(id, fn.m_141951_(stack, level, entity, seed)));
        return out;
    }
}
