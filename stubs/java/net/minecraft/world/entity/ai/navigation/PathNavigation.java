// Stand-in for Minecraft's PathNavigation: a straight-line "path" to a point or a followed entity,
// steering the mob's MoveControl each tick; done on arrival, stuck after ~40 ticks without progress.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected Vec3 target;
    protected Entity targetEntity;
    protected double speedModifier;
    protected boolean canFloat;
    private int stuckTicks;
    private boolean stuck;
    private Vec3 lastPosition;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        return start(new Vec3(x, y, z), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        targetEntity = entity;
        return start(entity.position(), speed);
    }

    private boolean start(Vec3 goal, double speed) {
        target = goal;
        speedModifier = speed;
        recomputePath();
        return true;
    }

    public boolean isDone() { return target == null; }
    public boolean isStuck() { return stuck; }
    public Vec3 getTargetPos() { return target; }
    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    /** Re-aims at the goal (the followed entity's current position) and clears stuck detection. */
    public void recomputePath() {
        if (targetEntity != null && target != null) target = targetEntity.position();
        stuck = false;
        stuckTicks = 0;
        lastPosition = mob.position();
    }

    /** Arrival within half a block in 3D, for flying and swimming mobs. */
    protected boolean reached(Vec3 offset) {
        return offset.lengthSqr() < 0.5D * 0.5D;
    }

    public void tick() {
        if (target == null) return;
        if (targetEntity != null) {
            if (targetEntity.isRemoved() || targetEntity.level() != mob.level()) {
                stop();
                return;
            }
            target = targetEntity.position();
        }
        if (reached(target.subtract(mob.position()))) {
            stop();
            return;
        }
        Vec3 now = mob.position();
        double moved = lastPosition == null ? 1.0D : now.subtract(lastPosition).horizontalDistanceSqr();
        lastPosition = now;
        stuckTicks = moved < 1.0E-4D || mob.horizontalCollision ? stuckTicks + 1 : 0;
        stuck = stuckTicks >= 40;
        if (canFloat && mob.isInWater() && target.y > mob.getY() - 0.5D) mob.getJumpControl().jump();
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
