// Stand-in for Minecraft's BiomeTags: biome tags; members are bound in Biomes.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace("is_ocean"));

    private BiomeTags() {
    }
}
