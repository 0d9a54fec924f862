// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Lacks the game's getRange, which for such events grows with volume above 1.
 */
public class SoundEvent {
    private final ResourceLocation location;
    private final float range;
    private final boolean newSystem;

    private SoundEvent(ResourceLocation location, float range, boolean newSystem) {
        this.location = location;
        this.range = range;
        this.newSystem = newSystem;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location, 16.0F, false);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
