// Stand-in for Minecraft's Block: a block kind with its collision shape, replaceability, fluid and
// default state.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;

    /**
     * One shape serves every state; Minecraft's shapes depend on state, position and context.
     */
    private final VoxelShape shape;
    private final boolean replaceable;
    private final Fluid fluid;
    private BlockState defaultState = new BlockState(this, Map.of());

    /** A solid full-cube block. */
    public Block() {
        this(Shapes.block(), false, Fluids.EMPTY);
    }

    public Block(VoxelShape shape, boolean replaceable, Fluid fluid) {
        this.shape = shape;
        this.replaceable = replaceable;
        this.fluid = fluid;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public VoxelShape getShape() {
        return shape;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public Fluid getFluid() {
        return fluid;
    }

    /**
     * Only AIR counts; in Minecraft cave air and void air also do.
     */
    public boolean isAir() {
        return this == Blocks.AIR;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
