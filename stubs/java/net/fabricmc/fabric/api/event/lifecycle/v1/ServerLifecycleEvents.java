// Stand-in for Fabric API's ServerLifecycleEvents: stopping, fired by the launcher.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Only the stopping event exists here; Fabric API also has starting, started and stopped events.
 */
public final class ServerLifecycleEvents {
    public static final Event<ServerStopping> SERVER_STOPPING = EventFactory.createArrayBacked(ServerStopping.class,
            callbacks -> server -> {
                for (ServerStopping callback : callbacks) callback.onServerStopping(server);
            });

    private ServerLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }
}
