/*
 * Drives the client-side horror overlays and camera shake for the MelneVan encounter. Two server
 * packets start timed effects, a death jumpscare and a crucifix flash. Each is stamped with
 * System.nanoTime, so drawing reads elapsed seconds rather than ticks. The tick handler clears
 * everything when there is no world or player, and ends each timed effect. While the player is
 * alive, every second tick it also rebuilds a smoothed proximity intensity from nearby chasing
 * entities that target this player. The HUD callback and the public shake getters only read this
 * shared static state, and initialize must run once to hook all of it up.
 */
package com.melnevan.client;

import com.melnevan.MelneVan;
import com.melnevan.entity.MelneVanEntity;
import com.melnevan.entity.EncounterPhase;
import com.melnevan.network.CrucifixActivationPayload;
import com.melnevan.network.MimicKillPayload;

import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

public final class MelneVanScreenEffects {
    private static final Identifier CRUCIFIX_TEXTURE = MelneVan.id("textures/item/crucifix.png");

    /**
     * Kept in the range 0 to 1 by the clamp and the lerp in tick. It feeds the HUD flash and both
     * camera offsets.
     */
    private static float proximityIntensity;
    private static boolean deathJumpscare;
    /**
     * Set once the player is seen dead during a jumpscare. It stops the jumpscare being cleared on
     * the first tick after the packet arrives, while the player is still alive.
     */
    private static boolean observedDeath;
    private static long deathJumpscareStarted;
    private static int proximityScanCooldown;
    private static boolean crucifixActivation;
    private static long crucifixActivationStarted;

