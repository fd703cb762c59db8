// Stand-in for Minecraft's Attributes: the attribute constants the mod and the stand-ins use.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /**
     * These are plain Attribute objects, unlike Minecraft, where these constants are registered
     * Holder<Attribute> entries.
     */
    public static final Attribute MAX_HEALTH = new Attribute("minecraft:max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute MOVEMENT_SPEED = new Attribute("minecraft:movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Attribute FLYING_SPEED = new Attribute("minecraft:flying_speed", 0.4D, 0.0D, 1024.0D);
    public static final Attribute ATTACK_DAMAGE = new Attribute("minecraft:attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute FOLLOW_RANGE = new Attribute("minecraft:follow_range", 32.0D, 0.0D, 2048.0D);
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("minecraft:knockback_resistance", 0.0D, 0.0D, 1.0D);

    private Attributes() {
    }
}
