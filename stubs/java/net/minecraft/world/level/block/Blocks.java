// Stand-in for Minecraft's Blocks: the vanilla blocks the flat world, the mod and the tests use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Shapes.empty(), true, Fluids.EMPTY));
    public static final Block STONE = register("stone", new Block());
    /**
     * Water is a plain block here, without Minecraft's LEVEL property or flowing behaviour.
     */
    public static final Block WATER = register("water", new Block(Shapes.empty(), true, Fluids.WATER));
    public static final Block NETHERRACK = register("netherrack", new Block());
    public static final Block END_STONE = register("end_stone", new Block());
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block());
    public static final Block RED_BED = register("red_bed", new BedBlock());

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }

    private Blocks() {
    }
}
