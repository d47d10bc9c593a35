// Stand-in for Minecraft 1.20.1 (not the real game): an NBT byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte value;
    public static final ByteTag ZERO = new ByteTag((byte) 0), ONE = new ByteTag((byte) 1);
    public static ByteTag valueOf(boolean b) { return b ? ONE : ZERO; }

    public ByteTag(byte value) { this.value = value; }
    /**
     * Only 0 and 1 are shared; the game caches all 256 byte values.
     */
    public static ByteTag valueOf(byte value) { return value == 0 ? ZERO : value == 1 ? ONE : new ByteTag(value); }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public Byte getAsNumber() { return value; }
    @Override public String getAsString() { return value + "b"; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
}
