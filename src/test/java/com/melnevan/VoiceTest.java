/*
 * Feeds synthetic speech into VoiceServer and checks how the mod records it into clips and plays
 * them back as echoes. say builds 48 kHz PCM with a tone and a trailing silence, clips reads the
 * count from the clips command, and echoSamples runs the echo command and counts the samples the
 * target decoded. Tests change MelneVan.CONFIG limits such as recording intervals, clip caps,
 * retention times, phrase-ending silence, distortion, visibility and playback distance, then check
 * clip counts, who received audio and how many samples arrived.
 */
package com.melnevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevan.entity.EncounterPhase;
import com.melnevan.entity.MelneVanEntity;
import com.melnevan.voice.MelneVanVoicePlugin;

import de.maxhenkel.voicechat.standin.VoiceServer;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class VoiceTest extends GameTestBase {
    /** A speech-like 170 Hz voice with harmonics and a slow syllable swell, then 400 ms of silence. */
    private static void say(ServerPlayer speaker, int milliseconds, int amplitude) {
        // 48 samples per millisecond; 1500 ms gives 91,200 samples, of which the last 19,200 stay
        // zero.
        short[] pcm = new short[(milliseconds + 400) * 48];
        for (int i = 0; i < milliseconds * 48; i++) {
            double t = i / 48_000.0;
            // The three partials weigh 1, 0.5 and 0.25, summing to 1.75.
            double tone = Math.sin(2 * Math.PI * 170 * t) + 0.5 * Math.sin(2 * Math.PI * 340 * t) + 0.25 * Math.sin(2 * Math.PI * 510 * t);
            // The swell runs from 0.7 to 1.0 at 3 Hz, and dividing by 1.75 keeps the peak within
            // amplitude, so 8000 fits in a short.
            pcm[i] = (short) (amplitude * (0.7 + 0.3 * Math.sin(2 * Math.PI * 3 * t)) * tone / 1.75);
        }
        VoiceServer.speak(speaker, pcm);
    }

    private int clips() {
        List<String> lines = command("melnevan clips");
        String last = lines.getLast();
        // The count is the last word of the final reply line.
        return Integer.parseInt(last.substring(last.lastIndexOf(' ') + 1));
    }

    /** Runs the echo command and returns the samples the player decoded from what they received. */
    private int echoSamples() {
        // Clearing first makes the decoded count cover only this echo.
        VoiceServer.clearReceived();
        command("melnevan echo");
        // Playback runs apart from the command, so the test waits for it before counting.
        VoiceServer.awaitPlayback();
        return VoiceServer.decoded(player.getUUID()).length;
    }

    @Test
    void speechThenSilenceRecordsOneClip() {
        say(player, 1500, 8000);
        // Packet lines may come with the reply, so only containment is checked.
        assertTrue(command("melnevan clips").contains("[Player] In-memory voice clips for you: 1"));
    }

    @Test
    void shortBurstsAndQuietAudioAreIgnoredClipsAreCappedAndTheRecordingIntervalIsKept() {
        // 200 ms is too short and amplitude 150 too quiet; neither records a clip.
        say(player, 200, 8000);
        say(player, 1500, 150);
        assertEquals(0, clips());
        // Zero intervals let every phrase record, so the cap of 2 alone drops the third.
        MelneVan.CONFIG.minimumClipRecordingIntervalMinutes = 0;
        MelneVan.CONFIG.maximumClipRecordingIntervalMinutes = 0;
        MelneVan.CONFIG.maximumClipsPerPlayer = 2;
        for (int i = 0; i < 3; i++) say(player, 1500, 8000);
        assertEquals(2, clips());
        command("melnevan clearclips");
        // A one-minute interval rejects the second phrase spoken straight after the first.
        MelneVan.CONFIG.minimumClipRecordingIntervalMinutes = 1;
        MelneVan.CONFIG.maximumClipRecordingIntervalMinutes = 1;
        say(player, 1500, 8000);
        say(player, 1500, 8000);
        assertEquals(1, clips());
    }

    @Test
    void captureOffKeepsNothingAndClearClipsLetsNewSpeechRecord() {
        // With capture off, speech leaves no clip; turning it back on records again.
        MelneVan.CONFIG.captureVoice = false;
        say(player, 1500, 8000);
        assertEquals(0, clips());
        MelneVan.CONFIG.captureVoice = true;
        say(player, 1500, 8000);
        assertEquals(1, clips());
        // Clearing keeps recording enabled, so the next phrase is stored.
        command("melnevan clearclips");
        assertEquals(0, clips());
        say(player, 1500, 8000);
        assertEquals(1, clips());
    }

    @Test
    void flushInactiveEndsUnfinishedPhrasesAndDropsOldClipsAndSilentSpeakers() throws InterruptedException {
        // 100 ms of silence now ends a phrase.
        MelneVan.CONFIG.phraseEndingSilenceMilliseconds = 100;
        // 72,000 samples is 1500 ms at 48 kHz with no trailing silence, so the phrase is left
        // unfinished when it is fed.
        short[] loud = new short[72_000];
        for (int i = 0; i < loud.length; i++) loud[i] = (short) (6000 * Math.sin(i * 0.02));
        VoiceServer.speak(player, loud);
        assertEquals(0, clips());
        // Waiting longer than the 100 ms silence lets the ticks that follow end the open phrase as
        // a clip.
        Thread.sleep(150);
        game.tick(5);
        assertEquals(1, clips());
        // Zero retention drops the stored clip on the next ticks.
        MelneVan.CONFIG.voiceClipRetentionMinutes = 0;
        game.tick(5);
        assertEquals(0, clips());
        MelneVan.CONFIG.voiceClipRetentionMinutes = 45;
        say(player, 1500, 8000);
        assertEquals(0, clips()); // still inside the recording interval
        // Zero speaker retention forgets the speaker, including the time of its last recording.
        MelneVan.CONFIG.inactiveSpeakerRetentionMinutes = 0;
        game.tick(5);
        MelneVan.CONFIG.inactiveSpeakerRetentionMinutes = 60;
        say(player, 1500, 8000);
        assertEquals(1, clips()); // the dropped speaker starts afresh
    }

    @Test
    void echoPlaysAnotherPlayersClipNearTheTarget() {
        // The speaker stands about 200 blocks from the target.
        ServerPlayer other = addPlayer("Other", 0, 200.5, 0.5);
        // Clips are cut at 1000 ms, so the 1500 ms phrase is shortened.
        MelneVan.CONFIG.maximumClipMilliseconds = 1000;
        say(other, 1500, 8000);
        MelneVan.CONFIG.mimicAnotherPlayerPercent = 100;
        MelneVan.CONFIG.distortedVoice = false;
        MelneVan.CONFIG.onlyForYourEyes = true; // the echo's sound then reaches the target at any distance
        int plain = echoSamples();
        ClientboundSoundPacket sound = player.connection.sentOfType(ClientboundSoundPacket.class).getLast();
        double distance = Math.hypot(sound.getX() - player.getX(), sound.getZ() - player.getZ());
        // The echo's sound is placed 9 to 19 blocks horizontally from the target.
        assertTrue(distance >= 9 && distance <= 19, "echo at " + distance);
        assertEquals(48_000 + 6_720, plain); // the clip cut at 1,000 ms, and the faint echo's 6,720 samples
        MelneVan.CONFIG.distortedVoice = true;
        boolean longer = false;
        // Distortion only sometimes lengthens the output, so up to 40 echoes are tried for one
        // longer than the plain one.
        for (int i = 0; i < 40 && !longer; i++) longer = echoSamples() > plain;
        assertTrue(longer, "no distorted echo in 40 tries");
    }

    @Test
    void onlyForYourEyesReachesOnlyTheTargetWhileSharedReachesEveryoneInRange() {
        ServerPlayer other = addPlayer("Other", 0, 2.5, 0.5);
        // Far stands about 300 blocks out, beyond the range of a shared echo.
        ServerPlayer far = addPlayer("Far", 0, 300.5, 0.5);
        say(other, 1500, 8000);
        MelneVan.CONFIG.mimicAnotherPlayerPercent = 100;
        MelneVan.CONFIG.onlyForYourEyes = true;
        assertTrue(echoSamples() > 0);
        // Private playback sends nothing to the other player standing close by.
        assertEquals(0, VoiceServer.received(other.getUUID()).size());
        MelneVan.CONFIG.onlyForYourEyes = false;
        assertTrue(echoSamples() > 0);
        // In shared mode the close player receives audio, while the distant one still gets none.
        assertFalse(VoiceServer.received(other.getUUID()).isEmpty());
        assertEquals(0, VoiceServer.received(far.getUUID()).size());
    }

    @Test
    void aWatchingEchoSpeaksThroughItsEntityChannel() {
        ServerPlayer other = addPlayer("Other", 0, 2.5, 0.5);
        say(other, 1500, 8000);
        MelneVan.CONFIG.mimicAnotherPlayerPercent = 100;
        // Only listeners within 3 blocks of the echo hear its voice.
        MelneVan.CONFIG.voicePlaybackDistance = 3;
        command("melnevan summon");
        MelneVanEntity echo = level.getEntitiesOfClass(MelneVanEntity.class, player.getBoundingBox().inflate(64)).getFirst();
        // Ticks the watching echo along before the listener is placed at its position.
        game.tick(149);
        VoiceServer.clearReceived();
        // With a 3-block range only a listener standing at the echo hears its voice, not the target 8 to 12 blocks off.
        ServerPlayer near = addPlayer("Near", 0, echo.getX(), echo.getZ());
        game.tick();
        VoiceServer.awaitPlayback();
        assertEquals(EncounterPhase.WATCHING, echo.getEncounterPhase());
        // A 1500 ms clip is 72,000 samples, plus the faint echo's 6,720.
        assertTrue(VoiceServer.decoded(near.getUUID()).length >= 72_000 + 6_720);
        assertEquals(0, VoiceServer.received(player.getUUID()).size());
    }

    @Test
    void playbackFailsWhileVoiceChatIsStopped() {
        ServerPlayer other = addPlayer("Other", 0, 2.5, 0.5);
        say(other, 1500, 8000);
        Vec3 at = new Vec3(10.5, 64, 0.5);
        // playAt reports success with true; once the voice server is stopped the same call returns
        // false.
        assertTrue(MelneVanVoicePlugin.playAt(level, at, other.getUUID(), false, true));
        VoiceServer.stop();
        assertFalse(MelneVanVoicePlugin.playAt(level, at, other.getUUID(), false, true));
    }
}
