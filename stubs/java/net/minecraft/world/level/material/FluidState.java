// Stand-in for Minecraft's FluidState: the fluid in a block (source fluids only here).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.isInTag(tag, fluid);
    }

    /** The block this fluid stands as on its own: water for water, air for no fluid. */
    public BlockState createLegacyBlock() {
        return (fluid == Fluids.WATER ? Blocks.WATER : Blocks.AIR).defaultBlockState();
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + "}";
    }
}
