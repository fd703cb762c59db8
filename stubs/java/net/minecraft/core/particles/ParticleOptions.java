// Stand-in for Minecraft's ParticleOptions: what a particle packet carries (here only its type id).
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public interface ParticleOptions {
    Identifier id();
}
