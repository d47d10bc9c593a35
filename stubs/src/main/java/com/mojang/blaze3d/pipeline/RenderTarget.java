// Stand-in for Minecraft 1.20.1 (not the real game): a frame buffer as a size and a "bound for writing" flag.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width, height;
    public final boolean useDepth;
    private boolean boundForWrite;
    private boolean viewportSet;

    public RenderTarget(int width, int height, boolean useDepth) { this.width = width; this.height = height; this.useDepth = useDepth; }

    public void m_83947_(boolean setViewport) { boundForWrite = true; viewportSet = setViewport; }

}
