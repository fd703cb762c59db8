/*
 * When the radar icon manager is asked for the icon of a disguised MelneVan entity, it is given
 * the imitated entity instead. That entity is either a creature from
 * MelneVanRenderer.prepareCreatureDisguise or the mimicked player found in the client level. The
 * manager's own public get is then invoked by reflection with that entity. Resulting icons are
 * cached per disguise key until reset or resetResources runs. In true form, while transforming,
 * with a broken head, or when no imitated entity can be found, the manager's normal path runs
 * unchanged.
 */
package com.melnevan.mixin.client;

import com.melnevan.MelneVan;
import com.melnevan.client.render.MelneVanRenderer;
import com.melnevan.entity.MelneVanEntity;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "xaero.hud.minimap.radar.icon.RadarIconManager", remap = false)
public abstract class XaeroRadarIconManagerMixin {
    /**
     * Static, so the lookup by reflection happens once and is then reused by every manager
     * instance.
     */
    @Unique
    private static Method melneVan$publicGet;

    /**
     * Set after the first reflection error so only that error is logged.
     */
    @Unique
    private static boolean melneVan$reportedFailure;

    /**
     * Maps a disguise key to the icon object the manager returned for it.
     */
    @Unique
    private final Map<String, Object> melneVan$resolvedIcons = new HashMap<>();

    @Inject(
            method = "get(Lnet/minecraft/world/entity/Entity;FZZLxaero/hud/minimap/element/render/MinimapElementGraphics;Lcom/mojang/blaze3d/pipeline/RenderTarget;)Lxaero/common/icon/XaeroIcon;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void melneVan$useCreatureIcon(
            Entity entity,
            float scale,
            boolean debug,
            boolean debugEntityVariantIds,
            @Coerce Object guiGraphics,
            RenderTarget defaultFramebuffer,
            CallbackInfoReturnable<Object> callback) {
        // Returning without setting a value lets the original get run.
        if (!(entity instanceof MelneVanEntity echo)
                || echo.isTrueForm()
                || echo.isTransforming()
                || echo.isBrokenHead()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Entity iconEntity = null;
        String disguiseType = echo.getMimickedEntityType().orElse(null);
        // Keys look like "creature:minecraft:pig" or "player:<uuid>"; "player:unknown" finds no
        // player below, so the original path runs.
        String iconKey = disguiseType == null
                ? "player:" + echo.getMimickedUuid().map(Object::toString).orElse("unknown")
                : "creature:" + disguiseType;
        // Every mimic imitating the same creature type or player shares one cached icon, and a hit
        // skips reflection entirely.
        Object cachedIcon = this.melneVan$resolvedIcons.get(iconKey);
        if (cachedIcon != null) {
            callback.setReturnValue(cachedIcon);
            return;
        }

        if (disguiseType != null) {
            EntityRenderer<?, ?> renderer = minecraft.getEntityRenderDispatcher()
                    .getRenderer(echo);
            // A creature entity comes only when the dispatcher's renderer for this entity is
            // MelneVanRenderer.
            if (renderer instanceof MelneVanRenderer melneVanRenderer) {
                iconEntity = melneVanRenderer.prepareCreatureDisguise(echo, disguiseType);
            }
        } else if (minecraft.level != null) {
            // Optional.map turns a null result from getPlayerByUUID into empty, so a player
            // missing from the level leaves iconEntity null.
            iconEntity = echo.getMimickedUuid()
                    .map(minecraft.level::getPlayerByUUID)
                    .orElse(null);
        }

        if (iconEntity == null) {
            return;
        }
        try {
            // A player or a creature that is not a disguised MelneVanEntity passes the first check
            // in this injection unchanged, so the reflected call reaches the manager's own code.
            Method get = melneVan$findPublicGet();
            Object icon = get.invoke(
                    this,
                    iconEntity,
                    scale,
                    debug,
                    debugEntityVariantIds,
                    guiGraphics,
                    defaultFramebuffer);
            // A null icon is not cached, so the next request tries again.
            if (icon != null) {
                this.melneVan$resolvedIcons.put(iconKey, icon);
            }
            callback.setReturnValue(icon);
        } catch (IllegalAccessException | RuntimeException | InvocationTargetException exception) {
            melneVan$reportFailure(exception);
        }
    }

    @Inject(
            method = {"reset", "resetResources"},
            at = @At("HEAD"),
            remap = false)
    private void melneVan$clearResolvedIcons(CallbackInfo callback) {
        // Cached icons are dropped whenever the manager resets, so icons made before the reset are
        // not returned afterwards.
        this.melneVan$resolvedIcons.clear();
    }

    @Unique
    private Method melneVan$findPublicGet() {
        if (melneVan$publicGet != null) {
            return melneVan$publicGet;
        }
        // getMethods lists public methods, including inherited ones; the first method named get
        // with six parameters and an Entity-compatible first parameter is kept.
        for (Method method : this.getClass().getMethods()) {
            if (!method.getName().equals("get")
                    || !Modifier.isPublic(method.getModifiers())
                    || method.getParameterCount() != 6
                    || !Entity.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            melneVan$publicGet = method;
            return method;
        }
        // Being a RuntimeException, this is caught in the injection and reported like any other
        // failure.
        throw new IllegalStateException("Xaero RadarIconManager#get signature was not found");
    }

    @Unique
    private static void melneVan$reportFailure(Throwable throwable) {
        if (!melneVan$reportedFailure) {
            melneVan$reportedFailure = true;
            // An InvocationTargetException is unwrapped so the log shows the exception thrown
            // inside get itself.
            Throwable cause = throwable instanceof InvocationTargetException invocation
                    && invocation.getCause() != null
                    ? invocation.getCause()
                    : throwable;
            MelneVan.LOGGER.warn(
                    "Xaero creature-disguise icon compatibility was disabled after an error",
                    cause);
        }
    }

}
