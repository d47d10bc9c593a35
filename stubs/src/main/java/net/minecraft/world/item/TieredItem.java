// Stand-in for Minecraft 1.20.1 (not the real game): an item made of a tool tier (durability, enchantability and repair come from the tier).
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties props) {
        super(props.defaultDurability(tier.m_6609_()));
        this.tier = tier;
    }

    /** getTier */
    public Tier m_43314_() { return tier; }

    @Override protected int enchantmentValue() { return tier.m_6601_(); }

    @Override public boolean isValidRepairItem(ItemStack stack, ItemStack repair) { return tier.m_6282_().test(repair); }
}
