// Stand-in for Minecraft 1.20.1 (not the real game): the NBT end marker.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();
    private EndTag() {}
    @Override public byte getId() { return TAG_END; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return "END"; }
    @Override public void write(DataOutput out) {}
    @Override public String toString() { return getAsString(); }
}