    private MelneVanScreenEffects() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(MimicKillPayload.TYPE, (payload, context) -> startDeathJumpscare());
        ClientPlayNetworking.registerGlobalReceiver(CrucifixActivationPayload.TYPE, (payload, context) -> startCrucifixActivation());
        ClientTickEvents.END_CLIENT_TICK.register(MelneVanScreenEffects::tick);
        HudElementRegistry.addLast(MelneVan.id("screen_effects"), MelneVanScreenEffects::extractHud);
    }

    private static void startDeathJumpscare() {
        deathJumpscare = true;
        observedDeath = false;
        deathJumpscareStarted = System.nanoTime();
    }

    private static void startCrucifixActivation() {
        crucifixActivation = true;
        crucifixActivationStarted = System.nanoTime();
        // Zeroing this stops the red flash and camera shake at once. The next scan rebuilds it if
        // an entity is still chasing.
        proximityIntensity = 0.0F;
    }

    private static void tick(Minecraft minecraft) {
        // Leaving the world drops every effect. The start timestamps stay stale, but they are only
        // read while their flags are set.
        if (minecraft.level == null || minecraft.player == null) {
            proximityIntensity = 0.0F;
            deathJumpscare = false;
            observedDeath = false;
            crucifixActivation = false;
            proximityScanCooldown = 0;
            return;
        }

        // Kept slightly longer than the 2.35 s animation in renderCrucifixActivation. By 2.35 s
        // the fade has already reached zero, so the cut-off is never visible.
        if (crucifixActivation && (System.nanoTime() - crucifixActivationStarted) / 1_000_000_000D > 2.4D) {
            crucifixActivation = false;
        }

        // The jumpscare ends once the player has been seen dead and is alive again (respawned).
        if (deathJumpscare) {
            if (!minecraft.player.isAlive()) {
                observedDeath = true;
            } else if (observedDeath) {
                deathJumpscare = false;
                observedDeath = false;
            }
        }

        // A dead player gets no proximity effects, and the cooldown is reset so the first tick
        // after respawn scans at once.
        if (!minecraft.player.isAlive()) {
            proximityIntensity = 0.0F;
            proximityScanCooldown = 0;
            return;
        }

        if (proximityScanCooldown > 0) {
            --proximityScanCooldown;
            return;
        }
        // A cooldown of 1 skips one tick, so the scan runs every second tick.
        proximityScanCooldown = 1;

        float strongest = 0.0F;
        // The 16-block inflation matches the 16 used in the closeness divisor. Entities in the box
        // corners lie farther than 16 blocks away and clamp to 0.
        AABB search = minecraft.player.getBoundingBox().inflate(16.0D);
        for (MelneVanEntity echo : minecraft.level.getEntitiesOfClass(MelneVanEntity.class, search)) {
            UUID target = echo.getTargetUuid().orElse(null);
            // An entity with no target yields null, which never equals the player's UUID, so it is
            // skipped.
            if (!minecraft.player.getUUID().equals(target)) {
                continue;
            }

            float distance = echo.distanceTo(minecraft.player);
            EncounterPhase phase = echo.getEncounterPhase();
            if (phase == EncounterPhase.CHASING || phase == EncounterPhase.ENRAGED_TRANCE) {
                // For example, a chaser 4 blocks away gives 1 - 4/16 = 0.75, and one at 16 blocks
                // or more gives 0.
                float closeness = Mth.clamp(1.0F - distance / 16.0F, 0.0F, 1.0F);
                strongest = Math.max(strongest, closeness);
            }
        }

        // The value rises faster than it falls and snaps to 0 when nothing chases. For example,
        // from 0 toward 0.75 it goes to 0.255, then to 0.255 + 0.34 * 0.495 ≈ 0.423.
        proximityIntensity = strongest <= 0.0F
                ? 0.0F
                : Mth.lerp(strongest > proximityIntensity ? 0.34F : 0.24F, proximityIntensity, strongest);
    }

    private static void extractHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (MelneVan.CONFIG.flashingVisuals && proximityIntensity > 0.08F) {
            double seconds = System.nanoTime() / 1_000_000_000D;
            // The two sines sum to at most 1.38 in magnitude, so fastPhase lies in 0 to 1. Only
            // peaks above 0.48 draw a frame, which gives a flicker.
            double fastPhase = Math.abs(Math.sin(seconds * 37.0D) + Math.sin(seconds * 23.0D) * 0.38D) / 1.38D;
            if (fastPhase > 0.48D) {
                // At full intensity with fastPhase 1, alpha reaches 18 + 178 = 196, the clamp
                // limit.
                int alpha = Mth.clamp((int) (proximityIntensity * (18.0D + fastPhase * 178.0D)), 0, 196);
                boolean redBeat = Math.sin(seconds * 18.5D) > 0.35D;
                int color = (alpha << 24) | (redBeat ? 0x2B0000 : 0x020006);
                graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), color);
            }
        }

        // Drawn after the proximity flash, with the crucifix drawn last so it sits on top.
        if (deathJumpscare) {
            renderDeathJumpscare(graphics);
        }
        if (crucifixActivation) {
            renderCrucifixActivation(graphics);
        }
    }

    private static void renderCrucifixActivation(GuiGraphicsExtractor graphics) {
        double elapsed = (System.nanoTime() - crucifixActivationStarted) / 1_000_000_000D;
        float progress = Mth.clamp((float) (elapsed / 2.35D), 0.0F, 1.0F);
        // This is a cubic ease-out that reaches 1 at progress 0.2, about 0.47 s in.
        float appear = 1.0F - (float) Math.pow(1.0F - Math.min(1.0F, progress * 5.0F), 3.0D);
        // The fade starts at progress 0.66 (about 1.55 s) and reaches 0 at progress 1.
        float fade = 1.0F - Mth.clamp((progress - 0.66F) / 0.34F, 0.0F, 1.0F);
        float pulse = 0.92F + Mth.sin((float) elapsed * 8.0F) * 0.055F;
        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2;

        // With flashing enabled, a near-white flash starts at alpha 210 and is gone by progress
        // 1/7, about 0.34 s. Otherwise a dim overlay at alpha 42 follows the fade.
        int flashAlpha = MelneVan.CONFIG.flashingVisuals ? Mth.clamp((int) (210.0F * (1.0F - Math.min(1.0F, progress * 7.0F))), 0, 210) : Mth.clamp((int) (42.0F * fade), 0, 42);
        int veilAlpha = Mth.clamp((int) (72.0F * appear * fade), 0, 72);
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (veilAlpha << 24) | 0x3A2505);
        if (flashAlpha > 0) {
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (flashAlpha << 24) | 0xFFF3C2);
        }

        graphics.pose().pushMatrix();
        graphics.pose().translate(centerX, centerY);
        // Twelve rays spaced 30 degrees apart, each under its own pushed matrix so the rotations
        // do not accumulate. All of them drift by up to 0.22 rad over the animation.
        for (int ray = 0; ray < 12; ++ray) {
            graphics.pose().pushMatrix();
            graphics.pose().rotate((float) (Math.PI * 2.0D * ray / 12.0D) + progress * 0.22F);
            int rayAlpha = Mth.clamp((int) (78.0F * appear * fade), 0, 78);
            int length = (int) (Math.min(graphics.guiWidth(), graphics.guiHeight()) * (0.20F + progress * 0.08F));
            // Each ray starts 18 units from the centre and is 3 units thick, leaving a gap around
            // the crucifix.
            graphics.fill(18, -1, 18 + length, 2, (rayAlpha << 24) | 0xFFE8A0);
            graphics.pose().popMatrix();
        }

        // The 16-pixel sprite spans -8 to 8, so at full appear and fade it is about one sixth of
        // the shorter screen side.
        float scale = Math.min(graphics.guiWidth(), graphics.guiHeight()) / 96.0F * appear * fade * pulse;
        graphics.pose().rotate(Mth.sin((float) elapsed * 2.4F) * 0.025F);
        graphics.pose().scale(scale, scale);
        graphics.blit(RenderPipelines.GUI_TEXTURED, CRUCIFIX_TEXTURE, -8, -8, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.pose().popMatrix();
    }

    public static void renderDeathJumpscare(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // Public entry point, so it checks its own preconditions instead of relying on
        // extractHud's check.
        if (!deathJumpscare || minecraft.player == null) {
            return;
        }

        double elapsed = (System.nanoTime() - deathJumpscareStarted) / 1_000_000_000D;
        float progress = Mth.clamp((float) (elapsed / 0.72D), 0.0F, 1.0F);
        float eased = 1.0F - (float) Math.pow(1.0F - progress, 3.0D);
        // The impact peaks at progress 1/3 and is 0 from progress 2/3 onward, so the red edge bar
        // only shows early.
        float impact = Mth.sin(Math.min(1.0F, progress * 1.5F) * Mth.PI);
        float scale = Math.min(graphics.guiWidth(), graphics.guiHeight()) / 10.5F * (0.20F + eased * 0.80F);
        // The shake amplitude falls from 9.2 units at the start to 3.44 at progress 1, then stays
        // there until the jumpscare ends.
        float shake = (1.0F - progress * 0.72F) * 8.0F + 1.2F;
        float jitterX = Mth.sin((float) elapsed * 78.0F) * shake;
        float jitterY = Mth.sin((float) elapsed * 93.0F + 1.4F) * shake;
        Identifier skin = minecraft.player.getSkin().body().texturePath();

        int vignetteAlpha = Mth.clamp((int) (150.0F * eased), 0, 150);
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), vignetteAlpha << 24);

        graphics.pose().pushMatrix();
        // The face rises from 1.07 of the screen height, below the bottom edge, to 0.52 as it
        // eases in.
        graphics.pose().translate(graphics.guiWidth() * 0.50F + jitterX, graphics.guiHeight() * (0.52F + (1.0F - eased) * 0.55F) + jitterY);
        graphics.pose().rotate(0.26F - eased * 0.16F + Mth.sin((float) elapsed * 34.0F) * 0.025F);
        graphics.pose().scale(scale, scale);
        graphics.fill(-5, -5, 5, 5, 0xE3160205);
        // The four 2-row strips sample rows 8 to 15 of the skin's 8x8 face region. Each strip is
        // shifted sideways to make a torn face.
        blitFaceStrip(graphics, skin, -5, -4, 8.0F, 8.0F, 8, 2);
        blitFaceStrip(graphics, skin, -4, -2, 8.0F, 10.0F, 8, 2);
        blitFaceStrip(graphics, skin, -5, 0, 8.0F, 12.0F, 8, 2);
        blitFaceStrip(graphics, skin, -3, 3, 8.0F, 14.0F, 8, 2);
        graphics.fill(-5, -1, 4, 0, 0xE38A0508);
        graphics.fill(-4, 2, 5, 3, 0xE3450003);
        graphics.fill(-3, 5, 3, 6, 0xF20D0000);
        graphics.fill(-1, 3, 0, 6, 0xE3C8B7A5);
        if (impact > 0.15F) {
            graphics.fill(-6, -5, -5, 4, ((int) (impact * 100.0F) << 24) | 0x870000);
        }
        graphics.pose().popMatrix();
    }

    public static boolean isMimicDeathJumpscareActive() {
        return deathJumpscare;
    }

    /**
     * The amplitude decays from 6.5 toward 2, scaled by the config intensity. It keeps shaking at
     * that floor for as long as the jumpscare flag is set.
     */
    public static float deathButtonShakeX() {
        if (!deathJumpscare) {
            return 0.0F;
        }
        double elapsed = (System.nanoTime() - deathJumpscareStarted) / 1_000_000_000D;
        double amplitude = (2.0D + 4.5D * Math.exp(-elapsed * 1.7D)) * MelneVan.CONFIG.screenShakeIntensity;
        return (float) ((Math.sin(elapsed * 61.0D) + Math.sin(elapsed * 37.0D + 0.8D) * 0.35D) * amplitude);
    }

    /**
     * Works the same way as the X offset, decaying from 4.6 toward 1.4 with different frequencies
     * so the motion is not diagonal.
     */
    public static float deathButtonShakeY() {
        if (!deathJumpscare) {
            return 0.0F;
        }
        double elapsed = (System.nanoTime() - deathJumpscareStarted) / 1_000_000_000D;
        double amplitude = (1.4D + 3.2D * Math.exp(-elapsed * 1.7D)) * MelneVan.CONFIG.screenShakeIntensity;
        return (float) ((Math.sin(elapsed * 73.0D + 1.5D) + Math.sin(elapsed * 43.0D) * 0.30D) * amplitude);
    }

    private static void blitFaceStrip(GuiGraphicsExtractor graphics, Identifier skin, int x, int y, float u, float v, int width, int height) {
        // The 64 by 64 is the full skin texture size, so the u and v values are in skin pixels.
        graphics.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, u, v, width, height, 64, 64);
    }

    public static float cameraYawOffset() {
        // The 0.01 threshold skips the trig once the intensity has nearly decayed.
        if (proximityIntensity <= 0.01F) {
            return 0.0F;
        }
        double t = System.nanoTime() / 1_000_000_000D;
        // Three incommensurate sines give irregular noise with a peak of 1.78. This is scaled by
        // the intensity, 2.35 and the config shake intensity.
        double noise = Math.sin(t * 48.0D) + Math.sin(t * 83.0D + 0.7D) * 0.58D + Math.sin(t * 131.0D) * 0.20D;
        return (float) (noise * proximityIntensity * 2.35D * MelneVan.CONFIG.screenShakeIntensity);
    }

    public static float cameraPitchOffset() {
        if (proximityIntensity <= 0.01F) {
            return 0.0F;
        }
        double t = System.nanoTime() / 1_000_000_000D;
        // The peak noise is 1.45, giving at most about 2.7 times the config intensity at full
        // proximity.
        double noise = Math.sin(t * 57.0D + 1.2D) + Math.sin(t * 107.0D) * 0.45D;
        return (float) (noise * proximityIntensity * 1.85D * MelneVan.CONFIG.screenShakeIntensity);
    }
}
