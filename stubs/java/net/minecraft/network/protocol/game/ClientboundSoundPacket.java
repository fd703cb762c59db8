// Stand-in for Minecraft's ClientboundSoundPacket: a sound to play at a position on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * The seed argument is ignored and not stored in this stub, while Minecraft's packet keeps it and
 * exposes it with getSeed.
 */
public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    private final Holder<SoundEvent> sound;
    private final SoundSource source;
    private final double x, y, z;
    private final float volume, pitch;

    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
    }

    public Identifier getSoundId() {
        return sound.value().location();
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "sound " + getSoundId() + " " + source.name() + " at " + round(x) + " " + round(y) + " " + round(z)
                + " volume " + round(volume) + " pitch " + round(pitch);
    }

    /** Two decimals at most, for stable printing. */
    public static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }
}
