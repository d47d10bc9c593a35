// Stand-in for Minecraft 1.20.1 (not the real game): what a particle spawn carries (its type and settings).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
    /** a readable form for logs: the type id and any settings */
    default String describe() {
        Object id = net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE.m_7981_(getType());
        return String.valueOf(id);
    }
}
