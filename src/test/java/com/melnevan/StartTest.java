/*
 * Drives the melnevan command tree end to end against the running game from GameTestBase, mostly
 * as the test player and once each as a guest and as the console. Each test types commands, then
 * checks the feedback lines, the sound packets sent to a player, the echo entities in the level
 * and the JSON config saved under CONFIG_DIR. The private helpers at the bottom turn a command
 * into its feedback lines, collect the echo entities, read sound ids from a player's sent packets
 * and ask the dispatcher for tab completions. Tests write MelneVan.CONFIG fields in place, so each
 * value holds for the rest of that test.
 */
package com.melnevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melnevan.entity.EncounterPhase;
import com.melnevan.entity.MelneVanEntity;

import de.maxhenkel.voicechat.standin.VoiceServer;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.fabricmc.loader.standin.Launcher;
import net.fabricmc.loader.standin.Output;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;

import org.junit.jupiter.api.Test;

class StartTest extends GameTestBase {
    /**
     * Reply expected when a second scare is started while one is still running.
     */
    private static final String BUSY = "A staged scare is already active for you.";

    @Test
    void startLoadsTheModAndWritesTheDefaultConfig() throws Exception {
        // The start log must report both features enabled; the whole log is the failure message,
        // so a mismatch shows what was printed.
        assertTrue(startLog.contains("Borrowed Echo initialized: encounters true / voice capture true"), startLog);
        // Comparing JSON trees ignores field order and whitespace, so the file written on start
        // must hold exactly the default-constructed values.
        assertEquals(new Gson().toJsonTree(new MelneVanConfig()), savedConfig());
        // The three inputs are an empty file, truncated JSON and a wrong type for configVersion;
        // each must make load() fall back to defaults instead of throwing.
        for (String broken : List.of("", "{\"configVersion\":", "{\"configVersion\":\"eight\"}")) {
            Files.writeString(CONFIG_DIR.resolve("borrowed_echo.json"), broken);
            assertEquals(new Gson().toJsonTree(new MelneVanConfig()), new Gson().toJsonTree(MelneVanConfig.load()), broken);
        }
    }

    @Test
    void commandTreeNeedsAnOperatorAPlayerAndAKnownSubcommand() {
        ServerPlayer guest = addPlayer("Guest", 0, 3.5, 3.5);
        // Brigadier reports a command whose requirement fails as unknown, so the 0 result and this
        // message show the tree is hidden from the guest.
        assertEquals(0, game.server.getCommands().performPrefixedCommand(guest.createCommandSourceStack(), "/melnevan sfx"));
        assertTrue(Output.lines().getLast().startsWith("[Guest] error: Unknown or incomplete command"), Output.lines().getLast());
        // No leading slash here; performPrefixedCommand accepts the command either way.
        game.server.getCommands().performPrefixedCommand(game.server.createCommandSourceStack(), "melnevan summon");
        assertEquals("[console] error: A player is required to run this command here", Output.lines().getLast());
        answers("melnevan nope", "error: Incorrect argument for command");
    }

    @Test
    void spawnCommandsPlaceTheEcho() {
        answers("melnevan summon", "Borrowed Echo awakened nearby.");
        MelneVanEntity echo = echo();
        // Only horizontal distance counts, since the height is checked on its own below.
        double distance = Math.hypot(echo.getX() - player.getX(), echo.getZ() - player.getZ());
        // The echo must land strictly between 9.2 and 15.8 blocks away, on the negative-Z side of
        // the player.
        assertTrue(distance > 9.2 && distance < 15.8 && echo.getZ() < player.getZ(), "at " + echo.position());
        assertEquals(64.0, echo.getY());
        assertEquals(EncounterPhase.WATCHING, echo.getEncounterPhase());
        assertTrue(sounds(player).contains("borrowed_echo:spawn_bone"));
        // The first echo is still alive, so a second summon is refused.
        answers("melnevan summon", "No safe spawn was found, or an encounter is already active.");
        echo.discard();
        answers("melnevan creature", "A passive-disguised Borrowed Echo awakened nearby.");
        // A random passive body must be a land one, since the ground here is dry.
        assertFalse(PassiveDisguises.isAquatic(echo().getMimickedEntityType().orElseThrow()));
        echo().discard();
        answers("melnevan disguise minecraft:cow", "Borrowed Echo copied minecraft:cow.");
        assertEquals("minecraft:cow", echo().getMimickedEntityType().orElseThrow());
        echo().discard();
        answers("melnevan disguise zombie", "That body is not in Borrowed Echo's non-hostile disguise list.");
        // Cod needs water and none exists yet, so the spawn search fails.
        answers("melnevan disguise cod", "No matching safe spawn was found, the body requires water, or an encounter is already active.");
        // A water volume on the negative-Z side, where spawns land, from Y 58 up to 63, just under
        // the echo's spawn height of 64.
        BlockPos from = new BlockPos(-16, 58, -17), to = new BlockPos(16, 63, -2);
        level.fillBlocks(from, to, Blocks.WATER.defaultBlockState());
        answers("melnevan disguise cod", "Borrowed Echo copied minecraft:cod.");
        assertTrue(echo().isInWater());
        echo().discard();
        // Turning the same volume back into stone restores dry ground for the later spawns.
        level.fillBlocks(from, to, Blocks.STONE.defaultBlockState());
        feedback("melnevan transform");
        assertEquals(EncounterPhase.TRANSFORMING, echo().getEncounterPhase());
        echo().discard();
        feedback("melnevan pacify");
        assertTrue(echo().isPacified());
        // A pacified echo does not block a new summon.
        feedback("melnevan summon");
        // Only the pacified one is removed, so echo() then finds the single watching echo.
        answers("melnevan removepacified", "Removed 1 pacified Borrowed Echo.");
        assertEquals(EncounterPhase.WATCHING, echo().getEncounterPhase());
    }

