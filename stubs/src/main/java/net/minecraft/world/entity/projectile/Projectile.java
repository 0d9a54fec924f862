// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    @Nullable
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    @Nullable
    public Entity getOwner() {
        return owner;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        // Spread here is only positive; the game's spread is centred on zero.
        Vec3 direction = new Vec3(x, y, z).normalize().add(
                getRandom().nextDouble() * 0.0075D * inaccuracy, getRandom().nextDouble() * 0.0075D * inaccuracy, getRandom().nextDouble() * 0.0075D * inaccuracy);
        setDeltaMovement(direction.scale(velocity));
    }
}
