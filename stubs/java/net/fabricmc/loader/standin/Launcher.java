// Stand-in launcher: plays Fabric Loader plus a singleplayer game (integrated server and client in
// one process). It calls the mod's entrypoints as their hosts would, starts a flat overworld with
// one operator player, ticks 20 times a second and runs the commands typed on standard input.
package net.fabricmc.loader.standin;

import com.mojang.authlib.GameProfile;
import com.terraformersmc.modmenu.api.ModMenuApi;

import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.standin.VoiceServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Launcher {
    private static ModMenuApi modMenu;
    private static Launcher running;

    public final MinecraftServer server;
    public final ServerPlayer player;

    private Launcher(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** Loads the mod once per process, then starts a new world (stopping the one before it). */
    public static synchronized Launcher start(Path configDir) {
        if (running != null) {
            running.stop();
        }
        if (modMenu == null) {
            Loader loader = Loader.INSTANCE;
            loader.setConfigDir(configDir);
            loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
            loader.getEntrypoints("voicechat", VoicechatPlugin.class).forEach(VoiceServer::load);
            modMenu = loader.getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        }
        MinecraftServer server = new MinecraftServer();
        // The command build context is passed as null here, while Fabric API hands command
        // listeners a non-null one.
        CommandRegistrationCallback.EVENT.invoker().register(
            server.getCommands().getDispatcher(), null, Commands.CommandSelection.INTEGRATED);
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
            new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        player.permissionLevel = 4;
        player.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        Minecraft.getInstance().connect(server, player);
        VoiceServer.start(server);
        running = new Launcher(server, player);
        return running;
    }

    public static ModMenuApi modMenu() {
        return modMenu;
    }

    /** One game tick: the server's tick, then one client tick and frame. */
    public void tick() {
        server.tickServer();
        Minecraft.getInstance().runTick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Runs a typed command as the local player (the respawned one after a death). */
    public void command(String command) {
        ServerPlayer current = server.getPlayerList().getPlayer(player.getUUID());
        server.getCommands().performPrefixedCommand((current != null ? current : player).createCommandSourceStack(), command);
    }

    public synchronized void stop() {
        if (running == this) {
            // Only the stopping event fires here; a real server also saves its worlds and then
            // fires the stopped event.
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
            VoiceServer.stop();
            running = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Launcher game = start(Path.of(args.length > 0 ? args[0] : "config"));
        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    typed.add(line.strip());
                }
            } catch (IOException e) {
                Output.line("input closed: " + e.getMessage());
            }
            typed.add("stop");
        }, "Console input");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            for (String line; (line = typed.poll()) != null; ) {
                if (line.equals("stop") || line.equals("/stop")) {
                    game.stop();
                    Output.line("Server stopped");
                    System.exit(0);
                }
                if (!line.isEmpty()) {
                    game.command(line);
                }
            }
            game.tick();
            TimeUnit.NANOSECONDS.sleep(Math.max(0L, next - System.nanoTime()));
        }
    }
}
