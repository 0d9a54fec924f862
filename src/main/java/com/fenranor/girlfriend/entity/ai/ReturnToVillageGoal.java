/*
 * Walks the companion back to her home village position whenever shouldReturnToHomeVillage reports
 * she should. Once she is within 8 blocks of the block centre, the goal ends, and navigation is
 * stopped. While active, it re-paths to the home block every 20 ticks.
 */
package com.fenranor.girlfriend.entity.ai;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public class ReturnToVillageGoal extends Goal {

    private final GirlfriendEntity companion;
    private final double speed;
    private int recalcDelay;

    public ReturnToVillageGoal(GirlfriendEntity companion, double speed) {
        this.companion = companion;
        this.speed = speed;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return companion.shouldReturnToHomeVillage();
    }

    @Override
    public boolean canContinueToUse() {
        if (!companion.shouldReturnToHomeVillage()) return false;
        BlockPos home = companion.getHomeVillagePos();
        // 64 is 8 squared, measured from the centre of the home block.
        return companion.distanceToSqr(home.getX() + 0.5, home.getY() + 0.5, home.getZ() + 0.5) > 64.0;
    }

    @Override
    public void start() {
        recalcDelay = 0;
    }

    @Override
    public void stop() {
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        // start zeroes the delay, so the first tick paths immediately.
        if (--recalcDelay <= 0) {
            recalcDelay = 20;
            BlockPos home = companion.getHomeVillagePos();
            // Y gets no offset, so the target is the block's base height.
            companion.getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, speed);
        }
    }
}
