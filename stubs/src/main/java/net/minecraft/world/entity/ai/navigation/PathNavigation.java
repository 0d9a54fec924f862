// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Walks the mob in a straight line toward its target at a ground mob's steady pace (2.9 x speed squared blocks a tick);
// steps up single blocks (no path finding).
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 target;
    private double speedModifier;
    private int stuckTicks;
    private double lastDistance;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        this.stuckTicks = 0;
        this.lastDistance = Double.MAX_VALUE;
        // This stub always reports success, even for a point that can't be reached. The game
        // returns false when it finds no path.
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
    }

    public void setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.5D) {
            stop();
            return;
        }
        stuckTicks = distance < lastDistance - 0.01D ? 0 : stuckTicks + 1;
        lastDistance = distance;
        if (stuckTicks > 60) {
            stop();
            return;
        }
        double pace = mob.getSpeed() * speedModifier;
        double speed = Math.min(distance, 2.9D * pace * pace);
        Vec3 delta = mob.getDeltaMovement();
        mob.setDeltaMovement(dx / distance * speed, delta.y, dz / distance * speed);
        float yaw = Mth.wrapDegrees((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D));
        mob.setYRot(yaw);
        if (!mob.getLookControl().isLookingAtTarget()) {
            mob.setYHeadRot(yaw);
        }
    }
}
