// Stand-in for Forge 47 (not the real thing): an IForgeRegistry over the game registry with the same key (looked up when first used).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Reads and writes the game registry of its key, which it looks up on first use.
 */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private Registry<V> registry;

    public ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    /** The game registry this view reads and writes. */
    public synchronized Registry<V> vanilla() {
        if (registry == null) registry = RegistryManager.registry(key);
        return registry;
    }

    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }
    @Override public ResourceLocation getRegistryName() { return key.m_135782_(); }

    /**
     * Forge gives a name without a namespace the active mod's id; here new ResourceLocation puts
     * it in the minecraft namespace.
     */
    @Override public void register(String key, V value) { register(new ResourceLocation(key), value); }
    @Override public void register(ResourceLocation id, V value) { vanilla().register(ResourceKey.m_135785_(key, id), value); }

    @Override public boolean containsKey(ResourceLocation id) { return vanilla().containsKey(id); }
    @Override public boolean containsValue(V value) { return vanilla().getResourceKey(value).isPresent(); }
    @Override public boolean isEmpty() { return vanilla().size() == 0; }

    @Override public V getValue(ResourceLocation id) { return vanilla().get(id); }
    @Override public ResourceLocation getKey(V value) { return vanilla().m_7981_(value); }
    @Override public Optional<ResourceKey<V>> getResourceKey(V value) { return vanilla().getResourceKey(value); }

    @Override public Set<ResourceLocation> getKeys() { return vanilla().keySet(); }
    /**
     * Returns a fresh, modifiable copy, where Forge returns an unmodifiable view.
     */
    @Override public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        for (V v : vanilla()) out.add(v);
        return out;
    }
    @Override public Set<Map.Entry<ResourceKey<V>, V>> getEntries() { return vanilla().m_6579_(); }
    @Override public Iterator<V> iterator() { return vanilla().iterator(); }

    @Override public String toString() { return "ForgeRegistry[" + key.m_135782_() + "]"; }
}
