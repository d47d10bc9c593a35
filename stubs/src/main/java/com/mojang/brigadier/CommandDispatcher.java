// Stand-in for brigadier (not the real library): registers command trees, parses a line against them, runs it and lists completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the tree under the root; a literal registered twice merges its children into the first one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node now under the root, which is the earlier one when the name was already
        // taken; brigadier returns the freshly built node instead.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            // Brigadier throws its built-in unknown-command and unknown-argument exceptions here
            // rather than plain messages.
            String what = parse.getContext().getRange().isEmpty() ? "no such command" : "bad argument";
            throw error(what, reader.getString(), reader.getCursor());
        }
        String input = reader.getString();
        CommandContext<S> context = parse.getContext().build(input);
        S source = context.getSource();
        CommandContext<S> current = context;
        // Follows one chain with one source and runs only the last command; brigadier also forks
        // over multi-source redirect modifiers, adds up the results and notifies a result
        // consumer.
        while (current.getChild() != null) {
            SingleRedirectModifier<S> modifier = current.getRedirectModifier();
            if (modifier != null) source = modifier.apply(current.copyFor(source));
            current = current.getChild();
        }
        if (current.getCommand() == null) throw error("no command matches", input, input.length());
        return current.getCommand().run(current.copyFor(source));
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            // A RuntimeException from parse escapes here, where brigadier wraps it as a dispatcher
            // parse exception.
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw error("unexpected text after an argument", reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    CommandContextBuilder<S> childContext = new CommandContextBuilder<>(this, source, child.getRedirect(), reader.getCursor());
                    ParseResults<S> parse = parseNodes(child.getRedirect(), reader, childContext);
                    context.withChild(parse.getContext());
                    return new ParseResults<>(context, parse.getReader(), parse.getExceptions());
                }
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            // Best: the whole line read, then no errors, then the furthest read.
            potentials.sort(Comparator.<ParseResults<S>>comparingInt(p -> p.getReader().canRead() ? 1 : 0)
                    .thenComparingInt(p -> p.getExceptions().isEmpty() ? 0 : 1)
                    .thenComparingInt(p -> -p.getReader().getCursor()));
            // The furthest-read key is this stub's own; brigadier sorts by the first two keys
            // only.
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, original, errors);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        String full = parse.getReader().getString();
        String truncated = full.substring(0, Math.min(cursor, full.length()));
        CommandContextBuilder<S> ctx = parse.getContext();
        while (ctx.getChild() != null && ctx.getChild().getRange().getStart() <= cursor) ctx = ctx.getChild();
        CommandNode<S> parent = ctx.getRootNode();
        int start = ctx.getRange().getStart();
        for (ParsedCommandNode<S> n : ctx.getNodes()) {
            if (n.getRange().getEnd() < cursor) {
                // A node that ends before the cursor is done: its children are what comes next.
                parent = n.getNode().getRedirect() != null ? n.getNode().getRedirect() : n.getNode();
                start = n.getRange().getEnd() + 1;
            } else {
                start = n.getRange().getStart();
                break;
            }
        }
        start = Math.min(start, truncated.length());
        CommandContext<S> context = ctx.build(truncated);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(ctx.getSource())) continue;
            try {
                // Each provider is awaited in turn and runtime exceptions are dropped too, where
                // brigadier merges the futures once all finish and ignores only syntax exceptions.
                all.add(child.listSuggestions(context, new SuggestionsBuilder(truncated, start)).join());
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // A provider that cannot answer adds nothing.
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(full, all));
    }

    private void usage(CommandNode<S> node, S source, List<String> out, String prefix, boolean restricted) {
        if (restricted && !node.canUse(source)) return;
        if (node.getCommand() != null && !prefix.isEmpty()) out.add(prefix);
        if (node.getRedirect() != null) {
            out.add(prefix.isEmpty() ? "-> " + node.getRedirect().getUsageText() : prefix + " -> " + node.getRedirect().getUsageText());
            return;
        }
        for (CommandNode<S> child : node.getChildren()) {
            usage(child, source, out, prefix.isEmpty() ? child.getUsageText() : prefix + " " + child.getUsageText(), restricted);
        }
    }

    private static CommandSyntaxException error(String message, String input, int cursor) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(input, cursor);
    }
}
