// Stand-in for Minecraft's DamageSource: the kind of damage and the entity responsible, if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity causingEntity;

    public DamageSource(String msgId, Entity causingEntity) {
        this.msgId = msgId;
        this.causingEntity = causingEntity;
    }

    /**
     * Static factories here; Minecraft gets these from the level's DamageSources, backed by
     * registered damage types.
     */
    public static DamageSource mobAttack(Entity attacker) {
        return new DamageSource("mob", attacker);
    }

    public static DamageSource playerAttack(Entity attacker) {
        return new DamageSource("player", attacker);
    }

    public static DamageSource generic() {
        return new DamageSource("generic", null);
    }

    public String getMsgId() {
        return msgId;
    }

    /** The entity responsible (the attacker). */
    public Entity getEntity() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return causingEntity == null ? msgId : msgId + " " + causingEntity;
    }
}
