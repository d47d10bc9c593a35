// Stand-in for Minecraft 1.20.1 (not the real game): a recipe's result as written in its JSON, made into a stack when first asked.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

final class RecipeResult {
    private final ResourceLocation id;
    private final int count;
    private ItemStack stack;

    private RecipeResult(ResourceLocation id, int count) { this.id = id; this.count = count; }

    /** "result": "id" or {"item": id, "count": n}; null/absent gives an empty result. */
    static RecipeResult fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return new RecipeResult(null, 0);
        if (json.isJsonPrimitive()) return new RecipeResult(new ResourceLocation(json.getAsString()), 1);
        JsonObject o = json.getAsJsonObject();
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        return new RecipeResult(new ResourceLocation(o.get("item").getAsString()), count);
    }

    ItemStack get() {
        if (stack == null) {
            Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            stack = item == null ? ItemStack.f_41583_ : new ItemStack(item, count);
        }
        return stack.m_41777_();
    }
}
