// Stand-in for Brigadier's CommandNode: a node of the command tree, with its children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Reads this node's text at the reader: the argument's value, or null for a literal. */
    public abstract Object parse(StringReader reader) throws CommandSyntaxException;

    /** The texts this node offers for the word the builder stands at. */
    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** Adds a child; one whose name is taken is merged into the child already there. */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) {
            throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child to any other CommandNode");
        }
        CommandNode<S> child = children.get(node.getName());
        if (child == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.getCommand() != null) {
            child.command = node.getCommand();
        }
        for (CommandNode<S> grandchild : node.getChildren()) {
            child.addChild(grandchild);
        }
    }

    /** The children to try at the reader: the literal its next word names, else the arguments. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        String word = input.getRemaining().split(" ", 2)[0];
        if (children.get(word) instanceof LiteralCommandNode) {
            return List.of(children.get(word));
        }
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : children.values()) {
            if (child instanceof ArgumentCommandNode) {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
