// Stand-in for Minecraft's ServerLevel: the server side of a level; sends sounds to players in
// range and keeps entity tracking (ServerChunkCache) up to date as entities come, go and move.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (e instanceof ServerPlayer p) out.add(p);
        }
        return out;
    }

    public Iterable<Entity> getAllEntities() {
        return entities();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        chunkSource.updateAll();
        return true;
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        chunkSource.removeEntity(entity);
        if (entity instanceof ServerPlayer player) chunkSource.removePlayer(player);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return setBlock(pos, state, flags);
    }

    @Override
    public void tick() {
        super.tick();
        chunkSource.updateAll();
    }

    /** Sends a sound packet to every player within the sound's range, except a player source. */
    public void playSound(Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
        double range = sound.getRange(volume);
        long seed = random.nextLong();
        for (ServerPlayer player : players()) {
            if (player == source) continue;
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < range * range) {
                player.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), category, x, y, z, volume, pitch, seed));
            }
        }
    }

    /** Counts the players within 32 blocks that would see the particles (nothing is drawn). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer player : players()) {
            double ox = player.getX() - x, oy = player.getY() - y, oz = player.getZ() - z;
            if (ox * ox + oy * oy + oz * oz < 32 * 32) reached++;
        }
        return reached;
    }

    /** Saves every non-player entity that wants to be saved (what the level's chunks would store). */
    public List<ValueOutput> saveEntities() {
        List<ValueOutput> saved = new ArrayList<>();
        for (Entity e : entities()) {
            ValueOutput out = ValueOutput.create();
            if (!(e instanceof ServerPlayer) && e.save(out)) saved.add(out);
        }
        return saved;
    }

    /** Restores saved entities into this level (as chunks loading them would); returns them. */
    public List<Entity> loadEntities(List<ValueOutput> saved) {
        List<Entity> loaded = new ArrayList<>();
        for (ValueOutput out : saved) {
            EntityType.create(ValueInput.of(out), this).filter(this::addFreshEntity).ifPresent(loaded::add);
        }
        return loaded;
    }
}
