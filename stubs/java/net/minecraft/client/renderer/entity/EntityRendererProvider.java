// Stand-in for Minecraft's EntityRendererProvider: builds a renderer from a context that bakes
// model layers registered through ModelLayerRegistry.
package net.minecraft.client.renderer.entity;

import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;

        public Context(EntityRenderDispatcher dispatcher) {
            this.dispatcher = dispatcher;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return dispatcher;
        }

        /** Bakes a fresh ModelPart tree from the registered layer definition. */
        public ModelPart bakeLayer(ModelLayerLocation location) {
            var provider = ModelLayerRegistry.get(location);
            if (provider == null) {
                throw new IllegalArgumentException("No model for layer " + location);
            }
            return provider.createLayerDefinition().bakeRoot();
        }
    }
}
