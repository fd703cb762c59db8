// Stand-in for Minecraft's Registry: entries by id in registration order, reverse lookup, and tags.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> idOf = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return registry.add(key.location(), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return registry.add(id, value);
    }

    /**
     * Entries can be added at any time here, unlike Minecraft, which freezes its built-in
     * registries after bootstrap and then rejects new entries.
     */
    public synchronized <E extends T> E add(Identifier id, E value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        byId.put(id, value);
        idOf.put(value, id);
        return value;
    }

    public synchronized T getValue(Identifier id) {
        return byId.get(id);
    }

    public synchronized java.util.Optional<T> getOptional(Identifier id) {
        return java.util.Optional.ofNullable(byId.get(id));
    }

    public synchronized T getValue(ResourceKey<T> key) {
        return byId.get(key.location());
    }

    public synchronized Identifier getKey(T value) {
        return idOf.get(value);
    }

    public Holder<T> wrapAsHolder(T value) {
        return new Holder.Reference<>(this, value);
    }

    /** The registered holder for a key; throws if the key is unknown. */
    public Holder<T> getOrThrow(ResourceKey<T> key) {
        T value = getValue(key);
        if (value == null) throw new IllegalStateException("Missing key " + key);
        return wrapAsHolder(value);
    }

    /** Stand-in for data-pack tags: adds values to a tag of this registry. */
    @SafeVarargs
    public final synchronized void bindTag(TagKey<T> tag, T... values) {
        Set<T> members = tags.computeIfAbsent(tag, t -> java.util.Collections.newSetFromMap(new IdentityHashMap<>()));
        members.addAll(java.util.Arrays.asList(values));
    }

    public synchronized boolean isInTag(TagKey<T> tag, T value) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }
}
