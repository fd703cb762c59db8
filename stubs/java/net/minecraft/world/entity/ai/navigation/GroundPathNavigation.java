// Stand-in for Minecraft's GroundPathNavigation: straight-line navigation for walking mobs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /** Horizontal/vertical slack for arrival. */
    @Override
    protected boolean reached(Vec3 offset) {
        double reach = Math.max(0.5D, mob.getBbWidth() / 2.0D);
        return offset.x * offset.x + offset.z * offset.z < reach * reach && Math.abs(offset.y) < 1.0D;
    }
}
