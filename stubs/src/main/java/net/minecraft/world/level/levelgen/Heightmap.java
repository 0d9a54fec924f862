// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /**
     * Lacks Minecraft's _WG types.
     */
    public enum Types {
        WORLD_SURFACE,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
