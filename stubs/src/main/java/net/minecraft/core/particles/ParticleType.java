// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Lacks the game's getOverrideLimiter, codec and streamCodec methods; the flag is only stored.
 */
public abstract class ParticleType<T extends ParticleOptions> {
    private final boolean overrideLimiter;

    protected ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public ResourceLocation getLocation() {
        return BuiltInRegistries.PARTICLE_TYPE.getKey(this);
    }

    @Override
    public String toString() {
        ResourceLocation id = getLocation();
        return id != null ? id.toString() : super.toString();
    }
}
