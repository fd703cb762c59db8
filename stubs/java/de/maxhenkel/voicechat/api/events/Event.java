// Stand-in for Simple Voice Chat's Event: base of the plug-in events.
package de.maxhenkel.voicechat.api.events;

public interface Event {
    boolean isCancellable();

    boolean cancel();

    boolean isCancelled();
}
