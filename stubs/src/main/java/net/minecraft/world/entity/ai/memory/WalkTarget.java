// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.BlockPos;

public class WalkTarget {
    private final BlockPos target;
    private final float speedModifier;

    public WalkTarget(BlockPos target, float speedModifier) {
        this.target = target;
        this.speedModifier = speedModifier;
    }

    /**
     * This stub returns a BlockPos; the game returns a PositionTracker.
     */
    public BlockPos getTarget() {
        return target;
    }
}
