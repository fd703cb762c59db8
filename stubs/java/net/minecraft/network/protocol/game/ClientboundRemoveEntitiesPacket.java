// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: entities left a player's view.
package net.minecraft.network.protocol.game;

import java.util.Arrays;
import java.util.List;
import net.minecraft.network.protocol.Packet;

/**
 * getEntityIds gives a boxed, unmodifiable List<Integer> here, while Minecraft's packet returns an
 * IntList.
 */
public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    private final int[] ids;

    public ClientboundRemoveEntitiesPacket(int... ids) {
        this.ids = ids.clone();
    }

    public List<Integer> getEntityIds() {
        return Arrays.stream(ids).boxed().toList();
    }

    @Override
    public String toString() {
        return "entities removed " + Arrays.toString(ids);
    }
}
