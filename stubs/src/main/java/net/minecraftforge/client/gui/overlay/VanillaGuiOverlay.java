// Stand-in for Forge 47 (not the real thing): the game's own HUD parts, in draw order; nothing is drawn for them here.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    VIGNETTE("vignette"), SPYGLASS("spyglass"), HELMET("helmet"), FROSTBITE("frostbite"), PORTAL("portal"),
    HOTBAR("hotbar"), CROSSHAIR("crosshair"), BOSS_EVENT_PROGRESS("boss_event_progress"),
    PLAYER_HEALTH("player_health"), ARMOR_LEVEL("armor_level"), FOOD_LEVEL("food_level"), AIR_LEVEL("air_level"),
    MOUNT_HEALTH("mount_health"), JUMP_BAR("jump_bar"), EXPERIENCE_BAR("experience_bar"), ITEM_NAME("item_name"),
    SLEEP_FADE("sleep_fade"), POTION_ICONS("potion_icons"), DEBUG_TEXT("debug_text"), RECORD_OVERLAY("record_overlay"),
    SUBTITLES("subtitles"), TITLE_TEXT("title_text"), SCOREBOARD("scoreboard"), CHAT_PANEL("chat_panel"),
    PLAYER_LIST("player_list");

    private final ResourceLocation id;
    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) {
        this.id = new ResourceLocation("minecraft", path);
        this.type = new NamedGuiOverlay(id, (gui, g, partial, w, h) -> {});
    }

    public ResourceLocation id() { return id; }
    public NamedGuiOverlay type() { return type; }
}
