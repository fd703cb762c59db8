// Stand-in for Simple Voice Chat's OpusEncoder: encodes one 20 ms frame of 48 kHz mono PCM.
package de.maxhenkel.voicechat.api.opus;

public interface OpusEncoder {
    byte[] encode(short[] rawAudio);

    boolean isClosed();

    void close();
}
