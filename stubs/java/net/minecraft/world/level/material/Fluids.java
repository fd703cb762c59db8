// Stand-in for Minecraft's Fluids: the empty fluid and water (tagged minecraft:water).
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("empty"), new Fluid());
    public static final Fluid WATER = Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace("water"), new Fluid());

    static {
        // Minecraft fills fluid tags from data; here water alone is bound.
        BuiltInRegistries.FLUID.bindTag(FluidTags.WATER, WATER);
    }

    private Fluids() {
    }
}
