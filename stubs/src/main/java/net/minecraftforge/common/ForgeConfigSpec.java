// Stand-in for Forge 47 (not the real thing): config values kept in memory, read from and written to a plain TOML-like file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;
    private boolean loaded;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() { return loaded; }
    public List<ConfigValue<?>> getValues() { return values; }

    /** Reads the file (values missing or invalid there take their defaults), then writes the full file back. */
    public synchronized void load(Path path) {
        // Forge has no such path method: its config tracker reads the file through NightConfig and
        // gives the spec the result, whereas here the spec parses and rewrites the file itself.
        Map<String, String> raw = new HashMap<>();
        if (Files.exists(path)) {
            try {
                raw = parse(Files.readAllLines(path, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> v : values) v.loadFrom(raw.get(String.join(".", v.path)));
        file = path;
        loaded = true;
        save();
    }

    public synchronized void unload() {
        loaded = false;
        file = null;
    }

    public synchronized void save() {
        if (file == null) return;
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, write(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each key and its value must sit on one line here; a value spread over several lines, as TOML
     * allows for arrays, is not joined up, unlike Forge's TOML reader.
     */
    private static Map<String, String> parse(List<String> lines) {
        Map<String, String> out = new HashMap<>();
        String section = "";
        for (String line : lines) {
            String s = stripComment(line).trim();
            if (s.isEmpty()) continue;
            if (s.startsWith("[") && s.endsWith("]")) {
                section = s.substring(1, s.length() - 1).trim();
                continue;
            }
            int eq = s.indexOf('=');
            if (eq <= 0) continue;
            String key = s.substring(0, eq).trim();
            out.put(section.isEmpty() ? key : section + "." + key, s.substring(eq + 1).trim());
        }
        return out;
    }

    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == '#' && !quoted) return line.substring(0, i);
        }
        return line;
    }

    private String write() {
        StringBuilder sb = new StringBuilder();
        String section = null;
        for (ConfigValue<?> v : values) {
            String parent = String.join(".", v.path.subList(0, v.path.size() - 1));
            String indent = "\t".repeat(v.path.size() - 1);
            if (!parent.equals(section)) {
                section = parent;
                if (!parent.isEmpty()) {
                    if (sb.length() > 0) sb.append('\n');
                    String c = sectionComments.get(parent);
                    if (c != null) comment(sb, "\t".repeat(v.path.size() - 2), c);
                    sb.append("\t".repeat(v.path.size() - 2)).append('[').append(parent).append("]\n");
                }
            }
            if (v.comment != null) comment(sb, indent, v.comment);
            if (v.rangeText != null) sb.append(indent).append("#").append(v.rangeText).append('\n');
            sb.append(indent).append(v.path.get(v.path.size() - 1)).append(" = ").append(format(v.current)).append('\n');
        }
        return sb.toString();
    }

    private static void comment(StringBuilder sb, String indent, String text) {
        for (String l : text.split("\n")) sb.append(indent).append('#').append(l).append('\n');
    }

    static String format(Object o) {
        if (o instanceof String || o instanceof Enum<?>) return '"' + o.toString().replace("\"", "\\\"") + '"';
        if (o instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object e : list) parts.add(format(e));
            return "[" + String.join(", ", parts) + "]";
        }
        return String.valueOf(o);
    }

    static String unquote(String s) {
        s = s.trim();
        if (s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'")))
            return s.substring(1, s.length() - 1).replace("\\\"", "\"");
        return s;
    }

    // ------------------------------------------------------------------------------------------------

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public Builder comment(String... comment) {
            pendingComment = String.join("\n", comment);
            return this;
        }

        public Builder push(String name) {
            return push(List.of(name.split("\\.")));
        }

        public Builder push(List<String> names) {
            path.addAll(names);
            if (pendingComment != null) sectionComments.put(String.join(".", path), pendingComment);
            pendingComment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > path.size()) throw new IllegalArgumentException("pop " + count + " with only " + path.size() + " pushed");
            for (int i = 0; i < count; i++) path.removeLast();
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(V v, String name, String rangeText) {
            List<String> full = new ArrayList<>(path);
            full.addAll(Arrays.asList(name.split("\\.")));
            v.path = List.copyOf(full);
            v.comment = pendingComment;
            v.rangeText = rangeText;
            pendingComment = null;
            for (ConfigValue<?> o : values)
                if (o.path.equals(v.path)) throw new IllegalArgumentException("Config value " + String.join(".", v.path) + " defined twice");
            values.add(v);
            return v;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return define(name, defaultValue, o -> o != null && defaultValue.getClass().isInstance(o));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            Function<String, Object> parser = s -> parseLike(defaultValue, s);
            return add(new ConfigValue<>(defaultValue, (Function<String, T>) (Function<String, ?>) parser, validator), name, null);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), name, "true or false");
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, min, max), name, "Range: " + min + " ~ " + max);
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(defaultValue, min, max), name, "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(defaultValue, min, max), name, "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return defineEnum(name, defaultValue, defaultValue.getDeclaringClass().getEnumConstants());
        }

        @SafeVarargs
        public final <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue, V... acceptable) {
            List<V> ok = List.of(acceptable);
            List<String> names = new ArrayList<>();
            for (V v : ok) names.add(v.name());
            return add(new EnumValue<>(defaultValue, ok), name, "Allowed Values: " + String.join(", ", names));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }
    }

    static Object parseLike(Object sample, String s) {
        if (sample instanceof Boolean) return Boolean.parseBoolean(s.trim());
        if (sample instanceof Integer) return Integer.parseInt(s.trim());
        if (sample instanceof Long) return Long.parseLong(s.trim());
        if (sample instanceof Double) return Double.parseDouble(s.trim());
        if (sample instanceof Float) return Float.parseFloat(s.trim());
        if (sample instanceof List<?> l) return parseList(s, l.isEmpty() ? "" : l.get(0));
        if (sample instanceof Enum<?> e) return enumValue(e.getDeclaringClass(), unquote(s));
        return unquote(s);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class c, String name) {
        return Enum.valueOf(c, name.toUpperCase(Locale.ROOT));
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> parseList(String s, Object sample) {
        s = s.trim();
        if (!s.startsWith("[") || !s.endsWith("]")) throw new IllegalArgumentException("not a list: " + s);
        List<T> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char c : s.substring(1, s.length() - 1).toCharArray()) {
            if (c == '"') quoted = !quoted;
            if (c == ',' && !quoted) {
                if (!cur.toString().isBlank()) out.add((T) parseLike(sample, cur.toString()));
                cur.setLength(0);
            } else cur.append(c);
        }
        if (!cur.toString().isBlank()) out.add((T) parseLike(sample, cur.toString()));
        return out;
    }

    // ------------------------------------------------------------------------------------------------

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Function<String, T> parser;
        private final Predicate<Object> validator;
        List<String> path;
        String comment;
        String rangeText;
        ForgeConfigSpec spec;
        T current;

        ConfigValue(T defaultValue, Function<String, T> parser, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.validator = validator;
        }

        void loadFrom(String raw) {
            T v = defaultValue;
            if (raw != null) {
                try {
                    T parsed = parser.apply(raw);
                    if (validator.test(parsed)) v = parsed;
                } catch (RuntimeException ignored) {
                    // an unreadable entry falls back to the default, which is written back
                }
            }
            current = v;
        }

        public T get() {
            if (spec == null) throw new IllegalStateException("config spec not built yet");
            if (!spec.loaded) throw new IllegalStateException("config not loaded yet");
            return current;
        }

        public void set(T value) {
            // Forge's set stores the value without testing it; this stub throws for a value its
            // validator refuses, such as an int outside the defined range.
            if (spec == null || !spec.loaded) throw new IllegalStateException("config not loaded yet");
            if (!validator.test(value)) throw new IllegalArgumentException("Invalid value " + value + " for " + String.join(".", path));
            current = value;
        }

        public void save() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("config not loaded yet");
            spec.save();
        }

        @Override
        public String toString() { return String.join(".", path) + "=" + current; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean def) {
            super(def, s -> {
                String t = s.trim().toLowerCase(Locale.ROOT);
                if (!t.equals("true") && !t.equals("false")) throw new IllegalArgumentException(s);
                return Boolean.parseBoolean(t);
            }, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int def, int min, int max) {
            super(def, s -> Integer.parseInt(s.trim()), o -> o instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long def, long min, long max) {
            super(def, s -> Long.parseLong(s.trim()), o -> o instanceof Long l && l >= min && l <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double def, double min, double max) {
            super(def, s -> Double.parseDouble(s.trim()), o -> o instanceof Double d && d >= min && d <= max);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T def, List<T> acceptable) {
            // Forge's default enum lookup ignores case; this stub upper-cases the text and needs
            // an exact match, so a constant not named in upper case is never read back and the
            // default is kept.
            super(def, s -> Enum.valueOf(def.getDeclaringClass(), unquote(s).toUpperCase(Locale.ROOT)), acceptable::contains);
        }
    }
}
