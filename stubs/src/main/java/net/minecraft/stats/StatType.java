// Stand-in for Minecraft 1.20.1 (not the real game): a kind of statistic, one per value (item, block...).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public StatType(String name) { this.name = name; }

    // get: the statistic of this kind for one value
    public Stat<T> m_12902_(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }

    public String name() { return name; }

    @Override public String toString() { return name; }
}
