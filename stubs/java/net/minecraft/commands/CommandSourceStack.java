// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console), with
// what permission, and where its feedback goes (printed through Output).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.fabricmc.loader.standin.Output;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String name;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, String name) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * Here broadcastToAdmins is ignored and feedback only prints a line tagged with the source
     * name, unlike Minecraft, which messages the source and can also notify operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Output.line("[" + name + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        Output.line("[" + name + "] error: " + message.getString());
    }
}
