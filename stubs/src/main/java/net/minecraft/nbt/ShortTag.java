// Stand-in for Minecraft 1.20.1 (not the real game): an NBT short.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short value;

    public ShortTag(short value) { this.value = value; }
    /**
     * This always makes a new instance; the game reuses cached tags for small values.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override public byte getId() { return TAG_SHORT; }
    @Override public Short getAsNumber() { return value; }
    @Override public String getAsString() { return value + "s"; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
}
