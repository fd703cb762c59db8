// Stand-in for Fabric API's ServerPlayNetworking: sends a registered payload, through its codec, to a player's connection.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                PayloadTypeRegistry.clientboundPlay().codec(payload.type());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type() + " is not registered for clientbound play");
        }
        // Round trip through the codec, as the wire would.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        player.connection.send(new ClientboundCustomPayloadPacket(codec.decode(buffer)));
    }
}
