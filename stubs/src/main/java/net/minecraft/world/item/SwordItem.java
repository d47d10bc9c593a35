// Stand-in for Minecraft 1.20.1 (not the real game): a melee weapon: tier bonus + own damage, attack speed, wears one point per hit.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Unlike the game's sword, this stub adds no wear for breaking blocks and no faster cobweb
 * cutting, and does not stop creative players breaking blocks.
 */
public class SwordItem extends TieredItem {
    private final float attackDamage;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties props) {
        super(tier, props);
        this.attackDamage = attackDamage + tier.m_6631_();
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", this.attackDamage,
                AttributeModifier.Operation.ADDITION));
        b.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", attackSpeed,
                AttributeModifier.Operation.ADDITION));
        this.defaultModifiers = b.build();
    }

    /** hurtEnemy: one point of wear per hit. */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(1, attacker, e -> e.m_21190_(InteractionHand.MAIN_HAND));
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : ImmutableMultimap.of();
    }
}
