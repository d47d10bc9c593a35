// Stand-in for Minecraft 1.20.1 (not the real game): a crafting, cooking or stonecutting recipe kept as its ingredients and result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Plain holder of id, type, ingredients and result; it declares no matching or assembling of its
 * own.
 */
public class SimpleRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final RecipeType<?> type;
    private final List<Ingredient> ingredients;
    private final RecipeResult result;

    SimpleRecipe(ResourceLocation id, RecipeType<?> type, List<Ingredient> ingredients, RecipeResult result) {
        this.id = id;
        this.type = type;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override public ItemStack m_8043_(RegistryAccess access) { return result.get(); }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public RecipeType<?> m_6671_() { return type; }
    @Override public List<Ingredient> getIngredients() { return ingredients; }
}
