// Stand-in for Minecraft's ClientPacketListener: the client end of the local connection. Packets
// queue up from any thread and are handled on the client tick: entities mirrored and removed,
// payloads dispatched to Fabric's client receivers. Keeps the player infos.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.standin.Output;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Queue<Packet<?>> pending = new ConcurrentLinkedQueue<>();
    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();
    /** Client mirror -> the server entity it copies. */
    private final Map<Entity, Entity> mirrors = new HashMap<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void enqueue(Packet<?> packet) {
        pending.add(packet);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfos.get(id);
    }

    /** Lists these profiles (the server's players), dropping everyone else. */
    public void syncPlayerInfos(Collection<GameProfile> profiles) {
        Map<UUID, GameProfile> byId = new HashMap<>();
        profiles.forEach(p -> byId.put(p.id(), p));
        // Minecraft keeps this list from player info update and remove packets; this stub replaces
        // it from the server's profiles in one call.
        playerInfos.keySet().retainAll(byId.keySet());
        byId.forEach((id, profile) -> playerInfos.computeIfAbsent(id, i -> new PlayerInfo(profile)));
    }

    public void handlePending() {
        Packet<?> packet;
        while ((packet = pending.poll()) != null) {
            handle(packet);
        }
    }

    private void handle(Packet<?> packet) {
        ClientLevel level = minecraft.level;
        if (packet instanceof ClientboundAddEntityPacket add && level != null) {
            // The stub packet carries the server entity itself, where Minecraft's add-entity
            // packet carries only its id, UUID, type, position and motion.
            addMirror(level, add.getEntity());
        } else if (packet instanceof ClientboundRemoveEntitiesPacket remove && level != null) {
            for (int id : remove.getEntityIds()) {
                Entity mirror = level.getEntity(id);
                if (mirror != null && mirror != minecraft.player) {
                    mirrors.remove(mirror);
                    level.removeEntity(mirror);
                    mirror.setRemoved(Entity.RemovalReason.DISCARDED);
                }
            }
        } else if (packet instanceof ClientboundCustomPayloadPacket payload) {
            Output.line("[client] payload " + payload.payload().type().id());
            ClientPlayNetworking.dispatch(payload.payload());
        }
    }

    private void addMirror(ClientLevel level, Entity source) {
        if (minecraft.player != null && source.getUUID().equals(minecraft.player.getUUID())) {
            return;
        }
        Entity old = level.getEntity(source.getId());
        if (old != null) {
            mirrors.remove(old);
            level.removeEntity(old);
        }
        Entity mirror = source instanceof Player player
                ? new RemotePlayer(level, player.getGameProfile())
                : source.getType().create(level, EntitySpawnReason.EVENT);
        if (mirror == null) {
            return;
        }
        mirror.setId(source.getId());
        mirror.setUUID(source.getUUID());
        copy(source, mirror, true);
        mirrors.put(mirror, source);
        level.addFreshEntity(mirror);
    }

    /** Copies synched data, name, position and rotation from the server entity. */
    static void copy(Entity source, Entity mirror, boolean snap) {
        // All synched data is copied at once; Minecraft updates it only from entity data packets
        // holding the changed values.
        mirror.getEntityData().copyFrom(source.getEntityData());
        mirror.setCustomName(source.getCustomName());
        mirror.setCustomNameVisible(source.isCustomNameVisible());
        if (snap) {
            mirror.snapTo(source.getX(), source.getY(), source.getZ(), source.getYRot(), source.getXRot());
        } else {
            mirror.setPos(source.getX(), source.getY(), source.getZ());
            mirror.setYRot(source.getYRot());
            mirror.setXRot(source.getXRot());
        }
        mirror.setDeltaMovement(source.getDeltaMovement());
        mirror.tickCount = source.tickCount;
        if (source instanceof LivingEntity from && mirror instanceof LivingEntity to) {
            to.yBodyRotO = snap ? from.yBodyRot : to.yBodyRot;
            to.yHeadRotO = snap ? from.getYHeadRot() : to.getYHeadRot();
            to.setYBodyRot(from.yBodyRot);
            to.setYHeadRot(from.getYHeadRot());
            to.setHealth(from.getHealth());
        }
    }

    /** One client tick of mirroring: tick each mirror's client clocks, then copy the server state. */
    public void tickMirrors() {
        // Minecraft moves mirrors from position packets and interpolation; here each tick reads
        // the server entity's fields directly.
        for (Map.Entry<Entity, Entity> entry : Map.copyOf(mirrors).entrySet()) {
            Entity mirror = entry.getKey();
            Entity source = entry.getValue();
            if (source.isRemoved() && !(source instanceof Player)) {
                continue; // the remove packet follows
            }
            double x = mirror.getX(), y = mirror.getY(), z = mirror.getZ();
            mirror.tick();
            copy(source, mirror, false);
            mirror.xOld = x;
            mirror.yOld = y;
            mirror.zOld = z;
        }
    }
}