    @Test
    void ambushesSpawnBehindAndSleepNeedsABed() {
        feedback("melnevan ambush");
        // A plain ambush places the echo 0.65 blocks from the player.
        assertEquals(0.65, echo().position().distanceTo(player.position()), 1e-6);
        assertEquals(EncounterPhase.AMBUSH_WATCHING, echo().getEncounterPhase());
        answers("melnevan snapambush", "An encounter is already active.");
        echo().discard();
        answers("melnevan snapambush", "A broken-head Borrowed Echo appeared behind you.");
        // The snapping ambush sits at Z -0.15 instead.
        assertEquals(-0.15, echo().getZ(), 1e-6);
        assertEquals(EncounterPhase.AMBUSH_SNAPPING, echo().getEncounterPhase());
        echo().discard();
        // Refused while the player is awake.
        answers("melnevan sleep", "You must be sleeping in a bed with an open side and have no active encounter.");
        BlockPos foot = new BlockPos(5, 64, 5);
        // Facing south puts the head one block south of the foot at (5, 64, 5).
        var bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH);
        level.setBlockAndUpdate(foot, bed.setValue(BedBlock.PART, BedPart.FOOT));
        level.setBlockAndUpdate(foot.south(), bed.setValue(BedBlock.PART, BedPart.HEAD));
        // Sleeping targets the head block; the assertion makes sure the bed was accepted.
        assertTrue(player.startSleepInBed(foot.south()));
        answers("melnevan sleep", "A Borrowed Echo is watching beside the bed.");
        assertEquals(EncounterPhase.SLEEPING, echo().getEncounterPhase());
        // The echo stands beside the foot on the east, west or north side, never on the head side.
        assertTrue(List.of(foot.east(), foot.west(), foot.north()).contains(echo().blockPosition()), echo().blockPosition().toString());
    }

    @Test
    void scaresPlayTheirStepsOverTime() {
        // Private visibility, so every scare sound goes to this player.
        MelneVan.CONFIG.onlyForYourEyes = true;
        for (String scare : List.of("underwater", "cave", "midnight", "dawn")) {
            // Clearing first makes the sound count below belong to this scare only.
            player.connection.sent.clear();
            assertTrue(feedback("melnevan " + scare).getFirst().startsWith("[Player] Started the "), scare);
            int first = sounds(player).size();
            assertTrue(first > 0, scare);
            // A different scare is tried while this one runs; cave is swapped for dawn so the
            // second command is never the same scare.
            answers("melnevan " + (scare.equals("cave") ? "dawn" : "cave"), BUSY);
            // 220 ticks is 11 seconds at 20 ticks per second, time for more steps to send their
            // sounds.
            game.tick(220);
            assertTrue(sounds(player).size() > first, scare);
            // Some scares leave an echo behind; discarding it keeps the next iteration from seeing
            // a busy state.
            echoes().forEach(MelneVanEntity::discard);
        }
        player.connection.sent.clear();
        answers("melnevan echo", "Played the distant echo scare.");
        assertEquals(List.of("borrowed_echo:faint_activity"), sounds(player));
        // With no entity encounters at midday, a random pick can only be the faint distant sound.
        MelneVan.CONFIG.entityEncounterPercent = 0;
        level.setDayTime(6000);
        player.connection.sent.clear();
        answers("melnevan random");
        assertEquals(List.of("borrowed_echo:faint_activity"), sounds(player));
        // Now every encounter is an entity and never a behind ambush.
        MelneVan.CONFIG.entityEncounterPercent = 100;
        MelneVan.CONFIG.behindAmbushPercent = 0;
        answers("melnevan resetcooldown", "The next scheduler check will trigger an encounter.");
        // One scheduler check within 20 ticks must spawn exactly one echo.
        game.tick(20);
        assertEquals(1, echoes().size());
    }

    @Test
    void sfxPlaysOnlyForTheTyper() throws Exception {
        ServerPlayer other = addPlayer("Other", 2, 2.5, 0.5);
        List<String> list = feedback("melnevan sfx");
        // The listing starts with spawn_bone and its variant range 1 to 4.
        assertTrue(list.getFirst().startsWith("[Player] Borrowed Echo SFX: spawn_bone[1-4]"), list.getFirst());
        answers("melnevan sfx spawn_bone", "Played Borrowed Echo SFX: spawn_bone");
        assertEquals(List.of("borrowed_echo:spawn_bone"), sounds(player));
        // The other player is a few blocks away yet receives no sound packet.
        assertEquals(List.of(), sounds(other));
        answers("melnevan sfx spawn_bone 2", "Played Borrowed Echo SFX: spawn_bone variant 2");
        assertEquals("borrowed_echo:sfx.spawn_bone.2", sounds(player).getLast());
        answers("melnevan sfx spawn_bone 9", "error: Cannot play spawn_bone variant 9: valid variants are 1-4.");
        answers("melnevan sfx nope", "error: Unknown Borrowed Echo sound: nope");
        // Suggestions for the sound name are every registered name in sorted order.
        assertEquals(ModSounds.names().stream().sorted().toList(), completions("melnevan sfx "));
        // cave_break has variants 1 to 15, suggested as plain numbers.
        assertEquals(IntStream.rangeClosed(1, 15).mapToObj(String::valueOf).toList(), completions("melnevan sfx cave_break "));
    }

    @Test
    void visibilityHidesAPrivateEchoFromOthers() throws Exception {
        ServerPlayer other = addPlayer("Other", 0, 2.5, 0.5);
        // Shared is the default mode.
        answers("melnevan visibility", "Borrowed Echo encounter visibility: shared.");
        feedback("melnevan summon");
        MelneVanEntity echo = echo();
        // In shared mode the other player both tracks the echo and hears its spawn sound.
        assertTrue(level.getChunkSource().isTracked(echo, other) && sounds(other).contains("borrowed_echo:spawn_bone"));
        // Switching modes also applies to the echo already alive, and the new value is saved to
        // disk.
        answers("melnevan visibility only_for_your_eyes", "Borrowed Echo visibility set to only_for_your_eyes. Updated 1 active encounter.");
        assertTrue(savedConfig().get("onlyForYourEyes").getAsBoolean());
        assertFalse(level.getChunkSource().isTracked(echo, other));
        assertTrue(level.getChunkSource().isTracked(echo, player));
        echo.discard();
        other.connection.sent.clear();
        feedback("melnevan summon");
        // One tick lets entity tracking settle before checking it.
        game.tick();
        assertFalse(level.getChunkSource().isTracked(echo(), other));
        assertEquals(List.of(), sounds(other));
        assertTrue(sounds(player).contains("borrowed_echo:spawn_bone"));
        answers("melnevan visibility toggle", "Borrowed Echo visibility set to shared. Updated 1 active encounter.");
        assertTrue(level.getChunkSource().isTracked(echo(), other));
        // Toggling back restores the only changed field, so the saved file equals the defaults
        // again.
        assertEquals(new Gson().toJsonTree(new MelneVanConfig()), savedConfig());
    }

    @Test
    void loreGivesBooksAndDropsThemWhenFull() {
        // The first book lands in hotbar slot 0.
        answers("melnevan lore 3", "Given unfinished record 3.");
        assertEquals("Unfinished Record III", title(player.getInventory().getItem(0)));
        // The ten records fill slots 1 to 10, so record X ends in slot 10.
        answers("melnevan lore all", "Given all ten unfinished records.");
        assertEquals("Unfinished Record X", title(player.getInventory().getItem(10)));
        // The complete book takes the next free slot, 11.
        answers("melnevan lore complete");
        assertTrue(LoreBooks.isCompleteBook(player.getInventory().getItem(11)));
        // Filling slots 12 to 35 leaves no free slot in the 36-slot main inventory.
        for (int slot = 12; slot < 36; slot++) player.getInventory().setItem(slot, new ItemStack(Items.STONE));
        feedback("melnevan lore 1");
        // With no room the book drops as an item entity within 3 blocks of the player.
        assertEquals("Unfinished Record I", title(level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(3)).getFirst().getItem()));
        // The integer argument is bounded at 10, so Brigadier rejects 11 before the command runs.
        assertTrue(command("melnevan lore 11").getLast().startsWith("[Player] error: Integer must not be more than 10, found 11"));
    }

    @Test
    void banishmentAnswersFromTheAttachment() {
        String notBanished = "You have not personally banished the Borrowed Echo and can still be targeted.";
        answers("melnevan banishment", notBanished);
        PlayerBanishment.markBanished(player);
        answers("melnevan banishment", "You have personally banished the Borrowed Echo and cannot be targeted again.");
        // A banished player cannot be targeted, so an ambush is refused with the same reply as an
        // active encounter.
        answers("melnevan ambush", "An encounter is already active.");
        answers("melnevan banishment reset", "Your Borrowed Echo banishment protection was reset for testing.");
        answers("melnevan banishment", notBanished);
    }

    @Test
    void clipsAndClearClipsAnswer() {
        // No speech has been fed, so the count is zero before and after clearing.
        answers("melnevan clips", "In-memory voice clips for you: 0");
        answers("melnevan clearclips", "All in-memory Borrowed Echo voice clips were erased. New clips will continue recording.");
        answers("melnevan clips", "In-memory voice clips for you: 0");
    }

    @Test
    void stopClearsTheSchedulerAndTheClips() {
        // 1900 ms at 48 samples per ms: 1500 ms of a 170 Hz tone, then 400 ms of zeros that end
        // the phrase so one clip is kept.
        short[] speech = new short[1900 * 48];
        for (int i = 0; i < 1500 * 48; i++) speech[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 170 / 48_000));
        VoiceServer.speak(player, speech);
        answers("melnevan clips", "In-memory voice clips for you: 1");
        feedback("melnevan cave");
        // Stopping and relaunching with the same config directory checks that the running scare
        // and the stored clips do not survive a restart.
        game.stop();
        game = Launcher.start(CONFIG_DIR);
        player = game.player;
        // The cave scare starts instead of answering busy, so the scheduler state was cleared.
        answers("melnevan cave", "Started the cave sound sequence (forced for command testing).");
        answers("melnevan clips", "In-memory voice clips for you: 0");
    }

    private void answers(String command, String... lines) {
        // Each expected line gets the player prefix and the whole list must match, so extra
        // feedback fails; no lines at all means the command must be silent.
        assertEquals(Stream.of(lines).map(line -> "[Player] " + line).toList(), feedback(command));
    }

    private JsonObject savedConfig() throws Exception {
        return new Gson().fromJson(Files.readString(CONFIG_DIR.resolve("borrowed_echo.json")), JsonObject.class);
    }

    /** The command's feedback lines, without the packet lines. */
    private List<String> feedback(String text) {
        // The bracketed name matches any speaker, so packet lines for every player are dropped
        // too.
        return command(text).stream().filter(line -> !line.matches("\\[\\w+] (sound|stop sound|entity added|entities removed|payload) .*")).toList();
    }

    private List<MelneVanEntity> echoes() {
        // Scans every entity in the level, not just those near the player.
        return level.entities().stream().filter(MelneVanEntity.class::isInstance).map(MelneVanEntity.class::cast).toList();
    }

    private MelneVanEntity echo() {
        List<MelneVanEntity> echoes = echoes();
        // Fails the test unless exactly one echo exists.
        assertEquals(1, echoes.size());
        return echoes.getFirst();
    }

    private static List<String> sounds(ServerPlayer who) {
        // Lists every sound packet sent since the connection's log was last cleared, in send
        // order.
        return who.connection.sentOfType(ClientboundSoundPacket.class).stream().map(p -> p.getSoundId().toString()).toList();
    }

    private List<String> completions(String text) throws Exception {
        var dispatcher = game.server.getCommands().getDispatcher();
        // Suggestions are computed for the player's own source; get() waits on the future.
        return dispatcher.getCompletionSuggestions(dispatcher.parse(text, player.createCommandSourceStack())).get()
            .getList().stream().map(s -> s.getText()).toList();
    }

    private static String title(ItemStack stack) {
        // Reads the raw title, so the stack must be a written book.
        return stack.get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw();
    }
}
