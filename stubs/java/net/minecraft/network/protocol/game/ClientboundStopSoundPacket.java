// Stand-in for Minecraft's ClientboundStopSoundPacket: stops a sound (by id and source) on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final Identifier name;

    public ClientboundStopSoundPacket(Identifier name, SoundSource source) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "stop sound " + name;
    }
}
