// Stand-in for Minecraft 1.20.1 (not the real game): a level's saved data by name, kept in memory; saving writes NBT that a later load reads back.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** What the last save wrote, by name: read back when the data is asked for again after a reload. */
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();

    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        T t = m_164858_(load, name);
        if (t != null) return t;
        T fresh = factory.get();
        cache.put(name, fresh);
        return fresh;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData d = cache.get(name);
        if (d == null && saved.containsKey(name)) {
            d = load.apply(saved.get(name).m_128469_("data"));
            if (d != null) cache.put(name, d);
        }
        return (T) d;
    }

    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry ("data" holds what the entry saved) and clears its dirty flag. */
    public void m_78151_() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_() && saved.containsKey(e.getKey())) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            saved.put(e.getKey(), root);
            e.getValue().m_77760_(false);
        }
    }
}
