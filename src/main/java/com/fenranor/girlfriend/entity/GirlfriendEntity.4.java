package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.init.ModSounds;
import com.fenranor.girlfriend.util.ModChat;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {

    private static final EntityDataAccessor<Boolean> STAYING =
            SynchedEntityData.defineId(
                    GirlfriendEntity.class,
                    EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> FOLLOWING =
            SynchedEntityData.defineId(
                    GirlfriendEntity.class,
                    EntityDataSerializers.BOOLEAN);

    @Nullable
    private UUID ownerUUID;

    private void beginMiningReturn() {
        Player owner = getOwner();

        if (owner == null) {
            setMining(false);
            return;
        }

        miningReturnSpawnPos = chooseMiningReturnSpawn(owner).immutable();
        miningReturning = true;
        miningDisappeared = false;
        miningReturnTicks = 20 * 90;

        setMiningHidden(false);
        setInvisible(false);
        setNoAi(false);

        this.teleportTo(
                miningReturnSpawnPos.getX() + 0.5D,
                miningReturnSpawnPos.getY(),
                miningReturnSpawnPos.getZ() + 0.5D
        );

        this.getNavigation().moveTo(owner, 1.05D);

        if (!level().isClientSide()) {
            ModChat.girlContext(owner, getCompanionName(), "I'm coming back.");
        }
    }

    private void tickMiningReturn() {
        Player owner = getOwner();

        if (owner == null) {
            setMining(false);
            return;
        }

        keepMiningFocusOnTarget();

        miningReturnTicks--;

        boolean closeEnough = this.distanceToSqr(owner) <= 16.0D;
        boolean timedOut = miningReturnTicks <= 0;

        if (closeEnough || timedOut) {
            this.getNavigation().stop();

            finishMiningRewards(owner);
            setMining(false);
            return;
        }

        if (this.getNavigation().isDone() || this.tickCount % 20 == 0) {
            this.getNavigation().moveTo(owner, 1.05D);
        }
    }

    private void tickMiningWalk() {
        if (level().isClientSide()) {
            return;
        }

        clearMiningDistractions();

        if (miningReturning) {
            tickMiningReturn();
            return;
        }

        if (miningDisappeared) {
            this.getNavigation().stop();
            this.setDeltaMovement(Vec3.ZERO);

            if (miningWorkTicks > 0) {
                miningWorkTicks--;
            }

            if (miningWorkTicks <= 0 && level().isDay()) {
                beginMiningReturn();
            }

            return;
        }

        keepMiningFocusOnTarget();

        if (miningStartPos == null) {
            miningStartPos = blockPosition().immutable();
        }

        if (miningTargetPos == null) {
            miningTargetPos = chooseMiningTarget(miningStartPos).immutable();
        }

        keepMiningFocusOnTarget();

        miningWalkTicks--;

        double walkedFromStart =
                this.distanceToSqr(Vec3.atCenterOf(miningStartPos));

        double distanceToTarget =
                this.distanceToSqr(Vec3.atCenterOf(miningTargetPos));

        boolean reachedDistance = walkedFromStart >= 50.0D * 50.0D;
        boolean reachedTarget = distanceToTarget <= 3.0D * 3.0D;
        boolean timedOut = miningWalkTicks <= 0;

        if (reachedDistance || reachedTarget || timedOut) {
            miningDisappear();
            return;
        }

        if (this.getNavigation().isDone() || this.tickCount % 20 == 0) {

            this.getNavigation().moveTo(
                    miningTargetPos.getX() + 0.5D,
                    miningTargetPos.getY(),
                    miningTargetPos.getZ() + 0.5D,
                    1.08D
            );

        }

    }

    private int defensivePunchCooldown = 0;
    private int armedDefenseCooldown = 0;

    @Nullable
    private LivingEntity armedDefenseTarget = null;

    private int armedDefenseTargetForgetTicks = 0;

    @Nullable
    private LivingEntity followAssistTarget = null;

    private int followAssistForgetTicks = 0;

    private boolean stayCombatActive = false;
    @Nullable
    private BlockPos stayCombatReturnPos = null;

    private int miningWorkTicks = 0;
    private int miningWalkTicks = 0;
    private boolean miningDisappeared = false;
    private boolean miningReturning = false;
    private int miningReturnTicks = 0;

    @Nullable
    private BlockPos miningStartPos = null;

    @Nullable
    private BlockPos miningTargetPos = null;

    @Nullable
    private BlockPos miningReturnSpawnPos = null;

    public boolean isStaying() {
        return this.entityData.get(STAYING);
    }

    public boolean isFollowing() {
        return this.entityData.get(FOLLOWING);
    }

    public void setFollowing(boolean following) {
        boolean allowed = following
                && getFriendship() >= 100
                && getOwner() != null;

        this.entityData.set(FOLLOWING, allowed);

        if (allowed) {
            this.entityData.set(STAYING, false);
            suppressSleepWhileFollowing();
        } else {
            this.getNavigation().stop();
        }
    }

    public void setStaying(boolean staying) {
        this.entityData.set(STAYING, staying);

        if (staying) {
            this.entityData.set(FOLLOWING, false);

            this.getNavigation().stop();
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == 12) {
            spawnCompanionParticles(ParticleTypes.HEART, 6);
            return;
        }

        if (id == 13) {
            spawnCompanionParticles(ParticleTypes.DAMAGE_INDICATOR, 8);
            return;
        }

        super.handleEntityEvent(id);
    }

    private void spawnCompanionParticles(ParticleOptions particle, int count) {
        if (!level().isClientSide()) {
            return;
        }

        double centerY = this.getEyeY() + 0.15D;

        for (int i = 0; i < count; i++) {
            double x = this.getX() + (this.random.nextDouble() - 0.5D) * 0.65D;
            double y = centerY + this.random.nextDouble() * 0.35D;
            double z = this.getZ() + (this.random.nextDouble() - 0.5D) * 0.65D;

            double dx = (this.random.nextDouble() - 0.5D) * 0.02D;
            double dy = 0.02D + this.random.nextDouble() * 0.03D;
            double dz = (this.random.nextDouble() - 0.5D) * 0.02D;

            level().addParticle(particle, x, y, z, dx, dy, dz);
        }
    }

    @Nullable
    private Monster getNearestThreat() {
        List<Monster> threats = level().getEntitiesOfClass(
                Monster.class,
                this.getBoundingBox().inflate(5.0D),
                candidate -> isScaryThreat(candidate)
                        && !candidate.isAlliedTo(this)
        );

        if (threats.isEmpty()) {
            return null;
        }

        Monster nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (Monster threat : threats) {
            double distance = this.distanceToSqr(threat);

            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = threat;
            }
        }

        return nearest;
    }

    private boolean isScaryThreat(Entity entity) {
        return entity instanceof Zombie
                || entity instanceof Husk
                || entity instanceof Skeleton
                || entity instanceof WitherSkeleton
                || entity instanceof Stray
                || entity instanceof Pillager
                || entity instanceof Vindicator
                || entity instanceof Evoker
                || entity instanceof Warden
                || entity instanceof WitherBoss;
    }

    private boolean hasNearbyThreat() {
        return getNearestThreat() != null;
    }

    private void runAwayFromThreat(Monster threat) {
        if (threat == null) {
            return;
        }

        Vec3 current = this.position();
        Vec3 away = current.subtract(threat.position());

        if (away.lengthSqr() < 0.001D) {
            away = new Vec3(
                    this.random.nextDouble() - 0.5D,
                    0.0D,
                    this.random.nextDouble() - 0.5D
            );
        }

        away = away.normalize();

        Vec3 target = current.add(
                away.x * 12.0D,
                0.0D,
                away.z * 12.0D
        );

        this.getNavigation().moveTo(
                target.x,
                target.y,
                target.z,
                1.65D
        );
    }

    private Monster getNearestCloseThreat(double radius) {
        Monster nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (Monster threat : level().getEntitiesOfClass(
                Monster.class,
                this.getBoundingBox().inflate(radius),
                mob -> isScaryThreat(mob)
                        && !mob.isAlliedTo(this)
        )) {
            double distance = this.distanceToSqr(threat);

            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = threat;
            }
        }

        return nearest;
    }

    private boolean isCorneredByThreat(Monster threat) {
        if (threat == null || !threat.isAlive()) {
            return false;
        }

        double distance = this.distanceToSqr(threat);

        if (distance <= 2.75D * 2.75D) {
            return true;
        }

        LivingEntity lastAttacker = this.getLastHurtByMob();

        return lastAttacker == threat && distance <= 4.0D * 4.0D;
    }

    private void updateStayArmedDefense() {
        if (level().isClientSide()) {
            return;
        }

        if (!this.hasPartnerWeapon() || !isStaying()) {
            stayCombatActive = false;
            stayCombatReturnPos = null;
            return;
        }

        LivingEntity attacker = this.getLastHurtByMob();

        if (attacker != null && attacker.isAlive() && canAttackWithPartnerWeapon(attacker)) {
            if (!stayCombatActive) {
                stayCombatActive = true;
                stayCombatReturnPos = blockPosition().immutable();
            }

            armedDefenseTarget = attacker;
            armedDefenseTargetForgetTicks = 140;
        }

        if (!stayCombatActive) {
            return;
        }

        if (armedDefenseTarget != null
                && armedDefenseTarget.isAlive()
                && canAttackWithPartnerWeapon(armedDefenseTarget)) {
            return;
        }

        armedDefenseTarget = null;
        armedDefenseTargetForgetTicks = 0;

        if (stayCombatReturnPos != null
                && this.distanceToSqr(Vec3.atCenterOf(stayCombatReturnPos)) > 4.0D) {
            this.getNavigation().moveTo(
                    stayCombatReturnPos.getX() + 0.5D,
                    stayCombatReturnPos.getY(),
                    stayCombatReturnPos.getZ() + 0.5D,
                    1.05D
            );
            return;
        }

        this.getNavigation().stop();
        stayCombatActive = false;
    }

    private void redirectHostileTargetsToOwnerWhileFollowing() {
        if (level().isClientSide()) {
            return;
        }

        if (!isFollowingOwnerMode()) {
            return;
        }

        Player owner = getOwnerPlayer();

        if (owner == null || !owner.isAlive()) {
            return;
        }

        for (Monster monster : level().getEntitiesOfClass(
                Monster.class,
                this.getBoundingBox().inflate(24.0D),
                mob -> isScaryThreat(mob)
                        && mob instanceof Mob
        )) {
            if (monster.getTarget() == this) {
                monster.setTarget(owner);
            }

            LivingEntity lastHurt = monster.getLastHurtByMob();

            if (lastHurt == this) {
                monster.setLastHurtByMob(owner);
                monster.setTarget(owner);
            }
        }
    }

    private void updateFollowArmedAssist() {
        if (level().isClientSide()) {
            return;
        }

        if (isStaying() || !this.hasPartnerWeapon() || !isFollowingOwnerMode()) {
            followAssistTarget = null;
            followAssistForgetTicks = 0;
            return;
        }

        Player owner = getOwnerPlayer();

        if (owner == null || !owner.isAlive()) {
            followAssistTarget = null;
            followAssistForgetTicks = 0;
            return;
        }

        LivingEntity ownerLastHurtBy = owner.getLastHurtByMob();

        if (ownerLastHurtBy != null
                && ownerLastHurtBy.isAlive()
                && canAttackWithPartnerWeapon(ownerLastHurtBy)) {
            followAssistTarget = ownerLastHurtBy;
            followAssistForgetTicks = 140;
        }

        LivingEntity ownerLastHurt = owner.getLastHurtMob();

        if (ownerLastHurt != null
                && ownerLastHurt.isAlive()
                && canAttackWithPartnerWeapon(ownerLastHurt)) {
            followAssistTarget = ownerLastHurt;
            followAssistForgetTicks = 140;
        }

        if (followAssistTarget == null) {
            return;
        }

        if (!followAssistTarget.isAlive() || !canAttackWithPartnerWeapon(followAssistTarget)) {
            followAssistTarget = null;
            followAssistForgetTicks = 0;
            return;
        }

        double distToOwner = this.distanceToSqr(owner);
        double distToTarget = this.distanceToSqr(followAssistTarget);

        if (distToOwner > 28.0D * 28.0D || distToTarget > 24.0D * 24.0D) {
            if (followAssistForgetTicks > 0) {
                followAssistForgetTicks--;
            } else {
                followAssistTarget = null;
            }

            return;
        }

        followAssistForgetTicks = 140;

        armedDefenseTarget = followAssistTarget;
        armedDefenseTargetForgetTicks = 140;
    }

    @Nullable
    private Player getOwnerPlayer() {
        if (this.ownerUUID == null) {
            return null;
        }

        return level().getPlayerByUUID(this.ownerUUID);
    }

    private void tryArmedSelfDefense() {
        if (level().isClientSide()) {
            return;
        }

        if (!this.hasPartnerWeapon()) {
            if (armedDefenseTarget == followAssistTarget) {
                followAssistTarget = null;
                followAssistForgetTicks = 0;
            }

            armedDefenseTarget = null;
            armedDefenseTargetForgetTicks = 0;
            return;
        }

        LivingEntity attacker = this.getLastHurtByMob();

        if (attacker != null
                && attacker.isAlive()
                && canAttackWithPartnerWeapon(attacker)) {
            armedDefenseTarget = attacker;
            armedDefenseTargetForgetTicks = 140;
        }

        if (armedDefenseTarget == null
                || !armedDefenseTarget.isAlive()
                || !canAttackWithPartnerWeapon(armedDefenseTarget)) {
            armedDefenseTarget = null;
            armedDefenseTargetForgetTicks = 0;
            return;
        }

        double distance = this.distanceToSqr(armedDefenseTarget);

        if (stayCombatActive
                && stayCombatReturnPos != null
                && armedDefenseTarget.distanceToSqr(Vec3.atCenterOf(stayCombatReturnPos)) > 18.0D * 18.0D) {
            armedDefenseTarget = null;
            armedDefenseTargetForgetTicks = 0;
            return;
        }

        if (distance > 18.0D * 18.0D) {
            if (armedDefenseTargetForgetTicks > 0) {
                armedDefenseTargetForgetTicks--;
            } else {
                armedDefenseTarget = null;
            }

            return;
        }

        armedDefenseTargetForgetTicks = 140;

        if (distance > 3.25D * 3.25D) {
            this.getNavigation().moveTo(armedDefenseTarget, 1.25D);
            this.getLookControl().setLookAt(armedDefenseTarget, 30.0F, 30.0F);
            return;
        }

        this.getNavigation().stop();
        this.getLookControl().setLookAt(armedDefenseTarget, 30.0F, 30.0F);

        if (armedDefenseCooldown > 0) {
            return;
        }

        performPartnerWeaponAttack(armedDefenseTarget);
        armedDefenseCooldown = 22;
    }

    private boolean canAttackWithPartnerWeapon(LivingEntity target) {
        if (target == null || !target.isAlive()) {
            return false;
        }

        if (target == this) {
            return false;
        }

        if (target instanceof Player player && isOwnedBy(player)) {
            return false;
        }

        if (target instanceof Villager) {
            return false;
        }

        if (!(target instanceof Monster)) {
            return false;
        }

        return isScaryThreat(target);
    }

    private void playItemBreakSound() {
        if (level().isClientSide()) {
            return;
        }

        playSound(
                SoundEvents.ITEM_BREAK,
                0.8F,
                0.9F + this.random.nextFloat() * 0.2F
        );
    }

    private void clearArmedCombatStateAfterWeaponBreak() {
        setPartnerWeapon(ItemStack.EMPTY);

        armedDefenseTarget = null;
        armedDefenseTargetForgetTicks = 0;
        followAssistTarget = null;
        followAssistForgetTicks = 0;

        stayCombatActive = false;
        stayCombatReturnPos = null;
    }

    private void performPartnerWeaponAttack(LivingEntity target) {
        ItemStack weapon = getPartnerWeapon().copy();

        // Si ya no es un arma permitida, borramos
        // también su memoria de combate.
        if (!isAllowedPartnerWeapon(weapon)) {
            clearArmedCombatStateAfterWeaponBreak();
            return;
        }

        float damage = getPartnerWeaponDamage(weapon);

        triggerPunchAnimation();

        this.swing(InteractionHand.MAIN_HAND, true);
        target.hurt(this.damageSources().mobAttack(this), damage);

        if (!target.isAlive()) {
            if (target == followAssistTarget) {
                followAssistTarget = null;
                followAssistForgetTicks = 0;
            }

            if (target == armedDefenseTarget) {
                armedDefenseTarget = null;
                armedDefenseTargetForgetTicks = 0;
            }
        }

        if (!weapon.isEmpty() && weapon.isDamageableItem()) {
            int newDamage = weapon.getDamageValue() + 1;

            if (newDamage >= weapon.getMaxDamage()) {
                // Importante:
                // Al romperse el item también limpiamos combate,
                // targets y regreso al punto de guardia.
                clearArmedCombatStateAfterWeaponBreak();

                playItemBreakSound();
                level().broadcastEntityEvent(this, (byte) 60);
            } else {
                weapon.setDamageValue(newDamage);
                setPartnerWeapon(weapon);
            }
        }
    }

    private float getPartnerWeaponDamage(ItemStack weapon) {
        if (weapon == null || weapon.isEmpty()) {
            return 2.0F;
        }

        if (weapon.getItem() instanceof SwordItem) {
            if (weapon.is(Items.WOODEN_SWORD) || weapon.is(Items.GOLDEN_SWORD)) {
                return 4.0F;
            }

            if (weapon.is(Items.STONE_SWORD)) {
                return 5.0F;
            }

            if (weapon.is(Items.IRON_SWORD)) {
                return 6.0F;
            }

            if (weapon.is(Items.DIAMOND_SWORD)) {
                return 7.0F;
            }

            if (weapon.is(Items.NETHERITE_SWORD)) {
                return 8.0F;
            }

            return 5.0F;
        }

        if (weapon.getItem() instanceof AxeItem) {
            if (weapon.is(Items.WOODEN_AXE) || weapon.is(Items.GOLDEN_AXE)) {
                return 7.0F;
            }

            if (weapon.is(Items.STONE_AXE)
                    || weapon.is(Items.IRON_AXE)
                    || weapon.is(Items.DIAMOND_AXE)) {
                return 9.0F;
            }

            if (weapon.is(Items.NETHERITE_AXE)) {
                return 10.0F;
            }

            return 7.0F;
        }

        return 2.0F;
    }

    private void tryDefensivePunch() {
        if (level().isClientSide()) {
            return;
        }

        if (this.hasPartnerWeapon()) {
            return;
        }

        if (defensivePunchCooldown > 0) {
            return;
        }

        Monster threat = getNearestCloseThreat(4.0D);

        if (!isCorneredByThreat(threat)) {
            return;
        }

        triggerPunchAnimation();

        threat.hurt(this.damageSources().mobAttack(this), 2.0F);

        defensivePunchCooldown = 24;
    }

    private static final EntityDataAccessor<Integer> PUNCH_ANIMATION_TICKS =
            SynchedEntityData.defineId(
                    GirlfriendEntity.class,
                    EntityDataSerializers.INT);

    public int getPunchAnimationTicks() {
        return this.entityData.get(PUNCH_ANIMATION_TICKS);
    }

    private void triggerPunchAnimation() {
        this.entityData.set(PUNCH_ANIMATION_TICKS, 8);

        this.swing(InteractionHand.MAIN_HAND, true);

        level().broadcastEntityEvent(this, (byte) 4);
    }

    private boolean isZombieConversionSource(DamageSource source) {
        Entity attacker = source.getEntity();

        return attacker instanceof Zombie
                || attacker instanceof ZombieVillager;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModSounds.GIRLFRIEND_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.GIRLFRIEND_DEATH.get();
    }

    private boolean canPlayNormalVoicePattern() {

        if (level().isClientSide()) {
            return false;
        }

        if (isMining() || isMiningHidden()) {
            return false;
        }
        if (isDeadOrDying()) {
            return false;
        }

        if (isSleeping()) {
            return false;
        }

        if (hasNearbyThreat()) {
            return false;
        }

        return true;
    }
}
