/*
 * Client entry point that registers the two model layer definitions, one built by
 * createBodyLayer(false) and one by createBodyLayer(true), binds the renderer factory to the
 * entity type, and then initializes the screen effects. Fabric calls onInitializeClient once, on
 * the client only.
 */
package com.melnevan.client;

import com.melnevan.MelneVan;
import com.melnevan.client.model.MelneVanModel;
import com.melnevan.client.render.MelneVanRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;

public final class MelneVanClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ModelLayerRegistry.registerModelLayer(
                MelneVanModel.WIDE_LAYER,
                () -> MelneVanModel.createBodyLayer(false)
        );
        ModelLayerRegistry.registerModelLayer(
                MelneVanModel.SLIM_LAYER,
                () -> MelneVanModel.createBodyLayer(true)
        );
        EntityRendererRegistry.register(
                MelneVan.BORROWED_ECHO,
                MelneVanRenderer::new
        );
        MelneVanScreenEffects.initialize();
    }
}
