// Stand-in for Minecraft's Camera: each frame it sits at the local player's eyes with the player's
// rotation (mixins may adjust it after update).
package net.minecraft.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public class Camera {
    private double x, y, z;
    private float yRot, xRot;

    /**
     * Always first person at the eyes, while Minecraft's camera can also sit behind or in front of
     * the player in third-person view and eases eye-height changes.
     */
    public void update(DeltaTracker deltaTracker) {
        Entity entity = Minecraft.getInstance().player;
        if (entity == null) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        setPosition(entity.xOld + (entity.getX() - entity.xOld) * partialTick,
                entity.yOld + (entity.getY() - entity.yOld) * partialTick + entity.getEyeHeight(),
                entity.zOld + (entity.getZ() - entity.zOld) * partialTick);
        setRotation(entity.getYRot(), entity.getXRot());
    }

    protected void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public CameraRenderState renderState() {
        CameraRenderState state = new CameraRenderState();
        state.x = x;
        state.y = y;
        state.z = z;
        return state;
    }
}
