// Stand-in for Minecraft's BedBlock: a two-part bed, FACING pointing from foot to head.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public class BedBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class);
    public static final EnumProperty<BedPart> PART = EnumProperty.create("part", BedPart.class);

    public BedBlock() {
        super(Shapes.box(0, 0, 0, 1, 0.5625, 1), false, Fluids.EMPTY);
        // This default state lacks Minecraft's OCCUPIED bed property.
        registerDefaultState(new BlockState(this, Map.of(FACING, Direction.NORTH, PART, BedPart.FOOT)));
    }
}
