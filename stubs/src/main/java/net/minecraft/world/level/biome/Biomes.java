// Stand-in for Minecraft 1.20.1 (not the real game): keys of the vanilla biomes the mod and the plain terrain use.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Biome keys made as in the game, but only a few of the game's biomes.
 */
public final class Biomes {
    private Biomes() {}

    public static final ResourceKey<Biome> f_220595_ = key("mangrove_swamp");
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> SWAMP = key("swamp");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> CRIMSON_FOREST = key("crimson_forest");
    public static final ResourceKey<Biome> THE_END = key("the_end");
    public static final ResourceKey<Biome> END_HIGHLANDS = key("end_highlands");
    public static final ResourceKey<Biome> THE_VOID = key("the_void");

    private static ResourceKey<Biome> key(String path) { return ResourceKey.m_135785_(Registries.BIOME, ResourceLocation.withDefaultNamespace(path)); }
}
