/*
 * After the camera's own update has finished, adds the yaw and pitch offsets from
 * MelneVanScreenEffects to the rotation that update just set. The shake is therefore layered on
 * top of the view the player would otherwise see.
 */
package com.melnevan.mixin.client;

import com.melnevan.client.MelneVanScreenEffects;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraShakeMixin {
    @Shadow protected abstract void setRotation(float yawDegrees, float pitchDegrees);

    @Shadow public abstract float yRot();

    @Shadow public abstract float xRot();

    @Inject(method = "update", at = @At("TAIL"))
    private void melneVan$applyShake(
            DeltaTracker deltaTracker,
            CallbackInfo ci) {
        float yaw = MelneVanScreenEffects.cameraYawOffset();
        float pitch = MelneVanScreenEffects.cameraPitchOffset();
        // With both offsets at zero, setRotation is not called and the camera stays as update left
        // it.
        if (yaw != 0.0F || pitch != 0.0F) {
            this.setRotation(this.yRot() + yaw, this.xRot() + pitch);
        }
    }
}
