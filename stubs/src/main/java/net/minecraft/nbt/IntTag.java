// Stand-in for Minecraft 1.20.1 (not the real game): an NBT int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;

    public IntTag(int value) { this.value = value; }
    /**
     * This always makes a new instance; the game reuses cached tags for small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public byte getId() { return TAG_INT; }
    @Override public Integer getAsNumber() { return value; }
    @Override public String getAsString() { return value + ""; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
