// Stand-in helper (not part of the real game): finds and reads data/asset files on the classpath (directories and jars).
package net.minecraft.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathResources {
    private ClasspathResources() {}

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClasspathResources.class.getClassLoader();
    }

    private static final java.util.Map<String, Set<String>> LISTED = new java.util.concurrent.ConcurrentHashMap<>();

    /** Names (e.g. "data/wannaboss/tags/items/x.json") of every file under a folder prefix such as "data/", sorted (scanned once, then cached). */
    public static Set<String> list(String prefix) {
        String pre = prefix.endsWith("/") ? prefix : prefix + "/";
        return LISTED.computeIfAbsent(pre, ClasspathResources::scan);
    }
    /** forgets the cached listings */
    public static void refresh() { LISTED.clear(); }

    private static Set<String> scan(String pre) {
        String top = pre.substring(0, pre.indexOf('/') + 1);
        Set<Path> dirs = new LinkedHashSet<>();   // classpath roots that are folders
        Set<File> jars = new LinkedHashSet<>();   // classpath roots that are jars
        try {
            Enumeration<URL> urls = loader().getResources(top);
            while (urls.hasMoreElements()) {
                String u = urls.nextElement().toString();
                if (u.startsWith("file:")) dirs.add(Path.of(new URL(u).toURI()).getParent());
                else if (u.startsWith("jar:file:")) jars.add(new File(new URL(u.substring(4, u.indexOf("!/"))).toURI()));
            }
        } catch (IOException | URISyntaxException | RuntimeException ignored) {}
        for (String cp : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (cp.isEmpty()) continue;
            File f = new File(cp).getAbsoluteFile();
            if (f.isDirectory()) dirs.add(f.toPath());
            else if (f.isFile() && cp.endsWith(".jar")) jars.add(f);
        }
        Set<String> out = new TreeSet<>();
        for (Path base : dirs) {
            Path start = base.resolve(pre);
            if (!Files.isDirectory(start)) continue;
            try (Stream<Path> s = Files.walk(start)) {
                s.filter(Files::isRegularFile).forEach(p -> out.add(base.relativize(p).toString().replace(File.separatorChar, '/')));
            } catch (IOException | RuntimeException ignored) {}
        }
        for (File f : jars) {
            try (JarFile jar = new JarFile(f)) {
                Enumeration<JarEntry> es = jar.entries();
                while (es.hasMoreElements()) {
                    JarEntry e = es.nextElement();
                    if (!e.isDirectory() && e.getName().startsWith(pre)) out.add(e.getName());
                }
            } catch (IOException | RuntimeException ignored) {}
        }
        return java.util.Collections.unmodifiableSet(out);
    }

    /** The text of every classpath file with this name, in classpath order (later ones override earlier ones). */
    public static List<String> readAll(String name) {
        List<String> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader().getResources(name);
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                if (!seen.add(u.toString())) continue;
                try (InputStream in = u.openStream()) { out.add(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
        return out;
    }

    /** The text of the first classpath file with this name, or null. */
    public static String read(String name) {
        try (InputStream in = loader().getResourceAsStream(name)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }
}
