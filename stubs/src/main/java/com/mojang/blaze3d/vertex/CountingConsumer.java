// Stand-in for Minecraft 1.20.1 (not the real game): a vertex sink that only counts finished vertices and keeps the last one.
package com.mojang.blaze3d.vertex;

public class CountingConsumer implements VertexConsumer {
    public final String name;
    protected int vertices;
    public double lastX, lastY, lastZ;
    public int lastColor = -1;

    public CountingConsumer(String name) { this.name = name; }

    public int vertices() { return vertices; }
    /** Returns the count and starts again from zero. */
    public int take() { int n = vertices; vertices = 0; return n; }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { lastX = x; lastY = y; lastZ = z; return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
        lastColor = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
        return this;
    }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices++; }
}
