/*
 * Draws the entity either as a player, using the skin of the player it mimics, or as another
 * creature when a creature type is mimicked. extractRenderState resolves the skin, copies the
 * entity's phase flags and progress values into the state, and, while the entity is still
 * disguised, builds a nested render state from a cached creature entity. submit then either hands
 * that nested state to the dispatcher, or sets the wide or slim model and draws the player body
 * together with the anatomy layer. A creature type that fails once to produce a render state is
 * remembered, and the player look is used for it from then on.
 */
package com.melnevan.client.render;

import com.melnevan.MelneVan;
import com.melnevan.client.model.MelneVanModel;
import com.melnevan.client.model.MelneVanRenderState;
import com.melnevan.entity.MelneVanEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class MelneVanRenderer extends HumanoidMobRenderer<
        MelneVanEntity, MelneVanRenderState, MelneVanModel> {

    /**
     * During a transformation the creature disguise stays visible only while
     * transformationProgress is below this value: at 0.2 the creature is still drawn, at 0.5 the
     * player-shaped model takes over.
     */
    private static final float CREATURE_RELEASE_PROGRESS = 0.34F;
    /**
     * Id source for the disguise entities made on the client; the first id handed out is
     * -2,000,000,000 and later ones count up by one.
     */
    private static final AtomicInteger NEXT_DISGUISE_ID =
            new AtomicInteger(-2_000_000_000);

    private final MelneVanModel wideModel;
    private final MelneVanModel slimModel;
    /**
     * One disguise entity per mimicked type identifier, shared by every entity this renderer draws
     * and by the radar icon mixin; each use moves it to the current source before its state is
     * read.
     */
    private final Map<String, Entity> creatureCache = new HashMap<>();
    /**
     * Identifiers whose render-state extraction threw; prepareCreatureDisguise returns null for
     * them, so the player look is used instead.
     */
    private final Set<String> brokenCreatureDisguises = new HashSet<>();
    /**
     * The map is access-ordered (third constructor argument true) and evicts its eldest entry once
     * the size passes 64, so the 65th distinct entity pushes out the least recently used frozen
     * skin.
     */
    private final Map<UUID, PlayerSkin> pacifiedSkinCache = new LinkedHashMap<>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<UUID, PlayerSkin> eldest) {
            return size() > 64;
        }
    };

    public MelneVanRenderer(EntityRendererProvider.Context context) {
        // The wide model is only the starting value; submit swaps this.model for each entity.
        super(context, new MelneVanModel(context.bakeLayer(MelneVanModel.WIDE_LAYER)), 0.5F);
        // At this point this.model holds the wide model just passed to super.
        this.wideModel = this.model;
        this.slimModel = new MelneVanModel(context.bakeLayer(MelneVanModel.SLIM_LAYER));
        this.addLayer(new MelneVanAnatomyLayer(this, context));
    }

    @Override
    public MelneVanRenderState createRenderState() {
        return new MelneVanRenderState();
    }

    @Override
    public void extractRenderState(
            MelneVanEntity entity,
            MelneVanRenderState state,
            float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);

        UUID uuid = entity.getMimickedUuid().orElse(entity.getUUID());
        PlayerInfo info = Minecraft.getInstance().getConnection() == null
                ? null
                : Minecraft.getInstance().getConnection().getPlayerInfo(uuid);
        PlayerSkin resolvedSkin = info == null
                ? DefaultPlayerSkin.get(uuid)
                : info.getSkin();
        // While pacified, the first skin resolved through real PlayerInfo is stored under the
        // entity's own UUID, not the mimicked one, and reused afterwards even if the mimicked
        // player's info changes. Without PlayerInfo nothing is stored and the default skin is
        // shown, so the freeze is tried again next frame. Entries stay in the map after
        // pacification ends, so pacifying the same entity again reuses the stored skin unless it
        // was evicted.
        if (entity.isPacified()) {
            PlayerSkin frozenSkin = this.pacifiedSkinCache.get(entity.getUUID());
            if (frozenSkin == null && info != null) {
                frozenSkin = info.getSkin();
                this.pacifiedSkinCache.put(entity.getUUID(), frozenSkin);
            }
            state.skin = frozenSkin == null ? resolvedSkin : frozenSkin;
        } else {
            state.skin = resolvedSkin;
        }
        // Read again in submit and in the anatomy layer to choose between the wide and slim
        // models.
        state.slim = state.skin.model() == PlayerModelType.SLIM;

        state.pacified = entity.isPacified();
        state.trueForm = entity.isTrueForm();
        state.transforming = entity.isTransforming();
        state.transformationProgress = entity.getTransformationProgress(partialTicks);
        state.brokenHead = entity.isBrokenHead();
        state.headSnapProgress = entity.getHeadSnapProgress(partialTicks);
        state.purifying = entity.isPurifying();
        state.banished = entity.isBeingBanished();
        state.purificationProgress = entity.getPurificationProgress(partialTicks);

        // Cleared first so a disguise from an earlier extraction into this state object can't
        // carry over when the conditions below fail.
        state.creatureDisguise = null;
        // A creature is shown only while the head is intact, the entity is not in true form, and
        // it is either not transforming or still under CREATURE_RELEASE_PROGRESS.
        if (!state.brokenHead
                && !state.trueForm
                && (!state.transforming
                || state.transformationProgress < CREATURE_RELEASE_PROGRESS)) {
            entity.getMimickedEntityType().ifPresent(identifier ->
                    state.creatureDisguise = extractCreatureDisguise(
                            entity,
                            state,
                            identifier,
                            partialTicks));
        }
    }

    private EntityRenderState extractCreatureDisguise(
            MelneVanEntity source,
            MelneVanRenderState outerState,
            String identifier,
            float partialTicks) {
        // Null here means there is no level, the identifier is known to be broken, the type is
        // unknown or could not be created; the caller then keeps creatureDisguise null and draws
        // the player look.
        Entity disguise = this.prepareCreatureDisguise(source, identifier);
        if (disguise == null) {
            return null;
        }

        EntityRenderState disguiseState;
        try {
            disguiseState = this.entityRenderDispatcher.extractEntity(disguise, partialTicks);
        } catch (RuntimeException exception) {
            // Set.add is true only on the first failure, so each identifier is logged once; the
            // cached entity is dropped along with it.
            if (this.brokenCreatureDisguises.add(identifier)) {
                MelneVan.LOGGER.error(
                        "Creature disguise {} could not produce a render state; using the player disguise instead",
                        identifier,
                        exception);
            }
            this.creatureCache.remove(identifier);
            return null;
        }
        // The nested state takes the outer state's age, rotations and walk cycle, so the
        // creature's animation follows the mimic's.
        disguiseState.ageInTicks = outerState.ageInTicks;
        if (disguiseState instanceof LivingEntityRenderState livingState) {
            livingState.bodyRot = outerState.bodyRot;
            livingState.yRot = outerState.yRot;
            livingState.xRot = outerState.xRot;
            livingState.walkAnimationPos = outerState.walkAnimationPos;
            livingState.walkAnimationSpeed = outerState.walkAnimationSpeed;
        }
        return disguiseState;
    }

    /**
     * Also called by XaeroRadarIconManagerMixin to get an entity for the minimap icon; every call
     * moves the shared cached entity onto the given source.
     */
    public Entity prepareCreatureDisguise(
            MelneVanEntity source,
            String identifier) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || this.brokenCreatureDisguises.contains(identifier)) {
            return null;
        }

        Entity disguise = this.creatureCache.get(identifier);
        // A cached entity made in an earlier client level is replaced by a new one created in the
        // current level.
        if (disguise == null || disguise.level() != minecraft.level) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
                    .getOptional(Identifier.parse(identifier)).orElse(null);
            disguise = type == null
                    ? null
                    : type.create(minecraft.level, EntitySpawnReason.EVENT);
            if (disguise == null) {
                return null;
            }
            // A fresh id from nextDisguiseId is given to each newly created disguise entity.
            disguise.setId(nextDisguiseId());
            this.creatureCache.put(identifier, disguise);
        }

        // Copying the old positions and tickCount along with the current position lets
        // interpolation by partialTicks follow the source's motion.
        disguise.snapTo(
                source.getX(),
                source.getY(),
                source.getZ(),
                source.getYRot(),
                source.getXRot());
        disguise.xOld = source.xOld;
        disguise.yOld = source.yOld;
        disguise.zOld = source.zOld;
        disguise.tickCount = source.tickCount;
        // Body and head yaw are copied together with their previous values so the interpolated
        // rotation matches the source's.
        if (disguise instanceof LivingEntity living) {
            living.setYBodyRot(source.yBodyRot);
            living.yBodyRotO = source.yBodyRotO;
            living.setYHeadRot(source.getYHeadRot());
            living.yHeadRotO = source.yHeadRotO;
        }
        return disguise;
    }

    // Counts up from a large negative start and never hands out 0.
    private static int nextDisguiseId() {
        // Worked example: the first call returns -2,000,000,000, and the 2,000,000,001st call
        // draws 0 and returns 1 instead.
        int id = NEXT_DISGUISE_ID.getAndIncrement();
        if (id == 0) {
            id = NEXT_DISGUISE_ID.getAndIncrement();
        }
        return id;
    }

    @Override
    protected void finalizeRenderState(
            MelneVanEntity entity,
            MelneVanRenderState state) {
        super.finalizeRenderState(entity, state);
        // The renderer's own shadow is removed while a creature disguise is shown.
        if (state.creatureDisguise != null && !state.trueForm) {
            state.shadowPieces.clear();
            state.shadowRadius = 0.0F;
        }
    }

    @Override
    public void submit(
            MelneVanRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState camera) {
        // Zero offsets draw the creature at the pose stack's current origin, where this entity is
        // being submitted. Returning here also skips the anatomy layer.
        if (!state.trueForm && state.creatureDisguise != null) {
            this.entityRenderDispatcher.submit(
                    state.creatureDisguise,
                    camera,
                    0.0D,
                    0.0D,
                    0.0D,
                    poseStack,
                    submitNodeCollector);
            return;
        }

        // Chosen per submit: every state is extracted before any is submitted, and the parent's
        // submit draws whichever model this field holds.
        this.model = state.slim ? this.slimModel : this.wideModel;
        super.submit(state, poseStack, submitNodeCollector, camera);
    }

    @Override
    public Identifier getTextureLocation(MelneVanRenderState state) {
        // The texture comes from the skin resolved in extractRenderState, frozen or not.
        return state.skin.body().texturePath();
    }

    @Override
    protected boolean shouldShowName(
            MelneVanEntity entity,
            double distanceToCameraSq) {
        // A name tag shows only in the plain player disguise with a custom name and within 64
        // blocks; 4096 is 64 squared.
        return !entity.isTrueForm()
                && !entity.isTransforming()
                && !entity.isBrokenHead()
                && entity.getMimickedEntityType().isEmpty()
                && entity.getCustomName() != null
                && distanceToCameraSq < 4096.0;
    }
}
