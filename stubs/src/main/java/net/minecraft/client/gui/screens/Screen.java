// Stand-in for Minecraft 1.20.1 (not the real game): a GUI screen: title, size and child widgets; init posts ScreenEvent.Init Pre/Post.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements GuiEventListener {
    protected final Component title;
    protected final List<GuiEventListener> children = new ArrayList<>();
    @Nullable protected Minecraft minecraft;
    @Nullable protected Font font;
    public int width, height;

    protected Screen(Component title) { this.title = title; }

    public Component m_96636_() { return title; }
    public List<? extends GuiEventListener> m_6702_() { return children; }

    /** Sets the size, rebuilds the children in init() and posts ScreenEvent.Init.Pre and Post (a cancelled Pre skips init()). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.f_91062_;
        this.width = width;
        this.height = height;
        children.clear();
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this))) init();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    /** Subclasses add their widgets here. */
    protected void init() {}

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }
    public void addListener(GuiEventListener listener) { children.add(listener); }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (font == null) return;
        g.m_280056_(font, title.getString(), (width - font.m_92895_(title.getString())) / 2, 15, 0xFFFFFFFF, true);
        for (GuiEventListener c : children) if (c instanceof AbstractWidget w) w.render(g, font, mouseX, mouseY, partial);
    }

    public void tick() {}

    /** Escape closes the screen (when allowed); other keys go to the children in order. */
    @Override public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256 && shouldCloseOnEsc()) { onClose(); return true; }
        for (GuiEventListener c : children) if (c.m_7933_(key, scanCode, modifiers)) return true;
        return false;
    }

    @Override public boolean mouseClicked(double x, double y, int button) {
        for (GuiEventListener c : new ArrayList<>(children)) if (c.mouseClicked(x, y, button)) return true;
        return false;
    }

    public boolean shouldCloseOnEsc() { return true; }
    public boolean isPauseScreen() { return true; }
    public void onClose() { if (minecraft != null) minecraft.m_91152_(null); }
    /** Called when another screen (or none) replaces this one. */
    public void removed() {}

    @Override public String toString() { return getClass().getSimpleName() + "[" + title.getString() + "]"; }
}
