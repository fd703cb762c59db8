// Stand-in for Minecraft's Filterable: a raw value plus an optional chat-filtered version.
package net.minecraft.server.network;

import java.util.Optional;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }

    public T get(boolean filterEnabled) {
        return filterEnabled ? filtered.orElse(raw) : raw;
    }
}
