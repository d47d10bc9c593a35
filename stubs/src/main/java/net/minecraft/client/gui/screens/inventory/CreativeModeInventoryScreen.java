// Stand-in for Minecraft 1.20.1 (not the real game): the creative inventory: shows the selected tab's items (listed, not drawn).
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;

public class CreativeModeInventoryScreen extends Screen {
    /** The tab shown when the screen opens; kept across openings, as the game does. */
    @Nullable private static CreativeModeTab selectedTab;

    private final Player player;
    private final FeatureFlagSet enabledFeatures;
    private final boolean hasPermissions;

    public CreativeModeInventoryScreen(Player player, FeatureFlagSet enabledFeatures, boolean hasPermissions) {
        super(Component.m_237119_());
        this.player = player;
        this.enabledFeatures = enabledFeatures;
        this.hasPermissions = hasPermissions;
    }

    @Nullable public static CreativeModeTab currentTab() { return selectedTab; }
    public static void selectTab(@Nullable CreativeModeTab tab) { selectedTab = tab; }
    public Player player() { return player; }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        if (font != null && selectedTab != null) g.m_280056_(font, String.valueOf(selectedTab), 8, 6, 0xFF404040, false);
    }

    @Override public boolean isPauseScreen() { return false; }
}
