// Stand-in for Minecraft 1.20.1 (not the real game): "draws" a finished batch by logging its vertex count.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        String shader = RenderSystem.getShader() == null ? "no_shader" : RenderSystem.getShader().getName();
        DrawLog.add("immediate:" + shader + "/" + buffer.format() + "/" + buffer.mode().name().toLowerCase(), buffer.vertexCount());
    }
}
