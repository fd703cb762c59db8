// Stand-in for Minecraft's LivingEntity: attributes, health, damage and death, walking/swimming
// physics driven by xxa/yya/zza input, jumping, head/body rotation, sleeping and line of sight.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.loader.standin.Output;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes;
    private float health;
    protected boolean dead;
    public int deathTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float yya, zza;
    protected boolean jumping;
    private float speed;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = FabricDefaultAttributeRegistry.get(type);
        if (supplier == null) supplier = (type == EntityType.PLAYER ? Player.createAttributes() : Mob.createMobAttributes()).build();
        this.attributes = supplier.createInstances();
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ATTACK_DAMAGE);
    }

    // ---- attributes and health
    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("No attribute " + attribute + " on " + getType());
        return instance.getValue();
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    protected boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isInvulnerable(); }

    /** Reduces health; prints "<name> hurt by <source> for N" and, when it kills, "<name> died". */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // No armor, effects or hurt cooldown apply here; Minecraft ignores repeated hits during
        // the hurt cooldown unless they deal more than the last damage taken.
        if (isRemoved() || isDeadOrDying() || amount <= 0.0F || isInvulnerableTo(level, source)) return false;
        if (isSleeping()) stopSleeping();
        setHealth(health - amount);
        Entity attacker = source.getEntity();
        String amountText = amount == Math.floor(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
        Output.line(describe() + " hurt by " + (attacker != null ? attacker.describe() : source.getMsgId())
                + " for " + amountText);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Only flags the death and prints it; Minecraft's die also drops loot and experience and
     * credits the killer.
     */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        Output.line(describe() + " died");
    }

    /**
     * Does nothing here; Minecraft starts the arm-swing animation and sends it to tracking
     * players.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
    }

    // ---- rotation
    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float rot) { yHeadRot = rot; }
    public void setYBodyRot(float rot) { yBodyRot = rot; }

    // ---- input and motion
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setYya(float v) { yya = v; }
    public void setZza(float v) { zza = v; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public boolean isPushable() { return isAlive(); }
    protected void doPush(Entity entity) {
    }
    /**
     * Always false here; Minecraft answers from the entity type's can-breathe-under-water tag.
     */
    public boolean canBreatheUnderwater() { return false; }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (level().isClientSide()) return;
        if (isDeadOrDying()) {
            if (++deathTime >= 20 && !(this instanceof Player)) remove(RemovalReason.KILLED);
            return;
        }
        aiStep();
    }

    /** Server side: AI controls, then the jump request, then travel by the input. */
    public void aiStep() {
        if (isSleeping()) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        serverAiStep();
        if (jumping) {
            if (isInWater()) setDeltaMovement(getDeltaMovement().add(0.0D, 0.04D, 0.0D));
            else if (onGround()) jumpFromGround();
        }
        travel(new Vec3(0.0F, yya, zza));
        if (Math.abs(getDeltaMovement().x) + Math.abs(getDeltaMovement().z) > 1.0E-4D) yBodyRot = getYRot();
    }

    protected void serverAiStep() {
    }

    /**
     * Fixed 0.42 upward speed here; Minecraft scales it by the block's jump factor and Jump Boost,
     * and adds a forward boost when sprinting.
     */
    public void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, 0.42D, v.z);
        onGround = false;
    }

    protected boolean sinksInWater() { return !isNoGravity(); }

    public void travel(Vec3 input) {
        boolean ground = onGround();
        if (isInWater()) {
            moveRelative(0.02F, input);
            move(getDeltaMovement());
            Vec3 v = getDeltaMovement().scale(0.8D);
            setDeltaMovement(v.x, v.y - (sinksInWater() ? getGravity() / 16.0D : 0.0D), v.z);
            return;
        }
        boolean gliding = ground || isNoGravity();
        moveRelative(gliding ? getSpeed() : 0.02F, input);
        move(getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double friction = gliding ? 0.546D : 0.91D;
        setDeltaMovement(v.x * friction, (v.y - (isNoGravity() ? 0.0D : getGravity())) * (isNoGravity() ? friction : 0.98D), v.z * friction);
    }

    /** Adds input (strafe, up, forward) scaled by amount, turned by the yaw. */
    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7D) return;
        Vec3 v = (len > 1.0D ? input.normalize() : input).scale(amount);
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw), cos = Math.cos(yaw);
        setDeltaMovement(getDeltaMovement().add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    // ---- sight
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        return to.distanceToSqr(from) <= 128.0D * 128.0D && Entity.isClearLine(level(), from, to);
    }

    // ---- sleeping
    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public void setSleepingPos(BlockPos pos) { sleepingPos = pos; }
    public void clearSleepingPos() { sleepingPos = null; }
    public boolean isSleeping() { return sleepingPos != null; }

    public void startSleeping(BlockPos bed) {
        setSleepingPos(bed);
        setPos(bed.getX() + 0.5D, bed.getY() + 0.6875D, bed.getZ() + 0.5D);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        BlockPos bed = sleepingPos;
        clearSleepingPos();
        if (bed != null) setPos(bed.getX() + 0.5D, bed.getY() + 1.0D, bed.getZ() + 0.5D);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setHealth(input.getFloatOr("Health", getMaxHealth()));
    }
}
