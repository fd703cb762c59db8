// Stand-in for Fabric API's AttachmentRegistry: builds and registers attachment types by id.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> Builder<A> builder() { return new Builder<>(); }

    /** Every registered type (stand-in helper for loading). */
    public static List<AttachmentType<?>> all() { return new ArrayList<>(TYPES.values()); }

    private record Type<A>(Identifier identifier, Codec<A> persistenceCodec, boolean copyOnDeath) implements AttachmentType<A> {
    }

    public static final class Builder<A> {
        private Codec<A> codec;
        private boolean copyOnDeath;

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> copyOnDeath() {
            copyOnDeath = true;
            return this;
        }

        /**
         * The initializer is ignored here, whereas Fabric API keeps it to create a default value
         * when no value is attached yet.
         */
        public Builder<A> initializer(Supplier<A> initializer) {
            return this;
        }

        public AttachmentType<A> buildAndRegister(Identifier id) {
            AttachmentType<A> type = new Type<>(id, codec, copyOnDeath);
            if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Duplicate attachment " + id);
            return type;
        }
    }
}
