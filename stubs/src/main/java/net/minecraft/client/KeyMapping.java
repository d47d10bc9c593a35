// Stand-in for Minecraft 1.20.1 / Forge 47 (not the real game): a named key binding whose pressed state and click count the host sets by name.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final int defaultKey;
    private int key;
    @Nullable private final KeyConflictContext conflictContext;
    private boolean down, tapped;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, null, keyCode, category);
    }

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, context, keyCode, category);
    }

    private KeyMapping(String name, @Nullable KeyConflictContext context, int keyCode, String category) {
        this.name = name;
        this.conflictContext = context;
        this.defaultKey = keyCode;
        this.key = keyCode;
        this.category = category;
        synchronized (ALL) { ALL.put(name, this); }
    }

    /** true once per press made since the last call. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
    public boolean m_90857_() { return down; }
    /** Pressing (false to true) counts one click, as a key press does. */
    public void m_7249_(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }
    public Component m_90863_() { return Component.m_237113_(keyName(key)); }

    public String getName() { return name; }
    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }
    @Nullable public KeyConflictContext getKeyConflictContext() { return conflictContext; }
    public int clickCount() { return clickCount; }
    /** One full press and release. */
    public void click() { clickCount++; }
    public void release() { down = false; tapped = false; clickCount = 0; }

    // ---------------------------------------------------------------- registry of all mappings by name

    @Nullable public static KeyMapping get(String name) { synchronized (ALL) { return ALL.get(name); } }
    public static Collection<KeyMapping> all() { synchronized (ALL) { return Collections.unmodifiableCollection(ALL.values()); } }
    /** Sets the pressed state of the named mapping; false if there is none. */
    public static boolean set(String name, boolean down) {
        KeyMapping k = get(name);
        if (k == null) return false;
        k.m_7249_(down);
        return true;
    }
    /** One press and release of the named mapping: a click, and held down until the end of the next client tick; false if there is none. */
    public static boolean press(String name) {
        KeyMapping k = get(name);
        if (k == null) return false;
        if (k.down) k.click();
        else { k.m_7249_(true); k.tapped = true; }
        return true;
    }
    /** Lets go of the mappings press() held down (the client calls this at the end of its tick). */
    public static void releaseTapped() {
        for (KeyMapping k : all()) if (k.tapped) { k.tapped = false; k.down = false; }
    }
    /** Drops every queued click and pressed state (as opening a screen does). */
    public static void releaseAll() { for (KeyMapping k : all()) k.release(); }

    /** Letters and digits by their GLFW code, otherwise "key.<code>". */
    static String keyName(int code) {
        if ((code >= 'A' && code <= 'Z') || (code >= '0' && code <= '9')) return String.valueOf((char) code);
        return switch (code) {
            case 32 -> "Space";
            case 256 -> "Escape";
            case 257 -> "Enter";
            case 258 -> "Tab";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            case -100 -> "Left Button";
            case -99 -> "Right Button";
            default -> "key." + code;
        };
    }

    @Override public int compareTo(KeyMapping o) {
        int c = category.compareTo(o.category);
        return c != 0 ? c : name.compareTo(o.name);
    }
    @Override public String toString() { return "KeyMapping[" + name + "=" + keyName(key) + (down ? ", down" : "") + "]"; }
}
