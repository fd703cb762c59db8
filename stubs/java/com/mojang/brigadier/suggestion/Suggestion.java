// Stand-in for brigadier's Suggestion: one completion text.
package com.mojang.brigadier.suggestion;

public record Suggestion(String text) implements Comparable<Suggestion> {
    public String getText() { return text; }

    @Override
    public int compareTo(Suggestion other) {
        // Whole numbers sort by value, everything else alphabetically.
        try {
            return Integer.compare(Integer.parseInt(text), Integer.parseInt(other.text));
        } catch (NumberFormatException e) {
            return text.compareToIgnoreCase(other.text);
        }
    }
}
