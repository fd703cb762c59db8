// Stand-in for Minecraft's BlockPos: an immutable integer block position.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BlockPos {
    private final int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    /** Every block position whose cell the box reaches, min and max corners included. */
    public static Iterable<BlockPos> betweenClosed(AABB box) {
        return betweenClosed(containing(box.minX, box.minY, box.minZ), containing(box.maxX, box.maxY, box.maxZ));
    }

    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        // Builds a full list of new immutable positions up front, whereas Minecraft yields one
        // reused mutable position lazily, so callers here can keep each position they get.
        List<BlockPos> out = new ArrayList<>();
        for (int px = Math.min(a.x, b.x); px <= Math.max(a.x, b.x); px++)
            for (int py = Math.min(a.y, b.y); py <= Math.max(a.y, b.y); py++)
                for (int pz = Math.min(a.z, b.z); pz <= Math.max(a.z, b.z); pz++)
                    out.add(new BlockPos(px, py, pz));
        return out;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction d) {
        return offset(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public BlockPos north() {
        return relative(Direction.NORTH);
    }

    public BlockPos south() {
        return relative(Direction.SOUTH);
    }

    public BlockPos east() {
        return relative(Direction.EAST);
    }

    public BlockPos west() {
        return relative(Direction.WEST);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
