// Stand-in for Simple Voice Chat's VoicechatApi: codecs, wrappers for game objects, positions, categories.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

public interface VoicechatApi {
    OpusEncoder createEncoder();

    OpusDecoder createDecoder();

    Entity fromEntity(Object entity);

    ServerLevel fromServerLevel(Object serverLevel);

    Position createPosition(double x, double y, double z);

    VolumeCategory.Builder volumeCategoryBuilder();
}
