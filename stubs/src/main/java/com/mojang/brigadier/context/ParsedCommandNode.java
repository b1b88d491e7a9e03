// Stand-in for Brigadier's ParsedCommandNode: a node matched by a command line, and where.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public class ParsedCommandNode<S> {
    private final CommandNode<S> node;
    private final int start;
    private final int end;

    public ParsedCommandNode(CommandNode<S> node, int start, int end) {
        this.node = node;
        this.start = start;
        this.end = end;
    }

    public CommandNode<S> getNode() {
        return node;
    }

    /** Where the node's text starts in the line. */
    public int getStart() {
        return start;
    }

    /** Where the node's text ends in the line. */
    public int getEnd() {
        return end;
    }
}
