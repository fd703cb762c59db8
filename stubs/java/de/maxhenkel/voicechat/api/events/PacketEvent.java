// Stand-in for Simple Voice Chat's PacketEvent: a voice packet with its sender's connection.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.Packet;

public interface PacketEvent<T extends Packet> extends ServerEvent {
    T getPacket();

    VoicechatConnection getSenderConnection();

    VoicechatConnection getReceiverConnection();
}
