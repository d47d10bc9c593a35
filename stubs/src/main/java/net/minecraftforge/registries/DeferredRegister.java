// Stand-in for Forge 47 (not the real thing): collects a mod's entries for one registry and registers them when that registry's RegisterEvent fires.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Collects a mod's entries and writes them into the matching registry when its RegisterEvent
 * fires; unlike Forge 47, it has no create taking a registry name, no makeRegistry and no
 * createTagKey.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final Collection<RegistryObject<T>> entriesView = Collections.unmodifiableSet(entries.keySet());
    private boolean registeredOnBus;
    private boolean seenRegisterEvent;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent)
            throw new IllegalStateException("registration is over for this register");
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> ro = new RegistryObject<>(registryKey, id);
        if (entries.putIfAbsent((RegistryObject<T>) ro, sup) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return ro;
    }

    /** Attaches this register to the mod event bus; it fills its entries when the RegisterEvent for its registry fires. */
    public void register(IEventBus bus) {
        if (registeredOnBus) throw new IllegalStateException("this register is already on a bus");
        registeredOnBus = true;
        // Forge does not create a registry here; this stub makes one for any key BuiltInRegistries
        // lacks.
        RegistryManager.registry(registryKey); // makes sure a registry (and so a RegisterEvent) exists for the key
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().m_135782_().equals(registryKey.m_135782_())) return;
        seenRegisterEvent = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = event.register(registryKey, e.getKey().getId(), () -> e.getValue().get());
            e.getKey().bind(value);
        }
    }

    public Collection<RegistryObject<T>> getEntries() { return entriesView; }
    public ResourceKey<? extends Registry<T>> getRegistryKey() { return registryKey; }
    public ResourceLocation getRegistryName() { return registryKey.m_135782_(); }
}
