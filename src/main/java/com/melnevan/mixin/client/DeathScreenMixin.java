/*
 * Runs after the death screen has built its render state. It first draws the death jumpscare
 * overlay. Then, on a non-hardcore screen while the mimic jumpscare is active, it draws the first
 * exit button again inside a translated pose, so the button appears to shake.
 */
package com.melnevan.mixin.client;

import com.melnevan.client.MelneVanScreenEffects;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DeathScreen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DeathScreen.class)
public abstract class DeathScreenMixin {
    @Shadow @Final private boolean hardcore;
    @Shadow @Final private List<Button> exitButtons;

    @Inject(
            method = "extractRenderState",
            at = @At("TAIL"))
    private void melneVan$renderVictimHead(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick,
            CallbackInfo ci) {
        MelneVanScreenEffects.renderDeathJumpscare(graphics);
        // List.getFirst throws on an empty list, so the emptiness check must come before it.
        if (!this.hardcore
                && MelneVanScreenEffects.isMimicDeathJumpscareActive()
                && !this.exitButtons.isEmpty()) {
            Button respawnButton = this.exitButtons.getFirst();
            float shakeX = MelneVanScreenEffects.deathButtonShakeX();
            float shakeY = MelneVanScreenEffects.deathButtonShakeY();
            // Push and pop keep the shake translation from reaching anything drawn after this.
            graphics.pose().pushMatrix();
            graphics.pose().translate(shakeX, shakeY);
            // The mouse is shifted opposite to the shake so hover is tested against where the
            // button now appears: mouseX 100 with shakeX 2.6 gives round(97.4) = 97.
            respawnButton.extractRenderState(
                    graphics,
                    Math.round(mouseX - shakeX),
                    Math.round(mouseY - shakeY),
                    partialTick);
            graphics.pose().popMatrix();
        }
    }
}
