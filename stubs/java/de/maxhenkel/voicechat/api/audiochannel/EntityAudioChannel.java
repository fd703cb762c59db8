// Stand-in for Simple Voice Chat's EntityAudioChannel: audio heard around a (moving) entity.
package de.maxhenkel.voicechat.api.audiochannel;

public interface EntityAudioChannel extends AudioChannel {
    void setDistance(float distance);
}
