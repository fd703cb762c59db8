package com.melnevan;

import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.level.ServerPlayer;

/**
 * Remembers which players have banished the Echo.
 *
 * <p>The flag is stored as a persistent player attachment and is copied over on death.</p>
 */
public final class PlayerBanishment {
    /**
     * Saved with the player's data and carried to the respawned player, so dying never clears the
     * flag; only reset does.
     */
    private static final AttachmentType<Boolean> BANISHED = AttachmentRegistry.<Boolean>builder()
            .persistent(Codec.BOOL)
            .copyOnDeath()
            .initializer(() -> false)
            .buildAndRegister(MelneVan.id("banished_the_echo"));

    public static void initialize() {
        // Touch the holder so Fabric registers the attachment before any player loads.
    }

    public static boolean hasBanished(final ServerPlayer player) {
        return player.getAttachedOrElse(BANISHED, false);
    }

    public static void markBanished(final ServerPlayer player) {
        player.setAttached(BANISHED, true);
    }

    public static void reset(final ServerPlayer player) {
        // Removes the attachment instead of storing false; reads then fall back to false, the same
        // as a player who never banished.
        player.removeAttached(BANISHED);
    }

    private PlayerBanishment() {
    }
}
