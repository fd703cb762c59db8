/*
 * Runs the timing and placement of Borrowed Echo encounters for every online player, driven by a
 * counter that advances once per server tick. Every 20 ticks it forgets players who have left,
 * notes who just got into bed, and for each eligible player advances any staged scare, runs the
 * environmental-scare timer and checks the main encounter deadline. When that deadline passes,
 * triggerRandom picks one outcome: a staged sound sequence, a spawned mimic, a behind-the-player
 * ambush or a distant echo. A player can have only one staged scare at a time, and any spawn is
 * refused while an Echo already targets that player. The public trigger and force methods start
 * the same events directly.
 */
package com.melnevan;

import com.melnevan.entity.MelneVanEntity;
import com.melnevan.voice.MelneVanVoicePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

/** Decides when an Echo attempts to enter the target's normally loaded world around them. */
public final class EncounterScheduler {
    /**
     * Sentinel disguise value meaning "pick a random passive disguise once the spawn block is
     * known". It is only compared with equals and is never handed to the entity.
     */
    private static final String RANDOM_PASSIVE_DISGUISE = "#random_passive";
    /**
     * Absolute value of tick at which each player's next main encounter is due. It is created
     * lazily the first time the player is checked.
     */
    private final Map<UUID, Long> nextEncounter = new HashMap<>();
    /**
     * Absolute value of tick at which each player's next environmental scare is due. It is kept
     * separately from the main encounter timer.
     */
    private final Map<UUID, Long> nextEnvironmentalScare = new HashMap<>();
    /**
     * The one running staged scare per player. Its presence blocks a second scare and postpones
     * main and environmental events.
     */
    private final Map<UUID, StagedScare> stagedScares = new HashMap<>();
    /**
     * Players who were seen sleeping at the previous sweep. Comparing against this set detects the
     * moment a player enters a bed.
     */
    private final Set<UUID> sleepingPlayers = new HashSet<>();
    /**
     * Counts calls to tick(). Every deadline in the maps is stored in this unit, and the minute
     * conversions assume 20 calls per second.
     */
    private long tick;

    /**
     * Must be called once per server tick. The voice plugin runs every 5 calls, and all scheduling
     * work runs every 20 calls, so a deadline of 105 is only acted on at tick 120.
     */
    public void tick(MinecraftServer server) {
        tick++;
        if (tick % 5 == 0) {
            MelneVanVoicePlugin.tick();
        }
        if (tick % 20 != 0) return;

        List<ServerPlayer> online = server.getPlayerList().getPlayers();
        Set<UUID> onlineIds = new HashSet<>(online.size());
        for (ServerPlayer player : online) onlineIds.add(player.getUUID());

        // Dropping departed players means a rejoining player gets fresh random delays from
        // computeIfAbsent rather than stale deadlines.
        nextEncounter.keySet().removeIf(id -> !onlineIds.contains(id));
        nextEnvironmentalScare.keySet().removeIf(id -> !onlineIds.contains(id));
        stagedScares.keySet().removeIf(id -> !onlineIds.contains(id));
        sleepingPlayers.removeIf(id -> !onlineIds.contains(id));

        // Because 100 is a multiple of 20, the lore assembly check runs on every fifth sweep.
        for (ServerPlayer player : online) {
            if (tick % 100 == 0) LoreBooks.checkAssembly(player);
            boolean sleeping = player.isSleeping();
            // Set.add returns true only when the ID was absent, so enteredBed is true on just the
            // first sweep of a sleep. The sleep roll therefore happens once per bed entry. The set
            // is updated before the eligibility check, so tracking continues even for ineligible
            // players.
            boolean enteredBed = sleeping && sleepingPlayers.add(player.getUUID());
            if (!sleeping) sleepingPlayers.remove(player.getUUID());
            // Ineligible players and a disabled config lose any running staged scare, but their
            // deadlines stay in the maps.
            if (!eligible(player)) {
                stagedScares.remove(player.getUUID());
                continue;
            }
            if (!MelneVan.CONFIG.encountersEnabled) {
                stagedScares.remove(player.getUUID());
                continue;
            }

            // Staged scares keep advancing even while the player sleeps, because this call comes
            // before the sleeping branch.
            tickStagedScare(player);
            // While sleeping, the encounter and environmental deadlines are not checked but still
            // elapse. An overdue encounter therefore fires at the first sweep after waking.
            if (sleeping) {
                if (enteredBed && player.getRandom().nextInt(100) < MelneVan.CONFIG.sleepEncounterPercent) {
                    spawnSleepingMimic(player);
                }
                continue;
            }
            tickEnvironmentalScare(player);
            long due = nextEncounter.computeIfAbsent(player.getUUID(), ignored -> tick + randomDelay(player.getRandom()));
            if (tick < due) continue;
            // A running staged scare pushes the main encounter back 600 ticks (30 seconds) instead
            // of overlapping it.
            if (stagedScares.containsKey(player.getUUID())) {
                nextEncounter.put(player.getUUID(), tick + 600L);
                continue;
            }

            // The next encounter is rescheduled whether or not the trigger actually produced
            // anything.
            triggerRandom(player);
            scheduleNext(player);
        }
    }

