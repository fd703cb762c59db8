// Stand-in for Simple Voice Chat's LocationalAudioChannel: audio heard around a fixed point.
package de.maxhenkel.voicechat.api.audiochannel;

public interface LocationalAudioChannel extends AudioChannel {
    void setDistance(float distance);
}
