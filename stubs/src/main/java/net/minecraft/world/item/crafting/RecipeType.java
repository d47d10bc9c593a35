// Stand-in for Minecraft 1.20.1 (not the real game): the kinds of recipe; each registers itself in the recipe type registry.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<Recipe<?>> CRAFTING = register("crafting");
    RecipeType<Recipe<?>> SMELTING = register("smelting");
    RecipeType<Recipe<?>> BLASTING = register("blasting");
    RecipeType<Recipe<?>> SMOKING = register("smoking");
    RecipeType<Recipe<?>> CAMPFIRE_COOKING = register("campfire_cooking");
    RecipeType<Recipe<?>> STONECUTTING = register("stonecutting");
    RecipeType<SmithingRecipe> SMITHING = register("smithing");

    static <T extends Recipe<?>> RecipeType<T> register(String id) {
        RecipeType<T> type = new RecipeType<>() {
            @Override public String toString() { return id; }
        };
        return Registry.register(BuiltInRegistries.f_256990_, id, type);
    }
}
