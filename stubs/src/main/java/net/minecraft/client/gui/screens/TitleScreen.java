// Stand-in for Minecraft 1.20.1 (not the real game): the title screen; its buttons only record the choice.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.m_237115_("narrator.screen.title")); }

    @Override protected void init() {
        int x = width / 2 - 100, y = height / 4 + 48;
        // Singleplayer and multiplayer do nothing here, while the game opens its world list and
        // server list screens.
        addRenderableWidget(new Button(x, y, 200, 20, Component.m_237115_("menu.singleplayer"), b -> {}));
        addRenderableWidget(new Button(x, y + 24, 200, 20, Component.m_237115_("menu.multiplayer"), b -> {}));
        addRenderableWidget(new Button(x, y + 72, 200, 20, Component.m_237115_("menu.quit"), b -> minecraft.m_91395_()));
    }

    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }
}
