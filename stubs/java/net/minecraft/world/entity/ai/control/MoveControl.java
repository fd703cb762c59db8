// Stand-in for Minecraft's MoveControl: turns a mob toward the wanted position and sets its forward
// speed (MOVEMENT_SPEED times the speed modifier) for this tick; jumps up steps and over obstacles.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    public enum Operation { WAIT, MOVE_TO }

    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7D) {
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        boolean stepUp = dy > 0.6D && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth());
        if (mob.onGround() && (stepUp || mob.horizontalCollision)) mob.getJumpControl().jump();
    }

    /** Turns from toward to by at most max degrees. */
    public static float rotlerp(float from, float to, float max) {
        float d = to - from;
        d = (float) (d - 360.0D * Math.floor((d + 180.0D) / 360.0D));
        return from + Math.max(-max, Math.min(max, d));
    }
}
