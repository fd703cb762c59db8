// Stand-in for Minecraft's Holder: wraps a value; registry holders answer tag membership.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    record Reference<T>(Registry<T> registry, T value) implements Holder<T> {
        public boolean is(TagKey<T> tag) {
            return registry.isInTag(tag, value);
        }
    }
}
