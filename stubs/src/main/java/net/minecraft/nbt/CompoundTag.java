// Stand-in for Minecraft 1.20.1 (not the real game): an NBT compound (named tags kept in a map).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    /**
     * Entries live in a LinkedHashMap, so iteration, write and copy keep insertion order; the
     * game's compound uses a HashMap with no set order.
     */
    public CompoundTag() { this(new LinkedHashMap<>()); }
    protected CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    // --- writes
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new NullPointerException("null tag for key " + key);
        return tags.put(key, value);
    }
    public Tag put(String key, Tag value) { return m_128365_(key, value); }
    public void m_128344_(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putShort(String key, short v) { tags.put(key, ShortTag.valueOf(v)); }
    public void m_128405_(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    public void m_128356_(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    public void m_128347_(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void m_128379_(String key, boolean v) { tags.put(key, ByteTag.valueOf(v)); }
    public void m_128362_(String key, UUID id) { tags.put(key, NbtUtils.m_129226_(id)); }
    public void m_128473_(String key) { tags.remove(key); }
    public void remove(String key) { m_128473_(key); }

    // --- reads (missing keys and wrong types give the empty value)
    public Tag get(String key) { return tags.get(key); }
    public byte getTagType(String key) { Tag t = tags.get(key); return t == null ? TAG_END : t.getId(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public boolean contains(String key) { return m_128441_(key); }
    /** whether the key holds a tag of the type (TAG_ANY_NUMERIC matches any number) */
    public boolean contains(String key, int type) {
        byte t = getTagType(key);
        return t == type || (type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE);
    }
    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }
    public byte m_128445_(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsByte(); }
    public short getShort(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsShort(); }
    public int m_128451_(String key) { NumericTag n = num(key); return n == null ? 0 : n.getAsInt(); }
    public long m_128454_(String key) { NumericTag n = num(key); return n == null ? 0L : n.getAsLong(); }
    public float m_128457_(String key) { NumericTag n = num(key); return n == null ? 0f : n.getAsFloat(); }
    public double m_128459_(String key) { NumericTag n = num(key); return n == null ? 0d : n.getAsDouble(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    public boolean getBoolean(String key) { return m_128471_(key); }
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag t ? t.getAsArray() : new long[0]; }
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** the list under the key when its elements have the given type (an empty list is accepted), else a new empty list */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag t && t.size() == 4; }
    public UUID m_128342_(String key) { return NbtUtils.m_129233_(tags.get(key)); }
    public Set<String> m_128431_() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    /** copies every entry of the other compound into this one, merging nested compounds */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag v = e.getValue();
            if (v instanceof CompoundTag oc && tags.get(e.getKey()) instanceof CompoundTag mine) mine.merge(oc);
            else tags.put(e.getKey(), v.copy());
        }
        return this;
    }

    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() {
        Map<String, Tag> c = new LinkedHashMap<>();
        tags.forEach((k, v) -> c.put(k, v.copy()));
        return new CompoundTag(c);
    }
    @Override public String getAsString() {
        StringBuilder b = new StringBuilder("{");
        boolean first = true;
        // Keys print in insertion order rather than sorted as in the game's string form, so two
        // equal compounds filled in different orders give different strings.
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) b.append(',');
            first = false;
            String k = e.getKey();
            b.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quoteAndEscape(k)).append(':').append(e.getValue().getAsString());
        }
        return b.append('}').toString();
    }
    @Override public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
