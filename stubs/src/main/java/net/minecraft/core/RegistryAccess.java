// Stand-in for Minecraft 1.20.1 (not the real game): registries by key; the built-in ones plus data-driven ones added by the server.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

    /** An access that answers the built-in registries and whatever is added to it. */
    public RegistryAccess() {}

    /** Adds (or replaces) a registry under its own key. */
    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key().m_135782_(), registry);
        return registry;
    }
    /** The registry under a key; an empty map-backed one is created and added when missing. */
    public <T> MappedRegistry<T> getOrCreate(ResourceKey<? extends Registry<T>> key) {
        Registry<T> r = this.<T>registry(key).orElse(null);
        if (r instanceof MappedRegistry<T> m) return m;
        if (r != null) throw new IllegalStateException("Registry " + key.m_135782_() + " is not map-backed");
        return (MappedRegistry<T>) add(new MappedRegistry<>(key));
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> r = registries.get(key.m_135782_());
        if (r == null) r = BuiltInRegistries.get(key);
        return Optional.ofNullable((Registry<E>) r);
    }
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.m_135782_()));
    }

    /** every registry this access answers: the added ones, then the built-in ones not shadowed */
    public Stream<Registry<?>> registries() {
        List<Registry<?>> out = new ArrayList<>(registries.values());
        for (Registry<?> r : BuiltInRegistries.REGISTRY) if (!registries.containsKey(r.key().m_135782_())) out.add(r);
        return out.stream();
    }

    @Override public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::m_255303_);
    }
}
