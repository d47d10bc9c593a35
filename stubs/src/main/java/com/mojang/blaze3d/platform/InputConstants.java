// Stand-in for Minecraft 1.20.1 (not the real game): input kinds and keys by GLFW code.
package com.mojang.blaze3d.platform;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        /** The key of this kind with the given code (one instance per code). */
        public Key key(int code) { return keys.computeIfAbsent(code, c -> new Key(this, c, prefix + "." + keyName(this, c))); }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        Key(Type type, int value, String name) { this.type = type; this.value = value; this.name = name; }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }
        @Override public String toString() { return name; }
    }

    /**
     * Names only letters, digits, F1–F25 and six other keys, so 259 stays numeric where the game
     * names it backspace; scancodes also get these names here, where the game numbers them.
     */
    private static String keyName(Type type, int code) {
        if (type == Type.MOUSE) return code == 0 ? "left" : code == 1 ? "right" : code == 2 ? "middle" : String.valueOf(code + 1);
        if (code >= 65 && code <= 90) return String.valueOf((char) code).toLowerCase(Locale.ROOT);
        if (code >= 48 && code <= 57) return String.valueOf((char) code);
        return switch (code) {
            case 32 -> "space";
            case 256 -> "escape";
            case 257 -> "enter";
            case 258 -> "tab";
            case 340 -> "left.shift";
            case 341 -> "left.control";
            default -> code >= 290 && code <= 314 ? "f" + (code - 289) : String.valueOf(code);
        };
    }
}
