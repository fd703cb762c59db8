// Stand-in for Minecraft's LivingEntityRenderer: fills body/head angles and the walk cycle, then
// submits the posed model with the entity's texture and each layer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        extractLiving(entity, state, partialTicks);
    }

    /** Shared with the dispatcher's plain renderer. */
    static void extractLiving(LivingEntity entity, LivingEntityRenderState state, float partialTicks) {
        float bodyRot = lerpDegrees(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        float headRot = lerpDegrees(partialTicks, entity.yHeadRotO, entity.getYHeadRot());
        state.bodyRot = bodyRot;
        state.yRot = wrap(headRot - bodyRot);
        state.xRot = entity.getXRot();
        double dx = entity.getX() - entity.xOld, dz = entity.getZ() - entity.zOld;
        // Walk speed here is the horizontal distance moved since the last tick times 4, capped at
        // 1 (0.1 blocks gives 0.4), and the walk position is age times that speed; Minecraft reads
        // both from the entity's walk animation instead.
        state.walkAnimationSpeed = (float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0);
        state.walkAnimationPos = state.ageInTicks * state.walkAnimationSpeed;
    }

    private static float lerpDegrees(float t, float from, float to) {
        return from + t * wrap(to - from);
    }

    private static float wrap(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        model.setupAnim(state);
        collector.submitModel(model, model.renderType(getTextureLocation(state)));
        for (RenderLayer<S, M> layer : layers) {
            // Layers always get full-bright light 0xF000F0 here, not the entity's own light as in
            // Minecraft.
            layer.submit(poseStack, collector, 0xF000F0, state, state.yRot, state.xRot);
        }
        super.submit(state, poseStack, collector, camera);
    }
}
