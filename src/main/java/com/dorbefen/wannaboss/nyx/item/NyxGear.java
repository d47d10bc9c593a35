/*
 * Holds two constant material definitions for Nyx gear: a tool tier with fixed stats, and an armor
 * material whose durability scales a per-slot base. Both build their repair ingredient by calling
 * NyxItems.STRAND_OF_NIGHT.get() inside the method. The registry entry is therefore read when the
 * method is asked, not when this class loads.
 */
package com.dorbefen.wannaboss.nyx.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Shared material definitions for Nyx gear: the Waning tool tier and the
 * Regalia armor material, both repaired with Strand of Night.
 */
public final class NyxGear {

    private NyxGear() {}

    public static final Tier WANING = new Tier() {
        @Override public int m_6609_() { return 2531; }
        @Override public float m_6624_() { return 9.0F; }
        @Override public float m_6631_() { return 4.0F; }
        @Override public int m_6604_() { return 4; }
        @Override public int m_6601_() { return 18; }
        @Override public Ingredient m_6282_() {
            return Ingredient.m_43929_(NyxItems.STRAND_OF_NIGHT.get());
        }
    };

    public static final ArmorMaterial REGALIA = new ArmorMaterial() {
        // Holds four base values, one per armor slot. The index comes from the type and must stay
        // within 0 to 3.
        private static final int[] DURABILITY = {13, 15, 16, 11};

        // Multiplies the base by 42, giving 546, 630, 672 and 462 for the entries in array order.
        @Override public int m_266425_(ArmorItem.Type type) { return DURABILITY[type.m_266308_().m_20749_()] * 42; }
        @Override public int m_7366_(ArmorItem.Type type) {
            // This switch expression has no default, so it compiles only while these four cases
            // cover every ArmorItem.Type constant.
            return switch (type) {
                case HELMET -> 3;
                case CHESTPLATE -> 8;
                case LEGGINGS -> 6;
                case BOOTS -> 3;
            };
        }
        @Override public int m_6646_() { return 18; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        @Override public Ingredient m_6230_() {
            return Ingredient.m_43929_(NyxItems.STRAND_OF_NIGHT.get());
        }
        @Override public String m_6082_() { return "wannaboss:vigil_regalia"; }
        @Override public float m_6651_() { return 3.0F; }
        @Override public float m_6649_() { return 0.1F; }
    };
}
