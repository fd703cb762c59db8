// Stand-in for Minecraft's ItemEntity: a dropped item stack that falls and slides to rest.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        snapTo(x, y, z, getRandom().nextFloat() * 360.0F, 0.0F);
        setDeltaMovement(getRandom().nextDouble() * 0.2D - 0.1D, 0.2D, getRandom().nextDouble() * 0.2D - 0.1D);
        this.item = stack;
    }

    public ItemStack getItem() { return item; }

    @Override
    protected double getGravity() { return 0.04D; }

    @Override
    public void tick() {
        super.tick();
        // This stub only falls and slides; Minecraft's ItemEntity also ages and despawns, merges
        // with nearby stacks and floats in water.
        if (level().isClientSide()) return;
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0D, -getGravity(), 0.0D));
        move(getDeltaMovement());
        double friction = onGround() ? 0.6D * 0.98D : 0.98D;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * friction, v.y * 0.98D, v.z * friction);
    }

    @Override
    public String toString() {
        return "ItemEntity[" + item.getItem() + " x" + item.getCount() + " #" + getId() + "]";
    }
}
