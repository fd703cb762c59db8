// Stand-in for Simple Voice Chat's VoicechatServerApi: audio channels, audio players, connections, categories.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.UUID;
import java.util.function.Supplier;

public interface VoicechatServerApi extends VoicechatApi {
    EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity);

    LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position initialPosition);

    AudioPlayer createAudioPlayer(AudioChannel audioChannel, OpusEncoder encoder, Supplier<short[]> audioSupplier);

    void registerVolumeCategory(VolumeCategory category);
}
