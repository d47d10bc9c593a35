// Stand-in for Minecraft 1.20.1 (not the real game): the damage type tags the mod names, with their vanilla contents.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability", "out_of_world", "generic_kill");
    public static final TagKey<DamageType> f_268738_ = BYPASSES_INVULNERABILITY;
    public static final TagKey<DamageType> f_268437_ = create("bypasses_resistance", "out_of_world", "generic_kill");
    public static final TagKey<DamageType> f_268630_ = create("bypasses_effects", "starve");
    public static final TagKey<DamageType> f_273918_ = create("bypasses_cooldown");

    /**
     * Unlike the game, where the key alone is made, the listed ids are also stored in TagStore as
     * built-in contents; a tag file with replace set to true drops them.
     */
    private static TagKey<DamageType> create(String name, String... vanilla) {
        TagKey<DamageType> tag = TagKey.m_203882_(Registries.DAMAGE_TYPE, new ResourceLocation("minecraft", name));
        TagStore.addAll(tag, vanilla);
        return tag;
    }
}
