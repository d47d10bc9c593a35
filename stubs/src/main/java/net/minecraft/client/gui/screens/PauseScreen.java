// Stand-in for Minecraft 1.20.1 (not the real game): the in-game menu; it pauses a single-player game while open.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showMenu;

    public PauseScreen(boolean showMenu) {
        super(Component.m_237115_(showMenu ? "menu.game" : "menu.paused"));
        this.showMenu = showMenu;
    }

    @Override protected void init() {
        if (!showMenu) return;
        addRenderableWidget(new Button(width / 2 - 102, height / 4 + 8, 204, 20, Component.m_237115_("menu.returnToGame"), b -> onClose()));
    }

}
