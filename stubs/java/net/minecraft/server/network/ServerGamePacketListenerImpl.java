// Stand-in for Minecraft's ServerGamePacketListenerImpl (a player's connection): records and prints
// every packet sent to the player and hands it to the client when one is attached.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import net.fabricmc.loader.standin.Output;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** The player this connection serves; re-pointed at the new player on respawn. */
    public ServerPlayer player;
    public final List<Packet<?>> sent = Collections.synchronizedList(new ArrayList<>());
    /** Set by the client stand-in for the local player: receives every packet. */
    public volatile Consumer<Packet<?>> clientSink;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        Output.line("[" + player.getGameProfile().name() + "] " + packet);
        Consumer<Packet<?>> sink = clientSink;
        if (sink != null) sink.accept(packet);
    }

    /** Moves the player (the client would accept the new position). */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
    }

    /** The packets of one kind sent so far (for tests). */
    public <T> List<T> sentOfType(Class<T> type) {
        synchronized (sent) {
            return sent.stream().filter(type::isInstance).map(type::cast).toList();
        }
    }
}
