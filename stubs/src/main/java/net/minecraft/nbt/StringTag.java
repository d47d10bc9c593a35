// Stand-in for Minecraft 1.20.1 (not the real game): an NBT string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }
    public static StringTag m_129297_(String value) { return new StringTag(value); }
    public static StringTag valueOf(String value) { return m_129297_(value); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    public String value() { return value; }
    /**
     * This gives the quoted, escaped text; the game's getAsString returns the raw string, and only
     * its toString quotes it.
     */
    @Override public String getAsString() { return quoteAndEscape(value); }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }

    public static String quoteAndEscape(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) { if (c == '\\' || c == '"') b.append('\\'); b.append(c); }
        return b.append('"').toString();
    }
}
