// Stand-in for Minecraft's Filterable: a raw value plus an optional chat-filtered version.
package net.minecraft.server.network;

public record Filterable<T>(T raw) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value);
    }
}