    /**
     * Checks run as a cascade: a branch's roll is only made when its location or time condition
     * holds, and a failed roll falls to the next branch. For example, underground but not deep
     * gives a 48% chance of a deep-cave scare, 42% of which end in a spawn. In the entity branch
     * an ambush is tried first and falls back to a normal mimic. If that mimic also fails, nothing
     * else plays.
     */
    public void triggerRandom(ServerPlayer target) {
        RandomSource random = target.getRandom();
        if (target.isUnderWater() && isOceanOrCave(target) && random.nextFloat() < 0.78f) {
            triggerUnderwater(target);
        } else if (isUnderground(target) && random.nextFloat() < (isDeepUnderground(target) ? 0.68f : 0.48f)) {
            startStagedScare(target, ScareType.DEEP_CAVE, random.nextFloat() < 0.42f);
        } else if (isMidnight(target) && random.nextFloat() < 0.52f) {
            startStagedScare(target, ScareType.MIDNIGHT_VISITOR, random.nextFloat() < 0.58f);
        } else if (isDawn(target) && random.nextFloat() < 0.34f) {
            startStagedScare(target, ScareType.DAWN_FAREWELL, false);
        } else if (random.nextInt(100) < MelneVan.CONFIG.entityEncounterPercent) {
            if (random.nextInt(100) < MelneVan.CONFIG.behindAmbushPercent) {
                boolean brokenHeadRush = random.nextInt(100) < MelneVan.CONFIG.brokenHeadAmbushPercent;
                if (spawnBehindAmbush(target, brokenHeadRush) != null) return;
            }
            spawnMimic(target);
        }
        else triggerEcho(target);
    }

    public MelneVanEntity spawnMimic(ServerPlayer target) {
        return spawnMimic(target, null);
    }

    public MelneVanEntity spawnPassiveDisguiseMimic(ServerPlayer target) {
        return spawnMimic(target, RANDOM_PASSIVE_DISGUISE);
    }

    /**
     * A disguise that PassiveDisguises rejects returns null without creating an entity.
     */
    public MelneVanEntity spawnDisguiseMimic(ServerPlayer target, String disguise) {
        return PassiveDisguises.isAllowed(disguise) ? spawnMimic(target, disguise) : null;
    }

