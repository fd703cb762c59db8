// Stand-in for Simple Voice Chat's PacketEvent: a voice packet with its sender's connection.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

public interface PacketEvent<T> extends ServerEvent {
    T getPacket();

    VoicechatConnection getSenderConnection();
}
