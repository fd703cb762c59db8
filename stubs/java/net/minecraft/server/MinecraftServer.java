// Stand-in for Minecraft's (integrated) MinecraftServer: one flat overworld, the player list, the
// command tree and the tick loop body.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands;

    /** Builds the overworld and an empty command tree. */
    public MinecraftServer() {
        BuiltInRegistries.bootstrap();
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        commands = new Commands();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: permission level 4, no player; feedback printed as "[console] ...". */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, "console");
    }

    /** One server tick: END_SERVER_TICK listeners, then every level (entities, clock, tracking). */
    public void tickServer() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (ServerLevel level : levels.values()) level.tick();
    }
}
