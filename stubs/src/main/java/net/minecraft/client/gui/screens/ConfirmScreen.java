// Stand-in for Minecraft 1.20.1 (not the real game): a yes/no question; the chosen answer goes to the callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message, yesText, noText;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        this(callback, title, message, Component.m_237115_("gui.yes"), Component.m_237115_("gui.no"));
    }

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yesText, Component noText) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
    }

    @Override protected void init() {
        // Both buttons sit at a fixed height here, while the game places them below the wrapped
        // message and never higher than this row.
        addRenderableWidget(new Button(width / 2 - 155, height / 6 + 96, 150, 20, yesText, b -> callback.accept(true)));
        addRenderableWidget(new Button(width / 2 + 5, height / 6 + 96, 150, 20, noText, b -> callback.accept(false)));
    }

    public Component message() { return message; }
    @Override public boolean shouldCloseOnEsc() { return false; }
}
