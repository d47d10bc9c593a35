// Stand-in for Minecraft 1.20.1 (not the real game): a shield: held in use it blocks (UseAnim.BLOCK).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Unlike the game's shield, there is no planks repair and no banner pattern tooltip here.
 */
public class ShieldItem extends Item implements Equipable {
    public ShieldItem(Properties props) { super(props); }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BLOCK; }

    @Override public int m_8105_(ItemStack stack) { return 72000; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override public EquipmentSlot m_40402_() { return EquipmentSlot.OFFHAND; }
}
