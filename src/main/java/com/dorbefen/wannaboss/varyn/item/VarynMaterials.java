/*
 * Defines the Verdict's tool tier and the Lume armor material as anonymous implementations that
 * return fixed numbers. Both name the dead world shard from VarynItems as their repair ingredient.
 * They resolve it with get() on every call, so neither may be asked for it before item
 * registration has happened. The armor material chooses per-slot durability and defense by the
 * ordinal of the ArmorItem.Type it is given.
 */
package com.dorbefen.wannaboss.varyn.item;

import com.dorbefen.wannaboss.varyn.sound.VarynSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

public final class VarynMaterials {
    private VarynMaterials() {}

    /** Tool tier of the Verdict, repaired with dead world shards. */
    public static final Tier VERDICT = new Tier() {
        @Override public int m_6609_() {
            return 2600;
        }

        @Override public float m_6624_() {
            return 9.0F;
        }

        @Override public float m_6631_() {
            return 5.0F;
        }

        @Override public int m_6604_() {
            return 4;
        } // netherite-level drops

        @Override public int m_6601_() {
            return 16;
        }

        @Override public Ingredient m_6282_() {
            // The shard is looked up on each call rather than stored, so loading this class does
            // not read the item registry.
            return Ingredient.m_43929_(VarynItems.DEAD_WORLD_SHARD.get());
        }
    };

    /** Armor material of the Lume set, repaired with dead world shards. */
    public static final ArmorMaterial LUME = new ArmorMaterial() {
        // Both arrays are indexed by ArmorItem.Type.ordinal(), so their entries follow the enum's
        // order and they need one entry for each constant.
        private static final int[] DURABILITY = new int[]{11, 16, 15, 13};
        private static final int[] DEFENSE = new int[]{3, 8, 6, 3};

        @Override public int m_266425_(ArmorItem.Type type) {
            // The stored figure is multiplied by 37; for example, index 1 gives 16 * 37 = 592 and
            // index 0 gives 11 * 37 = 407.
            return DURABILITY[type.ordinal()] * 37;
        }

        @Override public int m_7366_(ArmorItem.Type type) {
            return DEFENSE[type.ordinal()];
        }


        @Override public int m_6646_() {
            return 18;
        }

        @Override public SoundEvent m_7344_() {
            // custom sound when registered, otherwise a vanilla one
            SoundEvent mine = VarynSounds.get("mask_fall");
            // VarynSounds.get can return null here, which is why the vanilla constant is the
            // fallback.
            return mine != null ? mine : SoundEvents.f_11679_;
        }


        @Override public Ingredient m_6230_() {
            return Ingredient.m_43929_(VarynItems.DEAD_WORLD_SHARD.get());
        }

        @Override public String m_6082_() {
            return "wannaboss:lume";
        }

        @Override public float m_6651_() {
            return 3.5F;
        }

        @Override public float m_6649_() {
            return 0.1F;
        }
    };
}
