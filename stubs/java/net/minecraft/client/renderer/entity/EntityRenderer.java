// Stand-in for Minecraft's EntityRenderer: extracts a render state (position, age, name tag, shadow)
// and submits it to the collector.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        finalizeRenderState(entity, state);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.entityType = entity.getType();
        state.x = entity.xOld + (entity.getX() - entity.xOld) * partialTicks;
        state.y = entity.yOld + (entity.getY() - entity.yOld) * partialTicks;
        state.z = entity.zOld + (entity.getZ() - entity.zOld) * partialTicks;
        state.ageInTicks = entity.tickCount + partialTicks;
        CameraRenderState camera = Minecraft.getInstance().getCamera().renderState();
        double dx = state.x - camera.x, dy = state.y - camera.y, dz = state.z - camera.z;
        state.nameTag = shouldShowName(entity, dx * dx + dy * dy + dz * dz) ? entity.getName() : null;
        state.shadowRadius = shadowRadius;
    }

    /** Lays one shadow piece on the ground under the entity when it has a shadow. */
    protected void finalizeRenderState(T entity, S state) {
        state.shadowPieces.clear();
        // A positive radius always yields one empty piece; Minecraft samples the blocks under the
        // entity, fading with camera distance, so its list can stay empty.
        if (state.shadowRadius > 0.0F) {
            state.shadowPieces.add(new EntityRenderState.ShadowPiece());
        }
    }

    protected boolean shouldShowName(T entity, double distanceToCameraSq) {
        return (entity instanceof Player || entity.hasCustomName() && entity.isCustomNameVisible())
                && distanceToCameraSq < 4096.0;
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) {
            collector.submitNameTag(state.nameTag);
        }
    }
}
