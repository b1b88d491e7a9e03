// Stand-in for Brigadier's CommandContext: the source, the line and the arguments parsed from it.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final List<ParsedCommandNode<S>> nodes;

    /** Nothing of the line parsed yet. */
    public CommandContext(S source, String input) {
        this(source, input, Map.of(), null, List.of());
    }

    private CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command,
            List<ParsedCommandNode<S>> nodes) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.nodes = nodes;
    }

    /** With one more node matched from start to end; its command is the one to run, an argument's value is kept. */
    public CommandContext<S> withNode(CommandNode<S> node, int start, int end, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(arguments);
        if (value != null) {
            more.put(node.getName(), value);
        }
        List<ParsedCommandNode<S>> matched = new ArrayList<>(nodes);
        matched.add(new ParsedCommandNode<>(node, start, end));
        return new CommandContext<>(source, input, more, node.getCommand(), matched);
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    /** The value parsed for the named argument. */
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + type);
        }
        return type.cast(value);
    }
}
