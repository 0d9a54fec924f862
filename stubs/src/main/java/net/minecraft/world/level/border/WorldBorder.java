// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double size = 59999968.0D;

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2.0D;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}
