// Stand-in for Minecraft's LookControl: turns a mob's head (yaw) and pitch toward a point or entity.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected float yMaxRotSpeed, xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax);
    }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxRotSpeed = yMax;
        xMaxRotAngle = xMax;
        lookAtCooldown = 2;
    }

    /**
     * The head yaw is never clamped to the body's yaw here, unlike Minecraft's LookControl, which
     * keeps the head within a fixed angle of the body.
     */
    public void tick() {
        if (lookAtCooldown <= 0) {
            mob.setYHeadRot(MoveControl.rotlerp(mob.getYHeadRot(), mob.yBodyRot, 10.0F));
            return;
        }
        lookAtCooldown--;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5D) {
            float yaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
            mob.setYHeadRot(MoveControl.rotlerp(mob.getYHeadRot(), yaw, yMaxRotSpeed));
        }
        float pitch = (float) -(Mth.atan2(dy, horizontal) * (180.0D / Math.PI));
        mob.setXRot(MoveControl.rotlerp(mob.getXRot(), pitch, xMaxRotAngle));
    }
}
