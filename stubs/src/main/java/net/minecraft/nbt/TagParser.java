// Stand-in for Minecraft 1.20.1 (not the real game): parses SNBT text such as {Name:"x",Count:3b,List:[1,2]}.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors come as IllegalArgumentException here; the game's parser throws the checked
 * CommandSyntaxException.
 */
public class TagParser {
    private final String s;
    private int i;

    public TagParser(String s) { this.s = s; }

    /** parses a compound; throws IllegalArgumentException with the position on bad input */
    public static CompoundTag parseTag(String text) {
        TagParser p = new TagParser(text);
        CompoundTag t = p.readCompound();
        p.skip();
        if (p.i != p.s.length()) throw p.error("Unexpected trailing data");
        return t;
    }

    private IllegalArgumentException error(String msg) { return new IllegalArgumentException(msg + " at position " + i + ": " + s); }
    private void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    private boolean peek(char c) { skip(); return i < s.length() && s.charAt(i) == c; }
    private void expect(char c) { skip(); if (i >= s.length() || s.charAt(i) != c) throw error("Expected '" + c + "'"); i++; }

    public Tag readValue() {
        skip();
        if (i >= s.length()) throw error("Expected value");
        char c = s.charAt(i);
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return StringTag.valueOf(readQuoted());
        String word = readUnquoted();
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    public CompoundTag readCompound() {
        expect('{');
        CompoundTag t = new CompoundTag();
        if (peek('}')) { i++; return t; }
        do {
            skip();
            String key = (s.charAt(i) == '"' || s.charAt(i) == '\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            t.m_128365_(key, readValue());
        } while (next());
        expect('}');
        return t;
    }

    private boolean next() { if (peek(',')) { i++; return true; } return false; }

    private Tag readListOrArray() {
        expect('[');
        skip();
        if (i + 1 < s.length() && s.charAt(i + 1) == ';' && "BIL".indexOf(s.charAt(i)) >= 0) {
            char kind = s.charAt(i);
            i += 2;
            List<Number> vals = new ArrayList<>();
            if (!peek(']')) do {
                Tag v = readValue();
                // Any numeric tag is narrowed here, so [I;1.5d] gives 1; the game rejects elements
                // not of the array's own type.
                if (!(v instanceof NumericTag n)) throw error("Expected number in array");
                vals.add(n.getAsNumber());
            } while (next());
            expect(']');
            return kind == 'B' ? new ByteArrayTag(vals) : kind == 'I' ? new IntArrayTag(vals) : new LongArrayTag(vals);
        }
        ListTag l = new ListTag();
        if (!peek(']')) do {
            try { l.add(readValue()); } catch (UnsupportedOperationException e) { throw error("Mixed list element types"); }
        } while (next());
        expect(']');
        return l;
    }

    private String readQuoted() {
        char q = s.charAt(i++);
        StringBuilder b = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            // Any escaped character is kept here; the game accepts only an escaped backslash or
            // quote.
            if (c == '\\' && i < s.length()) b.append(s.charAt(i++));
            else if (c == q) return b.toString();
            else b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int st = i;
        while (i < s.length()) {
            char c = s.charAt(i);
            // isLetterOrDigit also admits non-ASCII letters and digits, which the game does not
            // allow unquoted.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+') i++; else break;
        }
        return s.substring(st, i);
    }

    private static Tag typed(String w) {
        if (w.equals("true")) return ByteTag.ONE;
        if (w.equals("false")) return ByteTag.ZERO;
        try {
            char last = Character.toLowerCase(w.charAt(w.length() - 1));
            String body = w.substring(0, w.length() - 1);
            switch (last) {
                case 'b': return ByteTag.valueOf(Byte.parseByte(body));
                case 's': return ShortTag.valueOf(Short.parseShort(body));
                case 'l': return LongTag.valueOf(Long.parseLong(body));
                case 'f': return FloatTag.valueOf(Float.parseFloat(body));
                case 'd': return DoubleTag.valueOf(Double.parseDouble(body));
                default:
            }
            if (w.matches("[-+]?\\d+")) return IntTag.valueOf(Integer.parseInt(w));
            // This reads 1e5 as a double; the game needs a decimal point, so it reads 1e5 as a
            // string.
            if (w.matches("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?")) return DoubleTag.valueOf(Double.parseDouble(w));
        } catch (NumberFormatException ignored) {}
        return StringTag.valueOf(w);
    }
}
