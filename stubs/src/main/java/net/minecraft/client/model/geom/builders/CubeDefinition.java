// Stand-in for Minecraft 1.20.1 (not the real game): one cube of a part definition, baked into a ModelPart.Cube.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public final class CubeDefinition {
    final int u, v;
    final float x, y, z, w, h, d;
    final CubeDeformation grow;
    final boolean mirror;

    CubeDefinition(int u, int v, float x, float y, float z, float w, float h, float d, CubeDeformation grow, boolean mirror) {
        this.u = u; this.v = v; this.x = x; this.y = y; this.z = z; this.w = w; this.h = h; this.d = d;
        this.grow = grow; this.mirror = mirror;
    }

    public ModelPart.Cube bake(int texW, int texH) {
        return new ModelPart.Cube(u, v, x, y, z, w, h, d, grow.growX, grow.growY, grow.growZ, mirror, texW, texH);
    }
}
