// Stand-in for Forge 47 (not the real thing): the mods screen: a list of loaded mods and the one selected.
package net.minecraftforge.client.gui;

import javax.annotation.Nullable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.widget.ModListWidget;

public class ModListScreen extends Screen {
    @Nullable private final Screen parentScreen;
    private ModListWidget modList = new ModListWidget();
    @Nullable private ModListWidget.ModEntry selected;

    public ModListScreen(@Nullable Screen parentScreen) {
        super(Component.m_237115_("fml.menu.mods.title"));
        this.parentScreen = parentScreen;
    }

    /** The list is rebuilt from the loaded mods each time the screen is initialised. */
    @Override protected void init() {
        modList = new ModListWidget();
        selected = null;
    }

    public void setSelected(@Nullable ModListWidget.ModEntry entry) { selected = entry; }

    @Nullable public ModListWidget.ModEntry selected() { return selected; }

    @Override public void onClose() { if (minecraft != null) minecraft.m_91152_(parentScreen); }
}
