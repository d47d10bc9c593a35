// Stand-in for brigadier (not the real library): a word, a quotable string or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) { this.type = type; }

    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }
    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }
    public static StringArgumentType greedyString() { return new StringArgumentType(StringType.GREEDY_PHRASE); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    public StringType getType() { return type; }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String s;
        if (type == StringType.GREEDY_PHRASE) {
            s = reader.getRemaining();
            reader.setCursor(reader.getTotalLength());
        } else if (type == StringType.SINGLE_WORD) {
            s = reader.readUnquotedString();
        } else {
            s = reader.readString();
        }
        // Brigadier returns an empty string here without error, while this stub throws when
        // nothing was read. A quoted "" still passes, since its quotes move the cursor.
        if (s.isEmpty() && reader.getCursor() == start) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Expected string")).createWithContext(reader);
        }
        return s;
    }

    @Override public String toString() { return "string(" + type + ")"; }
}
