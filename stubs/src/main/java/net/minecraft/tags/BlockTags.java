// Stand-in for Minecraft 1.20.1 (not the real game): the block tags the mod names, with their vanilla contents.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> f_13035_ = create("leaves",
            "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves", "acacia_leaves", "dark_oak_leaves",
            "mangrove_leaves", "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves");
    public static final TagKey<Block> f_13106_ = create("logs",
            "oak_log", "oak_wood", "stripped_oak_log", "stripped_oak_wood", "spruce_log", "spruce_wood", "stripped_spruce_log",
            "stripped_spruce_wood", "birch_log", "birch_wood", "stripped_birch_log", "stripped_birch_wood", "jungle_log",
            "jungle_wood", "stripped_jungle_log", "stripped_jungle_wood", "acacia_log", "acacia_wood", "stripped_acacia_log",
            "stripped_acacia_wood", "dark_oak_log", "dark_oak_wood", "stripped_dark_oak_log", "stripped_dark_oak_wood",
            "mangrove_log", "mangrove_wood", "stripped_mangrove_log", "stripped_mangrove_wood", "cherry_log", "cherry_wood",
            "stripped_cherry_log", "stripped_cherry_wood", "crimson_stem", "crimson_hyphae", "stripped_crimson_stem",
            "stripped_crimson_hyphae", "warped_stem", "warped_hyphae", "stripped_warped_stem", "stripped_warped_hyphae");
    public static final TagKey<Block> f_144274_ = create("base_stone_overworld",
            "stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> f_13029_ = create("dirt",
            "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots");
    public static final TagKey<Block> f_13061_ = create("sand", "sand", "red_sand", "suspicious_sand");
    public static final TagKey<Block> f_13082_ = create("climbable",
            "ladder", "vine", "scaffolding", "weeping_vines", "weeping_vines_plant", "twisting_vines", "twisting_vines_plant",
            "cave_vines", "cave_vines_plant");

    /**
     * The game's create only makes the key, and members come from loaded data packs. Here create
     * also stores the listed ids in TagStore as built-in contents, as flat ids with no nested
     * tags.
     */
    private static TagKey<Block> create(String name, String... vanilla) {
        TagKey<Block> tag = TagKey.m_203882_(Registries.BLOCK, new ResourceLocation("minecraft", name));
        TagStore.addAll(tag, vanilla);
        return tag;
    }
}
