// Stand-in for Minecraft's EntityRenderDispatcher: renderers built from EntityRendererRegistry (a
// plain box renderer for every other type); extracts and submits entity render states.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> plain = new HashMap<>();

    /** Builds one renderer per registered provider. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onResourceManagerReload() {
        renderers.clear();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this);
        EntityRendererRegistry.providers().forEach((type, provider) ->
                renderers.put(type, ((EntityRendererProvider) provider).create(context)));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        // Players are not split by skin model here; Minecraft's dispatcher picks a wide or slim
        // player renderer.
        return (EntityRenderer<? super T, ?>) rendererFor(entity.getType());
    }

    private EntityRenderer<?, ?> rendererFor(EntityType<?> type) {
        EntityRenderer<?, ?> renderer = renderers.get(type);
        return renderer != null ? renderer : plain.computeIfAbsent(type, t -> new PlainRenderer(this, t));
    }

    public <E extends Entity> EntityRenderState extractEntity(E entity, float partialTick) {
        return getRenderer(entity).createRenderState(entity, partialTick);
    }

    /** Submits the state, then the shadow if it has one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z,
                       PoseStack poseStack, SubmitNodeCollector collector) {
        // The x, y, z offset and poseStack go unused; Minecraft pushes the pose and translates by
        // them before the renderer submits.
        EntityRenderer renderer = rendererFor(state.entityType);
        renderer.submit(state, poseStack, collector, camera);
        if (state.shadowRadius > 0.0F && !state.shadowPieces.isEmpty()) {
            collector.submitShadow(state);
        }
    }

    /** Vanilla types: one box model with the type's default texture. */
    static final class PlainRenderer extends EntityRenderer<Entity, EntityRenderState> {
        private final EntityModel<EntityRenderState> model;
        private final Identifier texture;

        PlainRenderer(EntityRenderDispatcher dispatcher, EntityType<?> type) {
            super(new EntityRendererProvider.Context(dispatcher));
            MeshDefinition mesh = new MeshDefinition();
            mesh.getRoot().addOrReplaceChild("body",
                    CubeListBuilder.create().addBox(-4, 0, -4, 8, 8, 8), PartPose.ZERO);
            this.model = new EntityModel<>(LayerDefinition.create(mesh, 64, 64).bakeRoot()) { };
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            this.texture = Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + id.getPath() + ".png");
            this.shadowRadius = 0.5F;
        }

        @Override
        public EntityRenderState createRenderState() {
            return new LivingEntityRenderState();
        }

        @Override
        public void extractRenderState(Entity entity, EntityRenderState state, float partialTicks) {
            super.extractRenderState(entity, state, partialTicks);
            if (entity instanceof LivingEntity living && state instanceof LivingEntityRenderState livingState) {
                LivingEntityRenderer.extractLiving(living, livingState, partialTicks);
            }
        }

        @Override
        public void submit(EntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                           CameraRenderState camera) {
            collector.submitModel(model, model.renderType(texture));
            super.submit(state, poseStack, collector, camera);
        }
    }
}
