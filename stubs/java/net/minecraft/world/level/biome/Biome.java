// Stand-in for Minecraft's Biome: a biome (tags give its kind; see Biomes).
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Biome {
    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BIOME.getKey(this));
    }
}
