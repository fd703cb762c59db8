// Stand-in for Minecraft's ResourceKey: a registry id plus an entry id, compared by value.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(Identifier registry, Identifier location) {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier location) {
        return new ResourceKey<>(registryKey.location(), location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(ROOT, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
