// Stand-in for brigadier's Suggestion: one completion text replacing the input from a start index.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) implements Comparable<Suggestion> {
    public String getText() { return text; }
    public int getStart() { return start; }

    /** The input with this suggestion applied. */
    public String apply(String input) {
        return input.substring(0, start) + text;
    }

    @Override
    public int compareTo(Suggestion other) {
        // Whole numbers sort by value, everything else alphabetically.
        try {
            return Integer.compare(Integer.parseInt(text), Integer.parseInt(other.text));
        } catch (NumberFormatException e) {
            return text.compareToIgnoreCase(other.text);
        }
    }

    @Override
    public String toString() { return text; }
}
