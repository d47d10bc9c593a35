// Stand-in for Minecraft 1.20.1 (not the real game): the four difficulties.
package net.minecraft.world;

import java.util.Locale;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int id() { return ordinal(); }

    public String key() { return name().toLowerCase(Locale.ROOT); }

    public static Difficulty byKey(String key) {
        for (Difficulty d : values()) if (d.key().equals(key)) return d;
        return null;
    }
}
