// Stand-in for Minecraft's PlayerList: the online players; joining, leaving and respawning.
package net.minecraft.server.players;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Joining and leaving only list the player and add it to or remove it from its level, without
 * Minecraft's login packets or data saving. respawn always uses the same level's shared spawn,
 * ignoring beds and other dimensions as Minecraft would not.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    /** The player joins: listed and added to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().removeEntity(player);
    }

    /** A new player object for the same profile and connection, at full health at the level spawn. */
    public ServerPlayer respawn(ServerPlayer dead, boolean keepAll) {
        ServerLevel level = dead.level();
        level.removeEntity(dead);
        ServerPlayer fresh = new ServerPlayer(server, level, dead.getGameProfile());
        fresh.connection = dead.connection;
        fresh.connection.player = fresh;
        fresh.restoreFrom(dead, keepAll);
        BlockPos spawn = level.getSharedSpawnPos();
        fresh.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        int index = players.indexOf(dead);
        if (index >= 0) players.set(index, fresh);
        else players.add(fresh);
        level.addFreshEntity(fresh);
        return fresh;
    }
}
