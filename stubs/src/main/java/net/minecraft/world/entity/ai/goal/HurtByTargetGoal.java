// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

// Turns the mob on whoever hurt it last.
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob) {
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && attacker.isAlive() && mob.getLastHurtByMobTimestamp() != timestamp && !mob.isAlliedTo(attacker);
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        // Only requires a living target; Minecraft's also drops targets past follow range or
        // unseen too long.
        return target != null && target.isAlive();
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        timestamp = mob.getLastHurtByMobTimestamp();
    }
}
