/*
 * Plays whole server-side echo encounters tick by tick and checks their outcomes. These include
 * the encounter phase, sounds and custom payloads sent to each player, blocks placed or broken,
 * health, dropped items, command chat output and saved data. Helpers list echoes in the overworld,
 * count sound packets by path, tick until a condition holds while reporting how many ticks it
 * took, and run commands as a chosen player while capturing what they print. chase() starts a
 * typed transform and teleports the echo once it chases, so that path tests begin from a known
 * spot.
 */
package com.melnevan;

import static com.melnevan.entity.EncounterPhase.*;
import static net.minecraft.world.InteractionHand.*;
import static org.junit.jupiter.api.Assertions.*;

import com.melnevan.entity.MelneVanEntity;

import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import net.fabricmc.loader.standin.Output;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.storage.*;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HuntTest extends GameTestBase {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * The same object as MelneVan.CONFIG, which the base class has just replaced, so edits here
     * reach the running mod.
     */
    private MelneVanConfig cfg;

    /**
     * JUnit runs the base class's startWorld first, so this sees the new config.
     */
    @BeforeEach
    void noDisguises() {
        cfg = MelneVan.CONFIG;
        cfg.passiveCreatureDisguisePercent = 0;
    }

    private List<MelneVanEntity> echoes() {
        return level.entities().stream().filter(e -> e instanceof MelneVanEntity).map(e -> (MelneVanEntity) e).toList();
    }

    private MelneVanEntity echo() {
        return echoes().getFirst();
    }

    private List<UUID> targets() {
        // Throws if any echo has no target.
        return echoes().stream().map(e -> e.getTargetUuid().orElseThrow()).toList();
    }

    private static long sounds(ServerPlayer p, String name) {
        // Counts every sound packet sent so far to that player with this sound path. The total
        // only grows, so tests compare it before and after.
        return p.connection.sentOfType(ClientboundSoundPacket.class).stream().filter(s -> s.getSoundId().getPath().equals(name)).count();
    }

    private static boolean sentPayload(ServerPlayer p, String name) {
        return p.connection.sentOfType(ClientboundCustomPayloadPacket.class).stream().anyMatch(s -> s.payload().type().id().getPath().equals(name));
    }

    private int until(int limit, BooleanSupplier done) {
        // Returns the 1-based tick on which done first held. The check runs after each tick, so
        // the result is at least 1.
        for (int t = 1; t <= limit; t++) {
            game.tick();
            if (done.getAsBoolean()) return t;
        }
        // fail throws. Its generic return only lets the method compile as int.
        return fail("not reached in " + limit + " ticks");
    }

    private void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        level.fillBlocks(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2), state);
    }

    private int solid(int x1, int y1, int z1, int x2, int y2, int z2) {
        int n = 0;
        // Counts non-air blocks in the inclusive box.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) if (!level.getBlockState(p).isAir()) n++;
        return n;
    }

    private boolean said(ServerPlayer p, String command, String part) {
        int from = Output.lines().size();
        // Runs the command as p and searches only the lines printed since it started.
        game.server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
        return printedSince(from).stream().anyMatch(l -> l.contains(part));
    }

    private static boolean printed(String part) {
        return Output.lines().stream().anyMatch(l -> l.contains(part));
    }

    private boolean banished(ServerPlayer p) {
        return said(p, "melnevan banishment", "You have personally banished");
    }

    /** A typed transform, ticked until the chase starts; the echo is then put at x 64 z. */
    private MelneVanEntity chase(double x, double z) {
        // The typed transform must report its rupture sequence before the chase is awaited.
        assertTrue(said(player, "melnevan transform", "began its rupture sequence"));
        MelneVanEntity e = echo();
        until(80, () -> e.getEncounterPhase() == CHASING);
        // Moving the echo after the chase has begun gives every path test a fixed starting point.
        e.snapTo(x, 64, z, 0, 0);
        return e;
    }

    @Test
    void huntWatchesThenFleesOrApproachesTransformsAndKills() {
        // A 0 percent chase chance makes the watching echo flee. A 100 percent lore chance
        // guarantees a drop.
        cfg.chaseBranchPercent = 0;
        cfg.loreDropPercent = 100;
        // The player already holds fragments 0 to 8, so the fragment dropped at the end must be
        // fragment 9.
        for (int i = 0; i < 9; i++) player.getInventory().setItem(i, LoreBooks.createFragment(i));
        command("melnevan summon");
        MelneVanEntity fleeing = echo();
        game.tick(100);
        // Counts the 100 ticks before it plus the ticks until watching ends. Every tick asserts
        // that the echo stays 10 blocks away, give or take 2.5.
        int watched = 100 + until(600, () -> {
            assertEquals(10, fleeing.distanceTo(player), 2.5);
            return fleeing.getEncounterPhase() != WATCHING;
        });
        // Watching must last 480 to 641 ticks in total.
        assertTrue(watched >= 480 && watched <= 641);
        assertEquals(FLEEING, fleeing.getEncounterPhase());
        until(361, fleeing::isRemoved);
        ItemEntity lore = level.getEntitiesOfClass(ItemEntity.class, fleeing.getBoundingBox().inflate(2)).getFirst();
        assertTrue(ItemStack.isSameItemSameComponents(LoreBooks.createFragment(9), lore.getItem()));

        cfg.chaseBranchPercent = 100;
        long gone = sounds(player, "disappear_flesh");
        command("melnevan summon");
        MelneVanEntity echo = echo();
        until(641, () -> echo.getEncounterPhase() == APPROACHING);
        until(600, () -> echo.getEncounterPhase() == TRANSFORMING);
        assertTrue(echo.distanceTo(player) <= 2.2);
        // The chase begins exactly 72 ticks after the transformation starts, during which 4
        // tearing sounds play.
        assertEquals(72, until(80, () -> echo.getEncounterPhase() == CHASING));
        assertEquals(4, sounds(player, "tearing"));
        until(60, () -> player.getHealth() < 20);
        // The first hit takes the player from 20 to exactly 10 health. A second hit kills within
        // 13 more ticks.
        assertEquals(10, player.getHealth());
        until(13, () -> !player.isAlive());
        assertTrue(sentPayload(player, "mimic_kill"));
        until(2, echo::isRemoved);
        // After the kill the echo is removed within 2 ticks and plays one more disappearing sound.
        assertEquals(gone + 1, sounds(player, "disappear_flesh"));
    }

    @Test
    void chaseBuildsPillarsBridgesGapsAndBreaksWalls() {
        // With 1000 health, the chase's hits cannot end the test before the building checks
        // finish.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        player.setHealth(1000);
        cfg.maximumBlocksBrokenPerPass = 1;
        // The player stands on a 4-block stone pillar at y 64 to 67. The echo at x 4 must build
        // its own column to 3 blocks and climb above y 67.
        fill(0, 64, 0, 0, 67, 0, STONE);
        player.snapTo(0.5, 68, 0.5, 0, 0);
        MelneVanEntity echo = chase(4.5, 0.5);
        until(60, () -> solid(4, 64, 0, 4, 67, 0) == 3);
        assertTrue(echo.getY() > 67);

        // Digs a pit 2 blocks deep across the echo's path. It must place a bridge block at x 2, y
        // 63 to cross.
        fill(2, 62, 8, 5, 63, 12, Blocks.AIR.defaultBlockState());
        player.snapTo(8.5, 64, 10.5, 0, 0);
        echo.snapTo(-2.5, 64, 10.5, 0, 0);
        until(40, () -> solid(2, 63, 10, 2, 63, 10) == 1);

        // The wall is 1 by 3 by 7, 21 blocks. With one block allowed per pass, the first break
        // leaves exactly 20, and the echo must later get past x 5.
        fill(4, 64, -13, 4, 66, -7, STONE);
        player.snapTo(8.5, 64, -9.5, 0, 0);
        echo.snapTo(1.5, 64, -9.5, 0, 0);
        until(60, () -> solid(4, 64, -13, 4, 66, -7) < 21);
        assertEquals(20, solid(4, 64, -13, 4, 66, -7));
        until(200, () -> echo.getX() > 5);
    }

    @Test
    void withoutBuildingOrBreakingTheChaseEndsAfter90Seconds() {
        cfg.buildUpward = false;
        cfg.breakBlocksInPath = false;
        fill(0, 64, 0, 0, 66, 0, STONE);
        // A 3-block pillar and a 15-block wall make 18 solid blocks. The later count over a wider
        // box proves nothing was placed or broken.
        fill(-2, 64, 2, 2, 66, 2, STONE);
        player.snapTo(0.5, 67, 0.5, 0, 0);
        MelneVanEntity echo = chase(3.5, 4.5);
        // Removed on tick 1795 to 1800, about 90 seconds at 20 ticks per second, and the player
        // was never hit.
        assertTrue(until(1800, echo::isRemoved) >= 1795);
        assertEquals(18, solid(-3, 64, -3, 3, 67, 3));
        assertEquals(20, player.getHealth());
    }

    @Test
    void schedulerTimesEncountersAndPlaceScaresForEligiblePlayersOnly() {
        // One minute each, with every roll succeeding and no ambush from behind.
        cfg.minimumEncounterMinutes = cfg.maximumEncounterMinutes = 1;
        cfg.minimumEnvironmentalScareMinutes = cfg.maximumEnvironmentalScareMinutes = 1;
        cfg.entityEncounterPercent = 100;
        cfg.behindAmbushPercent = 0;
        cfg.onlyForYourEyes = true;
        // A stone ceiling at y 66 puts Cave, Leaver, S, C and B under cover. Water stands in water
        // in an ocean biome.
        fill(95, 66, -10, 125, 66, 10, STONE);
        fill(-105, 64, -5, -95, 65, 5, Blocks.WATER.defaultBlockState());
        level.setBiome(new BlockPos(-105, 0, -5), new BlockPos(-95, 99, 5), Biomes.OCEAN);
        ServerPlayer cave = addPlayer("Cave", 0, 100.5, 0), leaver = addPlayer("Leaver", 0, 102.5, 5), water = addPlayer("Water", 0, -99.5, 0),
            rejoin = addPlayer("Rejoin", 0, 0.5, 50), spectator = addPlayer("S", 0, 110.5, 0), creative = addPlayer("C", 0, 115.5, 0), banned = addPlayer("B", 0, 120.5, 0);
        spectator.setGameMode(GameType.SPECTATOR);
        creative.setGameMode(GameType.CREATIVE);
        PlayerBanishment.markBanished(banned);
        // Ticks run as follows: 600, then Rejoin leaves; 20 more, then it rejoins at tick 620; 599
        // more reach tick 1219 with no echo yet.
        game.tick(600);
        game.server.getPlayerList().remove(rejoin);
        game.tick(20);
        game.server.getPlayerList().placeNewPlayer(rejoin);
        game.tick(599);
        assertTrue(echoes().isEmpty());
        game.tick();
        // On tick 1220 only the local player is targeted.
        assertEquals(List.of(player.getUUID()), targets());
        echo().discard();
        player.snapTo(105.5, 64, -5.5, 0, 0);
        // Leaver is moved out from under the ceiling. Over the next 80 ticks it must get the faint
        // sound, not the cave sound.
        leaver.snapTo(102.5, 64, 15.5, 0, 0);
        game.tick(80);
        assertEquals(List.of(1L, 1L, 0L, 1L), List.of(sounds(cave, "cave_break"), sounds(water, "underwater_scream"), sounds(leaver, "cave_break"), sounds(leaver, "faint_activity")));
        // Spectator, creative and banished players receive no sound packets at all.
        for (ServerPlayer p : List.of(spectator, creative, banned)) assertTrue(p.connection.sentOfType(ClientboundSoundPacket.class).isEmpty());
        long faint = sounds(player, "faint_activity");
        game.tick(519);
        assertEquals(faint, sounds(player, "faint_activity"));
        game.tick();
        // The local player's next faint sound arrives on tick 1820 and not before.
        assertEquals(faint + 1, sounds(player, "faint_activity"));
        game.tick(19);
        assertFalse(targets().contains(rejoin.getUUID()));
        game.tick();
        // Rejoin is first targeted on tick 1840: the same 1220-tick delay as the local player,
        // counted from its rejoin at tick 620.
        assertTrue(targets().contains(rejoin.getUUID()));
    }

    @Test
    void bedEntryRollsOnceAndClockWindowsPickTheirScares() {
        cfg.sleepEncounterPercent = 100;
        cfg.entityEncounterPercent = 0;
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH);
        // The foot is at z 3 and the head at z 4, facing south. sleepEchoes sleeps in the head
        // block.
        level.setBlock(new BlockPos(0, 64, 3), bed, 3);
        level.setBlock(new BlockPos(0, 64, 4), bed.setValue(BedBlock.PART, BedPart.HEAD), 3);
        assertEquals(1, sleepEchoes());
        echo().discard();
        // Staying in bed for 40 more ticks brings no new echo, so the roll happened only on bed
        // entry.
        game.tick(40);
        assertTrue(echoes().isEmpty());
        player.setGameMode(GameType.CREATIVE);
        // A creative player gets no echo unless creative targets are allowed. Disabling encounters
        // blocks it again.
        assertEquals(0, sleepEchoes());
        cfg.allowCreativeModeTargets = true;
        assertEquals(1, sleepEchoes());
        cfg.encountersEnabled = false;
        assertEquals(0, sleepEchoes());

        cfg.encountersEnabled = true;
        player.stopSleeping();
        player.snapTo(0.5, 64, 0.5, 0, 0);
        // The scare depends on the clock. At day time 18000 the random command must lead to a bone
        // sound within 400 ticks; at 23000 it must lead to a groan within 1500.
        level.setDayTime(18000);
        until(400, () -> randomUntil("spawn_bone"));
        game.tick(200);
        echoes().forEach(MelneVanEntity::discard);
        level.setDayTime(23000);
        until(1500, () -> randomUntil("entity_groan"));
    }

    private int sleepEchoes() {
        // Leaves the bed and waits 20 ticks before entering again, so each call is a new bed
        // entry.
        player.stopSleeping();
        game.tick(20);
        assertTrue(player.startSleepInBed(new BlockPos(0, 64, 4)));
        game.tick(20);
        return echoes().size();
    }

    private boolean randomUntil(String sound) {
        // Runs the random command only when the day time is a multiple of 20.
        if (level.getDayTime() % 20 == 0) command("melnevan random");
        return sounds(player, sound) > 0;
    }

    @Test
    void crucifixRiteBanishesTheTargetButNotWhenAssistedOrPrivate() {
        cfg.onlyForYourEyes = true;
        player.setItemInHand(OFF_HAND, new ItemStack(ModItems.CRUCIFIX));
        MelneVanEntity hidden = chase(5.5, 0.5);
        // In private mode, 5 ticks after the chase starts the crucifix in the offhand has not
        // changed the phase.
        game.tick(5);
        assertEquals(CHASING, hidden.getEncounterPhase());
        hidden.discard();
        cfg.onlyForYourEyes = false;
        ServerPlayer helper = addPlayer("Helper", 0, 4.5, 4.5);
        // The helper is already banished and holds the crucifix. Its item is used up and the
        // activation is sent to it, yet the local player is not credited.
        PlayerBanishment.markBanished(helper);
        helper.setItemInHand(MAIN_HAND, player.getOffhandItem());
        player.setItemInHand(OFF_HAND, ItemStack.EMPTY);
        chase(5.5, 0.5);
        game.tick();
        assertTrue(helper.getMainHandItem().isEmpty() && sentPayload(helper, "crucifix_activation"));
        until(146, () -> echoes().isEmpty());
        assertFalse(banished(player));

        player.setItemInHand(MAIN_HAND, new ItemStack(ModItems.CRUCIFIX));
        MelneVanEntity echo = chase(5.5, 0.5);
        game.tick();
        assertEquals(PURIFYING, echo.getEncounterPhase());
        assertTrue(player.getMainHandItem().isEmpty() && sentPayload(player, "crucifix_activation"));
        // With the player's own main-hand crucifix, the echo purifies on the next tick and is
        // pacified exactly 64 ticks later.
        assertEquals(64, until(70, echo::isPacified));
        // Strips section-sign formatting codes before comparing the name.
        assertEquals("The Unnamed", echo.getCustomName().getString().replaceAll("§.", ""));
        assertEquals(Optional.of(player.getUUID()), echo.getMimickedUuid());
        MelneVanEntity shell = echoes().getLast();
        // The last echo is a separate shell in the banished phase. Removed after 80 ticks, it has
        // sunk exactly 20 blocks.
        assertEquals(BANISHED, shell.getEncounterPhase());
        double top = shell.getY();
        assertEquals(80, until(90, shell::isRemoved));
        assertEquals(top - 20, shell.getY(), 0.01);
        assertTrue(banished(player));
        // A banished player's summon then reports that no safe spawn was found.
        assertTrue(said(player, "melnevan summon", "No safe spawn was found"));
    }

    @Test
    void pacifiedEchoWandersRestsIgnoresHitsAndIsSavedWithTheLevel() {
        assertTrue(said(player, "melnevan pacify", "A persistent passive form was created"));
        MelneVanEntity echo = echo();
        int wanders = 0;
        // last starts at -70 so the first wander is allowed at once. A wander is counted when the
        // navigation goes from done to active within one tick.
        for (int t = 0, last = -70; t < 800; t++) {
            Vec3 from = echo.position();
            boolean resting = echo.getNavigation().isDone();
            game.tick();
            if (!resting || echo.getNavigation().isDone()) continue;
            Vec3 to = echo.getNavigation().getTargetPos().subtract(from);
            // Each wander target is within 10.5 blocks on both x and z and at least 70 ticks after
            // the previous one.
            assertTrue(Math.max(Math.abs(to.x), Math.abs(to.z)) <= 10.5 && t - last >= 70);
            last = t;
            wanders++;
        }
        assertTrue(wanders >= 2);
        until(200, () -> echo.getNavigation().isDone());
        player.snapTo(echo.getX() + 2, 64, echo.getZ(), 0, 0);
        player.setItemInHand(OFF_HAND, new ItemStack(Items.LEAD, 2));
        player.interactOn(echo, OFF_HAND);
        game.tick(10);
        Vec3 held = echo.position();
        game.tick(300);
        // Once leashed, the echo moves less than 0.01 blocks in 300 ticks.
        assertEquals(0, held.distanceTo(echo.position()), 0.01);
        ServerPlayer other = addPlayer("Other", 0, echo.getX(), echo.getZ() + 2);
        long faint = sounds(player, "faint_activity");
        assertFalse(player.attack(echo));
        assertEquals(20, echo.getHealth());
        // The hit is refused and leaves health at 20. Only the attacker hears one faint sound; the
        // bystander hears none.
        assertEquals(List.of(faint + 1, 0L), List.of(sounds(player, "faint_activity"), sounds(other, "faint_activity")));

        command("melnevan summon");
        player.interactOn(echoes().get(1), OFF_HAND);
        // The newly summoned, unpacified echo cannot be leashed.
        assertFalse(echoes().get(1).isLeashed());
        List<ValueOutput> saved = level.saveEntities();
        echoes().forEach(MelneVanEntity::discard);
        level.loadEntities(saved);
        // After saving and reloading, only the pacified echo returns, still pacified and still
        // mimicking the player.
        assertEquals(1, echoes().size());
        assertTrue(echo().isPacified());
        assertEquals(Optional.of(player.getUUID()), echo().getMimickedUuid());
    }

    @Test
    void hittingADisguisedEchoStartsAnEnragedTrance() {
        assertTrue(said(player, "melnevan disguise cow", "Borrowed Echo copied minecraft:cow."));
        MelneVanEntity echo = echo();
        ServerPlayer other = addPlayer("Other", 0, 0.5, 5.5);
        other.attack(echo);
        // The hit removes the cow disguise and targets the hitter, not the local player.
        assertEquals(ENRAGED_TRANCE, echo.getEncounterPhase());
        assertEquals(Optional.empty(), echo.getMimickedEntityType());
        assertEquals(Optional.of(other.getUUID()), echo.getTargetUuid());
        other.snapTo(0.5, 64, 12.5, 0, 0);
        game.tick(2);
        // After being moved to z 12.5, the hitter is back at z 5.5 two ticks later and looking at
        // the echo, with a dot product above 0.9.
        assertEquals(5.5, other.getZ(), 0.01);
        assertTrue(other.getLookAngle().dot(echo.getEyePosition().subtract(other.getEyePosition()).normalize()) > 0.9);
        until(300, () -> other.getHealth() == 10);
        game.server.getPlayerList().remove(other);
        // Once its target leaves the server, the echo is removed within 2 ticks.
        until(2, echo::isRemoved);
    }

    @Test
    void tenFragmentsAssembleIntoTheCompleteBookAndRiteRecipes() {
        command("melnevan lore all");
        command("melnevan lore 3");
        player.getInventory().setItem(9, ItemStack.EMPTY);
        game.tick(100);
        // After slot 9 is emptied and 100 ticks pass, the first 36 slots hold 10 items in total.
        assertEquals(10, stacks().stream().mapToInt(ItemStack::getCount).sum());
        command("melnevan lore 10");
        until(100, () -> printed("[to Player] The ten unfinished records bind into one account."));
        // After binding, exactly 3 stacks remain: fragment 2, the rite diagram and the complete
        // book.
        assertEquals(3, stacks().size());
        assertTrue(stacks().stream().allMatch(s -> ItemStack.isSameItemSameComponents(s, LoreBooks.createFragment(2))
            || s.is(ModItems.RITE_DIAGRAM) || LoreBooks.isCompleteBook(s)));
        assertEquals(4, player.getKnownRecipes().size());
        // Each of the 4 known recipes must have a JSON file on the classpath under the mod's
        // recipe folder.
        player.getKnownRecipes().forEach(k -> assertNotNull(ClassLoader.getSystemResource("data/borrowed_echo/recipe/" + k.location().getPath() + ".json")));
        command("melnevan summon");
        player.interactOn(echo(), MAIN_HAND);
        assertTrue(printed("[to Player] §6The final pages point away from the creature"));
    }

    private List<ItemStack> stacks() {
        return IntStream.range(0, 36).mapToObj(player.getInventory()::getItem).filter(s -> !s.isEmpty()).toList();
    }

    @Test
    void banishmentOutlivesDeathAndReloadUntilReset() {
        player.setItemInHand(MAIN_HAND, new ItemStack(ModItems.CRUCIFIX));
        chase(5.5, 0.5);
        game.tick();
        // 100 damage kills the player, who is then respawned as a new ServerPlayer.
        player.hurtServer(level, DamageSource.generic(), 100);
        ServerPlayer respawned = game.server.getPlayerList().respawn(player, false);
        assertTrue(banished(respawned));
        ValueOutput saved = ValueOutput.create();
        respawned.saveAttachments(saved);
        ServerPlayer reloaded = new ServerPlayer(game.server, level, respawned.getGameProfile());
        reloaded.permissionLevel = 4;
        // Attachments saved from the respawned player and loaded into a fresh one carry the
        // banishment over.
        reloaded.loadAttachments(ValueInput.of(saved));
        assertTrue(banished(reloaded));
        // The reset subcommand runs as this permission-4 player and clears the banishment.
        assertTrue(said(reloaded, "melnevan banishment reset", "banishment protection was reset"));
        assertTrue(said(reloaded, "melnevan banishment", "You have not personally banished"));
    }
}
