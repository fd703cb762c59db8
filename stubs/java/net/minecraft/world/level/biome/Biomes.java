// Stand-in for Minecraft's Biomes: biome keys; the oceans are in the is_ocean tag.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = register("plains");
    public static final ResourceKey<Biome> OCEAN = register("ocean");

    static {
        // Minecraft loads biome tags from data packs; here only ocean is bound to is_ocean.
        BuiltInRegistries.BIOME.bindTag(BiomeTags.IS_OCEAN, BuiltInRegistries.BIOME.getValue(OCEAN));
    }

    private static ResourceKey<Biome> register(String name) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
        Registry.register(BuiltInRegistries.BIOME, key, new Biome());
        return key;
    }

    private Biomes() {
    }
}
