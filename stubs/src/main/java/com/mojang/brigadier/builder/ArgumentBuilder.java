// Stand-in for brigadier (not the real library): fluent builder of a command node and its children.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.Collection;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> target;
    private SingleRedirectModifier<S> modifier;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        return then(argument.build());
    }

    public T then(CommandNode<S> argument) {
        if (target != null) throw new IllegalStateException("a redirecting node takes no children");
        // Children sit in a root node, so a repeated literal merges into the earlier one.
        arguments.addChild(argument);
        return getThis();
    }

    public Collection<CommandNode<S>> getArguments() { return arguments.getChildren(); }

    public T executes(Command<S> command) { this.command = command; return getThis(); }
    public Command<S> getCommand() { return command; }

    public T requires(Predicate<S> requirement) { this.requirement = requirement; return getThis(); }
    public Predicate<S> getRequirement() { return requirement; }

    public T redirect(CommandNode<S> target) { return redirect(target, null); }

    /**
     * Brigadier routes this through forward, wraps the modifier into a RedirectModifier and also
     * offers fork. This stub stores the single modifier as given and has no forking.
     */
    public T redirect(CommandNode<S> target, SingleRedirectModifier<S> modifier) {
        if (!arguments.getChildren().isEmpty()) throw new IllegalStateException("a node with children cannot redirect");
        this.target = target;
        this.modifier = modifier;
        return getThis();
    }

    public CommandNode<S> getRedirect() { return target; }
    public SingleRedirectModifier<S> getRedirectModifier() { return modifier; }

    public abstract CommandNode<S> build();
}
