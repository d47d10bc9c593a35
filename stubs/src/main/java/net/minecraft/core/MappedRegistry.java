// Stand-in for Minecraft 1.20.1 (not the real game): a registry kept in insertion-ordered maps.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    /** when set, unknown ids and unregistered values answer with this entry (the game's "defaulted" registries) */
    private final ResourceLocation defaultId;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    public ResourceLocation defaultId() { return defaultId; }

    /**
     * Registration is accepted at any time here, unlike the game's MappedRegistry, which throws
     * IllegalStateException once the registry has been frozen.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (value == null) throw new NullPointerException("null value for " + k);
        Holder.Reference<T> ref = byId.get(k.m_135782_());
        if (ref == null) { ref = new Holder.Reference<>(k, value); byId.put(k.m_135782_(), ref); }
        else { if (ref.isBound()) byValue.remove(ref.m_203334_()); ref.bindValue(value); }
        byValue.put(value, ref);
        return ref;
    }
    /** removes an entry (used when data-driven content is reloaded) */
    public synchronized void remove(ResourceLocation id) {
        Holder.Reference<T> ref = byId.remove(id);
        if (ref != null && ref.isBound()) byValue.remove(ref.m_203334_());
    }

    @Override public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().m_135782_() : defaultId;
    }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public T m_6246_(ResourceKey<T> k) { return k == null ? null : lookup(k.m_135782_(), false); }
    @Override public T get(ResourceLocation id) { return lookup(id, true); }
    private T lookup(ResourceLocation id, boolean useDefault) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if ((ref == null || !ref.isBound()) && useDefault && defaultId != null) ref = byId.get(defaultId);
        return ref != null && ref.isBound() ? ref.m_203334_() : null;
    }
    @Override public boolean containsKey(ResourceLocation id) { Holder.Reference<T> r = byId.get(id); return r != null && r.isBound(); }
    @Override public Set<ResourceLocation> keySet() {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        byId.forEach((id, r) -> { if (r.isBound()) out.add(id); });
        return Collections.unmodifiableSet(out);
    }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> r : byId.values()) if (r.isBound()) out.add(new AbstractMap.SimpleImmutableEntry<>(r.key(), r.m_203334_()));
        return Collections.unmodifiableSet(out);
    }
    @Override public int size() { return (int) byId.values().stream().filter(Holder.Reference::isBound).count(); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byId.get(k.m_135782_())).filter(Holder.Reference::isBound); }
    @Override public Stream<Holder.Reference<T>> holders() { return byId.values().stream().filter(Holder.Reference::isBound).toList().stream(); }
    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }
    @Override public Iterator<T> iterator() { return byId.values().stream().filter(Holder.Reference::isBound).map(Holder.Reference::m_203334_).toList().iterator(); }
    @Override public String toString() { return "Registry[" + key.m_135782_() + " (" + size() + ")]"; }
}
