// Stand-in for Forge 47 (not the real thing): a reference to one registry entry by id; filled when its DeferredRegister registers it.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Holds one entry's id and key, and takes its value from the registry when asked until one is
 * found.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final ResourceKey<T> key;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private T value;

    @SuppressWarnings("unchecked")
    RegistryObject(ResourceKey<? extends Registry<?>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
        this.key = (ResourceKey<T>) ResourceKey.m_135785_((ResourceKey<Registry<Object>>) registryKey, id);
    }

    /** An object for an entry some other code registers; it reads the registry each time until found. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation id, ResourceKey<? extends Registry<T>> registryKey) {
        return new RegistryObject<>(registryKey, id);
    }

    @SuppressWarnings("unchecked")
    void updateReference() {
        Registry<Object> r = RegistryManager.registry((ResourceKey<Registry<Object>>) registryKey);
        Object v = r.containsKey(id) ? r.get(id) : null;
        value = (T) v;
    }

    void bind(T value) { this.value = value; }

    @Override
    public T get() {
        if (value == null) updateReference();
        if (value == null) throw new NullPointerException("nothing registered yet as " + id);
        return value;
    }

    /**
     * In Forge, isPresent only tests the value already held; here an empty object looks the
     * registry up again first.
     */
    public boolean isPresent() {
        if (value == null) updateReference();
        return value != null;
    }

    public ResourceLocation getId() { return id; }
    public Optional<ResourceKey<T>> getKey() { return Optional.of(key); }
    public T orElse(T other) { return isPresent() ? value : other; }
    public void ifPresent(Consumer<? super T> consumer) { if (isPresent()) consumer.accept(value); }

    @Override public boolean equals(Object o) { return o instanceof RegistryObject<?> r && r.key == key; }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "RegistryObject[" + id + "]"; }
}
