// Stand-in for Minecraft's FlyingPathNavigation: straight-line navigation in 3D for flying mobs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean reached(Vec3 offset) {
        return offset.lengthSqr() < 0.5D * 0.5D;
    }
}
