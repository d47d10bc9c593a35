// Stand-in for Minecraft 1.20.1 (not the real game): a state made of property values, with its sibling states looked up by value.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Map<Property<?>, Comparable<?>>, S> table;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    void bindTable(Map<Map<Property<?>, Comparable<?>>, S> table) { this.table = table; }

    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }
    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException(owner + " has no property " + p);
        return p.m_61709_().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> p, V value) {
        Comparable<?> cur = values.get(p);
        if (cur == null) throw new IllegalArgumentException(owner + " has no property " + p);
        if (cur.equals(value)) return self();
        if (!p.m_6908_().contains(value))
            throw new IllegalArgumentException(p + " of " + owner + " does not take " + value);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, value);
        // The bound table must hold every reachable combination: this stub returns null for a
        // missing one, where Minecraft throws IllegalArgumentException, and before bindTable is
        // called it fails with a NullPointerException.
        return table.get(next);
    }

    public <T extends Comparable<T>> S m_61122_(Property<T> p) { return m_61124_(p, p.next(m_61143_(p))); }

    @SuppressWarnings("unchecked")
    private S self() { return (S) this; }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().m_61708_()).append('=').append(name(e.getKey(), e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) { return p.m_6940_(v); }
}
