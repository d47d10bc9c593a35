// Stand-in for Minecraft 1.20.1 (not the real game): the vanilla sounds the mod names, registered on class init.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only these six vanilla sounds are registered here, while the game's SoundEvents registers every
 * vanilla sound on class init.
 */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11679_ = register("item.armor.equip_netherite");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_12326_ = register("block.portal.trigger");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_244426_ = register("block.chiseled_bookshelf.pickup");
    public static final SoundEvent f_276532_ = register("block.decorated_pot.hit");

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.m_262824_(id));
    }
}
