package com.melnevan.voice;

import java.util.UUID;

/**
 * Captured mono 48 kHz PCM from one speaker.
 *
 * @param speaker speaker identity
 * @param pcm decoded samples
 * @param score clip score
 * @param capturedAtNanos capture time in nanoseconds
 */
public record VoiceClip(
        UUID speaker,
        short[] pcm,
        float score,
        long capturedAtNanos) {

    /**
     * Truncates: 1,000 samples give 20 ms, fewer than 48 give 0. The long multiply avoids int
     * overflow on long clips.
     */
    public int milliseconds() {
        return (int) (pcm.length * 1_000L / 48_000L);
    }
}
