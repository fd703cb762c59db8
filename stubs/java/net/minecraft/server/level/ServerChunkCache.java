// Stand-in for Minecraft's ServerChunkCache (its entity tracker part): which players see which
// entity. An entity is shown to a player when it broadcasts to them and is within its type's
// tracking range (chunks * 16 blocks, horizontally); the player's connection gets an add packet
// when that starts and a remove packet when it stops or the entity goes away.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;
    private final Map<Entity, Set<ServerPlayer>> seenBy = new IdentityHashMap<>();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Re-evaluates who sees the entity at once. */
    public void addEntity(Entity entity) {
        update(entity, level.players());
    }

    /** Stops tracking the entity for everyone, sending each viewer a remove packet. */
    public void removeEntity(Entity entity) {
        Set<ServerPlayer> viewers = seenBy.remove(entity);
        if (viewers == null) return;
        for (ServerPlayer player : viewers) player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
    }

    /** A player left the level: it forgets everything it saw. */
    void removePlayer(ServerPlayer player) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Entity, Set<ServerPlayer>> e : seenBy.entrySet()) {
            if (e.getValue().remove(player)) ids.add(e.getKey().getId());
        }
        if (!ids.isEmpty()) player.connection.send(new ClientboundRemoveEntitiesPacket(ids.stream().mapToInt(Integer::intValue).toArray()));
    }

    public boolean isTracked(Entity entity, ServerPlayer player) {
        Set<ServerPlayer> viewers = seenBy.get(entity);
        return viewers != null && viewers.contains(player);
    }

    void updateAll() {
        List<ServerPlayer> players = level.players();
        for (Entity gone : new ArrayList<>(seenBy.keySet())) {
            if (!level.containsEntity(gone)) removeEntity(gone);
        }
        for (Entity entity : level.entities()) update(entity, players);
    }

    private void update(Entity entity, List<ServerPlayer> players) {
        boolean present = level.containsEntity(entity) && !entity.isRemoved();
        Set<ServerPlayer> viewers = seenBy.computeIfAbsent(entity, e -> new LinkedHashSet<>());
        viewers.removeIf(p -> !players.contains(p));
        double range = entity.getType().clientTrackingRange() * 16.0;
        for (ServerPlayer player : players) {
            double dx = entity.getX() - player.getX(), dz = entity.getZ() - player.getZ();
            boolean visible = present && player != entity && dx * dx + dz * dz <= range * range && entity.broadcastToPlayer(player);
            if (visible && viewers.add(player)) {
                player.connection.send(new ClientboundAddEntityPacket(entity));
            } else if (!visible && viewers.remove(player)) {
                player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
            }
        }
        if (viewers.isEmpty()) seenBy.remove(entity);
    }
}
