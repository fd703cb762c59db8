// Stand-in for Minecraft's Entity: position, rotation, motion with gravity and full-cube block
// collision, synched data, names, removal, Fabric attachments and save/load.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.loader.standin.Output;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    public enum RemovalReason {
        KILLED, DISCARDED
    }

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private double x, y, z;
    private float yRot, xRot;
    public double xOld, yOld, zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    public boolean noPhysics;
    public boolean horizontalCollision;
    protected boolean onGround;
    public int tickCount;
    /**
     * Never updated by move in this stub; Minecraft adds to it while the entity falls and resets
     * it on landing.
     */
    public double fallDistance;
    private boolean noGravity, invulnerable, customNameVisible;
    private Component customName;
    private RemovalReason removalReason;
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0D, 0.0D, 0.0D);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() { return entityData; }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }

    // ---- position and rotation
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    /** Places the entity without interpolation: old position and rotation are set too. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xOld = x;
        yOld = y;
        zOld = z;
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
        setDeltaMovement(Vec3.ZERO);
    }

    public EntityDimensions getDimensions() { return type.getDimensions(); }
    public float getBbWidth() { return getDimensions().width(); }

    protected AABB makeBoundingBox() {
        EntityDimensions d = getDimensions();
        double w = d.width() / 2.0D;
        return new AABB(x - w, y, z - w, x + w, y + d.height(), z + w);
    }

    public AABB getBoundingBox() { return bb; }
    public float getEyeHeight() { return getDimensions().eyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }
    public Vec3 getForward() { return calculateViewVector(getXRot(), getYRot()); }

    /** Yaw 0 faces +Z, yaw 90 faces -X; positive pitch looks down. */
    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { this.deltaMovement = new Vec3(dx, dy, dz); }
    public boolean onGround() { return onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getGravity() { return 0.08D; }

    /** Moves by the given offset, stopping at full-cube blocks: y first, then x, then z. */
    public void move(Vec3 delta) {
        if (noPhysics) {
            setPos(x + delta.x, y + delta.y, z + delta.z);
            horizontalCollision = onGround = false;
            return;
        }
        double[] box = {bb.minX, bb.minY, bb.minZ, bb.maxX, bb.maxY, bb.maxZ};
        List<double[]> solids = solidBoxes(level, new double[] {
                box[0] + Math.min(0, delta.x), box[1] + Math.min(0, delta.y), box[2] + Math.min(0, delta.z),
                box[3] + Math.max(0, delta.x), box[4] + Math.max(0, delta.y), box[5] + Math.max(0, delta.z)});
        double dy = clip(solids, box, delta.y, 1);
        box[1] += dy; box[4] += dy;
        double dx = clip(solids, box, delta.x, 0);
        box[0] += dx; box[3] += dx;
        double dz = clip(solids, box, delta.z, 2);
        horizontalCollision = dx != delta.x || dz != delta.z;
        boolean verticalCollision = dy != delta.y;
        onGround = verticalCollision && delta.y < 0.0D;
        setPos(x + dx, y + dy, z + dz);
        if (horizontalCollision || verticalCollision) {
            deltaMovement = new Vec3(dx != delta.x ? 0.0D : deltaMovement.x,
                    dy != delta.y ? 0.0D : deltaMovement.y, dz != delta.z ? 0.0D : deltaMovement.z);
        }
    }

    /** Boxes {minX,minY,minZ,maxX,maxY,maxZ} of the blocks with a collision shape touching the area. */
    static List<double[]> solidBoxes(Level level, double[] area) {
        List<double[]> out = new ArrayList<>();
        for (int bx = Mth.floor(area[0]); bx <= Mth.floor(area[3]); bx++) {
            for (int by = Mth.floor(area[1]) - 1; by <= Mth.floor(area[4]); by++) {
                for (int bz = Mth.floor(area[2]); bz <= Mth.floor(area[5]); bz++) {
                    if (isSolid(level, new BlockPos(bx, by, bz))) out.add(new double[] {bx, by, bz, bx + 1, by + 1, bz + 1});
                }
            }
        }
        return out;
    }

    static boolean isSolid(Level level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    private static double clip(List<double[]> solids, double[] box, double d, int axis) {
        final double eps = 1.0E-7D;
        for (double[] o : solids) {
            boolean overlaps = true;
            for (int a = 0; a < 3; a++) {
                if (a != axis && !(box[a] < o[a + 3] - eps && box[a + 3] > o[a] + eps)) overlaps = false;
            }
            if (!overlaps) continue;
            if (d > 0 && box[axis + 3] <= o[axis] + eps) d = Math.min(d, o[axis] - box[axis + 3]);
            else if (d < 0 && box[axis] >= o[axis + 3] - eps) d = Math.max(d, o[axis + 3] - box[axis]);
        }
        return d;
    }

    /** True when no block with a collision shape lies on the segment (voxel walk). */
    public static boolean isClearLine(Level level, Vec3 from, Vec3 to) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int ex = Mth.floor(to.x), ey = Mth.floor(to.y), ez = Mth.floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        for (int steps = 0; steps < 1024; steps++) {
            if (isSolid(level, new BlockPos(x, y, z))) return false;
            if (x == ex && y == ey && z == ez) return true;
            if (tx <= ty && tx <= tz) { if (tx > 1.0D) return true; x += sx; tx += tdx; }
            else if (ty <= tz) { if (ty > 1.0D) return true; y += sy; ty += tdy; }
            else { if (tz > 1.0D) return true; z += sz; tz += tdz; }
        }
        return true;
    }

    // ---- ticking
    public void tick() {
        baseTick();
    }

    /**
     * Only records the old position and counts ticks here; Minecraft's baseTick also updates fluid
     * contact, fire and portal handling.
     */
    public void baseTick() {
        xOld = x;
        yOld = y;
        zOld = z;
        tickCount++;
    }

    // ---- state
    public boolean isAlive() { return !isRemoved(); }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * Both setters ignore their argument here; Minecraft stores them as shared entity flags, read
     * back by isSwimming and isShiftKeyDown.
     */
    public void setSwimming(boolean swimming) { }
    public void setShiftKeyDown(boolean shiftKeyDown) { }

    /** Some block touched by the bounding box holds water. */
    public boolean isInWater() {
        for (int bx = Mth.floor(bb.minX + 0.001D); bx <= Mth.floor(bb.maxX - 0.001D); bx++) {
            for (int by = Mth.floor(bb.minY + 0.001D); by <= Mth.floor(bb.maxY - 0.001D); by++) {
                for (int bz = Mth.floor(bb.minZ + 0.001D); bz <= Mth.floor(bb.maxZ - 0.001D); bz++) {
                    if (level.getFluidState(new BlockPos(bx, by, bz)).is(FluidTags.WATER)) return true;
                }
            }
        }
        return false;
    }

    /** The eyes are in a water block. */
    public boolean isUnderWater() {
        return level.getFluidState(new BlockPos(Mth.floor(x), Mth.floor(getEyeY()), Mth.floor(z))).is(FluidTags.WATER);
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    // ---- names
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    /**
     * Falls back to the bare id path, such as "cow"; Minecraft uses the type's translatable
     * description instead.
     */
    public Component getName() { return customName != null ? customName : Component.literal(type.toShortString()); }
    /** How output lines name this entity: the player's name, else the type id. */
    public String describe() { return type.toString(); }

    // ---- removal
    public boolean isRemoved() { return removalReason != null; }
    /** Marks removed without touching the level (for the level's own unloading). */
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.removeEntity(this);
    }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public boolean broadcastToPlayer(ServerPlayer player) { return true; }

    // ---- drops
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack.copy());
        level.addFreshEntity(item);
        Output.line(describe() + " dropped " + stack.getItem() + " x" + stack.getCount());
        return item;
    }

    // ---- Fabric attachments (AttachmentTarget in Fabric API)
    @SuppressWarnings("unchecked")
    public <A> A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }

    public <A> A getAttachedOrElse(AttachmentType<A> type, A fallback) {
        A value = getAttached(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <A> A setAttached(AttachmentType<A> type, A value) {
        return value == null ? removeAttached(type) : (A) attachments.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <A> A removeAttached(AttachmentType<A> type) { return (A) attachments.remove(type); }

    /** Copies attachments from another entity; only copy-on-death ones unless {@code all}. */
    public void copyAttachmentsFrom(Entity other, boolean all) {
        for (Map.Entry<AttachmentType<?>, Object> e : other.attachments.entrySet()) {
            if (all || e.getKey().copyOnDeath()) attachments.put(e.getKey(), e.getValue());
        }
    }

    /** Writes persistent attachments as "attachment/<id>" keys. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void saveAttachments(ValueOutput output) {
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (type.isPersistent()) output.store("attachment/" + type.identifier(), type.persistenceCodec(), e.getValue());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadAttachments(ValueInput input) {
        for (AttachmentType type : AttachmentRegistry.all()) {
            if (!type.isPersistent()) continue;
            input.read("attachment/" + type.identifier(), type.persistenceCodec())
                    .ifPresent(value -> attachments.put(type, value));
        }
    }

    // ---- save / load
    public boolean shouldBeSaved() { return removalReason == null; }

    /** Writes the type id and everything else; false (nothing written) when not to be saved. */
    public boolean save(ValueOutput output) {
        if (!shouldBeSaved()) return false;
        output.putString("id", type.toString());
        saveWithoutId(output);
        return true;
    }

    /**
     * The layout differs from Minecraft, which writes the UUID as an int array, position, motion
     * and rotation as the lists Pos, Motion and Rotation, and the custom name as a text component.
     */
    public void saveWithoutId(ValueOutput output) {
        output.putString("UUID", uuid.toString());
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("NoGravity", noGravity);
        output.putBoolean("Invulnerable", invulnerable);
        output.putBoolean("CustomNameVisible", customNameVisible);
        if (customName != null) output.putString("CustomName", customName.getString());
        saveAttachments(output);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        String id = input.getStringOr("UUID", "");
        if (!id.isEmpty()) uuid = UUID.fromString(id);
        snapTo(input.getDoubleOr("X", 0.0D), input.getDoubleOr("Y", 0.0D), input.getDoubleOr("Z", 0.0D),
                input.getFloatOr("Yaw", 0.0F), input.getFloatOr("Pitch", 0.0F));
        setDeltaMovement(input.getDoubleOr("MotionX", 0.0D), input.getDoubleOr("MotionY", 0.0D), input.getDoubleOr("MotionZ", 0.0D));
        onGround = input.getBooleanOr("OnGround", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        String name = input.getStringOr("CustomName", "");
        customName = name.isEmpty() ? null : Component.literal(name);
        loadAttachments(input);
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + " #" + id + " "
                + String.format("%.2f %.2f %.2f", x, y, z) + "]";
    }
}
