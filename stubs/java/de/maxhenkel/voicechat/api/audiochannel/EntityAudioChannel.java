// Stand-in for Simple Voice Chat's EntityAudioChannel: audio heard around a (moving) entity.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.Entity;

public interface EntityAudioChannel extends AudioChannel {
    Entity getEntity();

    void setDistance(float distance);

    float getDistance();
}
