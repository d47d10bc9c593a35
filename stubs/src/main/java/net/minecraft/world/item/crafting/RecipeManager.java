// Stand-in for Minecraft 1.20.1 (not the real game): every recipe read from data/<ns>/recipes/*.json on the classpath.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ClasspathResources;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

public class RecipeManager {
    private static RecipeManager loaded;
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /** The recipes of this run, read from the classpath when first asked (after the registries are filled). */
    public static synchronized RecipeManager get() {
        // The recipes are read once per run here and never refreshed; the game's recipe manager is
        // refilled on each data pack reload.
        if (loaded == null) loaded = fromClasspath();
        return loaded;
    }

    public static RecipeManager fromClasspath() {
        RecipeManager m = new RecipeManager();
        for (String name : ClasspathResources.list("data/")) {
            // data/<ns>/recipes/<path>.json
            int nsEnd = name.indexOf('/', 5);
            if (nsEnd < 0 || !name.endsWith(".json") || !name.startsWith("/recipes/", nsEnd)) continue;
            ResourceLocation id = ResourceLocation.m_135820_(name.substring(5, nsEnd) + ":"
                    + name.substring(nsEnd + "/recipes/".length(), name.length() - ".json".length()));
            String text = id == null ? null : ClasspathResources.read(name);
            if (text == null) continue;
            // A malformed file throws out of the whole load here, whereas the game logs that
            // recipe and skips it.
            Recipe<?> r = parse(id, JsonParser.parseString(text).getAsJsonObject());
            if (r != null) m.byId.put(id, r);
        }
        return m;
    }

    /** getRecipes */
    public Collection<Recipe<?>> m_44051_() { return Collections.unmodifiableCollection(byId.values()); }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<T> getAllRecipesFor(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byId.values()) if (r.m_6671_() == type) out.add((T) r);
        return out;
    }

    @Nullable
    static Recipe<?> parse(ResourceLocation id, JsonObject o) {
        if (!conditionsMet(o)) return null;
        String type = o.has("type") ? o.get("type").getAsString() : "";
        if (!type.contains(":")) type = "minecraft:" + type;
        RecipeResult result = RecipeResult.fromJson(o.get("result"));
        switch (type) {
            case "minecraft:smithing_transform":
                return new SmithingTransformRecipe(id, Ingredient.fromJson(o.get("template")),
                        Ingredient.fromJson(o.get("base")), Ingredient.fromJson(o.get("addition")), result);
            case "minecraft:smithing_trim":
                return new SmithingTrimRecipe(id, Ingredient.fromJson(o.get("template")),
                        Ingredient.fromJson(o.get("base")), Ingredient.fromJson(o.get("addition")));
            // Rows are flattened into one list without width or height, unlike the game's shaped
            // recipe, which matches by shape.
            case "minecraft:crafting_shaped": {
                List<Ingredient> ings = new ArrayList<>();
                JsonObject key = o.getAsJsonObject("key");
                for (JsonElement row : o.getAsJsonArray("pattern")) {
                    for (char c : row.getAsString().toCharArray()) {
                        // A symbol missing from the key gives EMPTY here; the game rejects the
                        // recipe.
                        ings.add(c == ' ' ? Ingredient.EMPTY : Ingredient.fromJson(key.get(String.valueOf(c))));
                    }
                }
                return new SimpleRecipe(id, RecipeType.CRAFTING, ings, result);
            }
            case "minecraft:crafting_shapeless": {
                List<Ingredient> ings = new ArrayList<>();
                for (JsonElement e : o.getAsJsonArray("ingredients")) ings.add(Ingredient.fromJson(e));
                return new SimpleRecipe(id, RecipeType.CRAFTING, ings, result);
            }
            case "minecraft:smelting":
                // Cooking time and experience are not read here, though the game's cooking recipes
                // keep both.
                return new SimpleRecipe(id, RecipeType.SMELTING, List.of(Ingredient.fromJson(o.get("ingredient"))), result);
            case "minecraft:blasting":
                return new SimpleRecipe(id, RecipeType.BLASTING, List.of(Ingredient.fromJson(o.get("ingredient"))), result);
            case "minecraft:smoking":
                return new SimpleRecipe(id, RecipeType.SMOKING, List.of(Ingredient.fromJson(o.get("ingredient"))), result);
            case "minecraft:campfire_cooking":
                return new SimpleRecipe(id, RecipeType.CAMPFIRE_COOKING, List.of(Ingredient.fromJson(o.get("ingredient"))), result);
            case "minecraft:stonecutting": {
                JsonObject r = new JsonObject();
                r.add("item", o.get("result"));
                if (o.has("count")) r.add("count", o.get("count"));
                return new SimpleRecipe(id, RecipeType.STONECUTTING, List.of(Ingredient.fromJson(o.get("ingredient"))),
                        RecipeResult.fromJson(r));
            }
            default:
                return null;   // special or unknown recipe kinds are not kept
        }
    }

    /** Forge load conditions: "forge:mod_loaded" (asks ModList) and "forge:false"; others count as met. */
    private static boolean conditionsMet(JsonObject o) {
        if (!o.has("conditions")) return true;
        for (JsonElement c : o.getAsJsonArray("conditions")) {
            JsonObject co = c.getAsJsonObject();
            String type = co.has("type") ? co.get("type").getAsString() : "";
            if (type.equals("forge:mod_loaded")) {
                if (!ModList.get().isLoaded(co.get("modid").getAsString())) return false;
            } else if (type.equals("forge:false")) {
                return false;
            }
        }
        return true;
    }
}
