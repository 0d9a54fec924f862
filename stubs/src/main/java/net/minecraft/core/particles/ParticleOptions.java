// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
