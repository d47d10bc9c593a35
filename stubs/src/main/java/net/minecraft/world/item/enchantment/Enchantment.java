// Stand-in for Minecraft 1.20.1 (not the real game): an enchantment: its id, highest level and the protection it gives.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;

public class Enchantment {
    private final ResourceLocation id;
    private final int maxLevel;

    public Enchantment(ResourceLocation id, int maxLevel) {
        this.id = id;
        this.maxLevel = maxLevel;
    }

    public ResourceLocation getId() { return id; }
    public String getDescriptionId() { return "enchantment." + id.m_135827_() + "." + id.m_135815_(); }

    /** Protection points this enchantment at this level gives against the source (0 for most kinds). */
    public int getDamageProtection(int level, DamageSource source) { return 0; }

    @Override public String toString() { return id.toString(); }
}
