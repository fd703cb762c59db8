// Stand-in for Fabric API's AttachmentType: the key of data attached to entities (see Entity's
// getAttached/setAttached), optionally persistent (saved with a codec) and copied on death.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public interface AttachmentType<A> {
    Identifier identifier();

    /** Null when not persistent. */
    Codec<A> persistenceCodec();

    default boolean isPersistent() { return persistenceCodec() != null; }

    boolean copyOnDeath();
}
