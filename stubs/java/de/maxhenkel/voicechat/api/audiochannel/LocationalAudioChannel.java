// Stand-in for Simple Voice Chat's LocationalAudioChannel: audio heard around a fixed point.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.Position;

public interface LocationalAudioChannel extends AudioChannel {
    Position getLocation();

    void updateLocation(Position position);

    void setDistance(float distance);

    float getDistance();
}
