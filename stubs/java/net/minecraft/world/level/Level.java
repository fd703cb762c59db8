// Stand-in for Minecraft's Level: one dimension's blocks (a flat world: stone up to y 63, air
// above, with changes kept per position), biomes by area, a day clock and the entity list.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    public static final int SURFACE_Y = 63;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final List<BiomeArea> biomeAreas = new ArrayList<>();
    protected final RandomSource random = RandomSource.create();
    private long dayTime;

    private record BiomeArea(BlockPos from, BlockPos to, ResourceKey<Biome> biome) {
        boolean contains(BlockPos p) {
            return p.getX() >= Math.min(from.getX(), to.getX()) && p.getX() <= Math.max(from.getX(), to.getX())
                    && p.getY() >= Math.min(from.getY(), to.getY()) && p.getY() <= Math.max(from.getY(), to.getY())
                    && p.getZ() >= Math.min(from.getZ(), to.getZ()) && p.getZ() <= Math.max(from.getZ(), to.getZ());
        }
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /** The server this level runs on; null on the client. */
    public MinecraftServer getServer() {
        return null;
    }

    public int getSeaLevel() {
        return SURFACE_Y;
    }

    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, SURFACE_Y + 1, 0);
    }

    // ---- clock ----

    public long getOverworldClockTime() {
        return dayTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    /** One game tick: every entity ticks, then the clock advances. */
    public void tick() {
        for (Entity entity : entities()) {
            if (!entity.isRemoved() && containsEntity(entity)) entity.tick();
        }
        dayTime++;
    }

    // ---- blocks ----

    /** The generated terrain before any change. */
    protected BlockState generatedBlock(int x, int y, int z) {
        return y >= MIN_Y && y <= SURFACE_Y ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        return changed != null ? changed : generatedBlock(pos.getX(), pos.getY(), pos.getZ());
    }

    /** Places a state; false when outside the build height or nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y || getBlockState(pos).equals(state)) return false;
        if (state.equals(generatedBlock(pos.getX(), pos.getY(), pos.getZ()))) changedBlocks.remove(pos);
        else changedBlocks.put(pos, state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Fills the box between two corners (inclusive) with a state; for setting up worlds. */
    public void fillBlocks(BlockPos from, BlockPos to, BlockState state) {
        for (BlockPos p : BlockPos.betweenClosed(from, to)) setBlock(p, state, 3);
    }

    /** True when no block with a collision shape is at or above the position. */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = Math.max(pos.getY(), MIN_Y); y <= MAX_Y; y++) {
            BlockPos p = new BlockPos(pos.getX(), y, pos.getZ());
            if (!getBlockState(p).getCollisionShape(this, p).isEmpty()) return false;
        }
        return true;
    }

    /** The collision boxes (in world space) of blocks overlapping the box. */
    public List<AABB> getBlockCollisions(AABB box) {
        List<AABB> out = new ArrayList<>();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    AABB shape = getBlockState(p).getCollisionShape(this, p).at(p);
                    if (shape != null && shape.intersects(box)) out.add(shape);
                }
        return out;
    }

    public boolean noCollision(Entity entity) {
        return getBlockCollisions(entity.getBoundingBox()).isEmpty();
    }

    // ---- biomes ----

    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> biome = Biomes.PLAINS;
        for (BiomeArea area : biomeAreas) {
            if (area.contains(pos)) biome = area.biome();
        }
        return BuiltInRegistries.BIOME.getOrThrow(biome);
    }

    /** Sets the biome of the box between two corners (inclusive); later areas win. */
    public void setBiome(BlockPos from, BlockPos to, ResourceKey<Biome> biome) {
        biomeAreas.add(new BiomeArea(from, to, biome));
    }

    // ---- entities ----

    /** Adds an entity; false when one with the same UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        synchronized (entities) {
            for (Entity e : entities) {
                if (e == entity || e.getUUID().equals(entity.getUUID())) return false;
            }
            entities.add(entity);
            return true;
        }
    }

    public void removeEntity(Entity entity) {
        synchronized (entities) {
            entities.remove(entity);
        }
    }

    public boolean containsEntity(Entity entity) {
        synchronized (entities) {
            return entities.contains(entity);
        }
    }

    /** A snapshot of the entities in this level, in the order they were added. */
    public List<Entity> entities() {
        synchronized (entities) {
            return new ArrayList<>(entities);
        }
    }

    public Entity getEntity(int id) {
        for (Entity e : entities()) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) out.add(type.cast(e));
        }
        return out;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof Player p) out.add(p);
        }
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }
}
