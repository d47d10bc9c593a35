// Stand-in for Minecraft 1.20.1 (not the real game): the server's advancements, read from data/<ns>/advancements/**.json on the classpath.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() { reload(); }

    // getAdvancement
    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }

    public void add(Advancement advancement) { advancements.put(advancement.getId(), advancement); }

    /** Reads every data/<namespace>/advancements/<path>.json visible to the class loader. */
    public void reload() {
        advancements.clear();
        Map<ResourceLocation, String> files = new LinkedHashMap<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = ServerAdvancementManager.class.getClassLoader();
            Enumeration<URL> roots = cl.getResources("data");
            while (roots.hasMoreElements()) collect(roots.nextElement(), files);
        } catch (IOException e) {
            throw new RuntimeException("Could not list advancement files", e);
        }
        for (Map.Entry<ResourceLocation, String> f : files.entrySet()) {
            // A file that fails to parse throws out of reload and leaves the table partial; the
            // game logs that file's error and loads the rest, and it also drops advancements whose
            // parent cannot be found, which this stub keeps.
            add(parse(f.getKey(), JsonParser.parseString(f.getValue()).getAsJsonObject()));
        }
    }

    private static void collect(URL root, Map<ResourceLocation, String> out) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path data;
            try { data = Paths.get(root.toURI()); } catch (URISyntaxException e) { throw new IOException(e); }
            List<Path> found = new ArrayList<>();
            try (Stream<Path> walk = Files.walk(data)) { walk.filter(Files::isRegularFile).forEach(found::add); }
            for (Path p : found) {
                String rel = data.relativize(p).toString().replace('\\', '/');
                ResourceLocation id = idOf(rel);
                // The first copy of an id found in classpath order is kept, whereas the game takes
                // the copy from the highest-priority data pack.
                if (id != null) out.putIfAbsent(id, Files.readString(p, StandardCharsets.UTF_8));
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection conn = (JarURLConnection) root.openConnection();
            conn.setUseCaches(false);
            try (JarFile jar = conn.getJarFile()) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry e = entries.nextElement();
                    if (e.isDirectory() || !e.getName().startsWith("data/")) continue;
                    ResourceLocation id = idOf(e.getName().substring("data/".length()));
                    if (id == null) continue;
                    try (InputStream in = jar.getInputStream(e)) {
                        out.putIfAbsent(id, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }

    /** "<ns>/advancements/<path>.json" to ns:path, else null. */
    private static ResourceLocation idOf(String rel) {
        String[] parts = rel.split("/", 3);
        if (parts.length < 3 || !parts[1].equals("advancements") || !parts[2].endsWith(".json")) return null;
        return new ResourceLocation(parts[0], parts[2].substring(0, parts[2].length() - ".json".length()));
    }

    static Advancement parse(ResourceLocation id, JsonObject json) {
        ResourceLocation parent = json.has("parent") ? new ResourceLocation(json.get("parent").getAsString()) : null;
        Advancement.DisplayInfo display = null;
        if (json.has("display")) {
            JsonObject d = json.getAsJsonObject("display");
            display = new Advancement.DisplayInfo(text(d.get("title")), text(d.get("description")),
                    d.has("frame") ? d.get("frame").getAsString() : "task",
                    !d.has("announce_to_chat") || d.get("announce_to_chat").getAsBoolean(),
                    d.has("hidden") && d.get("hidden").getAsBoolean());
        }
        // Missing or empty criteria are accepted, and a criterion without a trigger becomes
        // minecraft:impossible; the game rejects both with a JSON syntax error.
        Map<String, String> criteria = new LinkedHashMap<>();
        if (json.has("criteria")) {
            for (Map.Entry<String, JsonElement> c : json.getAsJsonObject("criteria").entrySet()) {
                JsonObject o = c.getValue().getAsJsonObject();
                criteria.put(c.getKey(), o.has("trigger") ? o.get("trigger").getAsString() : "minecraft:impossible");
            }
        }
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> g = new ArrayList<>();
                for (JsonElement c : (JsonArray) group) g.add(c.getAsString());
                requirements.add(g);
            }
        } else {
            // Without requirements every criterion is needed.
            for (String c : criteria.keySet()) requirements.add(List.of(c));
        }
        return new Advancement(id, parent, display, criteria, requirements);
    }

    /** A text component from JSON: a plain string, {"text": ...} or {"translate": ...}. */
    static Component text(JsonElement e) {
        if (e == null || e.isJsonNull()) return Component.m_237113_("");
        if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
        if (e.isJsonArray()) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement part : e.getAsJsonArray()) sb.append(text(part).getString());
            return Component.m_237113_(sb.toString());
        }
        JsonObject o = e.getAsJsonObject();
        if (o.has("translate")) return Component.m_237115_(o.get("translate").getAsString());
        return Component.m_237113_(o.has("text") ? o.get("text").getAsString() : "");
    }
}
