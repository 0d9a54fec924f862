/*
 * An AI goal that keeps the companion near her owner, skipped while she is mining or not in follow
 * mode. canUse takes a living, non-spectator owner only once they are farther than startDistance,
 * and stores them in owner for tick to use; stop clears that field and halts navigation. The goal
 * continues until the companion is back within stopDistance, so when stopDistance is below
 * startDistance the gap keeps it from toggling every tick. While it runs, tick teleports her to
 * the owner past teleportDistance and otherwise re-paths every ten ticks.
 */
package com.fenranor.girlfriend.entity.ai;

import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class FollowOwnerGoal extends Goal {

    private final GirlfriendEntity girlfriend;
    private final double speed;
    private final float stopDistance;
    private final float startDistance;
    private final float teleportDistance;

    private Player owner;
    private int timeToRecalcPath;

    public FollowOwnerGoal(GirlfriendEntity girlfriend, double speed, float stopDistance,
                           float startDistance, float teleportDistance) {
        this.girlfriend = girlfriend;
        this.speed = speed;
        this.stopDistance = stopDistance;
        this.startDistance = startDistance;
        this.teleportDistance = teleportDistance;
        // Claiming MOVE and LOOK keeps other goals that need those controls from running at the
        // same time.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (girlfriend.isMining()) return false;
        if (!girlfriend.isFollowingOwnerMode()) return false;
        Player player = girlfriend.getOwner();
        if (player == null || player.isSpectator()) return false;
        // Compares squared distances to avoid a square root; a startDistance of 10 means the owner
        // must be at least 100 squared blocks away.
        if (girlfriend.distanceToSqr(player) < startDistance * startDistance) return false;
        this.owner = player;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (owner == null) return false;
        if (girlfriend.isMining()) return false;
        if (!girlfriend.isFollowingOwnerMode()) return false;
        return girlfriend.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override
    public void start() {
        timeToRecalcPath = 0;
    }

    @Override
    public void stop() {
        owner = null;
        girlfriend.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (owner == null) return;
        girlfriend.getLookControl().setLookAt(owner, 10f, girlfriend.getMaxHeadXRot());
        double distSq = girlfriend.distanceToSqr(owner);
        double teleportSq = teleportDistance * teleportDistance;
        if (distSq > teleportSq) {
            // Lands on the owner's exact coordinates; stopping navigation afterwards drops the old
            // path so it cannot pull her back toward where she was.
            girlfriend.teleportTo(owner.getX(), owner.getY(), owner.getZ());
            girlfriend.getNavigation().stop();
            return;
        }
        // start zeroes the counter, so the first tick paths at once, then every tenth tick after.
        if (--timeToRecalcPath <= 0) {
            timeToRecalcPath = 10;
            girlfriend.getNavigation().moveTo(owner, speed);
        }
    }
}
