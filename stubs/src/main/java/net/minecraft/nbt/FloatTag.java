// Stand-in for Minecraft 1.20.1 (not the real game): an NBT float.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Int reads narrow this via NumericTag, so -1.5f gives -1 here; the game floors it to -2.
 */
public class FloatTag extends NumericTag {
    private final float value;

    public FloatTag(float value) { this.value = value; }
    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override public byte getId() { return TAG_FLOAT; }
    @Override public Float getAsNumber() { return value; }
    @Override public String getAsString() { return value + "f"; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
}
