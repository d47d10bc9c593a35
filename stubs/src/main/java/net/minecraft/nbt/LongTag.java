// Stand-in for Minecraft 1.20.1 (not the real game): an NBT long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long value;

    public LongTag(long value) { this.value = value; }
    /**
     * This always makes a new instance; the game reuses cached tags for small values.
     */
    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public byte getId() { return TAG_LONG; }
    @Override public Long getAsNumber() { return value; }
    @Override public String getAsString() { return value + "L"; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
}
