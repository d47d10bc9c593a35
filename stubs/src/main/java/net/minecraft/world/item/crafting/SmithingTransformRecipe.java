// Stand-in for Minecraft 1.20.1 (not the real game): smithing that turns the base item into the result (keeping its tag).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Ingredient tests match the game's, but no assemble step is declared, so nothing here copies the
 * base stack's tag to the result.
 */
public class SmithingTransformRecipe implements SmithingRecipe {
    private final ResourceLocation id;
    final Ingredient template;
    final Ingredient base;
    final Ingredient addition;
    private final RecipeResult result;

    SmithingTransformRecipe(ResourceLocation id, Ingredient template, Ingredient base, Ingredient addition, RecipeResult result) {
        this.id = id;
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    @Override public ItemStack m_8043_(RegistryAccess access) { return result.get(); }
    @Override public ResourceLocation m_6423_() { return id; }
    @Override public List<Ingredient> getIngredients() { return List.of(template, base, addition); }
    @Override public boolean isTemplateIngredient(ItemStack stack) { return template.test(stack); }
    @Override public boolean isBaseIngredient(ItemStack stack) { return base.test(stack); }
    @Override public boolean isAdditionIngredient(ItemStack stack) { return addition.test(stack); }

}
