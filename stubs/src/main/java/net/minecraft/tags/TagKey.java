// Stand-in for Minecraft 1.20.1 (not the real game): the name of a tag within one registry; membership asks the TagStore.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TagKey<T> {
    private static final Map<String, TagKey<?>> INTERNED = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) INTERNED.computeIfAbsent(registry.m_135782_() + " / " + location, k -> new TagKey<>(registry, location));
    }
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return m_203882_(registry, location); }

    public ResourceLocation f_203868_() { return location; }
    public ResourceLocation location() { return location; }
    public ResourceKey<? extends Registry<T>> registry() { return registry; }

    /** whether the entry with this id is in the tag (files on the classpath plus what code added) */
    public boolean contains(ResourceLocation id) { return TagStore.contains(this, id); }

    @Override public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
