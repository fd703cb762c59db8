// Stand-in for brigadier's ParseResults: how far typed text matched the tree, with the errors met on the way.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    private final String input;
    private final S source;
    private final List<CommandNode<S>> nodes;
    private final Map<String, Object> arguments;
    private final int cursor;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(String input, S source, List<CommandNode<S>> nodes, Map<String, Object> arguments, int cursor,
            Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.input = input;
        this.source = source;
        this.nodes = List.copyOf(nodes);
        this.arguments = arguments;
        this.cursor = cursor;
        this.exceptions = Map.copyOf(exceptions);
    }

    public String getInput() { return input; }
    public S getSource() { return source; }
    public List<CommandNode<S>> getNodes() { return nodes; }
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }

    /** A reader positioned where parsing stopped; {@code canRead()} means unparsed text remains. */
    public StringReader getReader() {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        return reader;
    }

    /**
     * Brigadier's getContext returns a CommandContextBuilder. This stub builds a context whose
     * command comes from the last matched node.
     */
    public CommandContext<S> getContext() {
        Command<S> command = nodes.isEmpty() ? null : nodes.getLast().getCommand();
        return new CommandContext<>(source, arguments, command);
    }
}
