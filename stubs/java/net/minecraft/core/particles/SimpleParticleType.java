// Stand-in for Minecraft's SimpleParticleType: a particle with no options besides its id.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record SimpleParticleType(Identifier id) implements ParticleOptions {
}
