// Stand-in for Minecraft 1.20.1 (not the real game): a rectangle on a screen with a message; drawn by recording.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    protected int x, y, width, height;
    protected Component message;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public Component m_6035_() { return message; }
    public int getX() { return x; }
    public int getY() { return y; }

    @Override public boolean isMouseOver(double mx, double my) {
        // Inactive widgets still count as under the mouse here, while the game's check also
        // requires the widget to be active.
        return visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }
    @Override public boolean mouseClicked(double mx, double my, int button) {
        // No click sound plays here, unlike the game, which plays the button press sound before
        // onClick.
        if (!active || !isMouseOver(mx, my) || button != 0) return false;
        onClick(mx, my);
        return true;
    }
    protected void onClick(double mx, double my) {}

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY, float partial) {
        if (!visible) return;
        g.m_280509_(x, y, x + width, y + height, active ? 0xFF6F6F6F : 0xFF2F2F2F);
        String text = message.getString();
        g.m_280056_(font, text, x + (width - font.m_92895_(text)) / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + message.getString() + "]"; }
}
