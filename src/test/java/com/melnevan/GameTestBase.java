package com.melnevan;

import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.loader.standin.Launcher;
import net.fabricmc.loader.standin.Output;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts a new world through the stand-in launcher for each test, with the mod loaded once per
 * process as Fabric would, and the default config.
 */
abstract class GameTestBase {
    static final Path CONFIG_DIR = Path.of("config");

    static {
        if (Files.exists(CONFIG_DIR)) {
            try (Stream<Path> files = Files.walk(CONFIG_DIR)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** What the first start logged: the mod loads once per process, before any test runs. */
    static String startLog;

    protected Launcher game;
    protected ServerPlayer player;
    protected ServerLevel level;

    @BeforeEach
    void startWorld() {
        if (startLog == null) {
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(log, true));
            try {
                game = Launcher.start(CONFIG_DIR);
            } finally {
                System.setErr(err);
            }
            startLog = log.toString();
            err.print(startLog);
        } else {
            game = Launcher.start(CONFIG_DIR);
        }
        player = game.player;
        level = game.server.overworld();
        MelneVan.CONFIG = new MelneVanConfig();
        Output.clear();
    }

    @AfterEach
    void stopWorld() {
        game.stop();
    }

    /** Runs a command as the local player and returns the lines it printed. */
    protected List<String> command(String text) {
        int from = Output.lines().size();
        game.command(text);
        return printedSince(from);
    }

    protected static List<String> printedSince(int from) {
        List<String> lines = Output.lines();
        return lines.subList(from, lines.size());
    }

    protected ServerPlayer addPlayer(String name, int permissionLevel, double x, double z) {
        ServerPlayer other = new ServerPlayer(game.server, level, new GameProfile(UUID.randomUUID(), name));
        other.permissionLevel = permissionLevel;
        other.snapTo(x, 64.0, z, 0.0F, 0.0F);
        game.server.getPlayerList().placeNewPlayer(other);
        return other;
    }
}
