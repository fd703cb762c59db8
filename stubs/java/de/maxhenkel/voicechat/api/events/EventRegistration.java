// Stand-in for Simple Voice Chat's EventRegistration: plug-ins subscribe to events here.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent);
}
