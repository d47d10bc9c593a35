// Stand-in host part (not the real game): reads damage types, dimension types, dimensions and loot tables from data/<ns>/... on the classpath.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ClasspathResources;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageScaling;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.Terrain;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Reads the mod's data files the plain way: a file that is missing or malformed fails loudly (at load, or when a loot
 * table is rolled) instead of being skipped. Call {@link #load} once the server exists and the mod's registries are
 * filled (loot tables name the mod's items); structures and structure sets are read by {@link StructureRunner#install}.
 */
public final class DataPacks {
    public static final ResourceKey<Registry<DimensionType>> DIMENSION_TYPE =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension_type"));
    private static final Set<String> SCALINGS = Set.of("never", "when_caused_by_living_non_player", "always");
    private static final Set<String> EFFECTS = Set.of("hurt", "thorns", "drowning", "burning", "poking", "freezing");
    private static final Set<String> DEATH_MESSAGES = Set.of("default", "fall_variants", "intentional_game_design");
    /** the vanilla dimension types, as the stand-in's terrains shape them */
    private static final Map<String, Supplier<Terrain>> VANILLA_TYPES = Map.of(
            "minecraft:overworld", Terrain::overworld, "minecraft:the_nether", Terrain::nether, "minecraft:the_end", Terrain::end);

    private static final Map<ResourceLocation, JsonObject> LOOT = new LinkedHashMap<>();
    private static final Map<ResourceKey<Level>, ResourceLocation> SKY_EFFECTS = new HashMap<>();

    private DataPacks() {}

    /** Damage types, dimension types and dimensions into the server's registries and levels; loot tables for containers. */
    public static synchronized void load(MinecraftServer server) {
        RegistryAccess access = server.registryAccess();
        damageTypes(access.getOrCreate(Registries.DAMAGE_TYPE));
        Map<ResourceLocation, ResourceLocation> effects = dimensionTypes(access.getOrCreate(DIMENSION_TYPE));
        dimensions(server, access.getOrCreate(DIMENSION_TYPE), effects);
        lootTables();
        RandomizableContainerBlockEntity.lootRoller = DataPacks::roll;
    }

    /** The sky effects id ("effects" of its dimension type) of a dimension read from data, or null. */
    public static synchronized ResourceLocation skyEffects(ResourceKey<Level> dimension) { return SKY_EFFECTS.get(dimension); }

    /** Whether a game-test template (ns:path) exists as data/<ns>/structures/<path>.nbt or gameteststructures/<path>.snbt. */
    public static boolean hasTemplate(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        return ClasspathResources.list("data/").contains("data/" + rl.m_135827_() + "/structures/" + rl.m_135815_() + ".nbt")
                || ClasspathResources.read("gameteststructures/" + rl.m_135815_() + ".snbt") != null;
    }

    // ---------------------------------------------------------------- reading

    /** Every data/<ns>/<folder>/<path>.json on the classpath, keyed ns:path (the first copy of each name wins). */
    static Map<ResourceLocation, JsonObject> read(String folder) {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        String mid = "/" + folder + "/";
        for (String name : ClasspathResources.list("data/")) {
            int nsEnd = name.indexOf('/', 5);
            if (nsEnd < 0 || !name.endsWith(".json") || !name.startsWith(mid, nsEnd)) continue;
            ResourceLocation id = new ResourceLocation(name.substring(5, nsEnd),
                    name.substring(nsEnd + mid.length(), name.length() - ".json".length()));
            try {
                out.put(id, JsonParser.parseString(ClasspathResources.read(name)).getAsJsonObject());
            } catch (RuntimeException e) {
                throw new IllegalStateException("Bad data file " + name + ": " + e.getMessage(), e);
            }
        }
        return out;
    }

    private static IllegalStateException bad(String what, ResourceLocation id, String why) {
        return new IllegalStateException(what + " " + id + ": " + why);
    }

    private static String string(JsonObject o, String field, String what, ResourceLocation id) {
        if (!o.has(field) || !o.get(field).isJsonPrimitive()) throw bad(what, id, "needs \"" + field + "\"");
        return o.get(field).getAsString();
    }

    private static String oneOf(JsonObject o, String field, String fallback, Set<String> allowed, String what, ResourceLocation id) {
        String v = o.has(field) ? o.get(field).getAsString() : fallback;
        if (v == null || !allowed.contains(v)) throw bad(what, id, "\"" + field + "\" must be one of " + allowed + ", not " + v);
        return v;
    }

    // ---------------------------------------------------------------- damage types

    /** The stand-in's vanilla damage types, then every data/<ns>/damage_type/*.json (a file may override a vanilla one). */
    static void damageTypes(MappedRegistry<DamageType> reg) {
        for (Map.Entry<ResourceKey<DamageType>, DamageType> e : DamageTypes.builtIns().entrySet()) reg.register(e.getKey(), e.getValue());
        for (Map.Entry<ResourceLocation, JsonObject> e : read("damage_type").entrySet()) {
            ResourceLocation id = e.getKey();
            JsonObject o = e.getValue();
            string(o, "message_id", "Damage type", id);
            oneOf(o, "scaling", null, SCALINGS, "Damage type", id);
            if (!o.has("exhaustion")) throw bad("Damage type", id, "needs \"exhaustion\"");
            oneOf(o, "effects", "hurt", EFFECTS, "Damage type", id);
            oneOf(o, "death_message_type", "default", DEATH_MESSAGES, "Damage type", id);
            DamageType type = DamageType.fromJson(o);
            if (!type.scaling().id().equals(o.get("scaling").getAsString())) throw bad("Damage type", id, "unknown scaling");
            reg.register(ResourceKey.m_135785_(Registries.DAMAGE_TYPE, id), type);
        }
    }

    // ---------------------------------------------------------------- dimensions

    /** Vanilla dimension types, then data/<ns>/dimension_type/*.json; answers each type's "effects" id. */
    static Map<ResourceLocation, ResourceLocation> dimensionTypes(MappedRegistry<DimensionType> reg) {
        Map<ResourceLocation, ResourceLocation> effects = new HashMap<>();
        for (Map.Entry<String, Supplier<Terrain>> e : VANILLA_TYPES.entrySet()) {
            ResourceLocation id = ResourceLocation.parse(e.getKey());
            reg.register(ResourceKey.m_135785_(DIMENSION_TYPE, id), e.getValue().get().dimensionType);
            effects.put(id, id);
        }
        for (Map.Entry<ResourceLocation, JsonObject> e : read("dimension_type").entrySet()) {
            ResourceLocation id = e.getKey();
            JsonObject o = e.getValue();
            // Only these five fields are required and read here, and any others are ignored. The
            // game's dimension type also requires fields such as ultrawarm, natural, ambient_light
            // and monster_spawn_light_level, and rejects a file that lacks them.
            for (String f : new String[]{"has_skylight", "has_ceiling", "min_y", "height", "logical_height"}) {
                if (!o.has(f)) throw bad("Dimension type", id, "needs \"" + f + "\"");
            }
            int minY = o.get("min_y").getAsInt(), height = o.get("height").getAsInt(), logical = o.get("logical_height").getAsInt();
            // The game also keeps min_y and min_y + height inside a fixed build range. This stub
            // checks only the multiples of 16, a positive height and logical_height <= height.
            if (minY % 16 != 0 || height <= 0 || height % 16 != 0 || logical > height) {
                throw bad("Dimension type", id, "min_y and height must be multiples of 16, height positive, logical_height <= height");
            }
            reg.register(ResourceKey.m_135785_(DIMENSION_TYPE, id),
                    new DimensionType(o.get("has_ceiling").getAsBoolean(), o.get("has_skylight").getAsBoolean(), minY, height));
            effects.put(id, ResourceLocation.parse(o.has("effects") ? o.get("effects").getAsString() : "minecraft:overworld"));
        }
        return effects;
    }

    /** Adds a level for every data/<ns>/dimension/*.json the server does not have yet. */
    static void dimensions(MinecraftServer server, MappedRegistry<DimensionType> types, Map<ResourceLocation, ResourceLocation> effects) {
        ServerLevel overworld = server.m_129783_();
        long seed = overworld != null ? overworld.m_7328_() : ServerLevel.DEFAULT_SEED;
        for (Map.Entry<ResourceLocation, JsonObject> e : read("dimension").entrySet()) {
            ResourceLocation id = e.getKey();
            ResourceLocation typeId = ResourceLocation.parse(string(e.getValue(), "type", "Dimension", id));
            DimensionType type = types.get(typeId);
            if (type == null || !types.containsKey(typeId)) throw bad("Dimension", id, "unknown dimension type " + typeId);
            if (!e.getValue().has("generator")) throw bad("Dimension", id, "needs \"generator\"");
            Terrain terrain = terrain(id, e.getValue().getAsJsonObject("generator"));
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.DIMENSION, id);
            SKY_EFFECTS.put(key, effects.get(typeId));
            if (server.m_129880_(key) == null) server.addLevel(new ServerLevel(server, key, terrain, type, seed));
        }
    }

    /** The stand-in terrain for a generator: an all-air flat world is empty; noise settings pick the vanilla terrain. */
    static Terrain terrain(ResourceLocation dim, JsonObject gen) {
        String type = ResourceLocation.parse(string(gen, "type", "Dimension generator of", dim)).toString();
        JsonObject settings = gen.has("settings") && gen.get("settings").isJsonObject() ? gen.getAsJsonObject("settings") : null;
        switch (type) {
            case "minecraft:flat" -> {
                if (settings != null && settings.has("layers")) {
                    for (JsonElement layer : settings.getAsJsonArray("layers")) {
                        String block = ResourceLocation.parse(layer.getAsJsonObject().get("block").getAsString()).toString();
                        if (!block.equals("minecraft:air")) throw bad("Dimension", dim, "the stand-in has no terrain for flat layers of " + block);
                    }
                }
                return Terrain.empty();
            }
            case "minecraft:noise" -> {
                String s = gen.has("settings") && gen.get("settings").isJsonPrimitive()
                        ? ResourceLocation.parse(gen.get("settings").getAsString()).toString() : "";
                return switch (s) {
                    case "minecraft:overworld", "minecraft:large_biomes", "minecraft:amplified" -> Terrain.overworld();
                    case "minecraft:nether" -> Terrain.nether();
                    case "minecraft:end" -> Terrain.end();
                    default -> throw bad("Dimension", dim, "the stand-in has no terrain for noise settings " + s);
                };
            }
            default -> throw bad("Dimension", dim, "the stand-in has no terrain for generator " + type);
        }
    }

    // ---------------------------------------------------------------- loot tables

    /** Reads and checks every data/<ns>/loot_tables/**.json (entry kinds, functions, conditions, item names). */
    static void lootTables() {
        LOOT.clear();
        for (Map.Entry<ResourceLocation, JsonObject> e : read("loot_tables").entrySet()) {
            rollTable(e.getKey(), e.getValue(), null, new ArrayList<>());
            LOOT.put(e.getKey(), e.getValue());
        }
    }

    /** Whether data/<ns>/loot_tables/<path>.json was read (a broken block with no table drops nothing). */
    public static synchronized boolean hasLootTable(ResourceLocation table) { return LOOT.containsKey(table); }

    /** The stacks a loot table gives for a seed (the same seed gives the same stacks). Fails for a table with no file. */
    public static synchronized List<ItemStack> roll(ResourceLocation table, long seed) {
        JsonObject t = LOOT.get(table);
        // A table with no file throws here. The game instead treats an unknown loot table as empty
        // and gives no items.
        if (t == null) {
            throw new IllegalStateException("Missing loot table " + table + " (data/" + table.m_135827_() + "/loot_tables/"
                    + table.m_135815_() + ".json)");
        }
        List<ItemStack> out = new ArrayList<>();
        rollTable(table, t, new Random(seed), out);
        return out;
    }

    /** Rolls every pool; with a null random it only walks every entry once, checking it. */
    private static void rollTable(ResourceLocation id, JsonObject table, Random r, List<ItemStack> out) {
        if (!table.has("pools")) return;
        for (JsonElement pe : table.getAsJsonArray("pools")) {
            JsonObject pool = pe.getAsJsonObject();
            if (!pool.has("entries") || !pool.has("rolls")) throw bad("Loot table", id, "a pool needs \"rolls\" and \"entries\"");
            boolean pass = conditions(id, pool, r);
            // A pool's bonus_rolls and each entry's quality, which the game scales by the player's
            // luck, are never read here.
            int rolls = number(id, pool.get("rolls"), r);
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement ee : pool.getAsJsonArray("entries")) entries.add(ee.getAsJsonObject());
            if (r == null) {
                for (JsonObject entry : entries) { conditions(id, entry, null); apply(id, entry, null, out); }
                continue;
            }
            if (!pass) continue;
            for (int i = 0; i < rolls; i++) {
                List<JsonObject> open = new ArrayList<>();
                int total = 0;
                for (JsonObject entry : entries) {
                    if (conditions(id, entry, r)) { open.add(entry); total += weight(entry); }
                }
                if (total <= 0) continue;
                int pick = r.nextInt(total);
                for (JsonObject entry : open) {
                    if ((pick -= weight(entry)) < 0) { apply(id, entry, r, out); break; }
                }
            }
        }
    }

    private static int weight(JsonObject entry) { return entry.has("weight") ? entry.get("weight").getAsInt() : 1; }

    /** Adds what one entry gives ("minecraft:item" or "minecraft:empty"), after its functions. */
    private static void apply(ResourceLocation id, JsonObject entry, Random r, List<ItemStack> out) {
        String type = ResourceLocation.parse(string(entry, "type", "Loot table", id)).toString();
        if (type.equals("minecraft:empty")) return;
        // Only item and empty entries are rolled. The game also rolls tag, loot_table,
        // alternatives, group, sequence and dynamic entries, all of which throw here.
        if (!type.equals("minecraft:item")) throw bad("Loot table", id, "the stand-in rolls no entries of type " + type);
        ResourceLocation name = ResourceLocation.parse(string(entry, "name", "Loot table", id));
        Item item = ForgeRegistries.ITEMS.getValue(name);
        if (item == null || (item == Items.AIR && !name.equals(new ResourceLocation("minecraft", "air")))) {
            throw bad("Loot table", id, "unknown item " + name);
        }
        int count = 1;
        JsonArray functions = entry.has("functions") ? entry.getAsJsonArray("functions") : new JsonArray();
        for (JsonElement fe : functions) {
            JsonObject f = fe.getAsJsonObject();
            String fn = ResourceLocation.parse(string(f, "function", "Loot table", id)).toString();
            // Only set_count is applied. The game has many other item functions (set_nbt,
            // enchant_randomly, set_damage and more), and any of them fails loading in this stub.
            if (!fn.equals("minecraft:set_count")) throw bad("Loot table", id, "the stand-in applies no function " + fn);
            if (!conditions(id, f, r) && r != null) continue;
            int n = number(id, f.get("count"), r);
            count = f.has("add") && f.get("add").getAsBoolean() ? count + n : n;
        }
        if (r != null && count > 0) out.add(new ItemStack(item, count));
    }

    /** Whether every condition holds: survives_explosion (no explosion here) and random_chance. */
    private static boolean conditions(ResourceLocation id, JsonObject o, Random r) {
        if (!o.has("conditions")) return true;
        boolean all = true;
        for (JsonElement ce : o.getAsJsonArray("conditions")) {
            JsonObject c = ce.getAsJsonObject();
            String type = ResourceLocation.parse(string(c, "condition", "Loot table", id)).toString();
            switch (type) {
                case "minecraft:survives_explosion" -> { }
                case "minecraft:random_chance" -> {
                    float chance = c.get("chance").getAsFloat();
                    if (r != null && r.nextFloat() >= chance) all = false;
                }
                // Only survives_explosion and random_chance are known. The game's other
                // conditions, such as killed_by_player or match_tool, which test the loot context,
                // throw here instead of being checked.
                default -> throw bad("Loot table", id, "the stand-in checks no condition " + type);
            }
        }
        return all;
    }

    /** A number provider: a constant, {"type": "minecraft:uniform", "min", "max"} (inclusive) or {"type": "minecraft:constant", "value"}. */
    private static int number(ResourceLocation id, JsonElement e, Random r) {
        if (e == null) throw bad("Loot table", id, "a count or roll number is missing");
        if (e.isJsonPrimitive()) return Math.round(e.getAsFloat());
        JsonObject o = e.getAsJsonObject();
        String type = o.has("type") ? ResourceLocation.parse(o.get("type").getAsString()).toString() : "minecraft:uniform";
        switch (type) {
            case "minecraft:constant" -> { return Math.round(o.get("value").getAsFloat()); }
            case "minecraft:uniform" -> {
                int min = Math.round(o.get("min").getAsFloat()), max = Math.round(o.get("max").getAsFloat());
                if (max < min) throw bad("Loot table", id, "uniform max below min");
                return r == null ? min : min + r.nextInt(max - min + 1);
            }
            default -> throw bad("Loot table", id, "the stand-in reads no number provider " + type);
        }
    }
}
