// Stand-in for Forge 47 (not the real thing): the HUD that draws the overlays; handed to each overlay, holds nothing here.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
    public ForgeGui() {}
}
