// Stand-in for Minecraft 1.20.1 (not the real game): chat text (literal or translated), with a style and appended siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.util.FormattedCharSequence;

import java.util.List;

public interface Component extends FormattedText {
    Style getStyle();
    List<Component> getSiblings();
    /** the text of this component alone (no siblings), translated */
    String contentsText();
    /** a component with the same contents and style but no siblings */
    MutableComponent plainCopy();
    /** a deep copy */
    MutableComponent m_6881_();

    /** the whole text: this component's contents, then each sibling's */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(contentsText());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }
    default FormattedCharSequence m_7532_() { String s = getString(); return () -> s; }

    static MutableComponent m_237113_(String text) { return new MutableComponent(MutableComponent.Contents.literal(text)); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    static MutableComponent m_237119_() { return m_237113_(""); }
    static MutableComponent empty() { return m_237119_(); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(MutableComponent.Contents.translatable(key, null, new Object[0])); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(MutableComponent.Contents.translatable(key, null, args)); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(MutableComponent.Contents.translatable(key, fallback, args));
    }

    /** JSON form of components, as written into books and sent to clients */
    class Serializer {
        private Serializer() {}

        public static String m_130703_(Component c) { return toJsonTree(c).toString(); }
        public static MutableComponent fromJson(String json) { return fromJsonTree(JsonParser.parseString(json)); }

        public static JsonElement toJsonTree(Component c) {
            JsonObject o = new JsonObject();
            MutableComponent.Contents k = c instanceof MutableComponent m ? m.contents() : MutableComponent.Contents.literal(c.contentsText());
            if (k.key() == null) o.addProperty("text", k.text());
            else {
                o.addProperty("translate", k.key());
                if (k.fallback() != null) o.addProperty("fallback", k.fallback());
                if (k.args().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : k.args()) {
                        // Numbers and booleans are written as JSON numbers and booleans here; the
                        // game's serializer writes every argument that is not a component as a
                        // string.
                        if (a instanceof Component ac) with.add(toJsonTree(ac));
                        else if (a instanceof Number n) with.add(n);
                        else if (a instanceof Boolean bo) with.add(bo);
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            }
            Style s = c.getStyle();
            if (s.color != null) o.addProperty("color", s.color.serialize());
            if (s.bold != null) o.addProperty("bold", s.bold);
            if (s.italic != null) o.addProperty("italic", s.italic);
            if (s.underlined != null) o.addProperty("underlined", s.underlined);
            if (s.strikethrough != null) o.addProperty("strikethrough", s.strikethrough);
            if (s.obfuscated != null) o.addProperty("obfuscated", s.obfuscated);
            if (s.insertion != null) o.addProperty("insertion", s.insertion);
            if (s.clickEvent != null) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.clickEvent.getAction().getName());
                e.addProperty("value", s.clickEvent.getValue());
                o.add("clickEvent", e);
            }
            // Only hover events holding a component are written; item and entity hovers are
            // dropped here, though the game writes all three.
            if (s.hoverEvent != null && s.hoverEvent.getValue() instanceof Component hv) {
                JsonObject e = new JsonObject();
                e.addProperty("action", s.hoverEvent.getAction().getName());
                e.add("contents", toJsonTree(hv));
                o.add("hoverEvent", e);
            }
            if (!c.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sib : c.getSiblings()) extra.add(toJsonTree(sib));
                o.add("extra", extra);
            }
            return o;
        }

        public static MutableComponent fromJsonTree(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement x : e.getAsJsonArray()) { MutableComponent c = fromJsonTree(x); if (out == null) out = c; else out.append(c); }
                // An empty array gives empty text here; the game throws a JsonParseException for
                // it.
                return out == null ? m_237119_() : out;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    JsonArray w = o.getAsJsonArray("with");
                    args = new Object[w.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = w.get(i);
                        args[i] = a.isJsonPrimitive() ? a.getAsJsonPrimitive().isNumber() ? a.getAsNumber() : a.getAsString() : fromJsonTree(a);
                    }
                }
                c = translatableWithFallback(o.get("translate").getAsString(), o.has("fallback") ? o.get("fallback").getAsString() : null, args);
            } else c = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
            Style s = Style.EMPTY;
            if (o.has("color")) s = s.withColor(TextColor.parseColor(o.get("color").getAsString()));
            if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.withUnderlined(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.withObfuscated(o.get("obfuscated").getAsBoolean());
            if (o.has("insertion")) s = s.withInsertion(o.get("insertion").getAsString());
            if (o.has("clickEvent")) {
                JsonObject ce = o.getAsJsonObject("clickEvent");
                // Any known action is accepted, open_file included, which the game drops when
                // reading a style from JSON.
                for (ClickEvent.Action a : ClickEvent.Action.values())
                    if (a.getName().equals(ce.get("action").getAsString())) s = s.withClickEvent(new ClickEvent(a, ce.get("value").getAsString()));
            }
            if (o.has("hoverEvent")) {
                JsonObject he = o.getAsJsonObject("hoverEvent");
                // Only show_text with contents is read; the game also reads item and entity hovers
                // and a legacy value field.
                if ("show_text".equals(he.get("action").getAsString()) && he.has("contents"))
                    s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, fromJsonTree(he.get("contents"))));
            }
            c.setStyle(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.append(fromJsonTree(x));
            return c;
        }
    }
}
