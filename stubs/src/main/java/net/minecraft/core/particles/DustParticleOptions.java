// Stand-in for Minecraft 1.20.1 (not the real game): a coloured dust particle (rgb colour 0..1, size).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = Math.max(0.01f, Math.min(4.0f, scale));
    }

    public Vector3f getColor() { return color; }
    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
    @Override public String describe() { return ParticleOptions.super.describe() + " " + color.x + " " + color.y + " " + color.z + " " + scale; }
}
