package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.init.ModEntities;
import com.fenranor.girlfriend.util.ModChat;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {
    @Nullable
    private LivingEntity armedDefenseTarget = null;

    private boolean assignedMaleInitialized = false;
    private int assignedMaleSuspicion = 0;
    private int assignedMaleVisitProgress = 0;
    private int assignedMaleFirstSpawnTimer = -1;
    private int assignedMaleCooldownTimer = 0;
    private boolean assignedMaleDefeated = false;
    private boolean assignedMaleFirstIntroComplete = false;
    private boolean assignedMaleVisitPendingForMining = false;
    private boolean assignedMaleVisitPausedForMining = false;
    private boolean assignedMaleVisitResumeActivated = false;
    @Nullable private UUID activeAssignedMaleUUID = null;
    private boolean assignedMaleRevengeTriggeredByDeath = false;

    private Vec3 findAssignedMaleSpawnPositionAround(Vec3 center,
                                                     int preferredY,
                                                     double preferredDistance,
                                                     int distanceSpread) {
        if (center == null) {
            return findAssignedMaleSpawnPosition(preferredDistance, distanceSpread);
        }

        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = getRandom().nextDouble() * Math.PI * 2.0D;
            int spread = Math.max(0, distanceSpread);
            double distance = Math.max(6.0D, preferredDistance + (spread == 0 ? 0 : getRandom().nextInt(spread * 2 + 1) - spread));
            int x = (int) Math.floor(center.x + Math.cos(angle) * distance);
            int z = (int) Math.floor(center.z + Math.sin(angle) * distance);
            Vec3 safe = findSafeAssignedMaleSpawnInColumn(x, z, preferredY);
            if (safe != null) {
                return safe;
            }
        }

        for (double radius = preferredDistance; radius >= 6.0D; radius -= 2.0D) {
            for (int direction = 0; direction < 16; direction++) {
                double angle = (Math.PI * 2.0D * direction) / 16.0D;
                int x = (int) Math.floor(center.x + Math.cos(angle) * radius);
                int z = (int) Math.floor(center.z + Math.sin(angle) * radius);
                Vec3 safe = findSafeAssignedMaleSpawnInColumn(x, z, preferredY);
                if (safe != null) {
                    return safe;
                }
            }
        }

        // No safe spot found: fall back to the surface at a random angle.
        double angle = getRandom().nextDouble() * Math.PI * 2.0D;
        int x = (int) Math.floor(center.x + Math.cos(angle) * preferredDistance);
        int z = (int) Math.floor(center.z + Math.sin(angle) * preferredDistance);
        int y = level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new Vec3(x + 0.5D, y, z + 0.5D);
    }

    private Vec3 findAssignedMaleSpawnPosition(double preferredDistance, int distanceSpread) {
        for (int attempt = 0; attempt < 32; attempt++) {
            double angle = getRandom().nextDouble() * Math.PI * 2.0D;
            int spread = Math.max(0, distanceSpread);
            double distance = Math.max(6.0D, preferredDistance + (spread == 0 ? 0 : getRandom().nextInt(spread * 2 + 1) - spread));
            int x = (int) Math.floor(getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(getZ() + Math.sin(angle) * distance);
            Vec3 safe = findSafeAssignedMaleSpawnInColumn(x, z);
            if (safe != null) {
                return safe;
            }
        }

        for (double radius = preferredDistance; radius >= 6.0D; radius -= 2.0D) {
            for (int direction = 0; direction < 16; direction++) {
                double angle = (Math.PI * 2.0D * direction) / 16.0D;
                int x = (int) Math.floor(getX() + Math.cos(angle) * radius);
                int z = (int) Math.floor(getZ() + Math.sin(angle) * radius);
                Vec3 safe = findSafeAssignedMaleSpawnInColumn(x, z);
                if (safe != null) {
                    return safe;
                }
            }
        }

        double angle = getRandom().nextDouble() * Math.PI * 2.0D;
        int x = (int) Math.floor(getX() + Math.cos(angle) * preferredDistance);
        int z = (int) Math.floor(getZ() + Math.sin(angle) * preferredDistance);
        int y = level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new Vec3(x + 0.5D, y, z + 0.5D);
    }

    @Nullable
    private Vec3 findSafeAssignedMaleSpawnInColumn(int x, int z) {
        return findSafeAssignedMaleSpawnInColumn(x, z, blockPosition().getY());
    }

    @Nullable
    private Vec3 findSafeAssignedMaleSpawnInColumn(int x, int z, int preferredY) {
        for (int offset = 0; offset <= 10; offset++) {
            int[] candidates = offset == 0
                    ? new int[] { preferredY }
                    : new int[] { preferredY + offset, preferredY - offset };
            for (int y : candidates) {
                BlockPos pos = new BlockPos(x, y, z);
                if (isSafeAssignedMaleSpawnPos(pos)) {
                    return new Vec3(x + 0.5D, y, z + 0.5D);
                }
            }
        }

        int surfaceY = level().getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos surface = new BlockPos(x, surfaceY, z);
        if (isSafeAssignedMaleSpawnPos(surface)) {
            return new Vec3(x + 0.5D, surfaceY, z + 0.5D);
        }

        return null;
    }

    private boolean isSafeAssignedMaleSpawnPos(BlockPos pos) {
        if (level() == null || pos == null) {
            return false;
        }

        BlockPos feet = pos;
        BlockPos head = pos.above();
        BlockPos below = pos.below();

        if (feet.getY() <= level().getMinBuildHeight() + 1
                || feet.getY() >= level().getMaxBuildHeight() - 2) {
            return false;
        }

        if (!level().getWorldBorder().isWithinBounds(feet)) {
            return false;
        }

        if (!level().getFluidState(feet).isEmpty() || !level().getFluidState(head).isEmpty()) {
            return false;
        }

        if (!level().getBlockState(feet).getCollisionShape(level(), feet).isEmpty()) {
            return false;
        }

        if (!level().getBlockState(head).getCollisionShape(level(), head).isEmpty()) {
            return false;
        }

        return !level().getBlockState(below).getCollisionShape(level(), below).isEmpty();
    }

    private void recoverActiveAssignedMaleIfNeeded(BestFriendEntity active) {
        if (active == null || level().isClientSide()) {
            return;
        }

        if (active.isConfrontationMode()
                || active.isConfrontationEscaping()
                || active.isAssignedVisitLeaving()
                || active.isLeavingForPartnerMining()
                || active.isReturningAfterPartnerMining()) {
            return;
        }

        boolean tooFar = active.distanceToSqr(this) > 120.0D * 120.0D;
        boolean unsafe = !isSafeAssignedMaleSpawnPos(active.blockPosition());

        if (tooFar || unsafe) {
            active.requestNaturalAssignedPartnerFollow(this);
            active.syncAssignedSuspicionFromPartner(this);
        }
    }

    public boolean updateAssignedMaleVisitProgress(BestFriendEntity male, int delta) {
        if (male == null || !male.isAssignedTo(this)) {
            return false;
        }

        ensureAssignedMaleCycleStarted();

        if (assignedMaleDefeated) {
            return false;
        }

        if (!isAvailableForAssignedMaleVisit()) {
            assignedMaleVisitPendingForMining = true;
            assignedMaleVisitPausedForMining = true;
            return false;
        }

        if (assignedMaleSuspicion >= 100) {
            assignedMaleVisitProgress = 0;
            activeAssignedMaleUUID = male.getUUID();
            male.syncAssignedSuspicionFromPartner(this);
            return true;
        }

        assignedMaleVisitProgress = Math.max(0, Math.min(10, assignedMaleVisitProgress + delta));
        male.syncAssignedSuspicionFromPartner(this);

        if (assignedMaleVisitProgress >= 10) {
            assignedMaleSuspicion = Math.max(0, Math.min(100, assignedMaleSuspicion + 10));
            assignedMaleVisitProgress = 0;
            male.syncAssignedSuspicionFromPartner(this);

            if (assignedMaleSuspicion >= 100) {
                assignedMaleSuspicion = 100;
                assignedMaleCooldownTimer = 0;
                assignedMaleVisitPendingForMining = false;
                assignedMaleVisitPausedForMining = false;
                assignedMaleVisitResumeActivated = false;
                activeAssignedMaleUUID = male.getUUID();
                return true;
            }

            assignedMaleCooldownTimer = 12000;
            assignedMaleVisitPendingForMining = false;
            assignedMaleVisitPausedForMining = false;
            assignedMaleVisitResumeActivated = false;
            activeAssignedMaleUUID = null;
            male.beginAssignedVisitLeave(this);
        }

        return false;
    }

    public boolean canCancelAssignedMaleVisit(BestFriendEntity male) {
        return male != null
                && male.isAssignedTo(this)
                && !assignedMaleDefeated
                && assignedMaleSuspicion < 100
                && !male.isConfrontationMode()
                && !male.isConfrontationEscaping()
                && male.isAssignedFirstIntroComplete();
    }

    public boolean cancelAssignedMaleVisit(BestFriendEntity male,
                                           boolean byPartner,
                                           @Nullable Player player) {
        if (level().isClientSide()) {
            return false;
        }

        ensureAssignedMaleCycleStarted();

        if (!canCancelAssignedMaleVisit(male)) {
            if (player != null) {
                ModChat.girlContext(player, getCompanionName(), "This visit cannot be cancelled right now.");
            }

            return false;
        }

        String maleName = male.getBestFriendName();

        if (maleName == null || maleName.isBlank()) {
            maleName = getAssignedMaleName();
        }

        String partnerName = getCompanionName();

        if (partnerName == null || partnerName.isBlank()) {
            partnerName = "Partner";
        }

        assignedMaleVisitProgress = 0;
        assignedMaleCooldownTimer = 12000;

        assignedMaleVisitPendingForMining = false;
        assignedMaleVisitPausedForMining = false;
        assignedMaleVisitResumeActivated = false;
        activeAssignedMaleUUID = null;

        male.syncAssignedSuspicionFromPartner(this);
        male.beginAssignedVisitLeave(this);

        if (player != null) {
            if (byPartner) {
                ModChat.girlContext(player, getCompanionName(), partnerName + ": I understand. I'll tell " + maleName + " to give us space.");
                ModChat.male(player, maleName, "Okay... I'll leave for now.");
            } else {
                ModChat.male(player, maleName, "Fine, bro. I'll leave for now.");
            }
        }

        return true;
    }

    public boolean askPartnerToScareAssignedMaleAway(Player player) {
        ensureAssignedMaleCycleStarted();

        BestFriendEntity active = findActiveAssignedMale();

        if (active != null && active.isAlive()) {
            return cancelAssignedMaleVisit(active, true, player);
        }

        if (player != null) {
            ModChat.girlContext(player,
                    getCompanionName(),
                    getCompanionName() + ": I don't see him nearby right now.");
        }

        return false;
    }

    private void triggerAssignedMaleRevengeForOwnerKill(Player killer) {
        if (killer == null || level().isClientSide()) {
            return;
        }

        if (assignedMaleRevengeTriggeredByDeath) {
            return;
        }

        if (getFriendship() < 100) {
            return;
        }

        if (!isOwnedBy(killer)) {
            return;
        }

        assignedMaleRevengeTriggeredByDeath = true;

        ensureAssignedMaleCycleStarted();

        if (assignedMaleDefeated) {
            return;
        }

        assignedMaleFirstSpawnTimer = 0;
        assignedMaleCooldownTimer = 0;
        assignedMaleVisitPendingForMining = false;
        assignedMaleVisitPausedForMining = false;
        assignedMaleVisitResumeActivated = false;

        BestFriendEntity active = findActiveAssignedMale();

        if (active == null || !active.isAlive()) {
            active = spawnAssignedMaleRevengeNearPlayer(killer);
        }

        if (active != null && active.isAlive()) {
            activeAssignedMaleUUID = active.getUUID();
            active.startRevengeConfrontation(killer, this);
        }
    }

    @Nullable
    private BestFriendEntity spawnAssignedMaleRevengeNearPlayer(Player killer) {
        if (!(level() instanceof ServerLevel serverLevel) || killer == null) {
            return null;
        }

        BestFriendEntity male = ModEntities.BEST_FRIEND.get().create(serverLevel);

        if (male == null) {
            return null;
        }

        Vec3 spawn = findAssignedMaleSpawnPositionAround(
                killer.position(),
                killer.blockPosition().getY(),
                20.0D,
                2
        );

        male.moveTo(spawn.x, spawn.y, spawn.z, getRandom().nextFloat() * 360.0F, 0.0F);
        male.prepareAssignedMaleForPartner(
                this,
                getAssignedMaleName(),
                getAssignedMaleSkinId(),
                getAssignedMaleSuspicion(),
                getAssignedMaleVisitProgress(),
                true
        );

        serverLevel.addFreshEntity(male);

        return male;
    }

    public void markAssignedMaleDefeated(BestFriendEntity male) {
        if (male == null || !male.isAssignedTo(this)) {
            return;
        }

        ensureAssignedMaleCycleStarted();

        assignedMaleDefeated = true;
        assignedMaleSuspicion = 100;
        assignedMaleVisitProgress = 0;
        assignedMaleFirstIntroComplete = true;
        assignedMaleFirstSpawnTimer = 0;
        assignedMaleCooldownTimer = 0;
        assignedMaleVisitPendingForMining = false;
        assignedMaleVisitPausedForMining = false;
        assignedMaleVisitResumeActivated = false;
        stopDoubtSystem();
        activeAssignedMaleUUID = null;
    }

    public void debugAssignedMaleVisitStart(Player player) {
        ensureAssignedMaleCycleStarted();
        spawnAssignedMaleVisit(player, true);
    }

    public void debugAssignedMaleFirstSpawnSkip(Player player) {
        ensureAssignedMaleCycleStarted();
        assignedMaleFirstSpawnTimer = 0;
        spawnAssignedMaleVisit(player, true);
    }

    public void debugAssignedMaleCooldownSkip(Player player) {
        ensureAssignedMaleCycleStarted();
        assignedMaleCooldownTimer = 0;
        spawnAssignedMaleVisit(player, true);
    }

    public void debugSetAssignedMaleSuspicion(int value, Player player) {
        ensureAssignedMaleCycleStarted();
        assignedMaleSuspicion = Math.max(0, Math.min(100, value));
        assignedMaleVisitProgress = 0;

        if (assignedMaleSuspicion >= 100) {
            assignedMaleFirstIntroComplete = true;
        }

        if (assignedMaleSuspicion < 100) {
            assignedMaleDefeated = false;
        }

        BestFriendEntity active = findActiveAssignedMale();

        if (active != null) {
            active.syncAssignedSuspicionFromPartner(this);
        } else if (assignedMaleSuspicion >= 100) {
            active = spawnAssignedMaleVisit(player, true);

            if (active != null) {
                active.syncAssignedSuspicionFromPartner(this);
            }
        }

        if (player != null) {
            ModChat.girlContext(player,
                    getCompanionName(),
                    "Assigned Male Suspicious set to " + getAssignedMaleVisibleSuspicion() + "/100.");
        }
    }

    public void debugAddAssignedMaleSuspicion(int amount, Player player) {
        debugSetAssignedMaleSuspicion(getAssignedMaleSuspicion() + amount, player);
    }

    public void debugSetAssignedMaleVisitProgress(int value, Player player) {
        ensureAssignedMaleCycleStarted();
        assignedMaleVisitProgress = Math.max(0, Math.min(10, value));

        BestFriendEntity active = findActiveAssignedMale();

        if (active != null) {
            active.syncAssignedSuspicionFromPartner(this);
        }

        if (player != null) {
            ModChat.girlContext(player,
                    getCompanionName(),
                    "Assigned Male visit progress set to " + getAssignedMaleVisitProgress() + "/10. Visible Suspicious " + getAssignedMaleVisibleSuspicion() + "/100.");
        }
    }

    public void debugAssignedMaleConfrontReady(Player player) {
        ensureAssignedMaleCycleStarted();
        assignedMaleDefeated = false;
        assignedMaleSuspicion = 100;
        assignedMaleVisitProgress = 0;
        assignedMaleFirstIntroComplete = true;
        assignedMaleFirstSpawnTimer = 0;
        assignedMaleCooldownTimer = 0;

        BestFriendEntity male = spawnAssignedMaleVisit(player, true);

        if (male != null) {
            male.syncAssignedSuspicionFromPartner(this);
        }

        if (player != null && male != null) {
            ModChat.girlContext(player,
                    getCompanionName(),
                    "Confront is ready for " + male.getBestFriendName() + ".");
        }
    }

    public void debugResetAssignedMaleCycle(Player player) {
        BestFriendEntity active = findActiveAssignedMale();

        if (active != null) {
            active.discard();
        }

        assignedMaleInitialized = false;
        assignedMaleFirstIntroComplete = false;
        assignedMaleVisitPendingForMining = false;
        assignedMaleVisitPausedForMining = false;
        assignedMaleVisitResumeActivated = false;
        activeAssignedMaleUUID = null;

        stopDoubtSystem();
        ensureAssignedMaleCycleStarted();

        if (player != null) {
            ModChat.girlContext(player,
                    getCompanionName(),
                    "Assigned Male cycle reset. New assigned male: " + getAssignedMaleName()
                            + ". First spawn timer: " + assignedMaleFirstSpawnTimer + " ticks.");
        }
    }

    public String getAssignedMaleStatusText() {
        ensureAssignedMaleCycleStarted();

        BestFriendEntity active = findActiveAssignedMale();
        String state;

        if (assignedMaleDefeated) {
            state = "Defeated";
        } else if (assignedMaleVisitPausedForMining) {
            state = "Visit Paused for Mining";
        } else if (assignedMaleVisitPendingForMining) {
            state = "Visit Waiting for Mining";
        } else if (active != null) {
            state = active.getMoodStatus();
        } else if (assignedMaleCooldownTimer > 0) {
            state = "Cooldown";
        } else if (assignedMaleFirstSpawnTimer > 0) {
            state = "Waiting First Spawn";
        } else {
            state = "Ready";
        }

        return "Assigned Male: " + getAssignedMaleName()
                + " | Suspicious: " + getAssignedMaleSuspicion() + "/100"
                + " | Visit Progress: " + getAssignedMaleVisitProgress() + "/10"
                + " | Visible: " + getAssignedMaleVisibleSuspicion() + "/100"
                + " | Visit Activated: " + (active != null && active.isAssignedVisitActivated() ? "Yes" : "No")
                + " | First Intro: " + (assignedMaleFirstIntroComplete ? "Done" : "Pending")
                + " | Doubt: " + getDoubt() + "/100"
                + " | Doubt Active: " + (isDoubtActive() ? "Yes" : "No")
                + " | State: " + state
                + " | First Spawn Timer: " + getAssignedMaleFirstSpawnTimer()
                + " | Cooldown Timer: " + getAssignedMaleCooldownTimer()
                + " | Mining Visit Pending: " + (assignedMaleVisitPendingForMining ? "Yes" : "No")
                + " | Mining Visit Paused: " + (assignedMaleVisitPausedForMining ? "Yes" : "No")
                + " | Resume Activated: " + (assignedMaleVisitResumeActivated ? "Yes" : "No")
                + " | Defeated: " + (assignedMaleDefeated ? "Yes" : "No");
    }

    private void tickBestFriendCuriosity() {
        if (level().isClientSide()) {
            return;
        }

        if (tickCount % 100 != 0) {
            return;
        }

        if (getFriendship() < 100) {
            return;
        }

        if (isAngryAtOwner() || isRelationshipLocked() || isMining()) {
            return;
        }

        BestFriendEntity nearby = findCuriosityBestFriend();
        int current = getBestFriendCuriosity();

        if (nearby != null) {
            setBestFriendCuriosity(current + 4);
        } else if (current > 0) {
            setBestFriendCuriosity(current - 1);
        }
    }

    @Nullable
    private BestFriendEntity findCuriosityBestFriend() {
        if (level() == null) {
            return null;
        }

        AABB area = getBoundingBox().inflate(10.0D);

        java.util.List<BestFriendEntity> bestFriends = level().getEntitiesOfClass(
                BestFriendEntity.class,
                area,
                bestFriend -> bestFriend.isAlive()
                        && bestFriend.distanceToSqr(this) <= 10.0D * 10.0D
                        && !bestFriend.isInteractionLocked()
                        && !bestFriend.hasPendingApology()
        );

        if (bestFriends.isEmpty()) {
            return null;
        }

        BestFriendEntity closest = null;
        double bestDistance = Double.MAX_VALUE;

        for (BestFriendEntity bestFriend : bestFriends) {
            double distance = bestFriend.distanceToSqr(this);

            if (distance < bestDistance) {
                bestDistance = distance;
                closest = bestFriend;
            }
        }

        return closest;
    }

    private void tickLookAtNearbyMaleCharacter() {
        if (getFriendship() < 100) {
            return;
        }

        if (isAngryAtOwner() || isRelationshipLocked() || isMining() || getTarget() != null || armedDefenseTarget != null) {
            return;
        }

        BestFriendEntity nearby = findNearbyMaleCharacterForLook();

        if (nearby == null) {
            return;
        }

        getLookControl().setLookAt(nearby, 30.0F, 30.0F);
    }
}
