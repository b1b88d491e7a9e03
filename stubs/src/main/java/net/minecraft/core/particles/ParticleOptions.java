// Stand-in for the game's ParticleOptions: what a particle to send is.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
