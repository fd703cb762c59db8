// Stand-in for Simple Voice Chat's MicrophonePacketEvent: fired on the voice thread for each microphone frame.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

public interface MicrophonePacketEvent extends PacketEvent<MicrophonePacket> {
}
