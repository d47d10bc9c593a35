// Stand-in for Minecraft 1.20.1 (not the real game): reads enchantments off stacks (the Enchantments list in their tag).
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** Every known enchantment on the stack with its level. */
    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("Enchantments")) return out;
        ListTag list = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(c.m_128461_("id"));
            Enchantment e = id == null ? null : Enchantments.byId(id);
            if (e != null) out.merge(e, c.m_128451_("lvl"), Math::max);
        }
        return out;
    }

    /** Total protection points of the worn stacks against the source (the damage code caps and applies it). */
    public static int getDamageProtection(Iterable<ItemStack> worn, DamageSource source) {
        int total = 0;
        for (ItemStack s : worn) {
            for (Map.Entry<Enchantment, Integer> e : getEnchantments(s).entrySet()) {
                total += e.getKey().getDamageProtection(e.getValue(), source);
            }
        }
        return total;
    }
}
