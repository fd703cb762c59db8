// Stand-in for Minecraft's ClientboundAddEntityPacket: an entity came into a player's view; it
// carries the server entity itself so the client mirror can copy type, data and position.
package net.minecraft.network.protocol.game;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final Entity entity;
    private final int id;
    private final double x, y, z;

    public ClientboundAddEntityPacket(Entity entity) {
        this.entity = entity;
        this.id = entity.getId();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
    }

    public Entity getEntity() {
        return entity;
    }

    public Identifier getTypeId() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
    }

    @Override
    public String toString() {
        return "entity added " + getTypeId() + " #" + id + " at " + ClientboundSoundPacket.round(x) + " "
                + ClientboundSoundPacket.round(y) + " " + ClientboundSoundPacket.round(z);
    }
}
