// Stand-in for Minecraft 1.20.1 (not the real game): Protection: one protection point per level against every source that can be resisted.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

public class ProtectionEnchantment extends Enchantment {
    public ProtectionEnchantment(ResourceLocation id) { super(id, 4); }

    @Override
    public int getDamageProtection(int level, DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268738_) ? 0 : level;
    }
}
