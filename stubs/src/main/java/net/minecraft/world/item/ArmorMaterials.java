// Stand-in for Minecraft 1.20.1 (not the real game): the vanilla armour materials the stand-in's items use.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public enum ArmorMaterials implements ArmorMaterial {
    /**
     * IRON and DIAMOND build a new SoundEvent from the id on every m_7344_ call, whereas the game
     * hands back its registered equip sound constant.
     */
    IRON("iron", 15, new int[]{2, 6, 5, 2}, 9, () -> SoundEvent.m_262824_(ResourceLocation.withDefaultNamespace("item.armor.equip_iron")), 0.0f, 0.0f),
    DIAMOND("diamond", 33, new int[]{3, 8, 6, 3}, 10, () -> SoundEvent.m_262824_(ResourceLocation.withDefaultNamespace("item.armor.equip_diamond")), 2.0f, 0.0f),
    NETHERITE("netherite", 37, new int[]{3, 8, 6, 3}, 15, () -> SoundEvents.f_11679_, 3.0f, 0.1f);

    /** Base durability per piece, in ArmorItem.Type order (helmet, chestplate, leggings, boots). */
    private static final int[] BASE_DURABILITY = {11, 16, 15, 13};

    private final String name;
    private final int durabilityMultiplier;
    private final int[] defense;        // in ArmorItem.Type order
    private final int enchantmentValue;
    private final Supplier<SoundEvent> sound;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(String name, int durabilityMultiplier, int[] defense, int enchantmentValue,
                   Supplier<SoundEvent> sound, float toughness, float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.enchantmentValue = enchantmentValue;
        this.sound = sound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    @Override public int m_266425_(ArmorItem.Type type) { return BASE_DURABILITY[type.ordinal()] * durabilityMultiplier; }
    @Override public int m_7366_(ArmorItem.Type type) { return defense[type.ordinal()]; }
    @Override public int m_6646_() { return enchantmentValue; }
    @Override public SoundEvent m_7344_() { return sound.get(); }
    /** The ingot/gem items are not part of this stand-in, so nothing repairs vanilla armour. */
    @Override public Ingredient m_6230_() { return Ingredient.EMPTY; }
    @Override public String m_6082_() { return name; }
    @Override public float m_6651_() { return toughness; }
    @Override public float m_6649_() { return knockbackResistance; }
}
