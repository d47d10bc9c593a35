// Stand-in for brigadier (not the real library): a cursor over a command line with small token readers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader implements ImmutableStringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public StringReader(StringReader other) { this.string = other.string; this.cursor = other.cursor; }

    @Override public String getString() { return string; }
    @Override public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public int getTotalLength() { return string.length(); }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char peek(int offset) { return string.charAt(cursor + offset); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) skip();
    }

    public static boolean isAllowedNumber(char c) { return (c >= '0' && c <= '9') || c == '.' || c == '-'; }

    public static boolean isQuotedStringStart(char c) { return c == '"' || c == '\''; }

    public static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readNumberText(String what) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) skip();
        String s = string.substring(start, cursor);
        if (s.isEmpty()) throw error("Expected " + what, start);
        return s;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumberText("integer");
        // If the number text does not parse, for example an int that overflows, the cursor stays
        // after the text here. Brigadier moves it back to the start before throwing. The same
        // holds for readLong, readDouble and readFloat.
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { throw error("Invalid integer '" + s + "'", start); }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumberText("long");
        try { return Long.parseLong(s); } catch (NumberFormatException e) { throw error("Invalid long '" + s + "'", start); }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumberText("double");
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { throw error("Invalid double '" + s + "'", start); }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumberText("float");
        try { return Float.parseFloat(s); } catch (NumberFormatException e) { throw error("Invalid float '" + s + "'", start); }
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char q = peek();
        if (!isQuotedStringStart(q)) throw error("a quoted string must start with a quote", cursor);
        skip();
        return readStringUntil(q);
    }

    public String readStringUntil(char terminator) throws CommandSyntaxException {
        StringBuilder sb = new StringBuilder();
        int start = cursor;
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != terminator && c != '\\') { cursor--; throw error("Invalid escape sequence '" + c + "' in quoted string", cursor); }
                sb.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == terminator) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        // This error points just after the opening quote, while brigadier reports the position at
        // the end of the input.
        throw error("Unclosed quoted string", start);
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char c = peek();
        if (isQuotedStringStart(c)) { skip(); return readStringUntil(c); }
        return readUnquotedString();
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String v = readString();
        if (v.isEmpty()) throw error("Expected bool", start);
        if (v.equals("true")) return true;
        if (v.equals("false")) return false;
        cursor = start;
        throw error("not true or false: " + v, start);
    }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'", cursor);
        skip();
    }

    /**
     * Each error gets a new exception type, so it cannot be matched by identity against
     * brigadier's BUILT_IN_EXCEPTIONS types, which the real reader throws.
     */
    private CommandSyntaxException error(String message, int at) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(string, at);
    }
}
