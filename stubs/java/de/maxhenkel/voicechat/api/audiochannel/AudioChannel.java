// Stand-in for Simple Voice Chat's AudioChannel: a stream of Opus frames sent to the listeners it reaches.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.ServerPlayer;

import java.util.UUID;
import java.util.function.Predicate;

public interface AudioChannel {
    UUID getId();

    void send(byte[] opusData);

    void setFilter(Predicate<ServerPlayer> filter);

    void setCategory(String category);

    String getCategory();

    void flush();

    boolean isClosed();
}
