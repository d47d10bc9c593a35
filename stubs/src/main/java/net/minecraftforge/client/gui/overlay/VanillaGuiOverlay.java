// Stand-in for Forge 47 (not the real thing): a few of the game's own HUD parts, in draw order; nothing is drawn for them here.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    VIGNETTE("vignette"), HOTBAR("hotbar"), CROSSHAIR("crosshair"), BOSS_EVENT_PROGRESS("boss_event_progress"),
    PLAYER_HEALTH("player_health"), RECORD_OVERLAY("record_overlay"), TITLE_TEXT("title_text"),
    CHAT_PANEL("chat_panel");

    private final ResourceLocation id;
    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) {
        this.id = new ResourceLocation("minecraft", path);
        this.type = new NamedGuiOverlay(id, (gui, g, partial, w, h) -> {});
    }

    public ResourceLocation id() { return id; }
    public NamedGuiOverlay type() { return type; }
}
