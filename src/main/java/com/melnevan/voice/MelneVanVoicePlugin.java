/*
 * Connects the mod to the voice chat server API. Every microphone packet goes to a shared
 * VoiceClipBank, and the server-started event stores the API handle that playback needs.
 * playFromEntity and playAt pick a clip for a speaker and open a channel on an entity or a fixed
 * point, optionally limited to one listener. play then streams the clip through
 * ProcessedAudioSupplier in 960-sample frames. serverApi is nulled on shutdown, so each entry
 * point reads it once and returns false while it is absent.
 */
package com.melnevan.voice;

import com.melnevan.MelneVan;
import com.melnevan.entity.MelneVanEntity;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class MelneVanVoicePlugin implements VoicechatPlugin {
    /**
     * The field is static so the static entry points can reach it. start and stop follow the
     * server lifecycle events.
     */
    private static final VoiceClipBank CLIPS = new VoiceClipBank();
    /**
     * The field is volatile because voice chat events write it while game-side callers read it.
     */
    private static volatile VoicechatServerApi serverApi;

    @Override
    public String getPluginId() {
        return "borrowed_echo";
    }

    @Override
    public void initialize(VoicechatApi api) {
        MelneVan.LOGGER.info("Borrowed Echo connected to Simple Voice Chat API");
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::serverStarted);
        registration.registerEvent(MicrophonePacketEvent.class, CLIPS::accept);
        registration.registerEvent(VoicechatServerStoppedEvent.class, event -> shutdown());
    }

    private void serverStarted(VoicechatServerStartedEvent event) {
        serverApi = event.getVoicechat();
        CLIPS.start(serverApi);
        // Registers the category id that play assigns to every channel, so the two strings must
        // stay equal.
        serverApi.registerVolumeCategory(serverApi.volumeCategoryBuilder()
                .setId("borrowed_echo")
                .setName("Borrowed Echo")
                .setDescription("Stolen positional voices produced by the Borrowed Echo")
                .build());
    }

    public static void tick() {
        CLIPS.flushInactive();
    }

    public static boolean playFromEntity(MelneVanEntity entity, UUID speaker, boolean distorted, boolean faint) {
        // Reading the field once into a local means a shutdown during this method cannot null the
        // handle partway through.
        VoicechatServerApi api = serverApi;
        if (api == null || entity.isRemoved()) {
            return false;
        }
        VoiceClip clip = CLIPS.select(speaker, !distorted);
        if (clip == null) {
            return false;
        }
        EntityAudioChannel channel = api.createEntityAudioChannel(UUID.randomUUID(), api.fromEntity(entity));
        if (channel == null) {
            return false;
        }
        // For a target-only entity with no target, the new channel is flushed and playback
        // refused.
        if (entity.isOnlyForTarget()) {
            UUID listener = entity.getTargetUuid().orElse(null);
            if (listener == null) {
                channel.flush();
                return false;
            }
            channel.setFilter(connection -> listener.equals(connection.getUuid()));
        }
        channel.setDistance(MelneVan.CONFIG.voicePlaybackDistance);
        return play(channel, clip, distorted, faint);
    }

    public static boolean playAt(
            ServerLevel level,
            Vec3 location,
            UUID speaker,
            boolean distorted,
            boolean faint) {
        // A null audience means no filter, so everyone within the playback distance hears the
        // clip.
        return playAt(level, location, speaker, distorted, faint, null);
    }

    public static boolean playAt(
            ServerLevel level,
            Vec3 location,
            UUID speaker,
            boolean distorted,
            boolean faint,
            UUID audience) {
        VoicechatServerApi api = serverApi;
        if (api == null) {
            return false;
        }
        VoiceClip clip = CLIPS.select(speaker, !distorted);
        if (clip == null) {
            return false;
        }
        Position source = api.createPosition(location.x, location.y, location.z);
        LocationalAudioChannel channel = api.createLocationalAudioChannel(
                UUID.randomUUID(), api.fromServerLevel(level), source);
        if (channel == null) {
            return false;
        }
        if (audience != null) {
            channel.setFilter(connection -> audience.equals(connection.getUuid()));
        }
        channel.setDistance(MelneVan.CONFIG.voicePlaybackDistance);
        return play(channel, clip, distorted, faint);
    }

    private static boolean play(
            AudioChannel channel,
            VoiceClip clip,
            boolean distorted,
            boolean faint) {
        // This re-checks the handle because the server can stop between the caller's check and
        // this one.
        VoicechatServerApi api = serverApi;
        if (api == null) {
            return false;
        }
        channel.setCategory("borrowed_echo");
        // Each playback gets its own encoder, and the onStopped callback closes it and flushes the
        // channel.
        OpusEncoder encoder = api.createEncoder();
        AudioPlayer player = api.createAudioPlayer(
                channel,
                encoder,
                new ProcessedAudioSupplier(clip, distorted, faint));
        player.setOnStopped(() -> {
            channel.flush();
            if (!encoder.isClosed()) {
                encoder.close();
            }
        });
        player.startPlaying();
        return true;
    }

    public static boolean hasClips(UUID speaker) {
        return CLIPS.hasClips(speaker);
    }

    public static int clipCount(UUID speaker) {
        return CLIPS.clipCount(speaker);
    }

    public static void clearClips() {
        CLIPS.clear();
    }

    private static void shutdown() {
        // The bank is stopped first, and the handle is then cleared so later playback calls return
        // false.
        CLIPS.stop();
        serverApi = null;
    }

    /**
     * The audio player pulls frames from this supplier until it returns null.
     */
    private static final class ProcessedAudioSupplier implements Supplier<short[]> {
        private static final int FRAME_SIZE = 960;

        private final VoiceClip clip;
        private final boolean distorted;
        private final boolean faint;
        private short[] audio;
        private int position;

        private ProcessedAudioSupplier(
                VoiceClip clip,
                boolean distorted,
                boolean faint) {
            this.clip = clip;
            this.distorted = distorted;
            this.faint = faint;
        }

        @Override
        public short[] get() {
            // Processing is deferred to the first get. Each supplier draws a fresh seed, so
            // replays of one clip differ, and the echo is applied after the distortion.
            if (audio == null) {
                audio = clip.pcm();
                if (distorted && MelneVan.CONFIG.distortedVoice) {
                    audio = AudioEffects.corrupt(
                            audio,
                            MelneVan.CONFIG.voiceDistortionLevel,
                            ThreadLocalRandom.current().nextLong());
                }
                if (faint) {
                    audio = AudioEffects.faintEcho(audio);
                }
            }
            if (position >= audio.length) {
                return null;
            }
            // The last frame is zero-padded. For example, 2500 samples stream as 960, 960, then
            // 580 samples followed by 380 zeros.
            short[] result = new short[FRAME_SIZE];
            int count = Math.min(FRAME_SIZE, audio.length - position);
            System.arraycopy(audio, position, result, 0, count);
            position += count;
            return result;
        }
    }
}
