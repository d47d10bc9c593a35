// Stand-in for Minecraft 1.20.1 (not the real game): a namespaced id "namespace:path".
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Bad ids throw IllegalArgumentException in this stub, while the game throws its own
        // ResourceLocationException, a RuntimeException, so code catching that type will not catch
        // these.
        if (!isValidNamespace(namespace)) throw new IllegalArgumentException("bad namespace character in " + namespace + ":" + path);
        if (!isValidPath(path)) throw new IllegalArgumentException("bad path character in " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        this(split(id)[0], split(id)[1]);
    }

    private static String[] split(String id) {
        int i = id.indexOf(':');
        if (i < 0) return new String[]{DEFAULT_NAMESPACE, id};
        return new String[]{i == 0 ? DEFAULT_NAMESPACE : id.substring(0, i), id.substring(i + 1)};
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    public static ResourceLocation parse(String id) { return new ResourceLocation(id); }
    public static ResourceLocation withDefaultNamespace(String path) { return new ResourceLocation(DEFAULT_NAMESPACE, path); }
    public static ResourceLocation of(String id, char sep) {
        int i = id.indexOf(sep);
        return i < 0 ? new ResourceLocation(DEFAULT_NAMESPACE, id) : new ResourceLocation(i == 0 ? DEFAULT_NAMESPACE : id.substring(0, i), id.substring(i + 1));
    }

    /** tryParse: null when the text is not a valid id. */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String[] p = split(id);
        return isValidNamespace(p[0]) && isValidPath(p[1]) ? new ResourceLocation(p[0], p[1]) : null;
    }

    public static boolean isValidNamespace(String s) {
        // An empty namespace is refused here, while the game's check accepts it; only the
        // two-argument constructor can pass one, since split turns ":path" into the default
        // namespace.
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) { char c = s.charAt(i); if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false; }
        return true;
    }
    public static boolean isValidPath(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) { char c = s.charAt(i); if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false; }
        return true;
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }
    public String m_214296_(String kind) { return kind + "." + namespace + "." + path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return this == o || (o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path));
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
