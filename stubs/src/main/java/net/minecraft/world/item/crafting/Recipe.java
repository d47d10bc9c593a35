// Stand-in for Minecraft 1.20.1 (not the real game): a recipe with an id, a type, its ingredients and a result.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    /** getResultItem */
    ItemStack m_8043_(RegistryAccess access);

    /** getId */
    ResourceLocation m_6423_();

    /** getType */
    RecipeType<?> m_6671_();

    default List<Ingredient> getIngredients() { return List.of(); }
}
