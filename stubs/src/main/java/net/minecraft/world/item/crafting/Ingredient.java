// Stand-in for Minecraft 1.20.1 (not the real game): a recipe/repair slot that accepts some items (listed items or an item tag).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagStore;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List::of);

    /** Resolved when first asked, so an ingredient can be built before its items are registered. */
    private final Supplier<List<ItemStack>> source;
    @Nullable private ItemStack[] items;

    private Ingredient(Supplier<List<ItemStack>> source) { this.source = source; }

    /** of(ItemLike...) */
    public static Ingredient m_43929_(ItemLike... items) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemLike i : items) {
            ItemStack s = new ItemStack(i);
            if (!s.m_41619_()) stacks.add(s);
        }
        return stacks.isEmpty() ? EMPTY : new Ingredient(() -> stacks);
    }

    public static Ingredient of(ItemStack... stacks) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack s : stacks) if (!s.m_41619_()) list.add(s);
        return list.isEmpty() ? EMPTY : new Ingredient(() -> list);
    }

    /** Every item in the tag, looked up when first asked. */
    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(() -> {
            List<ItemStack> out = new ArrayList<>();
            for (ResourceLocation id : TagStore.members(tag)) {
                Item item = ForgeRegistries.ITEMS.getValue(id);
                if (item != null && item != Items.AIR) out.add(new ItemStack(item));
            }
            return out;
        });
    }

    /** From recipe JSON: {"item": id}, {"tag": id} or a list of those. */
    public static Ingredient fromJson(JsonElement json) {
        // Null or JSON null gives EMPTY here; the game throws a JSON syntax error.
        if (json == null || json.isJsonNull()) return EMPTY;
        List<JsonObject> parts = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement e : (JsonArray) json) parts.add(e.getAsJsonObject());
        } else {
            parts.add(json.getAsJsonObject());
        }
        List<Ingredient> each = new ArrayList<>();
        for (JsonObject o : parts) {
            // An object with both keys is read as a tag and one with neither is skipped; the game
            // throws for either.
            if (o.has("tag")) {
                each.add(of(TagKey.m_203882_(Registries.ITEM, new ResourceLocation(o.get("tag").getAsString()))));
            } else if (o.has("item")) {
                ResourceLocation id = new ResourceLocation(o.get("item").getAsString());
                // An unknown id or air quietly gives no items here, and only when first asked; the
                // game rejects it while parsing.
                each.add(new Ingredient(() -> {
                    Item item = ForgeRegistries.ITEMS.getValue(id);
                    return item == null || item == Items.AIR ? List.of() : List.of(new ItemStack(item));
                }));
            }
        }
        if (each.size() == 1) return each.get(0);
        return new Ingredient(() -> {
            List<ItemStack> out = new ArrayList<>();
            for (Ingredient i : each) out.addAll(List.of(i.m_43908_()));
            return out;
        });
    }

    /** getItems */
    public ItemStack[] m_43908_() {
        if (items == null) items = source.get().toArray(new ItemStack[0]);
        return items;
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        ItemStack[] all = m_43908_();
        if (all.length == 0) return stack.m_41619_();
        for (ItemStack s : all) if (s.m_150930_(stack.m_41720_())) return true;
        return false;
    }

    public boolean isEmpty() { return m_43908_().length == 0; }
}
