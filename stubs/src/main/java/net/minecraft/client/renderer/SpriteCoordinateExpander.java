// Stand-in for Minecraft 1.20.1 (not the real game): a vertex sink that remaps 0..1 texture coordinates into a sprite's area.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class SpriteCoordinateExpander implements VertexConsumer {
    private final VertexConsumer delegate;
    private final float u0, v0, u1, v1;

    /**
     * Takes the sprite's area as plain u0, v0, u1, v1 bounds, unlike Minecraft, whose constructor
     * takes a TextureAtlasSprite.
     */
    public SpriteCoordinateExpander(VertexConsumer delegate, float u0, float v0, float u1, float v1) {
        this.delegate = delegate;
        this.u0 = u0; this.v0 = v0; this.u1 = u1; this.v1 = v1;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { delegate.m_5483_(x, y, z); return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { delegate.m_6122_(r, g, b, a); return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { delegate.m_7421_(u0 + (u1 - u0) * u, v0 + (v1 - v0) * v); return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { delegate.m_7122_(u, v); return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { delegate.m_7120_(u, v); return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { delegate.m_5601_(x, y, z); return this; }
    @Override public void m_5752_() { delegate.m_5752_(); }
}
