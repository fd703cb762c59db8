// Stand-in for Simple Voice Chat's AudioPlayer: pulls 20 ms frames, encodes them and sends them on a channel.
package de.maxhenkel.voicechat.api.audiochannel;

public interface AudioPlayer {
    void startPlaying();

    void setOnStopped(Runnable onStopped);
}
