// Stand-in for Minecraft 1.20.1 (not the real game): a clickable button that runs its action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }

    protected final OnPress onPress;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** onPress */
    public void m_5691_() { onPress.onPress(this); }

    @Override protected void onClick(double mx, double my) { m_5691_(); }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!active || (key != 257 && key != 32 && key != 335)) return false;
        m_5691_();
        return true;
    }
}
