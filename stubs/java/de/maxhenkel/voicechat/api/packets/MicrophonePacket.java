// Stand-in for Simple Voice Chat's MicrophonePacket: one Opus frame from a player's microphone.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket {
    byte[] getOpusEncodedData();
}
