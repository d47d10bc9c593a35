/*
 * Armor of the NyxGear.REGALIA material; its constructor forces Rarity.EPIC and an extra property
 * onto whatever Properties it receives. fullSet walks the head, chest, legs and feet slots and
 * returns false at the first item that is not a RegaliaArmorItem; it does not check which piece
 * sits in which slot. The worn texture comes from WORN by armor type ordinal, and client rendering
 * hooks come from RegaliaArmorClient.
 */
package com.dorbefen.wannaboss.nyx.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Nyx's regalia armor. {@link #fullSet} checks whether a player wears all four pieces.
 */
public class RegaliaArmorItem extends ArmorItem {

    public RegaliaArmorItem(Type type, Properties props) {
        // Rarity.EPIC is applied last in this chain, so it overrides any rarity the caller set.
        super(NyxGear.REGALIA, type, props.m_41486_().m_41497_(Rarity.EPIC));
    }

    public static boolean fullSet(net.minecraft.world.entity.player.Player player) {
        for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[] {
                net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET }) {
            if (!(player.m_6844_(slot).m_41720_() instanceof RegaliaArmorItem)) return false;
        }
        return true;
    }

    // Worn skins, indexed by armor type ordinal.
    private static final String[] WORN = {
            "wannaboss:textures/models/armor/vigil_diadem.png",
            "wannaboss:textures/models/armor/vigil_mantle.png",
            "wannaboss:textures/models/armor/vigil_greaves.png",
            "wannaboss:textures/models/armor/vigil_sandals.png",
    };

    @Override
    public void initializeClient(java.util.function.Consumer<net.minecraftforge.client.extensions.common.IClientItemExtensions> consumer) {
        // Forge asks for client extensions only on the client. They are built per item instance by
        // RegaliaArmorClient.
        consumer.accept(com.dorbefen.wannaboss.nyx.client.RegaliaArmorClient.extensions(this));
    }

    @Override
    public String getArmorTexture(ItemStack stack, net.minecraft.world.entity.Entity entity,
                                  net.minecraft.world.entity.EquipmentSlot slot, String type) {
        // ArmorItem.Type ordinals run HELMET, CHESTPLATE, LEGGINGS, BOOTS as 0 to 3, matching
        // WORN's order. For example, STARWOVEN_MANTLE is a CHESTPLATE, ordinal 1, so it gets
        // vigil_mantle.png. The slot and type arguments are ignored, so every layer uses the same
        // texture.
        return WORN[this.m_266204_().ordinal()];
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("item.wannaboss.vigil_regalia.set").m_130940_(ChatFormatting.DARK_AQUA));
        tip.add(Component.m_237115_("item.wannaboss.vigil_regalia.pinned_sky").m_130940_(ChatFormatting.GRAY));
    }
}
