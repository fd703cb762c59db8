/*
 * Plays a sound at a world position, either broadcast through the level or sent as a packet to one
 * player's connection so that only that player hears it.
 */
package com.melnevan;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Plays an encounter sound either for everyone nearby or, via a sound packet, only for the target player.
 */
public final class EncounterAudio {
    public static void play(ServerLevel level, ServerPlayer target, boolean onlyForTarget, Vec3 position,
                            SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (!onlyForTarget) {
            // A null player means no listener is left out of the broadcast.
            level.playSound(null, BlockPos.containing(position), sound, source, volume, pitch);
            return;
        }
        // The private path stops silently when there is no target or the target is in another
        // level.
        if (target == null || target.level() != level) {
            return;
        }

        // The packet needs a registry holder rather than the bare event, and takes its seed from
        // the target's own random source.
        target.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source,
                position.x, position.y, position.z, volume, pitch, target.getRandom().nextLong()));
    }

    private EncounterAudio() {
    }
}
