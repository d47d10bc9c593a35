// Stand-in for Minecraft 1.20.1 (not the real game): what hovering a piece of chat text shows (text only here).
package net.minecraft.network.chat;

import java.util.Objects;

public class HoverEvent {
    private final Action action;
    private final Object value;

    public HoverEvent(Action action, Object value) { this.action = action; this.value = value; }
    public Action getAction() { return action; }
    public Object getValue() { return value; }
    @Override public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }
    @Override public String toString() { return "HoverEvent{action=" + action + ", value=" + value + "}"; }

    /**
     * Plain names here; in the game each action is a typed class that also converts its value.
     */
    public enum Action {
        SHOW_TEXT("show_text"), SHOW_ITEM("show_item"), SHOW_ENTITY("show_entity");
        private final String name;
        Action(String name) { this.name = name; }
        public String getName() { return name; }
    }
}
