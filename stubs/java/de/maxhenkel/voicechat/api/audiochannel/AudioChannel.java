// Stand-in for Simple Voice Chat's AudioChannel: a stream of Opus frames sent to the listeners it reaches.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.ServerPlayer;

import java.util.function.Predicate;

public interface AudioChannel {
    void setFilter(Predicate<ServerPlayer> filter);

    void setCategory(String category);

    void flush();
}
