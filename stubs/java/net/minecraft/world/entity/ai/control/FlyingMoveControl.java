// Stand-in for Minecraft's FlyingMoveControl: flies straight at the wanted position with gravity off.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (operation != Operation.MOVE_TO) {
            if (!hoversInPlace) mob.setNoGravity(false);
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        operation = Operation.WAIT;
        mob.setNoGravity(true);
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7D) {
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        // A mob with no FLYING_SPEED falls back to MOVEMENT_SPEED here, whereas Minecraft's
        // getAttributeValue throws for an attribute the mob lacks.
        double attribute = mob.onGround() || mob.getAttribute(Attributes.FLYING_SPEED) == null
                ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) : mob.getAttributeValue(Attributes.FLYING_SPEED);
        float speed = (float) (speedModifier * attribute);
        mob.setSpeed(speed);
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float pitch = (float) -(Mth.atan2(dy, horizontal) * (180.0D / Math.PI));
        mob.setXRot(rotlerp(mob.getXRot(), pitch, maxTurn));
        mob.setYya(Math.abs(dy) > 1.0E-5D ? (dy > 0.0D ? speed : -speed) : 0.0F);
    }
}
