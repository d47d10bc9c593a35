/*
 * Six fixed loadouts, each with a label. equip clears the inventory, effects and absorption. It
 * then puts four unbreakable armour pieces on (none for A), enchanted to level 4 except for B, and
 * adds the loadout's effects plus, for F, the shield and the off-hand item. Finally it pushes the
 * gear's attribute modifiers in and fills health and absorption.
 */
package com.dorbefen.wannaboss.core.dev.audit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * The fixed gear and effects every walk and soak measures against.
 */
public enum Loadout {
    A("no armour"),
    B("full iron"),
    C("full diamond, Protection IV"),
    D("full netherite, Protection IV"),
    E("C + Resistance II + Absorption I"),
    F("D + Resistance II, shield, totem");

    public final String label;
    Loadout(String label) { this.label = label; }

    public void equip(ServerPlayer player) {
        player.m_150109_().m_6211_();
        player.m_21219_();
        player.m_7911_(0f);
        Item[] worn = switch (this) {
            // A yields null, so the armour loop below is skipped entirely.
            case A -> null;
            case B -> new Item[] {
                    Items.f_42468_, Items.f_42469_, Items.f_42470_, Items.f_42471_ };
            case C, E -> new Item[] {
                    Items.f_42472_, Items.f_42473_, Items.f_42474_, Items.f_42475_ };
            case D, F -> new Item[] {
                    Items.f_42480_, Items.f_42481_, Items.f_42482_, Items.f_42483_ };
        };
        if (worn != null) {
            // The slots are index-aligned with each worn array: head, chest, legs, feet.
            EquipmentSlot[] slots = { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };
            for (int i = 0; i < worn.length; i++) {
                ItemStack s = new ItemStack(worn[i]);
                // nothing in a loadout ever wears
                s.m_41784_().m_128379_("Unbreakable", true);
                if (this != B) {
                    s.m_41663_(Enchantments.f_44965_, 4);
                }
                player.m_8061_(slots[i], s);
            }
        }
        applyEffects(player);
        if (this == F) {
            player.m_8061_(EquipmentSlot.MAINHAND, shield());
            player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42747_));
        }
        // apply the gear's attribute modifiers now
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = player.m_6844_(slot);
            if (!s.m_41619_()) {
                player.m_21204_().m_22178_(s.m_41638_(slot));
            }
        }
        player.m_21153_(player.m_21233_()); // full health at the new maximum
        player.m_7911_(absorption());
    }

    /** The potion effects alone, without the gear. */
    public void applyEffects(ServerPlayer player) {
        // E and F share the first effect at amplifier 1 (level II), and E adds a second at
        // amplifier 0. Each lasts 72000 ticks, one hour at 20 ticks a second, and the two false
        // flags make them non-ambient with no particles.
        if (this == E || this == F) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 72000, 1, false, false));
        }
        if (this == E) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 72000, 0, false, false));
        }
    }

    /** An unbreakable shield. */
    public static ItemStack shield() {
        ItemStack shield = new ItemStack(Items.f_42740_);
        shield.m_41784_().m_128379_("Unbreakable", true);
        return shield;
    }

    /**
     * Only E starts with 4 absorption; every other loadout has 0.
     */
    public float absorption() {
        return this == E ? 4f : 0f;
    }

    public float pool() {
        // 24 for E and 20 for the others, assuming a base of 20 health.
        return 20f + absorption();
    }
}
