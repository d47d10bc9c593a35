// Stand-in for Forge 47 (not the real thing): finds the game registry behind a registry key: the BuiltInRegistries constant with that key.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RegistryManager {
    private static final Map<ResourceLocation, Registry<?>> EXTRA = new LinkedHashMap<>();

    private RegistryManager() {}

    /** Every registry BuiltInRegistries holds, in declaration order, then any made here for keys it lacks. */
    public static synchronized List<Registry<?>> all() {
        Map<ResourceLocation, Registry<?>> out = new LinkedHashMap<>();
        for (Field f : BuiltInRegistries.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !Registry.class.isAssignableFrom(f.getType())) continue;
            try {
                Registry<?> r = (Registry<?>) f.get(null);
                if (r != null) out.putIfAbsent(r.key().m_135782_(), r);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        EXTRA.forEach(out::putIfAbsent);
        return new ArrayList<>(out.values());
    }

    /** The registry for a key; a key BuiltInRegistries does not hold gets a registry of its own here. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        for (Registry<?> r : all()) if (r.key().m_135782_().equals(key.m_135782_())) return (Registry<T>) r;
        System.err.println("[forge stand-in] no BuiltInRegistries constant for " + key.m_135782_() + "; keeping its entries in a registry of its own");
        Registry<T> made = new MappedRegistry<>(key);
        EXTRA.put(key.m_135782_(), made);
        return made;
    }
}
