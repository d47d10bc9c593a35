// Stand-in for Minecraft 1.20.1 (not the real game): a named block-state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name; this.valueClass = valueClass; this.values = List.copyOf(values);
    }

    public String m_61708_() { return name; }
    public Class<T> m_61709_() { return valueClass; }
    public Collection<T> m_6908_() { return values; }
    public String m_6940_(T value) { return String.valueOf(value).toLowerCase(java.util.Locale.ROOT); }
    public Optional<T> m_6215_(String text) {
        for (T v : values) if (m_6940_(v).equals(text)) return Optional.of(v);
        return Optional.empty();
    }
    /** The value after the given one, wrapping round. */
    public T next(T value) { return values.get((values.indexOf(value) + 1) % values.size()); }

    @Override public String toString() { return name; }
}
