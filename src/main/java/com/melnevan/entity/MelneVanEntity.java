/*
 * Runs a hostile mob that stalks one target player while borrowing another player's name and
 * voice, or an allowed passive-mob disguise, and walks it through a phase state machine. tick()
 * keeps per-tick counters and stall scoring, then hands each server tick to the handler for the
 * current phase. Every handler compares phaseTicks with phaseLimit, and setPhase resets both.
 * Phase, identities, disguise and animation counters sit in synced entity data, so the client
 * renderer can read progress that only the server advances. A crucifix used during a chase starts
 * purification, which ends in a sinking banished shell, or in that shell plus a pacified wandering
 * echo. The pacified echo is the only state written to saves, and broadcastToPlayer can hide the
 * mob from everyone but its target.
 */
package com.melnevan.entity;

import com.melnevan.MelneVan;
import com.melnevan.EncounterAudio;
import com.melnevan.LoreBooks;
import com.melnevan.ModItems;
import com.melnevan.ModSounds;
import com.melnevan.PassiveDisguises;
import com.melnevan.PlayerBanishment;
import com.melnevan.network.CrucifixActivationPayload;
import com.melnevan.network.MimicKillPayload;
import com.melnevan.voice.MelneVanVoicePlugin;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MelneVanEntity extends PathfinderMob {
    /**
     * UUID text of the player whose name and voice are borrowed. The empty string means none, and
     * getMimickedUuid parses it through a cache.
     */
    private static final EntityDataAccessor<String> MIMICKED_UUID =
            SynchedEntityData.defineId(MelneVanEntity.class, EntityDataSerializers.STRING);
    /**
     * UUID text of the hunted player. It is emptied when pacified or banished, and an empty or
     * unparsable value leaves getTargetPlayer empty, so tick() makes an active echo disappear.
     */
    private static final EntityDataAccessor<String> TARGET_UUID =
            SynchedEntityData.defineId(MelneVanEntity.class, EntityDataSerializers.STRING);
    /**
     * Entity type id of the disguise. setEntityDisguise writes only values that
     * PassiveDisguises.isAllowed accepts, and getMimickedEntityType checks the value again when
     * reading it.
     */
    private static final EntityDataAccessor<String> MIMICKED_ENTITY_TYPE =
            SynchedEntityData.defineId(MelneVanEntity.class, EntityDataSerializers.STRING);
    /**
     * Stored as the EncounterPhase ordinal and decoded with byId, so client and server must share
     * the same constant order.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(MelneVanEntity.class, EntityDataSerializers.INT);
    /**
     * When set, the transformation progress reads as complete in every phase.
     */
    private static final EntityDataAccessor<Boolean> TRUE_FORM =
            SynchedEntityData.defineId(MelneVanEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Tick counters are synced so the client can animate transformation, head snap and
     * purification; tickClientAnimationClocks smooths them on the client side.
     */
    private static final EntityDataAccessor<Integer> TRANSFORMATION_TICKS =
            SynchedEntityData.defineId(MelneVanEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HEAD_SNAP_TICKS =
            SynchedEntityData.defineId(MelneVanEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PURIFICATION_TICKS =
            SynchedEntityData.defineId(MelneVanEntity.class, EntityDataSerializers.INT);
    /**
     * Raw private-visibility flag. isOnlyForTarget ignores it while the echo is pacified.
     */
    private static final EntityDataAccessor<Boolean> ONLY_FOR_TARGET =
            SynchedEntityData.defineId(MelneVanEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Durations at 20 ticks per second: 72 ticks is 3.6 s, 18 is 0.9 s, 64 is 3.2 s and 80 is 4 s.
     * The progress getters also divide by them.
     */
    public static final int TRANSFORMATION_DURATION_TICKS = 72;
    public static final int HEAD_SNAP_DURATION_TICKS = 18;
    public static final int PURIFICATION_DURATION_TICKS = 64;
    public static final int BANISHMENT_DURATION_TICKS = 80;
    /**
     * Range in blocks, compared against squared distances, so 10 blocks becomes 100.
     */
    public static final double CRUCIFIX_ACTIVATION_RANGE = 10.0D;

    /**
     * Ticks since the last setPhase. tick() increments it before dispatch, so a handler first sees
     * 1.
     */
    private int phaseTicks;
    /**
     * Length of the current phase, at least 1. Integer.MAX_VALUE marks phases that have no
     * timeout.
     */
    private int phaseLimit;
    private int voiceCooldown;
    /**
     * Counts tearing sounds during the chase and stops them at 12.
     */
    private int soundStep;
    private boolean choseFlee;
    /**
     * Makes the lore roll happen at most once for an entity, unless beginSleeping resets it.
     */
    private boolean loreDropChecked;
    /**
     * Ticks left before navigateTo or navigateAwayFrom may issue a new path. setPhase and stall
     * recovery zero it.
     */
    private int navigationRepathCooldown;
    private int attackCooldown;
    private int buildCooldown;
    /**
     * While above zero, handleHuntConstruction holds the mob still after a block placement.
     */
    private int placementPauseTicks;
    /**
     * Stall score raised by collisions and missing progress and lowered by movement.
     * recoverFromStall acts once it reaches 10.
     */
    private int stalledTicks;
    /**
     * -1 means the ambushing echo has not been seen yet; otherwise it holds the ticks left before
     * vanishing.
     */
    private int seenCountdown = -1;
    /**
     * True between the jump that starts a pillar and the block placed under the feet.
     */
    private boolean pendingPillar;
    /**
     * Marks the current placement pause as one for a bridge, which keeps the mob crouched until
     * the pause ends.
     */
    private boolean bridgePlacement;
    /**
     * Set when someone other than the target used the crucifix. finishPurification reads it to
     * choose between a shell alone and a shell plus a pacified echo.
     */
    private boolean assistedPurification;
    /**
     * These mirror the current disguise's locomotion, so configureDisguiseLocomotion rebuilds
     * navigation only when they change.
     */
    private boolean flyingDisguise;
    private boolean aquaticDisguise;
    private int pacifiedWanderCooldown;
    private int passiveVoiceCooldown;
    /**
     * Y where the banished shell started sinking. tickBanished measures the drag from it.
     */
    private double banishmentStartY;
    /**
     * Both are compared with Vec3.ZERO by reference (==), so that constant serves as the marker
     * for nothing recorded yet.
     */
    private Vec3 lastProgressPosition = Vec3.ZERO;
    private Vec3 lastNavigationTarget = Vec3.ZERO;
    /**
     * Position where the attacker is held during the enraged trance.
     */
    private Vec3 trancePosition;

    /**
     * Client-side smoothed copies of the synced counters, with previous-tick values kept for
     * partial-tick interpolation.
     */
    private float clientTransformationTicks;
    private float clientTransformationTicksOld;
    private float clientHeadSnapTicks;
    private float clientHeadSnapTicksOld;
    private float clientPurificationTicks;
    private float clientPurificationTicksOld;

    // Parsed values are cached until the synced string changes.
    private String cachedMimickedUuidText;
    private Optional<UUID> cachedMimickedUuid = Optional.empty();
    private String cachedTargetUuidText;
    private Optional<UUID> cachedTargetUuid = Optional.empty();
    private String cachedEntityDisguiseText;
    private Optional<String> cachedEntityDisguise = Optional.empty();
    /**
     * 850 ticks, or 42.5 s, between repeats of the faint sound while sleeping.
     */
    private static final int SLEEP_SOUND_LOOP_TICKS = 850;

    /**
     * The mob starts invulnerable and persistent with no experience reward, so only disappear,
     * discard and shouldBeSaved decide whether it leaves the world.
     */
    public MelneVanEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setInvulnerable(true);
        this.setPersistenceRequired();
        this.xpReward = 0;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Ground navigation that may float in water. configureDisguiseLocomotion reuses it when a
        // disguise goes back to walking.
        GroundPathNavigation navigation = new GroundPathNavigation(this, level);
        navigation.setCanFloat(true);
        return navigation;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Health is moot because hurtServer never applies damage. Speed, reach and full knockback
        // resistance shape the chase.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.FLYING_SPEED, 0.31D)
                .add(Attributes.ATTACK_DAMAGE, 10.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Empty strings mean no identity, target or disguise, and the phase starts as WATCHING.
        builder.define(MIMICKED_UUID, "");
        builder.define(TARGET_UUID, "");
        builder.define(MIMICKED_ENTITY_TYPE, "");
        builder.define(PHASE, EncounterPhase.WATCHING.ordinal());
        builder.define(TRUE_FORM, false);
        builder.define(TRANSFORMATION_TICKS, 0);
        builder.define(HEAD_SNAP_TICKS, 0);
        builder.define(PURIFICATION_TICKS, 0);
        builder.define(ONLY_FOR_TARGET, false);
    }

    public void begin(ServerPlayer target, ServerPlayer mimicked, String entityDisguise) {
        // Clears noPhysics and no-gravity, which an ambush start may have left set.
        this.noPhysics = false;
        this.setNoGravity(false);
        // Both UUIDs are written before setEntityDisguise, which reads the mimicked UUID to set
        // the borrowed name.
        this.entityData.set(TARGET_UUID, target.getUUID().toString());
        this.entityData.set(MIMICKED_UUID, mimicked.getUUID().toString());
        this.entityData.set(ONLY_FOR_TARGET, MelneVan.CONFIG.onlyForYourEyes);
        setEntityDisguise(entityDisguise);
        // randomBetweenSeconds(24, 32) gives 480 to 640 ticks of watching before the
        // flee-or-approach choice.
        setPhase(EncounterPhase.WATCHING, randomBetweenSeconds(24, 32));
        setTrueForm(false);
        this.entityData.set(TRANSFORMATION_TICKS, 0);
        this.entityData.set(HEAD_SNAP_TICKS, 0);
        this.entityData.set(PURIFICATION_TICKS, 0);
        play(ModSounds.SPAWN_BONE, 1.25F, randomPitch(0.82F, 1.08F));
    }

    /**
     * Starts an encounter beside a sleeping target. The phase has no limit, and tickSleeping ends
     * it once the target wakes.
     */
    public void beginSleeping(ServerPlayer target, ServerPlayer mimicked, String entityDisguise) {
        this.noPhysics = false;
        this.setNoGravity(false);
        this.entityData.set(TARGET_UUID, target.getUUID().toString());
        this.entityData.set(MIMICKED_UUID, mimicked.getUUID().toString());
        this.entityData.set(ONLY_FOR_TARGET, MelneVan.CONFIG.onlyForYourEyes);
        setEntityDisguise(entityDisguise);
        setPhase(EncounterPhase.SLEEPING, Integer.MAX_VALUE);
        setTrueForm(false);
        this.entityData.set(TRANSFORMATION_TICKS, 0);
        this.entityData.set(HEAD_SNAP_TICKS, 0);
        this.entityData.set(PURIFICATION_TICKS, 0);
        // Allows a fresh lore roll for this sleeping encounter.
        this.loreDropChecked = false;
        this.getNavigation().stop();
        play(ModSounds.FAINT_ACTIVITY, 0.72F, randomPitch(0.92F, 1.0F));
    }

    /**
     * Places the echo behind the target with physics and gravity off, so it stays fixed, even
     * inside blocks, until snapping ends. A broken-head rush snaps for 18 ticks and then rushes;
     * otherwise it waits up to 600 ticks to be looked at.
     */
    public void beginBehindAmbush(ServerPlayer target, ServerPlayer mimicked, boolean brokenHeadRush) {
        this.entityData.set(TARGET_UUID, target.getUUID().toString());
        this.entityData.set(MIMICKED_UUID, mimicked.getUUID().toString());
        this.entityData.set(ONLY_FOR_TARGET, MelneVan.CONFIG.onlyForYourEyes);
        setEntityDisguise("");
        setTrueForm(false);
        this.entityData.set(TRANSFORMATION_TICKS, 0);
        this.entityData.set(HEAD_SNAP_TICKS, 0);
        this.entityData.set(PURIFICATION_TICKS, 0);
        this.seenCountdown = -1;
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        if (brokenHeadRush) {
            setPhase(EncounterPhase.AMBUSH_SNAPPING, HEAD_SNAP_DURATION_TICKS);
            play(ModSounds.BREAK_JUMPSCARE, 1.1F, 0.74F);
        } else {
            setPhase(EncounterPhase.AMBUSH_WATCHING, 600);
            play(ModSounds.FAINT_ACTIVITY, 0.36F, 0.82F);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (source.getEntity() instanceof ServerPlayer attacker) {
            if (isPacified()) {
                playPrivatePassiveVoice(level, attacker);
                return false;
            }
            // Only an echo that still wears a mob disguise and has not started or finished its
            // transformation, nor shows a broken head, is enraged by a hit.
            if (getMimickedEntityType().isPresent() && !isTrueForm() && !isTransforming() && !isBrokenHead()) {
                beginEnragedTrance(attacker);
            }
        }
        return false;
    }

    /**
     * Turns the hit into a chase of the attacker. The attacker becomes the target and is held at
     * their current position, and the echo drops its disguise and shows its full true form at
     * once.
     */
    private void beginEnragedTrance(ServerPlayer attacker) {
        this.entityData.set(TARGET_UUID, attacker.getUUID().toString());
        this.trancePosition = attacker.position();
        this.noPhysics = false;
        this.setNoGravity(false);
        this.setEntityDisguise("");
        this.setTrueForm(true);
        this.entityData.set(TRANSFORMATION_TICKS, TRANSFORMATION_DURATION_TICKS);
        // The phase has no limit, so it lasts until tick() finds the attacker dead, spectating,
        // offline or in another level.
        setPhase(EncounterPhase.ENRAGED_TRANCE, Integer.MAX_VALUE);
        this.attackCooldown = 6;
        // A private echo is re-sent to clients because broadcastToPlayer now compares against the
        // new target UUID.
        if (isOnlyForTarget()) refreshClientTracking();
        play(ModSounds.TRUE_SCREAM, 1.4F, 0.58F);
        play(ModSounds.CHASE_ACTIVITY, 1.18F, 0.68F);
        play(ModSounds.BREAK_JUMPSCARE, 1.28F, 0.64F);
        playVoice(true, false);
    }

    private void setEntityDisguise(String entityDisguise) {
        // Any value the allow-list rejects, including an unknown type, becomes the empty string,
        // meaning no disguise.
        String safeDisguise = PassiveDisguises.isAllowed(entityDisguise) ? entityDisguise : "";
        this.entityData.set(MIMICKED_ENTITY_TYPE, safeDisguise);
        configureDisguiseLocomotion(safeDisguise);
        // Undisguised, the echo takes the mimicked player's current name; if that player is
        // offline, the existing name stays. Disguised, the name is cleared so the mob looks like
        // its disguise.
        if (safeDisguise.isEmpty()) {
            getMimickedUuid().flatMap(this::getOnlinePlayerName)
                    .ifPresent(name -> setCustomName(Component.literal(name)));
        } else {
            setCustomName(null);
        }
    }

    private void configureDisguiseLocomotion(String disguise) {
        boolean shouldFly = PassiveDisguises.isFlying(disguise);
        boolean shouldSwim = PassiveDisguises.isAquatic(disguise);
        // Navigation and move control are replaced only on a locomotion change, which stops the
        // old path first. Gravity and fall distance below are updated on every call.
        if (shouldFly != flyingDisguise || shouldSwim != aquaticDisguise) {
            this.getNavigation().stop();
            if (shouldFly) {
                FlyingPathNavigation flightNavigation = new FlyingPathNavigation(this, level());
                flightNavigation.setCanFloat(true);
                this.navigation = flightNavigation;
                // 20 is the maximum turn passed to FlyingMoveControl, and true lets the mob hover
                // without gravity.
                this.moveControl = new FlyingMoveControl(this, 20, true);
            } else if (shouldSwim) {
                this.navigation = new WaterBoundPathNavigation(this, level());
                this.moveControl = new MoveControl(this);
            } else {
                this.navigation = createNavigation(level());
                this.moveControl = new MoveControl(this);
            }
        }
        flyingDisguise = shouldFly;
        aquaticDisguise = shouldSwim;
        this.setNoGravity(shouldFly);
        if (shouldFly) this.fallDistance = 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel serverLevel)) {
            tickClientAnimationClocks();
            return;
        }
        // Purifying, banished and pacified echoes are handled before the target lookup because
        // they have no target, or do not need one, and must not vanish.
        if (getEncounterPhase() == EncounterPhase.PURIFYING) {
            phaseTicks++;
            tickPurifying(serverLevel);
            return;
        }
        if (getEncounterPhase() == EncounterPhase.BANISHED) {
            phaseTicks++;
            tickBanished(serverLevel);
            return;
        }
        if (isPacified()) {
            tickPacified();
            return;
        }

        ServerPlayer target = getTargetPlayer(serverLevel).orElse(null);
        // An active phase ends as soon as its target is gone, dead, spectating or in another
        // level.
        if (target == null || !target.isAlive() || target.isSpectator() || target.level() != serverLevel) {
            disappear();
            return;
        }

        phaseTicks++;
        if (voiceCooldown > 0) voiceCooldown--;
        if (attackCooldown > 0) attackCooldown--;
        if (buildCooldown > 0) buildCooldown--;
        // One point is added per tick while blocked, stuck, or navigating at under about 0.035
        // blocks per tick (0.0012 squared), capped at 40. A free-moving tick removes 2.
        if (horizontalCollision || this.getNavigation().isStuck()) {
            stalledTicks = Math.min(40, stalledTicks + 1);
        } else if (!this.getNavigation().isDone() && this.getDeltaMovement().horizontalDistanceSqr() < 0.0012D) {
            stalledTicks = Math.min(40, stalledTicks + 1);
        } else {
            stalledTicks = Math.max(0, stalledTicks - 2);
        }
        updateProgressStall();
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        applyDisguiseMovementStyle();

        switch (getEncounterPhase()) {
            case WATCHING -> tickWatching(target);
            case FLEEING -> tickFleeing(target);
            case APPROACHING -> tickApproaching(target);
            case TRANSFORMING -> tickTransforming(target);
            case CHASING -> tickChasing(target);
            case REVEALED -> tickRevealed(target);
            case SLEEPING -> tickSleeping(target);
            case AMBUSH_WATCHING -> tickAmbushWatching(target);
            case AMBUSH_SNAPPING -> tickAmbushSnapping(target);
            case AMBUSH_RUSHING -> tickAmbushRushing(target);
            case ENRAGED_TRANCE -> tickEnragedTrance(target);
            case PURIFYING -> tickPurifying(serverLevel);
            case BANISHED -> tickBanished(serverLevel);
            case PACIFIED -> tickPacified();
        }
    }

    /**
     * While leashed, the wander timer resets to 40 ticks and nothing else happens. Otherwise it
     * waits for the current path to end and counts down, turning the head by up to 45 degrees
     * either way every 80 ticks. Then it walks at 0.62 speed to a random spot within 10 blocks
     * across and 4 up or down, and waits another 70 to 190 ticks.
     */
    private void tickPacified() {
        if (passiveVoiceCooldown > 0) passiveVoiceCooldown--;
        this.noPhysics = false;
        this.setNoGravity(false);
        this.setSwimming(false);
        if (this.isLeashed()) {
            pacifiedWanderCooldown = 40;
            return;
        }
        if (!this.getNavigation().isDone()) return;
        // Post-decrement: the timer falls by one on each idle tick, and the walk starts the tick
        // it is no longer above zero.
        if (pacifiedWanderCooldown-- > 0) {
            if (this.tickCount % 80 == 0) {
                this.setYHeadRot(this.getYRot() + (this.getRandom().nextFloat() - 0.5F) * 90.0F);
            }
            return;
        }
        Vec3 destination = DefaultRandomPos.getPos(this, 10, 4);
        if (destination != null) this.getNavigation().moveTo(destination.x, destination.y, destination.z, 0.62D);
        pacifiedWanderCooldown = 70 + this.getRandom().nextInt(121);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!isPacified() && LoreBooks.isCompleteBook(held)) {
            if (!level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.sendSystemMessage(Component.literal("§6The final pages point away from the creature and toward a furnace, crafting table, and smithing table."), true);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /**
     * Plays a voice line that only the attacker hears. It tries the mimicked player's voice first,
     * then the attacker's own, then a faint sound, and it is limited to once every 30 ticks.
     */
    private void playPrivatePassiveVoice(ServerLevel level, ServerPlayer attacker) {
        if (passiveVoiceCooldown > 0) return;
        UUID source = getMimickedUuid().orElse(attacker.getUUID());
        boolean played = MelneVanVoicePlugin.playAt(level, position(), source, false, false, attacker.getUUID());
        if (!played && !source.equals(attacker.getUUID())) {
            played = MelneVanVoicePlugin.playAt(level, position(), attacker.getUUID(), false, false, attacker.getUUID());
        }
        if (!played) {
            EncounterAudio.play(level, attacker, true, position(), ModSounds.FAINT_ACTIVITY, SoundSource.VOICE, 0.42F, 1.32F);
        }
        passiveVoiceCooldown = 30;
    }

    /**
     * Disabled while the echo is private. One crucifix is consumed from the hand that holds it.
     * When the target uses it themselves, PlayerBanishment marks them as having banished it; any
     * other user gets only a message.
     */
    private boolean tryBeginPurification(ServerPlayer target) {
        if (isOnlyForTarget()) return false;
        ServerLevel level = (ServerLevel) level();
        ServerPlayer activator = findCrucifixActivator(level, target);
        if (activator == null) return false;
        InteractionHand hand = findCrucifixHand(activator);
        if (hand == null) return false;

        activator.getItemInHand(hand).shrink(1);
        ServerPlayNetworking.send(activator, CrucifixActivationPayload.INSTANCE);
        assistedPurification = activator != target;
        if (!assistedPurification) {
            PlayerBanishment.markBanished(target);
            target.sendSystemMessage(Component.literal("§6You have personally banished the Borrowed Echo. It can no longer choose you."));
        } else {
            activator.sendSystemMessage(Component.literal("§6You helped banish this Echo, but only its chosen target can earn protection."));
            target.sendSystemMessage(Component.literal("§6Another survivor banished your Echo. You remain vulnerable until you wield the Crucifix yourself."));
        }
        beginPurification(level);
        return true;
    }

    /**
     * The target has priority. Otherwise the nearest other player who has banished an echo before
     * and can activate wins. The search starts at 100, which is 10 squared, and uses <=, so of two
     * equally near players the later one in the list wins.
     */
    private ServerPlayer findCrucifixActivator(ServerLevel level, ServerPlayer target) {
        if (canActivateCrucifix(target)) return target;
        ServerPlayer closest = null;
        double closestDistance = CRUCIFIX_ACTIVATION_RANGE * CRUCIFIX_ACTIVATION_RANGE;
        for (ServerPlayer player : level.players()) {
            if (player == target || !PlayerBanishment.hasBanished(player) || !canActivateCrucifix(player)) continue;
            double distance = distanceToSqr(player);
            if (distance <= closestDistance) {
                closest = player;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * An activator must be alive, not spectating, within 10 blocks, in line of sight, and holding
     * a crucifix in either hand.
     */
    private boolean canActivateCrucifix(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && distanceToSqr(player) <= CRUCIFIX_ACTIVATION_RANGE * CRUCIFIX_ACTIVATION_RANGE
                && hasLineOfSight(player)
                && findCrucifixHand(player) != null;
    }

    private InteractionHand findCrucifixHand(ServerPlayer player) {
        // The main hand is checked first, so with a crucifix in both hands the main-hand one is
        // consumed.
        InteractionHand hand = null;
        if (ModItems.isCrucifix(player.getItemInHand(InteractionHand.MAIN_HAND))) {
            hand = InteractionHand.MAIN_HAND;
        } else if (ModItems.isCrucifix(player.getItemInHand(InteractionHand.OFF_HAND))) {
            hand = InteractionHand.OFF_HAND;
        }
        return hand;
    }

    /**
     * Freezes the mob in place, drops any disguise, shows the full true form, makes it public, and
     * starts the 64-tick purification. The chase sound is stopped for players within 64 blocks.
     */
    private void beginPurification(ServerLevel level) {
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setEntityDisguise("");
        this.setTrueForm(true);
        this.entityData.set(TRANSFORMATION_TICKS, TRANSFORMATION_DURATION_TICKS);
        this.entityData.set(PURIFICATION_TICKS, 0);
        this.entityData.set(ONLY_FOR_TARGET, false);
        setPhase(EncounterPhase.PURIFYING, PURIFICATION_DURATION_TICKS);

        var stopChase = new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(MelneVan.id("chase_activity"), SoundSource.HOSTILE);
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(this) <= 64.0D * 64.0D) player.connection.send(stopChase);
        }
        level.playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5F, 1.28F);
        level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.3F, 0.72F);
        level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.0D, getZ(), 42, 0.65D, 1.05D, 0.65D, 0.08D);
    }

    /**
     * PURIFICATION_TICKS follows phaseTicks, capped at 64, for the client glow. Enchant particles
     * fall on even ticks, end rods every 4 ticks, screams at ticks 1, 17, 35 and 51, and chimes at
     * 28 and 46. Tick 64 finishes.
     */
    private void tickPurifying(ServerLevel level) {
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.entityData.set(PURIFICATION_TICKS, Math.min(phaseTicks, PURIFICATION_DURATION_TICKS));

        if ((phaseTicks & 1) == 0) level.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + 1.0D, getZ(), 7, 0.75D, 1.15D, 0.75D, 0.22D);
        if (phaseTicks % 4 == 0) level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.05D, getZ(), 5, 0.42D, 0.82D, 0.42D, 0.035D);
        if (phaseTicks == 1 || phaseTicks == 17 || phaseTicks == 35 || phaseTicks == 51) {
            play(ModSounds.TRUE_SCREAM, 1.35F, phaseTicks == 51 ? 0.52F : randomPitch(0.58F, 0.76F));
            play(ModSounds.BREAK_JUMPSCARE, 1.05F, randomPitch(0.72F, 1.02F));
        }
        if (phaseTicks == 28 || phaseTicks == 46) level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.5F, phaseTicks == 46 ? 1.48F : 1.12F);
        if (phaseTicks >= phaseLimit) finishPurification(level);
    }

    private void finishPurification(ServerLevel level) {
        // The mimicked UUID is read before any change so the shell keeps the borrowed skin.
        String cursedSkin = this.entityData.get(MIMICKED_UUID);
        Vec3 center = position();
        level.sendParticles(ParticleTypes.FIREWORK, center.x, center.y + 1.0D, center.z, 70, 0.9D, 1.3D, 0.9D, 0.16D);
        level.sendParticles(ParticleTypes.END_ROD, center.x, center.y + 1.0D, center.z, 80, 1.0D, 1.25D, 1.0D, 0.12D);
        level.playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.8F, 1.62F);

        // Assisted purification turns this entity into the sinking shell, and no pacified echo is
        // left behind.
        if (assistedPurification) {
            assistedPurification = false;
            beginBanishedShell(cursedSkin);
            return;
        }

        ServerPlayer witness = getTargetPlayer(level).orElse(null);
        // The pacified echo takes the target's UUID as its skin. If the target is offline it falls
        // back to the mimicked UUID, and then to the echo's own.
        UUID passiveSkin = witness == null ? getMimickedUuid().orElse(getUUID()) : witness.getUUID();
        float yaw = this.getYRot() * Mth.DEG_TO_RAD;
        // Offset 0.42 blocks along the facing yaw. With yaw 90 degrees, cos is 0 and sin is 1, so
        // the shell lands at z + 0.42 and this echo moves to z - 0.42, 0.84 blocks apart.
        Vec3 split = new Vec3(Math.cos(yaw) * 0.42D, 0.0D, Math.sin(yaw) * 0.42D);

        MelneVanEntity cursed = MelneVan.BORROWED_ECHO.create(level, EntitySpawnReason.EVENT);
        // If the new entity cannot be created, no shell appears and this echo still pacifies where
        // it stands.
        if (cursed != null) {
            cursed.snapTo(center.x + split.x, center.y, center.z + split.z, this.getYRot(), this.getXRot());
            cursed.beginBanishedShell(cursedSkin);
            level.addFreshEntity(cursed);
            this.snapTo(center.x - split.x, center.y, center.z - split.z, this.getYRot(), this.getXRot());
        }
        pacify(passiveSkin, witness);
    }

    /**
     * Turns the echo into a harmless sinking shell with no target. Transformation and purification
     * counters are set to full so the renderer shows the finished form, and the starting height is
     * recorded for the drag.
     */
    private void beginBanishedShell(String mimickedUuid) {
        this.entityData.set(TARGET_UUID, "");
        this.entityData.set(MIMICKED_UUID, mimickedUuid == null ? "" : mimickedUuid);
        this.entityData.set(MIMICKED_ENTITY_TYPE, "");
        this.entityData.set(ONLY_FOR_TARGET, false);
        this.entityData.set(TRANSFORMATION_TICKS, TRANSFORMATION_DURATION_TICKS);
        this.entityData.set(HEAD_SNAP_TICKS, 0);
        this.entityData.set(PURIFICATION_TICKS, PURIFICATION_DURATION_TICKS);
        setTrueForm(true);
        setPhase(EncounterPhase.BANISHED, BANISHMENT_DURATION_TICKS);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        this.setInvulnerable(true);
        this.setCustomName(null);
        banishmentStartY = getY();
        play(ModSounds.TRUE_SCREAM, 1.5F, 0.48F);
    }

    /**
     * Sinks the shell quadratically: progress is phaseTicks / 80 and the depth is 20 × progress
     * squared. At tick 40 progress is 0.5 and the depth is 5 blocks; at tick 80 it is 20 blocks.
     * The spin grows from 17 to 31 degrees per tick.
     */
    private void tickBanished(ServerLevel level) {
        this.getNavigation().stop();
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);

        float progress = Mth.clamp(phaseTicks / (float) BANISHMENT_DURATION_TICKS, 0.0F, 1.0F);
        double dragged = 20.0D * progress * progress;
        this.setPos(getX(), banishmentStartY - dragged, getZ());
        this.setYRot(this.getYRot() + 17.0F + progress * 14.0F);
        this.setYBodyRot(this.getYRot());

        if ((phaseTicks & 1) == 0) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 1.0D, getZ(), 5, 0.35D, 0.68D, 0.35D, 0.025D);
        }
        if (phaseTicks % 10 == 0) {
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.0D, getZ(), 8, 0.42D, 0.76D, 0.42D, 0.045D);
        }
        if (phaseTicks == 18 || phaseTicks == 42 || phaseTicks == 65) {
            play(ModSounds.TRUE_SCREAM, 1.3F, phaseTicks == 65 ? 0.42F : 0.54F);
            play(ModSounds.WET_BREAK, 0.95F, randomPitch(0.58F, 0.78F));
        }
        // discard() is used instead of disappear(), so a banished shell never rolls for lore.
        if (phaseTicks >= phaseLimit) {
            play(ModSounds.DISAPPEAR_FLESH, 1.25F, 0.62F);
            discard();
        }
    }

    public void pacify(ServerPlayer witness) {
        pacify(witness.getUUID(), witness);
    }

    /**
     * Does nothing if the echo is removed or already pacified. wasPrivate is read before the flag
     * is cleared, because isOnlyForTarget reads that flag and clients that could not see the echo
     * need a tracking refresh.
     */
    private void pacify(UUID passiveSkin, ServerPlayer witness) {
        if (isRemoved() || isPacified()) return;
        boolean wasPrivate = isOnlyForTarget();
        this.getNavigation().stop();
        this.entityData.set(TARGET_UUID, "");
        this.trancePosition = null;
        this.seenCountdown = -1;
        this.noPhysics = false;
        this.setNoGravity(false);
        this.entityData.set(MIMICKED_UUID, passiveSkin.toString());
        setEntityDisguise("");
        setTrueForm(false);
        this.entityData.set(TRANSFORMATION_TICKS, 0);
        this.entityData.set(HEAD_SNAP_TICKS, 0);
        this.entityData.set(PURIFICATION_TICKS, 0);
        setPhase(EncounterPhase.PACIFIED, Integer.MAX_VALUE);
        // A pacified echo is visible to every player.
        this.entityData.set(ONLY_FOR_TARGET, false);
        this.setInvulnerable(true);
        this.setPersistenceRequired();
        this.setCustomName(pacifiedName());
        this.setCustomNameVisible(true);
        // A short 35-tick pause before the first wander.
        this.pacifiedWanderCooldown = 35;
        if (wasPrivate) refreshClientTracking();
        play(ModSounds.DISAPPEAR_FLESH, 0.52F, 1.24F);
        play(ModSounds.FAINT_ACTIVITY, 0.34F, 0.72F);
        if (witness != null) witness.sendSystemMessage(Component.literal("§6The hunt is torn away. The quiet echo remains."));
    }

    /**
     * Keeps the echo 8 to 12 blocks from the target: beyond 12 it closes in at 0.78, under 8 it
     * retreats toward a point 10 blocks away, and in between it stops and hovers. A voice line
     * plays every 150 ticks, and a cave sound plays when the target has no open sky.
     */
    private void tickWatching(ServerPlayer target) {
        double distance = distanceTo(target);
        if (distance > 12.0D) {
            navigateTo(target, 0.78D, MelneVan.CONFIG.navigationRepathTicks + 4);
            breakBlocksInDirection(target.position().subtract(position()));
            swimToward(target, 0.78D);
            recoverFromStall(target, 0.78D);
        } else if (distance < 8.0D) {
            navigateAwayFrom(target, 10.0D, 0.9D, MelneVan.CONFIG.navigationRepathTicks + 4);
            breakBlocksInDirection(position().subtract(target.position()));
        } else {
            this.getNavigation().stop();
            navigationRepathCooldown = 0;
            hoverInPlace();
        }
        if (phaseTicks == 20) play(ModSounds.FAINT_ACTIVITY, 0.55F, randomPitch(0.91F, 1.03F));
        if (phaseTicks % 150 == 0) MelneVanVoicePlugin.playFromEntity(this, getMimickedUuid().orElse(target.getUUID()), false, true);
        if (!target.level().canSeeSky(target.blockPosition()) && phaseTicks % 220 == 70) {
            play(ModSounds.CAVE_BREAK, 0.62F, randomPitch(0.78F, 1.0F));
        }
        if (phaseTicks >= phaseLimit) {
            // chaseBranchPercent is the chance to approach. With 70, nextInt(100) gives 0 to 99,
            // and the 30 values from 70 upward mean flight, so the echo flees 30% of the time.
            choseFlee = getRandom().nextInt(100) >= MelneVan.CONFIG.chaseBranchPercent;
            playGreeting(target, false);
            if (choseFlee) {
                setPhase(EncounterPhase.FLEEING, randomBetweenSeconds(12, 18));
            } else {
                setPhase(EncounterPhase.APPROACHING, 600);
                play(ModSounds.FAINT_ACTIVITY, 0.82F, randomPitch(0.88F, 1.0F));
            }
        }
    }

    private void tickFleeing(ServerPlayer target) {
        // A new escape point 18 blocks away is chosen every 14 ticks, starting at tick 1. The echo
        // vanishes at the limit or beyond 55 blocks.
        if (phaseTicks % 14 == 1) moveAwayFrom(target, 18.0D, 1.38D);
        breakBlocksInDirection(position().subtract(target.position()));
        jumpOverObstacle();
        swimAwayFrom(target, 1.18D);
        if (phaseTicks % 100 == 20) {
            playVoice(false, false);
        }
        if (phaseTicks >= phaseLimit || distanceToSqr(target) > 55.0D * 55.0D) disappear();
    }

    /**
     * Closes in for at most 600 ticks. Reaching 2.15 blocks, or the timeout, starts the
     * transformation. Voice lines come 65 to 139 ticks apart, a quarter of them faint.
     */
    private void tickApproaching(ServerPlayer target) {
        navigateTo(target, 0.76D, MelneVan.CONFIG.navigationRepathTicks);
        breakBlocksInDirection(target.position().subtract(position()));
        jumpOverObstacle();
        swimToward(target, 0.86D);
        recoverFromStall(target, 0.86D);
        if (phaseTicks % 170 == 1) play(ModSounds.FAINT_ACTIVITY, 0.68F, randomPitch(0.9F, 1.02F));
        if (voiceCooldown <= 0) {
            playVoice(false, getRandom().nextFloat() < 0.25F);
            voiceCooldown = 65 + getRandom().nextInt(75);
        }
        if (!target.level().canSeeSky(target.blockPosition()) && phaseTicks % 180 == 45) {
            play(ModSounds.CAVE_BREAK, 0.76F, randomPitch(0.72F, 0.94F));
            if (getRandom().nextFloat() < 0.45F) play(ModSounds.ENTITY_GROAN, 0.52F, randomPitch(0.7F, 0.84F));
        }
        if (distanceTo(target) <= 2.15D || phaseTicks >= phaseLimit) {
            beginTransformation();
        }
    }

    private void beginTransformation() {
        this.getNavigation().stop();
        // Only horizontal velocity is cleared, so a mob in the air keeps falling.
        Vec3 velocity = this.getDeltaMovement();
        this.setDeltaMovement(0.0D, velocity.y, 0.0D);
        setTrueForm(false);
        this.entityData.set(TRANSFORMATION_TICKS, 0);
        setPhase(EncounterPhase.TRANSFORMING, TRANSFORMATION_DURATION_TICKS);
    }

    /**
     * Public trigger that other code can call. It is ignored for removed or sleeping echoes.
     */
    public void forceTransformation() {
        if (!isRemoved() && getEncounterPhase() != EncounterPhase.SLEEPING) {
            beginTransformation();
        }
    }

    /**
     * Holds the mob still and syncs the tick count for the client animation. The disguise is shed
     * at tick 25, and the sound cues at fixed ticks build up to tick 72, which switches to the
     * true form and a 1800-tick (90 s) chase.
     */
    private void tickTransforming(ServerPlayer target) {
        this.getNavigation().stop();
        Vec3 velocity = this.getDeltaMovement();
        this.setDeltaMovement(0.0D, velocity.y, 0.0D);
        this.getLookControl().setLookAt(target, 90.0F, 90.0F);
        this.entityData.set(TRANSFORMATION_TICKS, Math.min(phaseTicks, TRANSFORMATION_DURATION_TICKS));
        if (phaseTicks == 25 && this.getMimickedEntityType().isPresent()) {
            setEntityDisguise("");
        }
        switch (phaseTicks) {
            case 1 -> {
                play(ModSounds.TEARING, 1.08F, 0.74F);
                play(ModSounds.BREAK_JUMPSCARE, 1.18F, randomPitch(0.72F, 0.86F));
            }
            case 10 -> play(ModSounds.BREAK_JUMPSCARE, 1.08F, randomPitch(0.82F, 1.0F));
            case 20 -> {
                play(ModSounds.TEARING, 0.94F, 0.82F);
                play(ModSounds.BREAK_JUMPSCARE, 1.24F, randomPitch(0.68F, 0.9F));
            }
            case 31 -> {
                play(ModSounds.WET_BREAK, 1.08F, randomPitch(0.7F, 0.92F));
                play(ModSounds.BREAK_JUMPSCARE, 1.2F, randomPitch(0.76F, 0.96F));
            }
            case 43 -> {
                play(ModSounds.TEARING, 1.02F, 0.76F);
                play(ModSounds.BREAK_JUMPSCARE, 1.3F, randomPitch(0.66F, 0.84F));
            }
            case 55 -> {
                play(ModSounds.WET_BREAK, 1.12F, randomPitch(0.68F, 0.88F));
                play(ModSounds.BREAK_JUMPSCARE, 1.24F, randomPitch(0.72F, 0.9F));
            }
            case 66 -> {
                play(ModSounds.TEARING, 1.1F, 0.68F);
                play(ModSounds.BREAK_JUMPSCARE, 1.34F, randomPitch(0.62F, 0.8F));
                play(ModSounds.ENTITY_GROAN, 0.82F, 0.66F);
            }
            default -> {
            }
        }
        if (phaseTicks >= phaseLimit) {
            this.entityData.set(TRANSFORMATION_TICKS, TRANSFORMATION_DURATION_TICKS);
            setTrueForm(true);
            setPhase(EncounterPhase.CHASING, 1800);
            soundStep = 0;
            play(ModSounds.CHASE_ACTIVITY, 1.05F, 0.86F);
            playVoice(true, false);
        }
    }

    private void tickChasing(ServerPlayer target) {
        // The crucifix is checked first on every chase tick, so a valid activation ends the chase
        // before any movement or attack.
        if (tryBeginPurification(target)) return;
        // While building, the construction code owns movement and normal navigation is skipped.
        boolean constructing = handleHuntConstruction(target);
        if (!constructing) {
            navigateTo(target, 1.46D, Math.max(2, MelneVan.CONFIG.navigationRepathTicks / 2));
            breakBlocksInDirection(target.position().subtract(position()));
            jumpOverObstacle();
            swimToward(target, 1.46D);
            recoverFromStall(target, 1.46D);
        }
        // phaseTicks % 34 == 1 matches ticks 1, 35, 69 and onward, so 12 plays cover ticks 1 to
        // 375.
        if (phaseTicks % 34 == 1 && soundStep < 12) {
            play(ModSounds.TEARING, 0.82F, randomPitch(0.78F, 1.12F));
            soundStep++;
        }
        if (phaseTicks == 161 || phaseTicks == 321) play(ModSounds.CHASE_ACTIVITY, 1.0F, randomPitch(0.78F, 0.94F));
        if (voiceCooldown <= 0) {
            playVoice(true, false);
            voiceCooldown = 55 + getRandom().nextInt(70);
        }
        // Underwater sounds need a target in water that is in an ocean biome or under cover.
        // Otherwise a covered target gets the cave sounds.
        if (target.isUnderWater() && phaseTicks % 80 == 8 && isOceanOrCave(target)) {
            play(ModSounds.UNDERWATER_SCREAM, 1.1F, randomPitch(0.72F, 0.96F));
            play(ModSounds.WET_BREAK, 0.78F, randomPitch(0.72F, 1.0F));
            if (getRandom().nextFloat() < 0.6F) play(ModSounds.TRUE_SCREAM, 0.8F, 0.76F);
        } else if (!target.level().canSeeSky(target.blockPosition()) && phaseTicks % 95 == 8) {
            play(ModSounds.CAVE_BREAK, 0.86F, randomPitch(0.68F, 0.94F));
            play(ModSounds.ENTITY_GROAN, 0.58F, randomPitch(0.68F, 0.82F));
        }
        // Strikes within 2.35 blocks with a clear line of sight, then waits 12 ticks.
        if (distanceTo(target) <= 2.35D && attackCooldown <= 0 && hasLineOfSight(target)) {
            attackTarget(target, 12);
        }
        if (phaseTicks >= phaseLimit) disappear();
    }

    private void tickAmbushWatching(ServerPlayer target) {
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.getLookControl().setLookAt(target, 180.0F, 180.0F);
        // Once the target looks at the echo, the countdown is set to 3. It falls to 2, 1 and then
        // 0 on the following ticks, and the echo vanishes on the third.
        if (seenCountdown < 0 && isInsideTargetView(target)) {
            seenCountdown = 3;
            play(ModSounds.ENTITY_GROAN, 0.48F, 0.7F);
        } else if (seenCountdown >= 0 && --seenCountdown <= 0) {
            disappear();
            return;
        }
        if (phaseTicks >= phaseLimit) disappear();
    }

    /**
     * Syncs the head-snap count, plays cues at ticks 5, 11 and 16, and at tick 18 turns physics
     * and gravity back on for a 200-tick rush.
     */
    private void tickAmbushSnapping(ServerPlayer target) {
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        this.getLookControl().setLookAt(target, 180.0F, 180.0F);
        this.entityData.set(HEAD_SNAP_TICKS, Math.min(phaseTicks, HEAD_SNAP_DURATION_TICKS));
        if (phaseTicks == 5 || phaseTicks == 11 || phaseTicks == 16) {
            play(phaseTicks == 11 ? ModSounds.WET_BREAK : ModSounds.BREAK_JUMPSCARE,
                    phaseTicks == 16 ? 1.28F : 1.05F,
                    phaseTicks == 11 ? 0.68F : randomPitch(0.7F, 0.9F));
        }
        if (phaseTicks >= phaseLimit) {
            this.entityData.set(HEAD_SNAP_TICKS, HEAD_SNAP_DURATION_TICKS);
            this.noPhysics = false;
            this.setNoGravity(false);
            setPhase(EncounterPhase.AMBUSH_RUSHING, 200);
            play(ModSounds.TRUE_SCREAM, 0.86F, 0.7F);
        }
    }

    /**
     * The rush never attacks. It vanishes on reaching 0.55 blocks, at the timeout, or when more
     * than 48 blocks away.
     */
    private void tickAmbushRushing(ServerPlayer target) {
        navigateTo(target, 1.82D, 2);
        jumpOverObstacle();
        swimToward(target, 1.82D);
        recoverFromStall(target, 1.82D);
        if (distanceTo(target) <= 0.55F) disappear();
        else if (phaseTicks >= phaseLimit || distanceToSqr(target) > 48.0D * 48.0D) disappear();
    }

    private void tickEnragedTrance(ServerPlayer target) {
        if (trancePosition == null) trancePosition = target.position();
        // Holds the attacker in place. On every other tick they are teleported back to the held
        // spot and turned to face the echo's eyes.
        target.setDeltaMovement(Vec3.ZERO);
        if ((phaseTicks & 1) == 0) {
            Vec3 gaze = this.getEyePosition().subtract(target.getEyePosition());
            double horizontal = Math.sqrt(gaze.x * gaze.x + gaze.z * gaze.z);
            // atan2(z, x) in degrees minus 90 gives the yaw where 0 faces +Z. A gaze of (0, 0, 1)
            // gives 90 - 90 = 0. The pitch is negative, meaning looking up, when the echo's eyes
            // are higher.
            float yaw = (float) (Mth.atan2(gaze.z, gaze.x) * (180.0D / Math.PI)) - 90.0F;
            float pitch = (float) -(Mth.atan2(gaze.y, horizontal) * (180.0D / Math.PI));
            target.connection.teleport(trancePosition.x, trancePosition.y, trancePosition.z, yaw, pitch);
        }

        navigateTo(target, 1.72D, 2);
        breakBlocksInDirection(target.position().subtract(position()));
        jumpOverObstacle();
        swimToward(target, 1.72D);
        recoverFromStall(target, 1.72D);
        // Strikes within 2.45 blocks, then waits 8 ticks.
        if (distanceTo(target) <= 2.45D && attackCooldown <= 0 && hasLineOfSight(target)) {
            attackTarget(target, 8);
        }
        if (phaseTicks % 60 == 1) play(ModSounds.TRUE_SCREAM, 1.1F, randomPitch(0.58F, 0.74F));
    }

    /**
     * The swing and the cooldown happen even on a miss. A hit plays a wet sound, and a kill also
     * sends MimicKillPayload to the victim's client.
     */
    private void attackTarget(ServerPlayer target, int cooldown) {
        this.swing(InteractionHand.MAIN_HAND, true);
        boolean struck = this.doHurtTarget((ServerLevel) level(), target);
        attackCooldown = cooldown;
        if (!struck) return;
        play(ModSounds.WET_BREAK, 0.92F, randomPitch(0.68F, 0.94F));
        if (!target.isAlive()) {
            ServerPlayNetworking.send(target, MimicKillPayload.INSTANCE);
            play(ModSounds.TRUE_SCREAM, 1.32F, 0.62F);
        }
    }

    /**
     * Counts as seen when the echo lies within about 56 degrees of the look direction (acos 0.56)
     * and the target has line of sight to it. Eyes at the same point count as seen.
     */
    private boolean isInsideTargetView(ServerPlayer target) {
        Vec3 toEcho = this.getEyePosition().subtract(target.getEyePosition());
        if (toEcho.lengthSqr() < 0.0001D) return true;
        return target.getLookAngle().dot(toEcho.normalize()) > 0.56D && target.hasLineOfSight(this);
    }

    /**
     * A 42-tick reveal: the echo stands, faces the target, swings every 9 ticks, and vanishes.
     */
    private void tickRevealed(ServerPlayer target) {
        this.getNavigation().stop();
        this.getLookControl().setLookAt(target, 90.0F, 90.0F);
        if (phaseTicks % 9 == 1) this.swing(InteractionHand.MAIN_HAND, true);
        if (phaseTicks >= phaseLimit) disappear();
    }

    /**
     * Ends the moment the target wakes. The faint loop repeats when phaseTicks reaches 850, 1700
     * and so on, since beginSleeping played the first one.
     */
    private void tickSleeping(ServerPlayer target) {
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
        if (!target.isSleeping()) {
            disappear();
            return;
        }
        if (phaseTicks % SLEEP_SOUND_LOOP_TICKS == 0) {
            play(ModSounds.FAINT_ACTIVITY, 0.72F, randomPitch(0.92F, 1.0F));
        }
    }

    private void reveal() {
        setTrueForm(true);
        setPhase(EncounterPhase.REVEALED, 42);
        play(ModSounds.BREAK_JUMPSCARE, 1.35F, randomPitch(0.76F, 0.98F));
        play(ModSounds.TRUE_SCREAM, 1.0F, 0.74F);
        playVoice(true, false);
    }

    /**
     * Falls back to the target's own voice when nothing is mimicked, and to a faint sound when the
     * voice plugin reports no playback. Voice lines are then held off for 80 ticks.
     */
    private void playGreeting(ServerPlayer target, boolean distorted) {
        UUID source = getMimickedUuid().orElse(target.getUUID());
        if (!MelneVanVoicePlugin.playFromEntity(this, source, distorted, false)) {
            play(ModSounds.FAINT_ACTIVITY, 0.78F, 0.92F);
        }
        voiceCooldown = 80;
    }

    /**
     * Does nothing without a mimicked UUID, and the plugin's result is ignored.
     */
    private void playVoice(boolean distorted, boolean faint) {
        getMimickedUuid().ifPresent(uuid -> MelneVanVoicePlugin.playFromEntity(this, uuid, distorted, faint));
    }

    private void moveAwayFrom(ServerPlayer target, double distance, double speed) {
        Vec3 away = this.position().subtract(target.position());
        // When standing on the target, a random horizontal direction is used.
        if (away.lengthSqr() < 0.001D) away = new Vec3(this.getRandom().nextDouble() - 0.5D, 0.0D, this.getRandom().nextDouble() - 0.5D);
        away = away.normalize().scale(distance);
        // Bend the escape path slightly sideways by a random amount.
        double side = (this.getRandom().nextDouble() - 0.5D) * 5.0D;
        // The perpendicular (-z, x), scaled by side / distance, has length side, so the point
        // shifts up to 2.5 blocks sideways. Away (18, 0, 0) with side 2 gives an offset of (18, 0,
        // 2).
        Vec3 destination = this.position().add(away.x - away.z * side / distance, 0.0D, away.z + away.x * side / distance);
        double destinationY = flyingDisguise ? target.getY() + preferredFlightHeight() : target.getY();
        this.getNavigation().moveTo(destination.x, destinationY, destination.z, speed);
        if (flyingDisguise) this.getMoveControl().setWantedPosition(destination.x, destinationY, destination.z, speed);
    }

    /**
     * Flying disguises steer their move control toward a point above the target on every tick.
     * Either kind re-paths when the cooldown ends, the target has moved at least 1 block, or the
     * path is done; walkers also re-path when stuck. The cooldown is never below 1.
     */
    private void navigateTo(ServerPlayer target, double speed, int repathTicks) {
        Vec3 targetPosition = target.position();
        // Re-path on intervals, when navigation has stopped, or when the target
        // has actually moved.
        final boolean targetMoved = lastNavigationTarget == Vec3.ZERO || targetPosition.distanceToSqr(lastNavigationTarget) >= 1.0D;
        if (flyingDisguise) {
            double destinationY = target.getY() + preferredFlightHeight();
            this.getMoveControl().setWantedPosition(target.getX(), destinationY, target.getZ(), speed);
            if (navigationRepathCooldown > 0 && !targetMoved && !this.getNavigation().isDone()) {
                navigationRepathCooldown--;
                return;
            }
            this.getNavigation().moveTo(target.getX(), destinationY, target.getZ(), speed);
            navigationRepathCooldown = Math.max(1, repathTicks);
            lastNavigationTarget = targetPosition;
            return;
        }
        if (navigationRepathCooldown > 0 && !targetMoved
                && !this.getNavigation().isDone() && !this.getNavigation().isStuck()) {
            navigationRepathCooldown--;
            return;
        }
        this.getNavigation().moveTo(target, speed);
        navigationRepathCooldown = Math.max(1, repathTicks);
        lastNavigationTarget = targetPosition;
    }

    /**
     * Re-paths purely on the cooldown, whatever the target does.
     */
    private void navigateAwayFrom(ServerPlayer target, double distance, double speed, int repathTicks) {
        if (navigationRepathCooldown > 0) {
            navigationRepathCooldown--;
            return;
        }
        moveAwayFrom(target, distance, speed);
        navigationRepathCooldown = Math.max(1, repathTicks);
    }

    /**
     * Samples every 10 ticks while navigating. Moving at least 0.3 blocks (0.09 squared) since the
     * last sample takes 5 off the stall score; moving less adds 10, capped at 60. An idle
     * navigator only refreshes the sample.
     */
    private void updateProgressStall() {
        if (tickCount % 10 != 0) return;
        if (this.getNavigation().isDone()) {
            lastProgressPosition = position();
            return;
        }
        if (lastProgressPosition == Vec3.ZERO || position().distanceToSqr(lastProgressPosition) >= 0.09D) {
            stalledTicks = Math.max(0, stalledTicks - 5);
        } else {
            stalledTicks = Math.min(60, stalledTicks + 10);
        }
        lastProgressPosition = position();
    }

    /**
     * At a score of 10 or more, the path is recomputed every 6 ticks and the cooldown zeroed, so
     * the next navigateTo issues a fresh path. A blocked walker jumps, and breaking toward the
     * target is tried.
     */
    private void recoverFromStall(ServerPlayer target, double speed) {
        if (stalledTicks < 10) return;
        Vec3 toward = target.position().subtract(position());
        if (tickCount % 6 == 0) {
            this.getNavigation().recomputePath();
            navigationRepathCooldown = 0;
        }
        if (horizontalCollision && onGround() && !flyingDisguise && !aquaticDisguise) {
            this.getJumpControl().jump();
        }
        breakBlocksInDirection(toward);
    }

    /**
     * Flying disguises never gain gravity or fall distance, aquatic ones swim in water, and
     * hopping ones jump every 9 ticks while grounded with a path.
     */
    private void applyDisguiseMovementStyle() {
        if (flyingDisguise) {
            this.setNoGravity(true);
            this.fallDistance = 0.0D;
            return;
        }
        if (aquaticDisguise && isInWater()) this.setSwimming(true);
        if (PassiveDisguises.isHopping(this.entityData.get(MIMICKED_ENTITY_TYPE))
                && onGround() && !this.getNavigation().isDone()
                && tickCount % 9 == 0) {
            this.getJumpControl().jump();
        }
    }

    private void hoverInPlace() {
        if (!flyingDisguise) return;
        // Damps motion to 72% across and 55% up and down, and adds a bob of up to 0.018. The
        // entity id shifts the phase so that several echoes do not bob in step.
        double bob = Math.sin((tickCount + getId() * 3.0D) * 0.11D) * 0.018D;
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(movement.x * 0.72D, movement.y * 0.55D + bob, movement.z * 0.72D);
    }

    private double preferredFlightHeight() {
        // A happy ghast disguise hovers 4.5 blocks above the target; every other flyer hovers
        // 1.65.
        return "minecraft:happy_ghast".equals(this.entityData.get(MIMICKED_ENTITY_TYPE)) ? 4.5D : 1.65D;
    }

    /**
     * Each tick keeps 76% of the old motion and adds 0.055 × min(1.9, speed) toward the target's
     * eyes. Speed 1.46 gives 0.0803 per tick. If the target's eyes are more than 0.4 higher,
     * upward speed is raised to at least 0.12.
     */
    private void swimToward(ServerPlayer target, double speed) {
        if (!isInWater()) return;
        this.setSwimming(true);
        Vec3 toward = target.getEyePosition().subtract(this.getEyePosition());
        if (toward.lengthSqr() < 0.001D) return;
        Vec3 acceleration = toward.normalize().scale(0.055D * Math.min(1.9D, speed));
        Vec3 movement = this.getDeltaMovement().scale(0.76D).add(acceleration);
        if (target.getEyeY() > this.getEyeY() + 0.4D) {
            movement = new Vec3(movement.x, Math.max(0.12D, movement.y), movement.z);
        }
        this.setDeltaMovement(movement);
    }

    private void swimAwayFrom(ServerPlayer target, double speed) {
        if (!isInWater()) return;
        this.setSwimming(true);
        Vec3 away = this.getEyePosition().subtract(target.getEyePosition());
        // Falls back to a fixed direction when both eyes coincide, so normalize never gets a zero
        // vector.
        if (away.lengthSqr() < 0.001D) away = new Vec3(1.0D, 0.1D, 0.0D);
        this.setDeltaMovement(this.getDeltaMovement().scale(0.72D).add(away.normalize().scale(0.055D * speed)));
    }

    private void jumpOverObstacle() {
        if (horizontalCollision && onGround()) getJumpControl().jump();
    }

    /**
     * Returns true when construction takes this tick, and the chase then skips navigation. It runs
     * only while chasing, not for flying or aquatic disguises, and only when buildUpward is on;
     * otherwise any building state is cleared.
     */
    private boolean handleHuntConstruction(ServerPlayer target) {
        if (getEncounterPhase() != EncounterPhase.CHASING || flyingDisguise || aquaticDisguise || !MelneVan.CONFIG.buildUpward || !(level() instanceof ServerLevel serverLevel)) {
            pendingPillar = false;
            placementPauseTicks = 0;
            setShiftKeyDown(false);
            return false;
        }
        // During the pause after a placement the mob stays still. A bridge pause keeps it crouched
        // until the last tick.
        if (placementPauseTicks > 0) {
            placementPauseTicks--;
            stopForConstruction(bridgePlacement);
            if (placementPauseTicks == 0) {
                bridgePlacement = false;
                setShiftKeyDown(false);
            }
            return true;
        }
        Vec3 toward = target.position().subtract(position());
        double verticalGap = toward.y;
        double horizontalDistanceSqr = toward.horizontalDistanceSqr();
        // Builds up when the target is more than 1.25 blocks higher and within 7 blocks
        // horizontally (49 = 7 squared); a jump begun for a pillar finishes even when the gap
        // reads less from the air.
        if ((verticalGap > 1.25D || pendingPillar && !onGround()) && horizontalDistanceSqr <= 49.0D) return buildPillarToward(serverLevel);
        pendingPillar = false;
        // Bridging needs an expired cooldown and at least 2 blocks of horizontal distance (4 = 2
        // squared).
        if (buildCooldown > 0 || horizontalDistanceSqr < 4.0D) {
            setShiftKeyDown(false);
            return false;
        }
        return tryBridgeToward(serverLevel, toward);
    }

    /**
     * Works in two steps. On the ground it jumps if the feet space is free and the block below is
     * solid. While rising after that jump, once the feet are at least 0.58 above the block floor,
     * it places a block there and snaps on top. Jumping from y 64.0, at y 64.6 it places stone at
     * y 64 and moves to y 65.001.
     */
    private boolean buildPillarToward(ServerLevel level) {
        stopForConstruction(false);
        if (buildCooldown > 0) return true;
        if (onGround()) {
            BlockPos feet = blockPosition();
            BlockPos support = feet.below();
            if (!level.getBlockState(feet).canBeReplaced() || !level.getBlockState(support).isFaceSturdy(level, support, net.minecraft.core.Direction.UP)) {
                pendingPillar = false;
                return false;
            }
            getJumpControl().jump();
            pendingPillar = true;
            return true;
        }
        // While falling after a jump the pending flag is returned, so the chase holds still until
        // the mob lands or places a block.
        if (!pendingPillar || getDeltaMovement().y <= 0.0D) return pendingPillar;
        int feetY = Mth.floor(getY());
        if (getY() - feetY < 0.58D) return true;
        BlockPos pillarPos = new BlockPos(Mth.floor(getX()), feetY, Mth.floor(getZ()));
        BlockPos supportPos = pillarPos.below();
        if (!level.getBlockState(pillarPos).canBeReplaced() || !level.getBlockState(supportPos).isFaceSturdy(level, supportPos, net.minecraft.core.Direction.UP)) {
            pendingPillar = false;
            return false;
        }
        BlockState pillar = pillarBlock(level, pillarPos).defaultBlockState();
        // After a placement, building waits 7 ticks and movement holds for 4, and the stall score
        // is cleared. The pending jump ends whether or not the block was placed.
        if (level.setBlock(pillarPos, pillar, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE, 0)) {
            setPos(getX(), pillarPos.getY() + 1.001D, getZ());
            setDeltaMovement(0.0D, 0.14D, 0.0D);
            buildCooldown = 7;
            placementPauseTicks = 4;
            bridgePlacement = false;
            stalledTicks = 0;
        }
        pendingPillar = false;
        return true;
    }

    /**
     * Chooses the dominant horizontal axis: toward (-5, 0, 2) gives WEST. A block goes under the
     * next column only if the current footing is solid, the two spaces ahead are empty, the bridge
     * spot is replaceable, and the block under it is not solid, so a one-block step down is walked
     * instead of bridged.
     */
    private boolean tryBridgeToward(ServerLevel level, Vec3 toward) {
        if (!onGround()) {
            setShiftKeyDown(false);
            return false;
        }
        net.minecraft.core.Direction direction;
        if (Math.abs(toward.x) >= Math.abs(toward.z)) direction = toward.x >= 0.0D ? net.minecraft.core.Direction.EAST : net.minecraft.core.Direction.WEST;
        else direction = toward.z >= 0.0D ? net.minecraft.core.Direction.SOUTH : net.minecraft.core.Direction.NORTH;

        BlockPos feet = blockPosition();
        BlockPos currentSupport = feet.below();
        BlockPos frontFeet = feet.relative(direction);
        BlockPos bridgePos = frontFeet.below();
        BlockPos deepSupport = bridgePos.below();
        if (!level.getBlockState(currentSupport).isFaceSturdy(level, currentSupport, net.minecraft.core.Direction.UP)
                || !level.getBlockState(frontFeet).getCollisionShape(level, frontFeet).isEmpty()
                || !level.getBlockState(frontFeet.above()).getCollisionShape(level, frontFeet.above()).isEmpty()
                || !level.getBlockState(bridgePos).canBeReplaced()
                || level.getBlockState(deepSupport).isFaceSturdy(level, deepSupport, net.minecraft.core.Direction.UP)) {
            setShiftKeyDown(false);
            return false;
        }
        stopForConstruction(true);
        BlockState bridge = pillarBlock(level, bridgePos).defaultBlockState();
        // A successful bridge waits 8 ticks before the next build, holds still for 5, and clears
        // the stall and re-path timers so the walk resumes at once.
        if (level.setBlock(bridgePos, bridge, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE, 0)) {
            buildCooldown = 8;
            placementPauseTicks = 5;
            bridgePlacement = true;
            stalledTicks = 0;
            navigationRepathCooldown = 0;
            return true;
        }
        setShiftKeyDown(false);
        return false;
    }

    /**
     * Keeps vertical velocity so a mob in the air still falls. The crouch flag shows bridge
     * placement.
     */
    private void stopForConstruction(boolean sneaking) {
        this.getNavigation().stop();
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(0.0D, movement.y, 0.0D);
        setShiftKeyDown(sneaking);
    }

    private Block pillarBlock(ServerLevel level, BlockPos pos) {
        if (Level.NETHER.equals(level.dimension())) return Blocks.NETHERRACK;
        if (Level.END.equals(level.dimension())) return Blocks.END_STONE;
        // In the overworld, blocks below y 0 use cobbled deepslate and all others stone.
        return pos.getY() < 0 ? Blocks.COBBLED_DEEPSLATE : Blocks.STONE;
    }

    /**
     * Acts only while chasing with breakBlocksInPath on, when blocked or stuck, and on the
     * configured interval. It clears blocks in a box reaching 0.9 blocks ahead of the body, each
     * replaced by its fluid's block, until maximumBlocksBrokenPerPass is reached.
     */
    private void breakBlocksInDirection(Vec3 direction) {
        if (getEncounterPhase() != EncounterPhase.CHASING || !MelneVan.CONFIG.breakBlocksInPath) return;
        if (!(level() instanceof ServerLevel serverLevel)) return;
        if (!horizontalCollision && !this.getNavigation().isStuck()) return;
        if (tickCount % MelneVan.CONFIG.blockBreakIntervalTicks != 0) return;

        Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
        // A target straight above or below gives no horizontal direction, so the facing direction
        // is used instead.
        if (horizontal.lengthSqr() < 0.0001D) horizontal = this.getForward().multiply(1.0D, 0.0D, 1.0D);
        if (horizontal.lengthSqr() < 0.0001D) return;

        AABB body = this.getBoundingBox();
        AABB path = new AABB(body.minX, body.minY + 0.05D, body.minZ, body.maxX, body.maxY + 0.08D, body.maxZ)
                .expandTowards(horizontal.normalize().scale(0.9D))
                .inflate(0.06D, 0.0D, 0.06D);
        int removed = 0;
        // 2 | 16 | 32 | 512: update clients, skip shape updates, suppress drops.
        final int updateFlags = 562;
        for (BlockPos pos : BlockPos.betweenClosed(path)) {
            BlockState state = serverLevel.getBlockState(pos);
            if (state.isAir() || state.getCollisionShape(serverLevel, pos).isEmpty()) continue;
            serverLevel.setBlock(pos, state.getFluidState().createLegacyBlock(), updateFlags, 0);
            removed++;
            if (removed >= MelneVan.CONFIG.maximumBlocksBrokenPerPass) break;
        }
    }

    private boolean isOceanOrCave(ServerPlayer target) {
        return target.level().getBiome(target.blockPosition()).is(BiomeTags.IS_OCEAN)
                || !target.level().canSeeSky(target.blockPosition());
    }

    /**
     * Restarts the phase clock. A limit of 0 becomes 1, so such a phase ends on its first tick.
     * Navigation memory is reset, and building state is cleared for any phase except the chase.
     */
    private void setPhase(EncounterPhase phase, int ticks) {
        this.entityData.set(PHASE, phase.ordinal());
        phaseTicks = 0;
        phaseLimit = Math.max(1, ticks);
        navigationRepathCooldown = 0;
        lastNavigationTarget = Vec3.ZERO;
        if (phase != EncounterPhase.CHASING) {
            pendingPillar = false;
            placementPauseTicks = 0;
            bridgePlacement = false;
            setShiftKeyDown(false);
        }
    }

    private int randomBetweenSeconds(int minimum, int maximum) {
        // Both bounds are inclusive: (12, 18) picks 12 to 18 seconds, which is 240 to 360 ticks.
        return (minimum + getRandom().nextInt(maximum - minimum + 1)) * 20;
    }

    private float randomPitch(float minimum, float maximum) {
        return Mth.lerp(getRandom().nextFloat(), minimum, maximum);
    }

    private void play(SoundEvent sound, float volume, float pitch) {
        if (level() instanceof ServerLevel serverLevel) {
            // A private echo names its target as the only listener; a public one passes no
            // listener.
            ServerPlayer audience = isOnlyForTarget() ? getTargetPlayer(serverLevel).orElse(null) : null;
            EncounterAudio.play(serverLevel, audience, isOnlyForTarget(), position(), sound, SoundSource.HOSTILE, volume, pitch);
        }
    }

    /**
     * Safe to call twice because removed entities return at once. The lore roll happens before
     * removal. A sleeping encounter also stops its looping faint sound, for the target alone if
     * private or for everyone within 64 blocks otherwise.
     */
    public void disappear() {
        if (isRemoved()) return;
        tryDropLore();
        if (getEncounterPhase() == EncounterPhase.SLEEPING && level() instanceof ServerLevel serverLevel) {
            var stopFaintTrack = new net.minecraft.network.protocol.game.ClientboundStopSoundPacket(MelneVan.id("faint_activity"), SoundSource.HOSTILE);
            if (isOnlyForTarget()) {
                getTargetPlayer(serverLevel).ifPresent(player -> player.connection.send(stopFaintTrack));
            } else {
                for (ServerPlayer player : serverLevel.players()) {
                    if (player.distanceToSqr(this) <= 64.0D * 64.0D) player.connection.send(stopFaintTrack);
                }
            }
        }
        play(ModSounds.DISAPPEAR_FLESH, 1.1F, randomPitch(0.78F, 1.08F));
        discard();
    }

    /**
     * Rolls loreDropPercent out of 100 once, and drops a missing fragment only for a living target
     * in the same level.
     */
    private void tryDropLore() {
        if (loreDropChecked) return;
        loreDropChecked = true;
        if (getRandom().nextInt(100) >= MelneVan.CONFIG.loreDropPercent) return;
        if (!(level() instanceof ServerLevel serverLevel)) return;
        getTargetPlayer(serverLevel)
                .filter(player -> player.isAlive() && player.level() == serverLevel)
                .ifPresent(player -> LoreBooks.dropMissingFragment(this, player));
    }

    public EncounterPhase getEncounterPhase() {
        return EncounterPhase.byId(this.entityData.get(PHASE));
    }

    public boolean isPacified() {
        return getEncounterPhase() == EncounterPhase.PACIFIED;
    }

    public boolean isPurifying() {
        return getEncounterPhase() == EncounterPhase.PURIFYING;
    }

    public boolean isBeingBanished() {
        return getEncounterPhase() == EncounterPhase.BANISHED;
    }

    public boolean isOnlyForTarget() {
        // A pacified echo is public whatever the stored flag says.
        return !isPacified() && this.entityData.get(ONLY_FOR_TARGET);
    }

    /**
     * Sets whether only the target may see this echo. Pacified, purifying and
     * banished echoes always stay public. Optionally refreshes client tracking
     * so the change reaches players at once.
     */
    public void setOnlyForTarget(boolean value, boolean refreshTracking) {
        // The flag is forced false while pacified, purifying or banished, and an unchanged value
        // does nothing.
        boolean next = !isPacified() && !isPurifying() && !isBeingBanished() && value;
        if (this.entityData.get(ONLY_FOR_TARGET) == next) return;
        this.entityData.set(ONLY_FOR_TARGET, next);
        if (refreshTracking && level() instanceof ServerLevel) refreshClientTracking();
    }

    /**
     * Removing and re-adding the entity to the chunk source rebuilds its tracking, so
     * broadcastToPlayer is asked again for each player and a visibility change reaches clients
     * that were already tracking it.
     */
    private void refreshClientTracking() {
        if (!(level() instanceof ServerLevel serverLevel) || isRemoved()) return;
        serverLevel.getChunkSource().removeEntity(this);
        serverLevel.getChunkSource().addEntity(this);
    }

    @Override
    public boolean broadcastToPlayer(ServerPlayer player) {
        if (!super.broadcastToPlayer(player)) return false;
        // A private echo is sent only to the player whose UUID matches the target.
        if (!isOnlyForTarget()) return true;
        return getTargetUuid()
                .filter(player.getUUID()::equals)
                .isPresent();
    }

    private static Component pacifiedName() {
        return Component.literal("§kThe Unnamed§r")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.OBFUSCATED);
    }

    public boolean isTrueForm() {
        return this.entityData.get(TRUE_FORM);
    }

    public boolean isTransforming() {
        return getEncounterPhase() == EncounterPhase.TRANSFORMING;
    }

    /**
     * Returns 1 in true form and 0 outside the transforming phase. The client interpolates its
     * smoothed clock, while the server adds partialTicks to the synced count. A synced 36 gives 36
     * / 72 = 0.5.
     */
    public float getTransformationProgress(float partialTicks) {
        if (isTrueForm()) return 1.0F;
        if (!isTransforming()) return 0.0F;
        float ticks = level().isClientSide()
                ? Mth.lerp(partialTicks, clientTransformationTicksOld, clientTransformationTicks)
                : this.entityData.get(TRANSFORMATION_TICKS) + partialTicks;
        return Mth.clamp(ticks / TRANSFORMATION_DURATION_TICKS, 0.0F, 1.0F);
    }

    /**
     * The sleeping pose also counts as a broken head.
     */
    public boolean isBrokenHead() {
        EncounterPhase phase = getEncounterPhase();
        return phase == EncounterPhase.AMBUSH_SNAPPING
                || phase == EncounterPhase.AMBUSH_RUSHING
                || phase == EncounterPhase.SLEEPING;
    }

    public boolean isHeadSnapping() {
        return getEncounterPhase() == EncounterPhase.AMBUSH_SNAPPING;
    }

    public float getHeadSnapProgress(float partialTicks) {
        // Rushing and sleeping show the head fully snapped.
        if (getEncounterPhase() == EncounterPhase.AMBUSH_RUSHING
                || getEncounterPhase() == EncounterPhase.SLEEPING) return 1.0F;
        if (!isHeadSnapping()) return 0.0F;
        float ticks = level().isClientSide()
                ? Mth.lerp(partialTicks, clientHeadSnapTicksOld, clientHeadSnapTicks)
                : this.entityData.get(HEAD_SNAP_TICKS) + partialTicks;
        return Mth.clamp(ticks / HEAD_SNAP_DURATION_TICKS, 0.0F, 1.0F);
    }

    public float getPurificationProgress(float partialTicks) {
        // A banished shell shows purification complete.
        if (isBeingBanished()) return 1.0F;
        if (!isPurifying()) return 0.0F;
        float ticks = level().isClientSide()
                ? Mth.lerp(partialTicks, clientPurificationTicksOld, clientPurificationTicks)
                : this.entityData.get(PURIFICATION_TICKS) + partialTicks;
        return Mth.clamp(ticks / PURIFICATION_DURATION_TICKS, 0.0F, 1.0F);
    }

    /**
     * Saves last tick's values for interpolation, then moves each clock toward its synced count.
     */
    private void tickClientAnimationClocks() {
        this.clientTransformationTicksOld = this.clientTransformationTicks;
        this.clientHeadSnapTicksOld = this.clientHeadSnapTicks;
        this.clientPurificationTicksOld = this.clientPurificationTicks;
        this.clientTransformationTicks = approachClock(this.clientTransformationTicks,
                this.entityData.get(TRANSFORMATION_TICKS));
        this.clientHeadSnapTicks = approachClock(this.clientHeadSnapTicks,
                this.entityData.get(HEAD_SNAP_TICKS));
        this.clientPurificationTicks = approachClock(this.clientPurificationTicks,
                this.entityData.get(PURIFICATION_TICKS));
    }

    /**
     * Jumps straight to the synced value when more than 6 ticks apart; otherwise it rises 1.25 or
     * falls 1 per tick without overshooting. Current 10 and synced 12 give 11.25; current 10 and
     * synced 20 give 20.
     */
    private static float approachClock(float current, int synced) {
        if (Math.abs(current - synced) > 6.0F) return synced;
        return current < synced ? Math.min(synced, current + 1.25F) : Math.max(synced, current - 1.0F);
    }

    public void setTrueForm(boolean value) {
        this.entityData.set(TRUE_FORM, value);
    }

    public Optional<UUID> getMimickedUuid() {
        String value = this.entityData.get(MIMICKED_UUID);
        // The cached text starts as null, so the first call always parses. Later calls parse only
        // when the synced string changes.
        if (!value.equals(cachedMimickedUuidText)) {
            cachedMimickedUuidText = value;
            cachedMimickedUuid = parseUuid(value);
        }
        return cachedMimickedUuid;
    }

    public Optional<String> getMimickedEntityType() {
        String value = this.entityData.get(MIMICKED_ENTITY_TYPE);
        if (!value.equals(cachedEntityDisguiseText)) {
            cachedEntityDisguiseText = value;
            // The disguise is checked against the allow-list again, so an unknown type reads as no
            // disguise.
            cachedEntityDisguise = PassiveDisguises.isAllowed(value) ? Optional.of(value) : Optional.empty();
        }
        return cachedEntityDisguise;
    }

    public Optional<UUID> getTargetUuid() {
        String value = this.entityData.get(TARGET_UUID);
        if (!value.equals(cachedTargetUuidText)) {
            cachedTargetUuidText = value;
            cachedTargetUuid = parseUuid(value);
        }
        return cachedTargetUuid;
    }

    private Optional<ServerPlayer> getTargetPlayer(ServerLevel level) {
        // An offline player gives an empty Optional, because Optional.map turns a null result into
        // empty.
        return getTargetUuid().map(uuid -> level.getServer().getPlayerList().getPlayer(uuid));
    }

    private Optional<String> getOnlinePlayerName(UUID uuid) {
        // The client level has no server, so no name is found there.
        if (level().getServer() == null) return Optional.empty();
        ServerPlayer player = level().getServer().getPlayerList().getPlayer(uuid);
        return player == null ? Optional.empty() : Optional.of(player.getGameProfile().name());
    }

    private static Optional<UUID> parseUuid(String value) {
        // Blank or malformed text reads as no UUID instead of throwing.
        if (value == null || value.isBlank()) return Optional.empty();
        try {
            return Optional.of(UUID.fromString(value));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    @Override
    public boolean isPushable() {
        // The echo cannot be pushed, and it pushes nothing.
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public boolean canBeLeashed() {
        // Only a pacified echo can be leashed.
        return isPacified();
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean shouldBeSaved() {
        // Only pacified echoes are written to saves; every other state is lost when the chunk
        // unloads.
        return isPacified() && super.shouldBeSaved();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Stores only the pacified marker and the skin UUID; readAdditionalSaveData rebuilds the
        // rest.
        if (isPacified()) {
            output.putBoolean("MelneVanPacified", true);
            output.putString("MelneVanMimickedUuid", this.entityData.get(MIMICKED_UUID));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves without the pacified marker leave the defaults unchanged.
        if (!input.getBooleanOr("MelneVanPacified", false)) return;
        this.entityData.set(MIMICKED_UUID, input.getStringOr("MelneVanMimickedUuid", ""));
        this.entityData.set(TARGET_UUID, "");
        this.entityData.set(MIMICKED_ENTITY_TYPE, "");
        this.entityData.set(TRUE_FORM, false);
        this.entityData.set(TRANSFORMATION_TICKS, 0);
        this.entityData.set(HEAD_SNAP_TICKS, 0);
        this.entityData.set(PURIFICATION_TICKS, 0);
        this.entityData.set(ONLY_FOR_TARGET, false);
        // The phase is written directly instead of through setPhase, and the limit is set to
        // Integer.MAX_VALUE so the pacified state has no end.
        this.entityData.set(PHASE, EncounterPhase.PACIFIED.ordinal());
        this.phaseLimit = Integer.MAX_VALUE;
        this.setInvulnerable(true);
        this.setPersistenceRequired();
        this.setCustomName(pacifiedName());
        this.setCustomNameVisible(true);
    }
}
