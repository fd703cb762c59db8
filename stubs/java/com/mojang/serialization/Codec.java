// Stand-in for Mojang DataFixerUpper's Codec: converts a value to and from a plain saved object.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Boolean> BOOL = of(Boolean.class);

    Object encode(A value);

    A decode(Object saved);

    /** A codec for values stored as themselves; decoding checks the type. */
    private static <A> Codec<A> of(Class<A> type) {
        return new Codec<>() {
            public Object encode(A value) {
                return value;
            }

            public A decode(Object saved) {
                if (!type.isInstance(saved)) throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + saved);
                return type.cast(saved);
            }
        };
    }
}
