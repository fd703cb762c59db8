// Stand-in for brigadier's Suggestions: a sorted list of completion suggestions.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        // The TreeSet also drops texts that are equal ignoring case, which brigadier keeps.
        this.suggestions = List.copyOf(new TreeSet<>(suggestions));
    }

    public List<Suggestion> getList() { return suggestions; }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public static Suggestions merge(Collection<Suggestions> all) {
        List<Suggestion> merged = new ArrayList<>();
        for (Suggestions s : all) merged.addAll(s.suggestions);
        return new Suggestions(merged);
    }
}
