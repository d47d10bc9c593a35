// Stand-in for brigadier (not the real library): a node matched by a fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect,
            SingleRedirectModifier<S> modifier) {
        super(command, requirement, redirect, modifier);
        this.literal = literal;
    }

    @Override public String getName() { return literal; }
    @Override public String getUsageText() { return literal; }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        String s = reader.getString();
        int end = start + literal.length();
        if (s.startsWith(literal, start) && (end == s.length() || s.charAt(end) == ' ')) {
            reader.setCursor(end);
            contextBuilder.withNode(this, StringRange.between(start, end));
            return;
        }
        // Each failure builds a new SimpleCommandExceptionType in this stub, unlike brigadier,
        // which throws from its built-in literalIncorrect type; the message reads alike, but code
        // that checks the built-in type will not match.
        throw new SimpleCommandExceptionType(new LiteralMessage("Expected literal " + literal)).createWithContext(reader);
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) return builder.suggest(literal).buildFuture();
        return Suggestions.empty();
    }
}
