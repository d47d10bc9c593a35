// Stand-in for Minecraft 1.20.1 (not the real game): the game window as a size and a handle; nothing is shown.
package com.mojang.blaze3d.platform;

public class Window {
    private int width, height;
    private final long handle;
    private double guiScale = 2.0;

    public Window(int width, int height, long handle) { this.width = width; this.height = height; this.handle = handle; }

    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public long m_85439_() { return handle; }

    public int guiScaledWidth() { return (int) Math.ceil(width / guiScale); }
    public int guiScaledHeight() { return (int) Math.ceil(height / guiScale); }
}
