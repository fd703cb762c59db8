// Stand-in for Minecraft's WaterBoundPathNavigation: straight-line navigation in 3D for swimming mobs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WaterBoundPathNavigation extends PathNavigation {
    public WaterBoundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean reached(Vec3 offset) {
        return offset.lengthSqr() < 0.5D * 0.5D;
    }
}
