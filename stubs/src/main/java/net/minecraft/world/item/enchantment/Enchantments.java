// Stand-in for Minecraft 1.20.1 (not the real game): the vanilla enchantments the mod names, findable by id.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    private static final Map<ResourceLocation, Enchantment> BY_ID = new LinkedHashMap<>();

    /** Protection (all damage) */
    public static final Enchantment f_44965_ = register(new ProtectionEnchantment(ResourceLocation.withDefaultNamespace("protection")));

    private Enchantments() {}

    private static <T extends Enchantment> T register(T e) {
        BY_ID.put(e.getId(), e);
        return e;
    }

    @Nullable
    public static Enchantment byId(ResourceLocation id) { return BY_ID.get(id); }
}
