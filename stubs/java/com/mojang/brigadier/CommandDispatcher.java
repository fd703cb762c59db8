// Stand-in for brigadier's CommandDispatcher: registers the command tree, parses typed text against it,
// executes the matched node and answers completion suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /**
     * Brigadier's register returns the built literal node; this stub returns nothing.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, command, 0, source, List.of(), Map.of());
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, String input, int cursor, S source,
            List<CommandNode<S>> nodes, Map<String, Object> arguments) {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue; // a node the source may not use is invisible
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<CommandNode<S>> childNodes = new ArrayList<>(nodes);
            childNodes.add(child);
            ParseResults<S> result = childReader.getRemaining().length() >= 2
                    ? parseNodes(child, input, childReader.getCursor() + 1, source, childNodes, childArguments)
                    : new ParseResults<>(input, source, childNodes, childArguments, childReader.getCursor(), Map.of());
            // The first child that consumes all input wins at once. Brigadier sorts all successful
            // branches, preferring full consumption and then no errors.
            if (!result.getReader().canRead()) return result;
            if (best == null) best = result;
        }
        return best != null ? best : new ParseResults<>(input, source, nodes, arguments, cursor, errors);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getNodes().isEmpty()) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            throw new CommandSyntaxException("Incorrect argument for command");
        }
        CommandContext<S> context = parse.getContext();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        // Runs only this one command, while brigadier's execute also follows redirects and forks.
        return context.getCommand().run(context);
    }

    /** Completes the last word of the input, from the children of the node before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String text = parse.getInput();
        // Completion starts after the last space, found by re-parsing the text before it.
        // Brigadier takes the start from the parsed node ranges.
        int start = text.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        CommandContext<S> context = new CommandContext<>(parse.getSource(), Map.of(), null);
        if (start > 0) {
            ParseResults<S> before = parse(text.substring(0, start - 1), parse.getSource());
            if (before.getReader().canRead() || before.getNodes().isEmpty()) return Suggestions.empty();
            parent = before.getNodes().getLast();
            context = before.getContext();
        }
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.getSource())) continue;
            try {
                all.add(child.listSuggestions(context, new SuggestionsBuilder(text, start)).join());
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // a provider that fails offers nothing
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }
}
