// Stand-in helper (not part of the real game): tag contents read from data/<ns>/tags/<registry>/*.json on the classpath, plus entries added by code.
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ClasspathResources;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

public final class TagStore {
    private TagStore() {}

    /** raw entries per tag ("ns:path" or "#ns:path"): from files, then from code */
    private static final Map<TagKey<?>, List<String>> fileEntries = new HashMap<>();
    private static final Map<TagKey<?>, List<String>> codeEntries = new HashMap<>();
    /** the stand-in's vanilla contents; a file with "replace": true drops them */
    private static final Map<TagKey<?>, List<String>> vanillaEntries = new HashMap<>();
    private static final Set<TagKey<?>> replacedByFile = new HashSet<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> resolved = new HashMap<>();
    private static final Map<ResourceLocation, Set<ResourceLocation>> tagNamesByRegistry = new HashMap<>();

    public static synchronized boolean contains(TagKey<?> tag, ResourceLocation id) { return members(tag).contains(id); }

    /** every id in the tag, nested tags expanded */
    public static synchronized Set<ResourceLocation> members(TagKey<?> tag) {
        // Contents are resolved on the first lookup and cached until the next add clears the
        // cache, while the game binds tag contents once when data loads.
        Set<ResourceLocation> r = resolved.get(tag);
        if (r == null) {
            r = Collections.unmodifiableSet(resolve(tag, new HashSet<>()));
            resolved.put(tag, r);
        }
        return r;
    }

    /** every known tag of the registry (files on the classpath and tags code added to) that holds the id */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Stream<TagKey<T>> tagsOf(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        List<TagKey<T>> out = new ArrayList<>();
        for (TagKey<T> t : allTags(registry)) if (contains(t, id)) out.add(t);
        return out.stream();
    }

    /** every known tag of the registry */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Set<TagKey<T>> allTags(ResourceKey<? extends Registry<T>> registry) {
        Set<TagKey<T>> out = new LinkedHashSet<>();
        for (ResourceLocation name : fileTagNames(registry)) out.add(TagKey.m_203882_(registry, name));
        for (TagKey<?> t : vanillaEntries.keySet()) if (t.registry().m_135782_().equals(registry.m_135782_())) out.add((TagKey<T>) t);
        for (TagKey<?> t : codeEntries.keySet()) if (t.registry().m_135782_().equals(registry.m_135782_())) out.add((TagKey<T>) t);
        return out;
    }

    /** adds an entry (or "#ns:path" for a nested tag) to a tag, as code */
    public static synchronized void add(TagKey<?> tag, ResourceLocation id) { addRaw(tag, id.toString()); }
    private static void addRaw(TagKey<?> tag, String entry) {
        codeEntries.computeIfAbsent(tag, t -> new ArrayList<>()).add(entry);
        resolved.clear();
    }
    /** adds vanilla entries by id ("ns:path" or "#ns:path"), as the stand-in's built-in tag contents */
    public static synchronized void addAll(TagKey<?> tag, String... entries) {
        List<String> l = vanillaEntries.computeIfAbsent(tag, t -> new ArrayList<>());
        for (String e : entries) l.add(e.startsWith("#") ? "#" + new ResourceLocation(e.substring(1)) : new ResourceLocation(e).toString());
        resolved.clear();
    }

    /**
     * A nested tag with no entries, or one already on the visiting path, adds nothing. The game
     * instead refuses to load a tag that names a missing required tag.
     */
    private static Set<ResourceLocation> resolve(TagKey<?> tag, Set<TagKey<?>> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!visiting.add(tag)) return out;
        List<String> files = fileEntries(tag);
        List<String> raw = new ArrayList<>(replacedByFile.contains(tag) ? List.of() : vanillaEntries.getOrDefault(tag, List.of()));
        raw.addAll(files);
        raw.addAll(codeEntries.getOrDefault(tag, List.of()));
        for (String e : raw) {
            if (e.startsWith("#")) out.addAll(resolve(TagKey.m_203882_(tag.registry(), new ResourceLocation(e.substring(1))), visiting));
            else out.add(new ResourceLocation(e));
        }
        visiting.remove(tag);
        return out;
    }

    private static String fileName(ResourceKey<? extends Registry<?>> registry, ResourceLocation tag) {
        return "data/" + tag.m_135827_() + "/tags/" + Registries.tagsDirPath(registry) + "/" + tag.m_135815_() + ".json";
    }

    private static List<String> fileEntries(TagKey<?> tag) {
        return fileEntries.computeIfAbsent(tag, t -> {
            List<String> out = new ArrayList<>();
            for (String text : ClasspathResources.readAll(fileName(t.registry(), t.location()))) {
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                if (o.has("replace") && o.get("replace").getAsBoolean()) { out.clear(); replacedByFile.add(t); }
                JsonArray values = o.has("values") ? o.getAsJsonArray("values") : new JsonArray();
                // An object entry only gives its id. Its required flag is ignored, so an optional
                // id is kept even where the game would skip it as missing. No entry is checked
                // against the registry.
                for (JsonElement v : values) {
                    if (v.isJsonObject()) out.add(v.getAsJsonObject().get("id").getAsString());
                    else out.add(v.getAsString());
                }
            }
            return out;
        });
    }

    private static Set<ResourceLocation> fileTagNames(ResourceKey<? extends Registry<?>> registry) {
        return tagNamesByRegistry.computeIfAbsent(registry.m_135782_(), k -> {
            Set<ResourceLocation> out = new LinkedHashSet<>();
            String dir = "/tags/" + Registries.tagsDirPath(registry) + "/";
            for (String name : ClasspathResources.list("data/")) {
                // data/<ns>/tags/<dir>/<path>.json
                if (!name.endsWith(".json")) continue;
                int nsEnd = name.indexOf('/', 5);
                if (nsEnd < 0 || !name.startsWith(dir, nsEnd)) continue;
                String ns = name.substring(5, nsEnd);
                String path = name.substring(nsEnd + dir.length(), name.length() - 5);
                ResourceLocation id = ResourceLocation.m_135820_(ns + ":" + path);
                if (id != null) out.add(id);
            }
            return out;
        });
    }
}
