// Stand-in for Minecraft 1.20.1 (not the real game): a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    /** literal text (key == null) or a translation key with its arguments and optional fallback */
    public record Contents(String text, String key, String fallback, Object[] args) {
        public static Contents literal(String text) { return new Contents(text, null, null, new Object[0]); }
        public static Contents translatable(String key, String fallback, Object[] args) { return new Contents(null, key, fallback, args == null ? new Object[0] : args); }

        /** the translated text with its arguments filled in (%s, %1$s, %%); the key itself when untranslated */
        public String render() {
            if (key == null) return text;
            Language lang = Language.getInstance();
            String format = fallback != null ? lang.getOrDefault(key, fallback) : lang.getOrDefault(key);
            try { return format(format); } catch (IllegalArgumentException e) { return format; }
        }

        private String format(String f) {
            StringBuilder b = new StringBuilder();
            int next = 0;
            for (int i = 0; i < f.length(); i++) {
                char c = f.charAt(i);
                if (c != '%') { b.append(c); continue; }
                if (i + 1 >= f.length()) throw new IllegalArgumentException("dangling %");
                char d = f.charAt(i + 1);
                if (d == '%') { b.append('%'); i++; continue; }
                if (d == 's') { b.append(arg(next++)); i++; continue; }
                int j = i + 1;
                while (j < f.length() && Character.isDigit(f.charAt(j))) j++;
                if (j > i + 1 && j + 1 < f.length() && f.charAt(j) == '$' && f.charAt(j + 1) == 's') {
                    b.append(arg(Integer.parseInt(f.substring(i + 1, j)) - 1));
                    i = j + 1;
                    continue;
                }
                throw new IllegalArgumentException("Unsupported format: " + f);
            }
            return b.toString();
        }

        private String arg(int i) {
            if (i < 0 || i >= args.length) throw new IllegalArgumentException("Missing argument " + i);
            Object a = args[i];
            return a instanceof Component c ? c.getString() : String.valueOf(a);
        }

        Contents deepCopy() {
            Object[] a = args.clone();
            for (int i = 0; i < a.length; i++) if (a[i] instanceof Component c) a[i] = c.m_6881_();
            return new Contents(text, key, fallback, a);
        }
    }

    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(Contents contents) { this.contents = contents; }

    public Contents contents() { return contents; }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }
    @Override public String contentsText() { return contents.render(); }
    /**
     * Keeps the style here; the game's plainCopy carries only the contents, with an empty style.
     */
    @Override public MutableComponent plainCopy() { return new MutableComponent(contents).setStyle(style); }
    /**
     * Deep here: siblings and component arguments are copied too, while the game copies only the
     * sibling list and shares its members.
     */
    @Override public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(contents.deepCopy()).setStyle(style);
        for (Component s : siblings) c.siblings.add(s.m_6881_());
        return c;
    }

    public MutableComponent setStyle(Style s) { this.style = s; return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String text) { return append(Component.m_237113_(text)); }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return setStyle(op.apply(style)); }
    public MutableComponent m_130940_(ChatFormatting f) { return setStyle(style.applyFormat(f)); }
    public MutableComponent m_130944_(ChatFormatting... fs) { return setStyle(style.applyFormats(fs)); }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof MutableComponent m && java.util.Objects.equals(m.contents.text(), contents.text())
                && java.util.Objects.equals(m.contents.key(), contents.key()) && java.util.Arrays.equals(m.contents.args(), contents.args())
                && m.style.equals(style) && m.siblings.equals(siblings));
    }
    @Override public int hashCode() { return java.util.Objects.hash(contents.text(), contents.key(), style, siblings); }
    /**
     * Gives the plain text here; the game's toString shows contents, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
