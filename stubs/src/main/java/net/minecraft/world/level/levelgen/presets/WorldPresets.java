// Stand-in for Minecraft 1.20.1 (not the real game): the world presets; the normal one has the overworld, nether and end plus every other dimension the registries know.
package net.minecraft.world.level.levelgen.presets;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {}

    /** createNormalWorldDimensions */
    public static WorldDimensions m_246552_(RegistryAccess registries) {
        Set<ResourceKey<Level>> levels = new LinkedHashSet<>(java.util.List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_));
        registries.registry(Registries.DIMENSION).ifPresent(r -> {
            for (ResourceLocation id : r.keySet()) levels.add(ResourceKey.m_135785_(Registries.DIMENSION, id));
        });
        return new WorldDimensions(levels);
    }
}
