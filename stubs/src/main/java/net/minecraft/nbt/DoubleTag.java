// Stand-in for Minecraft 1.20.1 (not the real game): an NBT double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Int reads narrow this via NumericTag, so -1.5 gives -1 here; the game floors it to -2.
 */
public class DoubleTag extends NumericTag {
    private final double value;

    public DoubleTag(double value) { this.value = value; }
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public Double getAsNumber() { return value; }
    @Override public String getAsString() { return value + "d"; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
}