    /**
     * The guards run in order: server level, banishment, then one Echo per target. Only then are
     * the voice source and entity chosen. Every failure returns null. When the spot check fails
     * after creation, the entity is simply never added to the level.
     */
    private MelneVanEntity spawnMimic(ServerPlayer target, String forcedDisguise) {
        if (!(target.level() instanceof ServerLevel level)) return null;
        if (PlayerBanishment.hasBanished(target)) return null;
        if (hasActiveEncounter(level, target.getUUID())) return null;
        ServerPlayer source = chooseMimickedPlayer(target);

        MelneVanEntity entity = MelneVan.BORROWED_ECHO.create(level, EntitySpawnReason.EVENT);
        if (entity == null) return null;

        // True only for a caller-named disguise. Both null and the sentinel leave the disguise to
        // be chosen after placement.
        boolean explicitDisguise = forcedDisguise != null && !RANDOM_PASSIVE_DISGUISE.equals(forcedDisguise);
        // An explicit aquatic disguise forces a water search; otherwise the search follows whether
        // the target is underwater.
        boolean aquaticSpawn = explicitDisguise ? PassiveDisguises.isAquatic(forcedDisguise) : target.isUnderWater();
        BlockPos spawn = aquaticSpawn ? findAquaticSpawn(level, target, entity) : findSpawn(level, target, entity);
        if (spawn == null) {
            MelneVan.LOGGER.debug("Could not find a safe Borrowed Echo spawn near {}", target.getGameProfile().name());
            return null;
        }

        // Centres the entity on the block and turns it to face the opposite of the target's
        // heading, with zero pitch.
        entity.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, target.getYRot() + 180.0f, 0.0f);
        // The disguise choice follows the actual fluid at the chosen block, not the target's
        // state.
        boolean mimicUnderwater = level.getFluidState(spawn).is(FluidTags.WATER);
        // An explicit aquatic disguise is abandoned if the chosen block is not water.
        if (explicitDisguise && PassiveDisguises.isAquatic(forcedDisguise) && !mimicUnderwater) return null;
        // A null disguise may become a random passive one (or an empty string when the roll
        // fails). The sentinel always becomes a random passive one matching the water state. Any
        // other value passes through unchanged.
        String disguise = forcedDisguise == null
                ? chooseBodyDisguise(target, mimicUnderwater)
                : RANDOM_PASSIVE_DISGUISE.equals(forcedDisguise)
                ? PassiveDisguises.random(target.getRandom(), mimicUnderwater)
                : forcedDisguise;
        // begin runs before addFreshEntity, so the entity joins the level already bound to its
        // target and disguise.
        entity.begin(target, source, disguise);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Places the mimic beside the bed of a currently sleeping target, with an empty disguise
     * string. It applies the same banishment and one-Echo guards as a normal spawn.
     */
    public MelneVanEntity spawnSleepingMimic(ServerPlayer target) {
        if (!(target.level() instanceof ServerLevel level)) return null;
        if (!target.isSleeping() || PlayerBanishment.hasBanished(target)) return null;
        if (hasActiveEncounter(level, target.getUUID())) return null;
        ServerPlayer source = chooseMimickedPlayer(target);

        MelneVanEntity entity = MelneVan.BORROWED_ECHO.create(level, EntitySpawnReason.EVENT);
        if (entity == null) return null;
        BlockPos spawn = findOpenBedside(level, target, entity);
        if (spawn == null) {
            MelneVan.LOGGER.debug("Could not find an open bedside for sleeping target {}", target.getGameProfile().name());
            return null;
        }
        entity.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, target.getYRot() + 180.0f, 0.0f);
        entity.beginSleeping(target, source, "");
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * No spot search or collision check is made here. The entity is put 0.65 blocks behind the
     * player at foot height, turned to face them.
     */
    public MelneVanEntity spawnBehindAmbush(ServerPlayer target, boolean brokenHeadRush) {
        if (!(target.level() instanceof ServerLevel level)) return null;
        if (PlayerBanishment.hasBanished(target)) return null;
        if (hasActiveEncounter(level, target.getUUID())) return null;

        MelneVanEntity entity = MelneVan.BORROWED_ECHO.create(level, EntitySpawnReason.EVENT);
        if (entity == null) return null;

        Vec3 look = target.getLookAngle();
        Vec3 horizontalLook = new Vec3(look.x, 0.0, look.z);
        // When looking almost straight up or down, the horizontal part of the look vector nearly
        // vanishes. The yaw is used instead: (-sin, cos) gives (0, 0, 1) for yaw 0.
        if (horizontalLook.lengthSqr() < 0.001) {
            double yaw = Math.toRadians(target.getYRot());
            horizontalLook = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        } else horizontalLook = horizontalLook.normalize();

        Vec3 spawn = target.position().subtract(horizontalLook.scale(0.65));
        Vec3 towardPlayer = target.position().subtract(spawn);
        // Converts the direction to the player into a yaw. For example, with the player 0.65
        // blocks in +Z, atan2(0.65, 0) is 90 degrees, minus 90 gives yaw 0, which faces +Z.
        float yaw = (float) (Mth.atan2(towardPlayer.z, towardPlayer.x) * Mth.RAD_TO_DEG) - 90.0f;
        entity.snapTo(spawn.x, spawn.y, spawn.z, yaw, 0.0f);
        entity.beginBehindAmbush(target, chooseMimickedPlayer(target), brokenHeadRush);
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Plays a sound and a voice clip at a random point 9 to 19 blocks away horizontally and 1
     * below to 2 above the player, without spawning anything. It returns true whenever the target
     * is in a server level.
     */
    public boolean triggerEcho(ServerPlayer target) {
        if (!(target.level() instanceof ServerLevel level)) return false;
        ServerPlayer source = chooseMimickedPlayer(target);
        RandomSource random = target.getRandom();
        double angle = random.nextDouble() * Math.PI * 2.0;
        double distance = 9.0 + random.nextDouble() * 10.0;
        Vec3 pos = target.position().add(
                Math.cos(angle) * distance,
                random.nextDouble() * 3.0 - 1.0,
                Math.sin(angle) * distance
        );
        playAt(level, target, pos, ModSounds.FAINT_ACTIVITY, SoundSource.AMBIENT, 0.5f, 0.86f + random.nextFloat() * 0.16f);
        // The audience is only the target when onlyForYourEyes is set, and null otherwise.
        MelneVanVoicePlugin.playAt(level, pos, source.getUUID(), random.nextFloat() < 0.34f, true, voiceAudience(target));
        return true;
    }

    /**
     * The trigger variants recheck the location condition before starting. The force variants skip
     * it and mark the scare forced, so tickStagedScare will not cancel it when the player moves.
     */
    public boolean triggerUnderwater(ServerPlayer target) {
        return target.level() instanceof ServerLevel && target.isUnderWater() && isOceanOrCave(target)
                && startStagedScare(target, ScareType.UNDERWATER_CHORUS, false);
    }

    public boolean forceUnderwater(ServerPlayer target) {
        return startStagedScare(target, ScareType.UNDERWATER_CHORUS, false, true);
    }

    public boolean triggerCave(ServerPlayer target) {
        return isUnderground(target) && startStagedScare(target, ScareType.DEEP_CAVE, false);
    }

    public boolean forceCave(ServerPlayer target) {
        return startStagedScare(target, ScareType.DEEP_CAVE, false, true);
    }

    /**
     * Midnight started this way always tries to spawn at the end; dawn never does. Neither checks
     * time of day or sky.
     */
    public boolean triggerMidnight(ServerPlayer target) {
        return startStagedScare(target, ScareType.MIDNIGHT_VISITOR, true);
    }

    public boolean triggerDawn(ServerPlayer target) {
        return startStagedScare(target, ScareType.DAWN_FAREWELL, false);
    }

    /**
     * Sets the deadline to the current tick, so the next sweep fires it. This happens only if the
     * player is eligible, awake and has no staged scare.
     */
    public void scheduleNow(ServerPlayer target) {
        nextEncounter.put(target.getUUID(), tick);
    }

    public void scheduleNext(ServerPlayer target) {
        nextEncounter.put(target.getUUID(), tick + randomDelay(target.getRandom()));
    }

    /**
     * Also resets tick, so stored deadlines and the counter restart together.
     */
    public void clear() {
        nextEncounter.clear();
        nextEnvironmentalScare.clear();
        stagedScares.clear();
        sleepingPlayers.clear();
        tick = 0L;
    }

    private boolean eligible(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && !PlayerBanishment.hasBanished(player)
                && (MelneVan.CONFIG.allowCreativeModeTargets || !player.isCreative());
    }

    /**
     * Draws a whole number of minutes from an inclusive range, assuming maximum is at least
     * minimum. For example, 10 to 20 minutes gives 12000 to 24000 ticks.
     */
    private long randomDelay(RandomSource random) {
        int minimum = MelneVan.CONFIG.minimumEncounterMinutes;
        int maximum = MelneVan.CONFIG.maximumEncounterMinutes;
        int minutes = minimum + random.nextInt(maximum - minimum + 1);
        return minutes * 60L * 20L;
    }

    private long randomEnvironmentalDelay(RandomSource random) {
        int minimum = MelneVan.CONFIG.minimumEnvironmentalScareMinutes;
        int maximum = MelneVan.CONFIG.maximumEnvironmentalScareMinutes;
        int minutes = minimum + random.nextInt(maximum - minimum + 1);
        return minutes * 60L * 20L;
    }

    /**
     * Only water under an ocean or roof, or underground, can host an environmental scare.
     * Elsewhere it rechecks every 600 ticks. A running staged scare defers it 1200 ticks. The
     * starts here cannot be refused, because the containsKey check has already ruled out a running
     * scare.
     */
    private void tickEnvironmentalScare(ServerPlayer target) {
        if (!MelneVan.CONFIG.environmentalScaresEnabled) return;
        UUID targetId = target.getUUID();
        long due = nextEnvironmentalScare.computeIfAbsent(targetId,
                ignored -> tick + randomEnvironmentalDelay(target.getRandom()));
        if (tick < due) return;

        if (stagedScares.containsKey(targetId)) {
            nextEnvironmentalScare.put(targetId, tick + 1200L);
        } else if (target.isUnderWater() && isOceanOrCave(target)) {
            startStagedScare(target, ScareType.UNDERWATER_CHORUS, false);
            nextEnvironmentalScare.put(targetId, tick + randomEnvironmentalDelay(target.getRandom()));
        } else if (isUnderground(target)) {
            startStagedScare(target, ScareType.DEEP_CAVE, false);
            nextEnvironmentalScare.put(targetId, tick + randomEnvironmentalDelay(target.getRandom()));
        } else {
            // Not in a suitable spot; check again in 30 seconds.
            nextEnvironmentalScare.put(targetId, tick + 600L);
        }
    }

    private boolean startStagedScare(ServerPlayer target, ScareType type, boolean spawnAtEnd) {
        return startStagedScare(target, type, spawnAtEnd, false);
    }

    /**
     * The scare is stored before its first step runs, so step 0 plays immediately on the same
     * call. The stored entry is also what refuses overlapping scares. The voice source is fixed
     * once here, so every voice line in the sequence uses the same player.
     */
    private boolean startStagedScare(ServerPlayer target, ScareType type, boolean spawnAtEnd, boolean forced) {
        if (stagedScares.containsKey(target.getUUID())) return false;
        ServerPlayer source = chooseMimickedPlayer(target);
        StagedScare scare = new StagedScare(type, source.getUUID(), spawnAtEnd, forced);
        stagedScares.put(target.getUUID(), scare);
        advanceStagedScare(target, scare);
        return true;
    }

    /**
     * Called each sweep; it waits until nextStepTick. Unforced underwater and cave scares end
     * early once the player leaves the required place. Midnight and dawn scares are never
     * cancelled by conditions.
     */
    private void tickStagedScare(ServerPlayer target) {
        StagedScare scare = stagedScares.get(target.getUUID());
        if (scare == null || tick < scare.nextStepTick) return;
        if (!scare.forced && scare.type == ScareType.UNDERWATER_CHORUS && (!target.isUnderWater() || !isOceanOrCave(target))) {
            stagedScares.remove(target.getUUID());
            return;
        }
        if (!scare.forced && scare.type == ScareType.DEEP_CAVE && !isUnderground(target)) {
            stagedScares.remove(target.getUUID());
            return;
        }

        advanceStagedScare(target, scare);
    }

    /**
     * Runs the current step, then increments step. The scare is removed after the last step;
     * otherwise the next step is scheduled. For example, DEEP_CAVE has delays 45, 55, 65, giving 4
     * steps that fire 45, 55 and 65 ticks apart, each rounded up to the next 20-tick sweep.
     */
    private void advanceStagedScare(ServerPlayer target, StagedScare scare) {
        if (!(target.level() instanceof ServerLevel level)) {
            stagedScares.remove(target.getUUID());
            return;
        }

        switch (scare.type) {
            case UNDERWATER_CHORUS -> advanceUnderwaterChorus(level, target, scare);
            case DEEP_CAVE -> advanceDeepCave(level, target, scare);
            case MIDNIGHT_VISITOR -> advanceMidnightVisitor(level, target, scare);
            case DAWN_FAREWELL -> advanceDawnFarewell(level, target, scare);
        }

        int completedStep = scare.step++;
        if (scare.step >= scare.type.steps()) {
            stagedScares.remove(target.getUUID());
        } else {
            scare.nextStepTick = tick + scare.type.delayAfter(completedStep);
        }
    }

    /**
     * Four steps that close in from 10 to 15 blocks behind, to the sides, and back to 3.5 to 6
     * blocks behind. The voice clip plays only on the last step.
     */
    private void advanceUnderwaterChorus(ServerLevel level, ServerPlayer target, StagedScare scare) {
        switch (scare.step) {
            case 0 -> {
                Vec3 pos = spatialPosition(target, Math.PI, 10.0, 15.0, -1.5);
                playAt(level, target, pos, ModSounds.FAINT_ACTIVITY, SoundSource.AMBIENT, 0.58f, randomPitch(target, 0.82f, 0.94f));
            }
            case 1 -> {
                Vec3 pos = spatialPosition(target, -Math.PI / 2.0, 6.0, 10.0, -1.0);
                playAt(level, target, pos, ModSounds.UNDERWATER_SCREAM, SoundSource.HOSTILE, 1.08f, randomPitch(target, 0.66f, 0.86f));
                playAt(level, target, pos, ModSounds.WET_BREAK, SoundSource.HOSTILE, 0.92f, randomPitch(target, 0.74f, 1.0f));
            }
            case 2 -> {
                Vec3 pos = spatialPosition(target, Math.PI / 2.0, 5.0, 9.0, 0.5);
                playAt(level, target, pos, ModSounds.UNDERWATER_SCREAM, SoundSource.HOSTILE, 1.16f, randomPitch(target, 0.72f, 0.96f));
                playAt(level, target, pos, ModSounds.ENTITY_GROAN, SoundSource.HOSTILE, 0.78f, 0.70f);
            }
            default -> {
                Vec3 pos = spatialPosition(target, Math.PI, 3.5, 6.0, -0.5);
                playAt(level, target, pos, ModSounds.UNDERWATER_SCREAM, SoundSource.HOSTILE, 1.22f, randomPitch(target, 0.62f, 0.82f));
                playAt(level, target, pos, ModSounds.LONE_SCREAM, SoundSource.HOSTILE, 0.76f, 0.68f);
                MelneVanVoicePlugin.playAt(level, pos, scare.voiceSource, true, true, voiceAudience(target));
            }
        }
    }

    /**
     * The final step may spawn a mimic instead of its closing sound. A failed spawn, or no spawn
     * requested, falls back to the disappearance sound.
     */
    private void advanceDeepCave(ServerLevel level, ServerPlayer target, StagedScare scare) {
        switch (scare.step) {
            case 0 -> {
                Vec3 pos = spatialPosition(target, Math.PI, 12.0, 18.0, -2.0);
                playAt(level, target, pos, ModSounds.FAINT_ACTIVITY, SoundSource.AMBIENT, 0.62f, randomPitch(target, 0.82f, 0.96f));
            }
            case 1 -> {
                Vec3 pos = spatialPosition(target, Math.PI * 0.72, 7.0, 12.0, -3.0);
                playAt(level, target, pos, ModSounds.CAVE_BREAK, SoundSource.HOSTILE, 1.0f, randomPitch(target, 0.72f, 0.96f));
                playAt(level, target, pos, ModSounds.ENTITY_GROAN, SoundSource.HOSTILE, 0.70f, randomPitch(target, 0.70f, 0.82f));
            }
            case 2 -> {
                Vec3 pos = spatialPosition(target, -Math.PI * 0.58, 5.0, 9.0, 0.0);
                playAt(level, target, pos, ModSounds.LONE_SCREAM, SoundSource.HOSTILE, 0.88f, randomPitch(target, 0.68f, 0.84f));
                MelneVanVoicePlugin.playAt(level, pos, scare.voiceSource, true, true, voiceAudience(target));
            }
            default -> {
                // This return only leaves this method, so advanceStagedScare still finishes and
                // removes the scare.
                if (scare.spawnAtEnd && spawnMimic(target) != null) return;
                Vec3 pos = spatialPosition(target, Math.PI, 3.0, 5.0, 0.0);
                playAt(level, target, pos, ModSounds.DISAPPEAR_FLESH, SoundSource.HOSTILE, 0.92f, randomPitch(target, 0.76f, 1.0f));
            }
        }
    }

    /**
     * Three steps approaching from behind. The last step spawns a mimic when requested, and
     * otherwise plays the scream and disappearance sounds.
     */
    private void advanceMidnightVisitor(ServerLevel level, ServerPlayer target, StagedScare scare) {
        switch (scare.step) {
            case 0 -> {
                Vec3 pos = spatialPosition(target, Math.PI, 9.0, 14.0, 0.0);
                playAt(level, target, pos, ModSounds.SPAWN_BONE, SoundSource.HOSTILE, 0.9f, randomPitch(target, 0.72f, 0.92f));
            }
            case 1 -> {
                Vec3 pos = spatialPosition(target, Math.PI, 7.0, 11.0, 0.5);
                playAt(level, target, pos, ModSounds.FAINT_ACTIVITY, SoundSource.AMBIENT, 0.72f, 0.88f);
                MelneVanVoicePlugin.playAt(level, pos, scare.voiceSource, false, true, voiceAudience(target));
            }
            default -> {
                if (scare.spawnAtEnd && spawnMimic(target) != null) return;
                Vec3 pos = spatialPosition(target, Math.PI, 3.0, 6.0, 0.0);
                playAt(level, target, pos, ModSounds.TRUE_SCREAM, SoundSource.HOSTILE, 0.86f, 0.72f);
                playAt(level, target, pos, ModSounds.DISAPPEAR_FLESH, SoundSource.HOSTILE, 0.9f, 0.84f);
            }
        }
    }

    /**
     * Three quieter steps, from the side, the other side, then behind. Its voice flag is rolled at
     * 35% when the step plays.
     */
    private void advanceDawnFarewell(ServerLevel level, ServerPlayer target, StagedScare scare) {
        switch (scare.step) {
            case 0 -> {
                Vec3 pos = spatialPosition(target, Math.PI / 2.0, 9.0, 14.0, 1.0);
                playAt(level, target, pos, ModSounds.FAINT_ACTIVITY, SoundSource.AMBIENT, 0.50f, randomPitch(target, 0.94f, 1.03f));
            }
            case 1 -> {
                Vec3 pos = spatialPosition(target, -Math.PI / 2.0, 6.0, 10.0, 0.0);
                MelneVanVoicePlugin.playAt(
                        level,
                        pos,
                        scare.voiceSource,
                        target.getRandom().nextFloat() < 0.35f,
                        true,
                        voiceAudience(target)
                );
            }
            default -> {
                Vec3 pos = spatialPosition(target, Math.PI, 4.0, 7.0, -0.5);
                playAt(level, target, pos, ModSounds.ENTITY_GROAN, SoundSource.HOSTILE, 0.42f, 0.82f);
                playAt(level, target, pos, ModSounds.DISAPPEAR_FLESH, SoundSource.HOSTILE, 0.72f, randomPitch(target, 0.90f, 1.08f));
            }
        }
    }

    /**
     * Takes the horizontal heading of the look vector and rotates it by angleOffset, so PI means
     * behind and plus or minus PI/2 means a side. The distance is a random lerp between the
     * bounds. For example, facing +X with offset PI and distance 12 gives a point 12 blocks in -X.
     */
    private Vec3 spatialPosition(ServerPlayer target, double angleOffset, double minimumDistance,
                                 double maximumDistance, double yOffset) {
        Vec3 look = target.getLookAngle();
        double angle = Math.atan2(look.z, look.x) + angleOffset;
        double distance = Mth.lerp(target.getRandom().nextDouble(), minimumDistance, maximumDistance);
        return target.position().add(Math.cos(angle) * distance, yOffset, Math.sin(angle) * distance);
    }

    /**
     * Every positioned sound goes through EncounterAudio together with the onlyForYourEyes
     * setting.
     */
    private void playAt(ServerLevel level, ServerPlayer target, Vec3 pos, SoundEvent sound,
                        SoundSource source, float volume, float pitch) {
        EncounterAudio.play(level, target, MelneVan.CONFIG.onlyForYourEyes, pos, sound, source, volume, pitch);
    }

    private UUID voiceAudience(ServerPlayer target) {
        return MelneVan.CONFIG.onlyForYourEyes ? target.getUUID() : null;
    }

    private float randomPitch(ServerPlayer target, float minimum, float maximum) {
        return Mth.lerp(target.getRandom().nextFloat(), minimum, maximum);
    }

    /**
     * Requires both being no more than 4 blocks above sea level and having no sky view. With sea
     * level 63, that means y of 67 or lower.
     */
    private boolean isUnderground(ServerPlayer target) {
        BlockPos pos = target.blockPosition();
        return pos.getY() <= target.level().getSeaLevel() + 4
                && !target.level().canSeeSky(pos);
    }

    /**
     * Adds a depth limit of 18 below sea level; with sea level 63, that is y of 45 or lower.
     */
    private boolean isDeepUnderground(ServerPlayer target) {
        return isUnderground(target)
                && target.blockPosition().getY() <= target.level().getSeaLevel() - 18;
    }

    /**
     * floorMod keeps the clock in the range 0 to 23999 even for negative values. The midnight
     * window is 17500 to 19500, and also needs open sky.
     */
    private boolean isMidnight(ServerPlayer target) {
        long dayTick = Math.floorMod(target.level().getOverworldClockTime(), 24000L);
        return dayTick >= 17500L && dayTick <= 19500L && target.level().canSeeSky(target.blockPosition());
    }

    /**
     * The dawn window wraps past the day boundary: 22500 to 23999, or 0 to 750.
     */
    private boolean isDawn(ServerPlayer target) {
        long dayTick = Math.floorMod(target.level().getOverworldClockTime(), 24000L);
        return (dayTick >= 22500L || dayTick <= 750L) && target.level().canSeeSky(target.blockPosition());
    }

    /**
     * Others are every non-spectator player on the server except the target, in any dimension. A
     * voiced other is chosen with the configured percent chance. Otherwise a random other is
     * chosen if the target has no clips. The target itself is returned when neither applies, so
     * the result is never null.
     */
    private ServerPlayer chooseMimickedPlayer(ServerPlayer target) {
        List<ServerPlayer> players = target.level().getServer().getPlayerList().getPlayers();
        ArrayList<ServerPlayer> voicedOthers = new ArrayList<>();
        ArrayList<ServerPlayer> others = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (player == target || player.isSpectator()) continue;
            others.add(player);
            if (MelneVanVoicePlugin.hasClips(player.getUUID())) {
                voicedOthers.add(player);
            }
        }

        if (!voicedOthers.isEmpty()
                && target.getRandom().nextInt(100) < MelneVan.CONFIG.mimicAnotherPlayerPercent) {
            return voicedOthers.get(target.getRandom().nextInt(voicedOthers.size()));
        }
        if (!MelneVanVoicePlugin.hasClips(target.getUUID()) && !others.isEmpty()) {
            return others.get(target.getRandom().nextInt(others.size()));
        }
        return target;
    }

