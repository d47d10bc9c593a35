// Stand-in for Minecraft 1.20.1 (not the real game): a level's saved data by name, kept in memory; saving writes <name>.dat files that a later load reads back.
package net.minecraft.world.level.storage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** The folder the .dat files live in; null keeps everything in memory only. */
    @Nullable private File folder;

    public void setFolder(@Nullable File folder) { this.folder = folder; }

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
        if (d == null) {
            CompoundTag saved = read(name);
            if (saved != null) d = load.apply(saved.m_128469_("data"));
            if (d != null) cache.put(name, d);
        }
        return (T) d;
    }

    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry (and every one not on disk yet) to <name>.dat ("data" holds what it saved); clears its dirty flag. */
    public void m_78151_() {
        if (folder == null) return;
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            File f = file(e.getKey());
            if (!e.getValue().m_77764_() && f.exists()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            NbtIo.write(root, f);
            e.getValue().m_77760_(false);
        }
    }

    private File file(String name) { return new File(folder, name + ".dat"); }

    @Nullable
    private CompoundTag read(String name) {
        if (folder == null || !file(name).exists()) return null;
        return NbtIo.read(file(name));
    }
}
