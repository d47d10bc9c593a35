// Stand-in for Minecraft 1.20.1 (not the real game): an immediate-mode vertex builder that counts the vertices of a batch.
package com.mojang.blaze3d.vertex;

public class BufferBuilder extends CountingConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building;

    public BufferBuilder() { super("buffer_builder"); }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("a batch is already open");
        this.mode = mode;
        this.format = format;
        this.building = true;
        this.vertices = 0;
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("no batch is open");
        building = false;
        return new RenderedBuffer(format, mode, take());
    }

    @Override public void m_5752_() {
        if (!building) throw new IllegalStateException("no batch is open");
        super.m_5752_();
    }

    /** The finished batch: its layout, mode and vertex count. */
    public record RenderedBuffer(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
        public boolean isEmpty() { return vertexCount == 0; }
    }
}
