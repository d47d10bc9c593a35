// Stand-in for Forge 47 (not the real thing): mod-bus event fired once per registry; listeners (the DeferredRegisters) add their entries to it.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

import java.util.function.Supplier;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    /** Registers one entry when this event is for the given registry; returns the value, or null when it is not. */
    @SuppressWarnings("unchecked")
    public <T> T register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (!registryKey.m_135782_().equals(key.m_135782_())) return null;
        T value = valueSupplier.get();
        if (value == null) throw new NullPointerException("null value for " + name + " in " + key.m_135782_());
        Registry<T> r = (Registry<T>) registry;
        if (r.containsKey(name)) throw new IllegalStateException("Duplicate registration " + name + " in " + key.m_135782_());
        r.register(ResourceKey.m_135785_(key, name), value);
        return value;
    }
}
