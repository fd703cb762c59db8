// Stand-in for Minecraft's ClientLevel: the client's copy of a level, holding the local player and
// the mirrored entities the server sends.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.connection = connection;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Ticks every entity here (their client-side clocks). */
    public void tickEntities() {
        for (Entity entity : entities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
