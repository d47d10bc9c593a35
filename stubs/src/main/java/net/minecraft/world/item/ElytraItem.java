// Stand-in for Minecraft 1.20.1 (not the real game): elytra, worn on the chest.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ElytraItem extends Item implements Equipable {
    public ElytraItem(Properties props) { super(props); }

    @Override public EquipmentSlot m_40402_() { return EquipmentSlot.CHEST; }
}
