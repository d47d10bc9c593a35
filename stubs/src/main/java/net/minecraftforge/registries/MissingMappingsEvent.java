// Stand-in for Forge 47 (not the real thing): Forge-bus event listing the saved ids a registry no longer has; each mapping can be ignored, warned about or remapped.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MissingMappingsEvent extends Event {
    public enum Action { DEFAULT, IGNORE, WARN, FAIL, REMAP }

    private final ResourceKey<? extends Registry<?>> key;
    private final List<Mapping<?>> mappings = new ArrayList<>();

    /** One event per registry, for the ids found in saved data that the registry does not contain. */
    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> key, Collection<ResourceLocation> missingIds) {
        this.key = key;
        for (ResourceLocation id : missingIds) mappings.add(new Mapping<>(key, id));
    }

    public ResourceKey<? extends Registry<?>> getKey() { return key; }

    /** The missing mappings of that registry in that namespace. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> out = new ArrayList<>();
        if (!registryKey.m_135782_().equals(key.m_135782_())) return out;
        for (Mapping<?> m : mappings) if (m.key.m_135827_().equals(namespace)) out.add((Mapping<T>) m);
        return out;
    }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getAllMappings(ResourceKey<? extends Registry<T>> registryKey) {
        List<Mapping<T>> out = new ArrayList<>();
        if (registryKey.m_135782_().equals(key.m_135782_())) for (Mapping<?> m : mappings) out.add((Mapping<T>) m);
        return out;
    }

    public static class Mapping<T> {
        private final ResourceKey<? extends Registry<?>> registryKey;
        private final ResourceLocation key;
        private Action action = Action.DEFAULT;
        private T target;

        public Mapping(ResourceKey<? extends Registry<?>> registryKey, ResourceLocation key) {
            this.registryKey = registryKey;
            this.key = key;
        }

        public ResourceLocation getKey() { return key; }
        public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }
        public void ignore() { action = Action.IGNORE; }
        public void warn() { action = Action.WARN; }
        public void fail() { action = Action.FAIL; }
        public Action getAction() { return action; }
        public T getTarget() { return target; }
    }
}
