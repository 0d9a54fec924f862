package com.fenranor.girlfriend.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GirlfriendEntity extends Villager {

    // AI goal implementations

    // Flees from monsters only while idle, unarmed and not emboldened
    private class ArmedAwareAvoidMonsterGoal extends AvoidEntityGoal<Monster> {
        public ArmedAwareAvoidMonsterGoal(Class<Monster> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
            super(GirlfriendEntity.this, avoidClass, maxDist, walkSpeedModifier, sprintSpeedModifier);
        }

        @Override
        public boolean canUse() {
            return !isMining()
                    && !isMonsterRemedyBrave()
                    && !hasPartnerWeapon()
                    && getNearestThreat() != null && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !isMining()
                    && !isMonsterRemedyBrave()
                    && !hasPartnerWeapon()
                    && getNearestThreat() != null && super.canContinueToUse();
        }
    }

    private class SafeLookAtPlayerGoal extends LookAtPlayerGoal {
        public SafeLookAtPlayerGoal(Class<? extends LivingEntity> lookAtType, float lookDistance) {
            super(GirlfriendEntity.this, lookAtType, lookDistance);
        }

        @Override
        public boolean canUse() {
            return !isMining() && !hasNearbyThreat() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !isMining() && !hasNearbyThreat() && super.canContinueToUse();
        }
    }

    private class SafeRandomLookAroundGoal extends RandomLookAroundGoal {
        public SafeRandomLookAroundGoal() {
            super(GirlfriendEntity.this);
        }

        @Override
        public boolean canUse() {
            return !isMining() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !isMining() && super.canContinueToUse();
        }
    }

    public record SierraTask(String id, Item item, int amount, float reward, float cap, String description, String completeMessage) {
        public String itemName() {
            return new ItemStack(item).getHoverName().getString();
        }
    }
}
