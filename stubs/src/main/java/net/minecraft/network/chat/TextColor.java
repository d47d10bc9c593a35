// Stand-in for Minecraft 1.20.1 (not the real game): an rgb text colour, named when it is a chat colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) { this.value = value & 0xFFFFFF; this.name = name; }

    public static TextColor fromRgb(int rgb) {
        // A colour equal to a chat colour is named here, so it serializes by name; the game's
        // fromRgb leaves it unnamed, written as #RRGGBB.
        for (ChatFormatting f : ChatFormatting.values()) if (f.isColor() && f.getColor() == (rgb & 0xFFFFFF)) return new TextColor(rgb, f.getName());
        return new TextColor(rgb, null);
    }
    public static TextColor fromLegacyFormat(ChatFormatting f) { return f.isColor() ? new TextColor(f.getColor(), f.getName()) : null; }
    /** "#RRGGBB" or a chat colour name */
    public static TextColor parseColor(String s) {
        if (s.startsWith("#")) { try { return fromRgb(Integer.parseInt(s.substring(1), 16)); } catch (NumberFormatException e) { return null; } }
        ChatFormatting f = ChatFormatting.getByName(s);
        return f == null ? null : fromLegacyFormat(f);
    }

    public int getValue() { return value; }
    public String serialize() { return name != null ? name : String.format("#%06X", value); }
    @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return serialize(); }
}
