// Stand-in for Minecraft's ParticleTypes: the particle types the mod emits.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    /**
     * Not registered here, unlike Minecraft's particle types.
     */
    public static final SimpleParticleType END_ROD = of("end_rod");
    public static final SimpleParticleType ENCHANT = of("enchant");
    public static final SimpleParticleType FIREWORK = of("firework");
    public static final SimpleParticleType SOUL_FIRE_FLAME = of("soul_fire_flame");

    private static SimpleParticleType of(String name) {
        return new SimpleParticleType(Identifier.withDefaultNamespace(name));
    }

    private ParticleTypes() {
    }
}
