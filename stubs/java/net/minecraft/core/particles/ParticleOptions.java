// Stand-in for Minecraft's ParticleOptions: what a particle packet carries (here only its type id).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
