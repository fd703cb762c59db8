// Stand-in for Minecraft's Commands: the server's command dispatcher (the launcher fills it through
// Fabric's CommandRegistrationCallback) and running typed commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    /**
     * Starts empty: Minecraft's own Commands registers the vanilla commands into its dispatcher
     * when constructed, while this stub's dispatcher holds only what callers register.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    /** Runs a command (leading '/' optional); failures go back to the source. Returns the result, 0 on failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(text, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
        }
        return 0;
    }

    public enum CommandSelection {
        INTEGRATED
    }
}
