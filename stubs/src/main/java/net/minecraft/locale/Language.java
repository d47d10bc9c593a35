// Stand-in for Minecraft 1.20.1 (not the real game): the en_us translations, read from assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.ClasspathResources;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    private Language() {}

    public static synchronized Language getInstance() {
        if (instance == null) {
            Language l = new Language();
            for (String name : ClasspathResources.list("assets/")) {
                if (!name.endsWith("/lang/en_us.json")) continue;
                for (String text : ClasspathResources.readAll(name)) {
                    JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) l.table.put(e.getKey(), e.getValue().getAsString());
                }
            }
            instance = l;
        }
        return instance;
    }

    public String getOrDefault(String key) { return table.getOrDefault(key, key); }
    public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
    public boolean has(String key) { return table.containsKey(key); }
    /** adds or replaces a translation (code-side) */
    public synchronized void put(String key, String value) { table.put(key, value); }
    /** forgets the loaded table; the next use reads the classpath again */
    public static synchronized void reload() { instance = null; }
}