    private String chooseBodyDisguise(ServerPlayer target, boolean mimicUnderwater) {
        if (target.getRandom().nextInt(100) < MelneVan.CONFIG.passiveCreatureDisguisePercent) {
            return PassiveDisguises.random(target.getRandom(), mimicUnderwater);
        }
        return "";
    }

    /**
     * Scans every entity in the level, so the cost grows with entity count. Any Echo whose target
     * UUID matches counts, whatever its state.
     */
    private boolean hasActiveEncounter(ServerLevel level, UUID target) {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof MelneVanEntity echo
                    && echo.getTargetUuid().filter(target::equals).isPresent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries 30 columns roughly behind the player, within plus or minus 1.25 radians and 10 to 15
     * blocks away. Each column is scanned from 2 above to 5 below the player's feet, and the
     * highest standable block wins. It returns null when every column fails.
     */
    private BlockPos findSpawn(ServerLevel level, ServerPlayer target, MelneVanEntity entity) {
        RandomSource random = target.getRandom();
        Vec3 look = target.getLookAngle();
        double baseAngle = Math.atan2(look.z, look.x) + Math.PI;

        for (int attempt = 0; attempt < 30; attempt++) {
            double angle = baseAngle + (random.nextDouble() - 0.5) * 2.5;
            double distance = 10.0 + random.nextDouble() * 5.0;
            int x = Mth.floor(target.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(target.getZ() + Math.sin(angle) * distance);

            for (int dy = 2; dy >= -5; dy--) {
                BlockPos candidate = new BlockPos(x, Mth.floor(target.getY()) + dy, z);
                if (canStandAt(level, candidate, entity)) return candidate;
            }
        }
        return null;
    }

    /**
     * Same search shape as findSpawn, but wider and in water: 36 tries, plus or minus 1.4 radians,
     * 8 to 16 blocks, and 4 above to 8 below.
     */
    private BlockPos findAquaticSpawn(ServerLevel level, ServerPlayer target, MelneVanEntity entity) {
        RandomSource random = target.getRandom();
        Vec3 look = target.getLookAngle();
        double baseAngle = Math.atan2(look.z, look.x) + Math.PI;
        for (int attempt = 0; attempt < 36; attempt++) {
            double angle = baseAngle + (random.nextDouble() - 0.5) * 2.8;
            double distance = 8.0 + random.nextDouble() * 8.0;
            int x = Mth.floor(target.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(target.getZ() + Math.sin(angle) * distance);
            for (int dy = 4; dy >= -8; dy--) {
                BlockPos candidate = new BlockPos(x, Mth.floor(target.getY()) + dy, z);
                if (canSwimAt(level, candidate, entity)) return candidate;
            }
        }
        return null;
    }

    /**
     * The sleeping position may be either bed half. The code steps against FACING from the head to
     * reach the foot. Candidates are both sides of the foot, in random order, then the block past
     * the foot end.
     */
    private BlockPos findOpenBedside(ServerLevel level, ServerPlayer target, MelneVanEntity entity) {
        BlockPos bedPos = target.getSleepingPos().orElse(null);
        if (bedPos == null) return null;
        BlockState bedState = level.getBlockState(bedPos);
        if (!(bedState.getBlock() instanceof BedBlock)) return null;

        Direction facing = bedState.getValue(BedBlock.FACING);
        BlockPos footHalf = bedState.getValue(BedBlock.PART) == BedPart.HEAD
                ? bedPos.relative(facing.getOpposite()) : bedPos;
        Direction firstSide = target.getRandom().nextBoolean() ? facing.getClockWise() : facing.getCounterClockWise();
        Direction secondSide = firstSide.getOpposite();
        List<BlockPos> candidates = List.of(
                footHalf.relative(firstSide),
                footHalf.relative(secondSide),
                footHalf.relative(facing.getOpposite())
        );
        for (BlockPos candidate : candidates) {
            if (canStandAt(level, candidate, entity)) return candidate;
        }
        return null;
    }

    /**
     * The cheap block checks run first: no fluid, empty collision at feet and head, and a sturdy
     * floor top. Then the entity's real bounding box is tested. setPos leaves the unadded entity
     * at the last tested block, which the caller's snapTo overwrites.
     */
    private boolean canStandAt(ServerLevel level, BlockPos pos, MelneVanEntity entity) {
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        BlockPos floorPos = pos.below();
        BlockState floor = level.getBlockState(floorPos);
        if (!feet.getFluidState().isEmpty() || !head.getFluidState().isEmpty()) return false;
        if (!feet.getCollisionShape(level, pos).isEmpty() || !head.getCollisionShape(level, pos.above()).isEmpty()) return false;
        if (!floor.isFaceSturdy(level, floorPos, Direction.UP)) return false;

        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return level.noCollision(entity);
    }

    /**
     * Both blocks must hold water by fluid tag, including waterlogged blocks with empty collision,
     * before the bounding box test.
     */
    private boolean canSwimAt(ServerLevel level, BlockPos pos, MelneVanEntity entity) {
        if (!level.getFluidState(pos).is(FluidTags.WATER) || !level.getFluidState(pos.above()).is(FluidTags.WATER)) return false;
        if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) return false;
        if (!level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) return false;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return level.noCollision(entity);
    }

    /**
     * Counts an ocean biome, or any position without sky view, so roofed water anywhere qualifies.
     */
    private boolean isOceanOrCave(Player target) {
        return target.level().getBiome(target.blockPosition()).is(BiomeTags.IS_OCEAN)
                || !target.level().canSeeSky(target.blockPosition());
    }

    /**
     * Each value lists the tick delays between successive steps. The step count is one more than
     * the number of delays.
     */
    private enum ScareType {
        UNDERWATER_CHORUS(35, 45, 55),
        DEEP_CAVE(45, 55, 65),
        MIDNIGHT_VISITOR(55, 85),
        DAWN_FAREWELL(50, 65);

        private final int[] delays;

        ScareType(int... delays) {
            this.delays = delays;
        }

        int steps() {
            return delays.length + 1;
        }

        /**
         * The index is clamped to the last delay. For MIDNIGHT_VISITOR, after step 0 the wait is
         * 55 ticks and after step 1 it is 85.
         */
        int delayAfter(int completedStep) {
            return delays[Math.min(completedStep, delays.length - 1)];
        }
    }

    /**
     * Mutable progress for one running scare, stored per player in stagedScares.
     */
    private static final class StagedScare {
        private final ScareType type;
        private final UUID voiceSource;
        private final boolean spawnAtEnd;
        private final boolean forced;
        /**
         * Index of the next step to run. Starting at 0 with nextStepTick 0 is harmless because
         * step 0 runs at start.
         */
        private int step;
        private long nextStepTick;

        private StagedScare(ScareType type, UUID voiceSource, boolean spawnAtEnd, boolean forced) {
            this.type = type;
            this.voiceSource = voiceSource;
            this.spawnAtEnd = spawnAtEnd;
            this.forced = forced;
        }
    }
}
