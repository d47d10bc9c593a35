// Stand-in for Minecraft 1.20.1 (not the real game): a smithing table recipe (template + base + addition).
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface SmithingRecipe extends Recipe<Container> {
    @Override default RecipeType<?> m_6671_() { return RecipeType.SMITHING; }

    boolean isTemplateIngredient(ItemStack stack);

    boolean isBaseIngredient(ItemStack stack);

    boolean isAdditionIngredient(ItemStack stack);
}
