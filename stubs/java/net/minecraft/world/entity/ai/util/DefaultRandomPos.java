// Stand-in for Minecraft's DefaultRandomPos: a random dry standing spot near a mob (feet in an empty
// block, solid block below), or null after ten misses.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource random = mob.getRandom();
        Level level = mob.level();
        // Returns the first spot that fits; Minecraft scores all ten tries by walk-target value,
        // keeps the best one and also rejects spots outside the mob's home restriction.
        for (int attempt = 0; attempt < 10; attempt++) {
            int x = Mth.floor(mob.getX()) + random.nextInt(2 * horizontal + 1) - horizontal;
            int z = Mth.floor(mob.getZ()) + random.nextInt(2 * horizontal + 1) - horizontal;
            int baseY = Mth.floor(mob.getY());
            for (int y = baseY + vertical; y >= baseY - vertical; y--) {
                BlockPos feet = new BlockPos(x, y, z);
                if (empty(level, feet) && empty(level, feet.above()) && !empty(level, feet.below())
                        && !level.getFluidState(feet).is(FluidTags.WATER)) {
                    return new Vec3(x + 0.5D, y, z + 0.5D);
                }
            }
        }
        return null;
    }

    private static boolean empty(Level level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }
}
