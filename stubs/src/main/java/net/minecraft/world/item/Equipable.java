// Stand-in for Minecraft 1.20.1 (not the real game): an item that is worn in an equipment slot.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    /** the slot it is worn in */
    EquipmentSlot m_40402_();
}
