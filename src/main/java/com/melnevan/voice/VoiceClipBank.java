package com.melnevan.voice;

import com.melnevan.MelneVan;
import com.melnevan.MelneVanConfig;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Records short spoken phrases from voice chat microphone packets and keeps the most recent ones per
 * speaker.
 *
 * <p>{@link #accept} runs on the voice chat thread; every other method runs on the server thread. All
 * state is guarded by this object's lock.
 */
public final class VoiceClipBank {
    /**
     * 48 kHz mono, as voice chat decodes it.
     */
    private static final int SAMPLES_PER_MILLISECOND = 48;
    private static final long NANOS_PER_MINUTE = 60_000_000_000L;

    private final Map<UUID, Speaker> speakers = new HashMap<>();
    private VoicechatServerApi api;

    public synchronized void start(VoicechatServerApi api) {
        this.api = api;
    }

    /**
     * Closes every decoder and forgets all speakers; capture resumes only after the next start.
     */
    public synchronized void stop() {
        dropAllSpeakers();
        api = null;
    }

    /**
     * Decodes one microphone packet and adds it to the speaker's current phrase. Packets are ignored while
     * capture is off, before start, and while the speaker's recording interval has not yet passed.
     */
    public void accept(MicrophonePacketEvent event) {
        MelneVanConfig config = MelneVan.CONFIG;
        if (config == null || !config.captureVoice) {
            return;
        }
        VoicechatConnection sender = event.getSenderConnection();
        if (sender == null || sender.getPlayer() == null) {
            return;
        }
        UUID uuid = sender.getPlayer().getUuid();
        byte[] data = event.getPacket().getOpusEncodedData();
        long now = System.nanoTime();
        synchronized (this) {
            if (api == null) {
                return;
            }
            Speaker speaker = speakers.get(uuid);
            if (speaker == null) {
                speaker = new Speaker(api.createDecoder(), now);
                speakers.put(uuid, speaker);
            }
            speaker.lastPacketNanos = now;
            if (data == null || data.length == 0) {
                // An empty packet marks the end of a transmission.
                finishPhrase(uuid, speaker, config, now);
                return;
            }
            short[] frame = speaker.decoder.decode(data);
            if (now < speaker.nextRecordingNanos) {
                return;
            }
            boolean voiced = level(frame, 0, frame.length) >= config.voiceActivityThreshold;
            if (speaker.length == 0 && !voiced) {
                return;
            }
            speaker.append(frame, voiced);
            long silenceMillis = speaker.trailingSilence / SAMPLES_PER_MILLISECOND;
            if (silenceMillis >= config.phraseEndingSilenceMilliseconds
                    || speaker.length >= config.maximumClipMilliseconds * SAMPLES_PER_MILLISECOND) {
                finishPhrase(uuid, speaker, config, now);
            }
        }
    }

    /**
     * Ends phrases whose speaker has sent nothing for the phrase-ending silence, drops clips past
     * retention and forgets speakers who have been silent for the inactive retention time.
     */
    public synchronized void flushInactive() {
        MelneVanConfig config = MelneVan.CONFIG;
        if (config == null) {
            return;
        }
        long now = System.nanoTime();
        Iterator<Map.Entry<UUID, Speaker>> iterator = speakers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Speaker> entry = iterator.next();
            Speaker speaker = entry.getValue();
            if (!config.captureVoice) {
                speaker.resetPhrase();
            } else if (speaker.length > 0
                    && now - speaker.lastPacketNanos >= config.phraseEndingSilenceMilliseconds * 1_000_000L) {
                finishPhrase(entry.getKey(), speaker, config, now);
            }
            speaker.clips.removeIf(clip -> expired(clip, config, now));
            if (now - speaker.lastPacketNanos >= config.inactiveSpeakerRetentionMinutes * NANOS_PER_MINUTE) {
                speaker.decoder.close();
                iterator.remove();
            }
        }
    }

    /**
     * Picks one usable clip of the speaker.
     *
     * @param preferClean true picks the best-scoring clip (ties go to the newest); false picks any at random
     * @return the clip, or null when the speaker has none
     */
    public synchronized VoiceClip select(UUID speaker, boolean preferClean) {
        List<VoiceClip> usable = usableClips(speaker);
        if (usable.isEmpty()) {
            return null;
        }
        if (preferClean) {
            return usable.stream().max(Comparator.comparingDouble(VoiceClip::score)
                    .thenComparingLong(VoiceClip::capturedAtNanos)).orElseThrow();
        }
        return usable.get(ThreadLocalRandom.current().nextInt(usable.size()));
    }

    public synchronized boolean hasClips(UUID speaker) {
        return !usableClips(speaker).isEmpty();
    }

    public synchronized int clipCount(UUID speaker) {
        return usableClips(speaker).size();
    }

    /**
     * Erases every clip, phrase and recording wait; capture continues with new speech.
     */
    public synchronized void clear() {
        dropAllSpeakers();
    }

    private List<VoiceClip> usableClips(UUID uuid) {
        Speaker speaker = speakers.get(uuid);
        MelneVanConfig config = MelneVan.CONFIG;
        if (speaker == null || config == null) {
            return List.of();
        }
        long now = System.nanoTime();
        List<VoiceClip> usable = new ArrayList<>();
        for (VoiceClip clip : speaker.clips) {
            if (!expired(clip, config, now)) {
                usable.add(clip);
            }
        }
        return usable;
    }

    private static boolean expired(VoiceClip clip, MelneVanConfig config, long now) {
        return now - clip.capturedAtNanos() >= config.voiceClipRetentionMinutes * NANOS_PER_MINUTE;
    }

    private void dropAllSpeakers() {
        for (Speaker speaker : speakers.values()) {
            speaker.decoder.close();
        }
        speakers.clear();
    }

    /**
     * Saves the phrase without its trailing silence when it is long enough, then starts the random wait
     * before the speaker's next clip.
     */
    private static void finishPhrase(UUID uuid, Speaker speaker, MelneVanConfig config, long now) {
        int end = Math.min(speaker.length - speaker.trailingSilence,
                config.maximumClipMilliseconds * SAMPLES_PER_MILLISECOND);
        short[] pcm = Arrays.copyOf(speaker.buffer, Math.max(0, end));
        float score = score(pcm, config.voiceActivityThreshold);
        speaker.resetPhrase();
        if (pcm.length < config.minimumClipMilliseconds * SAMPLES_PER_MILLISECOND) {
            return;
        }
        speaker.clips.addLast(new VoiceClip(uuid, pcm, score, now));
        while (speaker.clips.size() > Math.max(1, config.maximumClipsPerPlayer)) {
            speaker.clips.removeFirst();
        }
        int minimum = config.minimumClipRecordingIntervalMinutes;
        int maximum = Math.max(minimum, config.maximumClipRecordingIntervalMinutes);
        double minutes = minimum + ThreadLocalRandom.current().nextDouble() * (maximum - minimum);
        speaker.nextRecordingNanos = now + (long) (minutes * NANOS_PER_MINUTE);
    }

    /**
     * Root-mean-square level of 16-bit samples.
     */
    private static double level(short[] samples, int from, int to) {
        if (to <= from) {
            return 0.0;
        }
        double sum = 0.0;
        for (int i = from; i < to; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return Math.sqrt(sum / (to - from));
    }

    /**
     * Voiced fraction of the clip's 20 ms frames: 1.0 is steady speech, lower is patchier.
     */
    private static float score(short[] pcm, int threshold) {
        if (pcm.length == 0) {
            return 0.0F;
        }
        int frameSize = 20 * SAMPLES_PER_MILLISECOND;
        int frames = 0;
        int voiced = 0;
        for (int from = 0; from < pcm.length; from += frameSize) {
            frames++;
            if (level(pcm, from, Math.min(pcm.length, from + frameSize)) >= threshold) {
                voiced++;
            }
        }
        return (float) voiced / frames;
    }

    private static final class Speaker {
        private final OpusDecoder decoder;
        private final Deque<VoiceClip> clips = new ArrayDeque<>();
        private short[] buffer = new short[0];
        private int length;
        /**
         * Samples since the last voiced frame of the current phrase.
         */
        private int trailingSilence;
        private long lastPacketNanos;
        private long nextRecordingNanos;

        private Speaker(OpusDecoder decoder, long now) {
            this.decoder = decoder;
            this.lastPacketNanos = now;
            this.nextRecordingNanos = now;
        }

        private void append(short[] frame, boolean voiced) {
            if (length + frame.length > buffer.length) {
                buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + frame.length));
            }
            System.arraycopy(frame, 0, buffer, length, frame.length);
            length += frame.length;
            trailingSilence = voiced ? 0 : trailingSilence + frame.length;
        }

        private void resetPhrase() {
            buffer = new short[0];
            length = 0;
            trailingSilence = 0;
        }
    }
}
