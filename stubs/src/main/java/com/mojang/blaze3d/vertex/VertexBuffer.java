// Stand-in for Minecraft 1.20.1 (not the real game): a stored batch; each draw logs its vertex count.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    private static VertexBuffer bound;
    private final Usage usage;
    private BufferBuilder.RenderedBuffer data;
    private boolean closed;

    public VertexBuffer(Usage usage) { this.usage = usage; }

    public void m_85921_() { bound = this; }

    public static void m_85931_() { bound = null; }

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        if (closed) throw new IllegalStateException("VertexBuffer closed");
        if (bound != this) throw new IllegalStateException("VertexBuffer not bound");
        data = buffer;
    }

    /**
     * Ignores modelView and projection, where the game sets them on the shader before drawing;
     * here only the vertex count is logged.
     */
    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        if (closed || data == null) return;
        DrawLog.add("vbo:" + (shader == null ? "no_shader" : shader.getName()) + "/" + data.format(), data.vertexCount());
    }

    public Usage usage() { return usage; }
    public int vertexCount() { return data == null ? 0 : data.vertexCount(); }

    @Override public void close() {
        closed = true;
        data = null;
        if (bound == this) bound = null;
    }

    public enum Usage { STATIC, DYNAMIC }
}
