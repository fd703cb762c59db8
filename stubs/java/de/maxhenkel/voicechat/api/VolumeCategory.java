// Stand-in for Simple Voice Chat's VolumeCategory: a named volume slider clients show for a kind of audio.
package de.maxhenkel.voicechat.api;

public interface VolumeCategory {
    interface Builder {
        Builder setId(String id);

        Builder setName(String name);

        Builder setDescription(String description);

        VolumeCategory build();
    }
}
