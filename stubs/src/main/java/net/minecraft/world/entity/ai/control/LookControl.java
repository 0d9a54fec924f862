// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

// Turns the mob's head (and pitch) toward the point it was asked to look at.
public class LookControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), yMax, xMax);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, 10.0F, mob.getMaxHeadXRot());
    }

    /**
     * yMax and xMax are ignored here, so tick snaps the head straight to the point. The game turns
     * the head by at most those degrees each tick.
     */
    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtCooldown = 2;
    }

    public boolean isLookingAtTarget() {
        return lookAtCooldown > 0;
    }

    public void tick() {
        if (lookAtCooldown <= 0) {
            return;
        }
        lookAtCooldown--;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getEyeY();
        double dz = wantedZ - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5D || Math.abs(dy) > 1.0E-5D) {
            mob.setYHeadRot(Mth.wrapDegrees((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D)));
            mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        }
    }
}
