// Stand-in for Minecraft 1.20.1 (not the real game): the four difficulties.
package net.minecraft.world;

import java.util.Locale;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int id() { return ordinal(); }

    public String key() { return name().toLowerCase(Locale.ROOT); }

}
