/*
 * Draws an extra textured overlay on top of the entity's base model, but only while the render
 * state marks it as true form, transforming or broken-headed. It keeps its own wide and slim model
 * copies, baked from the same layer definitions the renderer uses. On each call it picks one of
 * them from state.slim, so the overlay has the same arm shape as the skin chosen in
 * MelneVanRenderer.extractRenderState.
 */
package com.melnevan.client.render;

import com.melnevan.MelneVan;
import com.melnevan.client.model.MelneVanModel;
import com.melnevan.client.model.MelneVanRenderState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;

public final class MelneVanAnatomyLayer
        extends RenderLayer<MelneVanRenderState, MelneVanModel> {
    /**
     * Resolved in the mod's namespace through MelneVan.id and drawn over whichever player skin the
     * base pass used.
     */
    private static final Identifier ANATOMY_TEXTURE = MelneVan.id(
            "textures/entity/true_self.png");

    private final MelneVanModel wideModel;
    private final MelneVanModel slimModel;

    public MelneVanAnatomyLayer(
            RenderLayerParent<MelneVanRenderState, MelneVanModel> renderer,
            EntityRendererProvider.Context context) {
        super(renderer);
        // Both copies are built with the extra true argument, unlike the renderer's own base
        // models.
        this.wideModel = new MelneVanModel(context.bakeLayer(MelneVanModel.WIDE_LAYER), true);
        this.slimModel = new MelneVanModel(context.bakeLayer(MelneVanModel.SLIM_LAYER), true);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       int lightCoords, MelneVanRenderState state, float yRot, float xRot) {
        // In the plain player or creature disguise none of these flags is set, so nothing is
        // drawn; any one of the three is enough to draw.
        if (!state.trueForm && !state.transforming && !state.brokenHead) {
            return;
        }

        // state.slim was set from the resolved skin's model type during extraction, so this choice
        // always follows the base model's choice.
        MelneVanModel anatomy = state.slim ? this.slimModel : this.wideModel;
        // Opaque white tint: the texture is drawn as-is over the base model.
        coloredCutoutModelCopyLayerRender(
                anatomy,
                ANATOMY_TEXTURE,
                poseStack,
                submitNodeCollector,
                lightCoords,
                state,
                0xFFFFFFFF,
                1);
    }
}
