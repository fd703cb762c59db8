// Stand-in for Minecraft's SharedSuggestionProvider: suggests the candidates matching the typed text.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** Suggests each candidate that starts with the typed text, or has a word (after '_', '.', '/') that does. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (matchesSubStr(typed, candidate.toLowerCase(Locale.ROOT))) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; i <= candidate.length(); i++) {
            boolean wordStart = i == 0 || "_./".indexOf(candidate.charAt(i - 1)) >= 0;
            if (wordStart && candidate.startsWith(typed, i)) return true;
        }
        return false;
    }
}
