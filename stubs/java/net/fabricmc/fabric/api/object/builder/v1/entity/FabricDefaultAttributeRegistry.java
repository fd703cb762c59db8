// Stand-in for Fabric API's FabricDefaultAttributeRegistry: the default attributes of each living
// entity type, read when a LivingEntity is created.
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

public final class FabricDefaultAttributeRegistry {
    private static final Map<EntityType<?>, AttributeSupplier> DEFAULTS = new ConcurrentHashMap<>();

    private FabricDefaultAttributeRegistry() {
    }

    public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier.Builder builder) {
        DEFAULTS.put(type, builder.build());
    }

    /** Stand-in lookup: the registered supplier, or null. */
    public static AttributeSupplier get(EntityType<?> type) {
        return DEFAULTS.get(type);
    }
}
