// Stand-in for Minecraft 1.20.1 (not the real game): a boss bar: id, title, progress, colour, style and flags.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    /**
     * Each colour holds only its name. The game's enum also carries a chat formatting and a lookup
     * by name, and the overlay enum also has that lookup.
     */
    public enum BossBarColor {
        PINK("pink"), BLUE("blue"), RED("red"), GREEN("green"), YELLOW("yellow"), PURPLE("purple"), WHITE("white");
        private final String name;
        BossBarColor(String name) { this.name = name; }
        public String getName() { return name; }
    }

    public enum BossBarOverlay {
        PROGRESS("progress"), NOTCHED_6("notched_6"), NOTCHED_10("notched_10"), NOTCHED_12("notched_12"), NOTCHED_20("notched_20");
        private final String name;
        BossBarOverlay(String name) { this.name = name; }
        public String getName() { return name; }
    }

    private final UUID id;
    protected Component name;
    protected float progress;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen, playBossMusic, createWorldFog;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
        this.progress = 1.0f;
    }

    public UUID m_18860_() { return id; }
    public Component m_18861_() { return name; }
    public void m_6456_(Component name) { this.name = name; }
    public float m_142717_() { return progress; }
    public void m_142711_(float progress) { this.progress = progress; }
    public BossBarColor getColor() { return color; }
    public void m_6451_(BossBarColor color) { this.color = color; }
    public BossBarOverlay getOverlay() { return overlay; }
    public void setOverlay(BossBarOverlay overlay) { this.overlay = overlay; }
    public boolean shouldDarkenScreen() { return darkenScreen; }
    public BossEvent setDarkenScreen(boolean on) { darkenScreen = on; return this; }
    public boolean shouldPlayBossMusic() { return playBossMusic; }
    public BossEvent setPlayBossMusic(boolean on) { playBossMusic = on; return this; }
    public boolean shouldCreateWorldFog() { return createWorldFog; }
    public BossEvent setCreateWorldFog(boolean on) { createWorldFog = on; return this; }
}
