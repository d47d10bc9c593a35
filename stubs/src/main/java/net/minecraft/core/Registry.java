// Stand-in for Minecraft 1.20.1 (not the real game): a registry of values by id (see MappedRegistry).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface Registry<T> extends Iterable<T> {
    ResourceLocation ROOT_REGISTRY_NAME = new ResourceLocation("minecraft", "root");

    ResourceKey<? extends Registry<T>> key();

    /** Adds (or rebinds) a value under a key; returns its holder. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    ResourceLocation m_7981_(T value);
    default ResourceLocation getKey(T value) { return m_7981_(value); }
    Optional<ResourceKey<T>> getResourceKey(T value);
    T m_6246_(ResourceKey<T> key);
    default T get(ResourceKey<T> key) { return m_6246_(key); }
    T get(ResourceLocation id);
    default T m_7745_(ResourceLocation id) { return get(id); }
    default Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    boolean containsKey(ResourceLocation id);
    Set<ResourceLocation> keySet();
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();
    default Set<Map.Entry<ResourceKey<T>, T>> entrySet() { return m_6579_(); }
    int size();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }
    Stream<Holder.Reference<T>> holders();
    /** the holder of a registered value, or a direct holder for an unregistered one */
    Holder<T> wrapAsHolder(T value);

    default HolderLookup.RegistryLookup<T> m_255303_() {
        Registry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return self.key(); }
            @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return self.getHolder(key); }
            @Override public Stream<Holder.Reference<T>> listElements() { return self.holders(); }
        };
    }

    /** whether the value's id is a member of the tag (tags are read by the tag store) */
    default boolean isInTag(TagKey<T> tag, T value) {
        ResourceLocation id = m_7981_(value);
        return id != null && tag.contains(id);
    }
    default Stream<Holder.Reference<T>> getTagHolders(TagKey<T> tag) { return holders().filter(h -> tag.contains(h.key().m_135782_())); }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(ResourceKey.m_135785_(registry.key(), id), value);
        return value;
    }
    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, new ResourceLocation(id), value);
    }
}
