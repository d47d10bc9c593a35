// Stand-in for Minecraft 1.20.1 (not the real game): the vanilla particle types the mod names, registered on class init.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only these seven particle types; the game's ParticleTypes registers every vanilla
 * particle.
 */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>(false));
    public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123810_ = register("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType f_175834_ = register("glow", new SimpleParticleType(true));
    public static final SimpleParticleType f_276452_ = register("cherry_leaves", new SimpleParticleType(false));

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, new ResourceLocation("minecraft", name), type);
    }
}
