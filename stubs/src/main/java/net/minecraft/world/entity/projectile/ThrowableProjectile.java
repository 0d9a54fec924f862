// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Flies with gravity until it lands or touches a living entity other than its thrower.
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
        setOwner(shooter);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        Vec3 delta = getDeltaMovement();
        move(delta);
        // Gravity is 0.05 for every throwable; the game's default is 0.03, with some types
        // changing it.
        setDeltaMovement(delta.x * 0.99D, (delta.y - 0.05D) * 0.99D, delta.z * 0.99D);
        boolean hitEntity = !level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.3D),
                entity -> entity != getOwner() && entity.isAlive()).isEmpty();
        // The game has no 200-tick limit and finds hits by tracing along the motion, not by
        // nearness after moving.
        if (onGround() || hitEntity || tickCount > 200) {
            onHit();
        }
    }

    protected void onHit() {
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
