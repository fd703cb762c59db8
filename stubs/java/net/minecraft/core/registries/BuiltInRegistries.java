// Stand-in for Minecraft's BuiltInRegistries: the global registries (here the biome registry lives
// beside them too); bootstrap() loads the vanilla entries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
    public static final Registry<Biome> BIOME = new Registry<>(Registries.BIOME);

    /** Vanilla content registers itself in these classes' static initializers; order matters. */
    public static void bootstrap() {
        // Unlike Minecraft's bootstrap, this one freezes nothing and can run again; later calls
        // find the classes already initialised and add nothing.
        for (String name : new String[] {"net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.Items", "net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.biome.Biomes",
                "net.minecraft.world.entity.EntityType"}) {
            try {
                Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private BuiltInRegistries() {
    }
}
