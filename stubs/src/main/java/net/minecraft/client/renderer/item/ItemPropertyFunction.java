// Stand-in for Minecraft 1.20.1 (not the real game): an item model property read from a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemPropertyFunction {
    float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
