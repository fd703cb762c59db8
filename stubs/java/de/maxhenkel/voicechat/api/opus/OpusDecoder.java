// Stand-in for Simple Voice Chat's OpusDecoder: decodes one Opus frame to 48 kHz mono PCM (null: a lost frame).
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    short[] decode(byte[] encodedData);

    void close();
}
