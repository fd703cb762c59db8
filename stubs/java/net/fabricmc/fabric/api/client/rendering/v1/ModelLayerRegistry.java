// Stand-in for Fabric API's model layer registry: layer definitions by location, baked on demand.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class ModelLayerRegistry {
    private static final Map<ModelLayerLocation, TexturedLayerDefinitionProvider> LAYERS = new LinkedHashMap<>();

    private ModelLayerRegistry() {
    }

    public static void registerModelLayer(ModelLayerLocation location, TexturedLayerDefinitionProvider provider) {
        LAYERS.put(location, provider);
    }

    /**
     * A stub-only lookup: the registered provider, or null for an unregistered location.
     */
    public static TexturedLayerDefinitionProvider get(ModelLayerLocation location) {
        return LAYERS.get(location);
    }

    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider {
        LayerDefinition createLayerDefinition();
    }
}
