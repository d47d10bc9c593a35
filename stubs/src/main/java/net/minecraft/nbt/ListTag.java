// Stand-in for Minecraft 1.20.1 (not the real game): an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), TAG_END); }
    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }

    /** the element type id (TAG_END while empty) */
    public byte getElementType() { return type; }

    private boolean accept(Tag t) {
        if (t.getId() == TAG_END) return false;
        if (type == TAG_END) { type = t.getId(); return true; }
        return type == t.getId();
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) {
        if (!accept(t)) throw new UnsupportedOperationException("a list of type " + type + " cannot hold a tag of type " + t.getId());
        return list.set(i, t);
    }
    @Override public void add(int i, Tag t) {
        if (!accept(t)) throw new UnsupportedOperationException("a list of type " + type + " cannot hold a tag of type " + t.getId());
        list.add(i, t);
    }
    @Override public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }
    @Override public void clear() { list.clear(); type = TAG_END; }

    /** the compound at i, or an empty one when absent or of another type */
    public CompoundTag m_128728_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof ListTag l ? l : new ListTag(); }
    public String getString(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag s ? s.value() : t.getAsString();
    }
    public int getInt(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof IntTag t ? t.getAsInt() : 0; }
    public double getDouble(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof DoubleTag t ? t.getAsDouble() : 0; }
    public float getFloat(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof FloatTag t ? t.getAsFloat() : 0; }

    @Override public byte getId() { return TAG_LIST; }
    @Override public ListTag copy() {
        List<Tag> c = new ArrayList<>(list.size());
        for (Tag t : list) c.add(t.copy());
        return new ListTag(c, type);
    }
    @Override public String getAsString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) { if (i > 0) b.append(','); b.append(list.get(i).getAsString()); }
        return b.append(']').toString();
    }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
