// Stand-in for Minecraft 1.20.1 (not the real game): the boolean game rules the mod and the stand-in read, by key.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<String, Key<BooleanValue>> KEYS = new LinkedHashMap<>();
    /**
     * Only three rules exist in this stub; Minecraft's GameRules holds many more, so other keys
     * cannot be looked up.
     */
    public static final Key<BooleanValue> f_46134_ = bool("doMobSpawning", true);
    public static final Key<BooleanValue> f_46140_ = bool("doDaylightCycle", true);
    public static final Key<BooleanValue> f_46150_ = bool("doWeatherCycle", true);

    private final Map<Key<?>, Object> rules = new LinkedHashMap<>();

    public GameRules() {
        for (Key<BooleanValue> k : KEYS.values()) rules.put(k, new BooleanValue(k.defaultValue));
    }

    private static Key<BooleanValue> bool(String id, boolean def) {
        Key<BooleanValue> k = new Key<>(id, def);
        KEYS.put(id, k);
        return k;
    }
    public static Map<String, Key<BooleanValue>> keys() { return KEYS; }

    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) { return (T) rules.get(key); }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public static final class Key<T> {
        private final String id;
        private final boolean defaultValue;

        private Key(String id, boolean defaultValue) { this.id = id; this.defaultValue = defaultValue; }
        public String m_46328_() { return id; }
        @Override public String toString() { return id; }
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }
        public boolean m_46223_() { return value; }
        /**
         * Ignores the server, unlike Minecraft, which passes it to the rule's change callback.
         */
        public void m_46246_(boolean value, @Nullable MinecraftServer server) { this.value = value; }
        @Override public String toString() { return Boolean.toString(value); }
    }
}
