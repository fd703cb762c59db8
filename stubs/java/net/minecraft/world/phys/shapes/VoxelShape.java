// Stand-in for Minecraft's VoxelShape: a block's collision shape, here empty or one box in block space.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    /** The local box (0..1 block space); throws for an empty shape. */
    public AABB bounds() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }

    /** The shape's box placed at a block position, or null when empty. */
    public AABB at(BlockPos pos) {
        return box == null ? null : box.move(pos);
    }
}
