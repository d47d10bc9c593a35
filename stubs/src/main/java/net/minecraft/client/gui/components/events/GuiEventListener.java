// Stand-in for Minecraft 1.20.1 (not the real game): something on a screen that takes key and mouse input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** keyPressed(key, scanCode, modifiers): true if handled */
    default boolean m_7933_(int key, int scanCode, int modifiers) { return false; }
    default boolean mouseClicked(double x, double y, int button) { return false; }
    default boolean isMouseOver(double x, double y) { return false; }
}
