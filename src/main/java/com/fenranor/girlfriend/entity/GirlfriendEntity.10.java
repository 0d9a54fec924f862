package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.init.ModEntities;
import com.fenranor.girlfriend.util.ModChat;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {
    private static final EntityDataAccessor<Integer> TALENT_MISSION_COOLDOWN_SECONDS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<ItemStack> GIFT_SLOT_0 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);

    private static final EntityDataAccessor<ItemStack> GIFT_SLOT_1 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);

    private static final EntityDataAccessor<ItemStack> GIFT_SLOT_2 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);

    private int assignedMaleFirstSpawnTimer = -1;
    private int assignedMaleCooldownTimer = 0;
    private boolean assignedMaleDefeated = false;
    private boolean assignedMaleVisitPendingForMining = false;
    private boolean assignedMaleVisitPausedForMining = false;
    private boolean assignedMaleVisitResumeActivated = false;
    @Nullable
    private UUID activeAssignedMaleUUID = null;
    private boolean doubtTruthReminderSent = false;
    private int doubtTruthTicks = 0;
    private int doubtTruthSceneTicks = 0;
    @Nullable
    private BlockPos doubtTruthDepartureTarget = null;
    private long talentMissionCooldownEndMillis = 0L;
    @Nullable
    private Vec3 talentMissionLastTravelPos = null;
    private long talentMissionLastNightCountedDay = Long.MIN_VALUE;
    private boolean talentMissionSleepCounted = false;
    private int giftAcceptanceTicks = 0;
    private int giftAcceptanceSlot = -1;


    private void tickTalentMissionNightSurvival(Player owner) {
        if (owner.level() != level() || owner.distanceToSqr(this) > 32.0D * 32.0D) {
            return;
        }

        if (!level().isNight()) {
            return;
        }

        boolean hasNightMission = false;
        for (int i = 0; i < 4; i++) {
            if (getActiveTalentMission(i).type() == TalentMissionType.SURVIVE_NIGHTS_NEAR_PARTNER) {
                hasNightMission = true;
                break;
            }
        }

        if (!hasNightMission) {
            return;
        }

        long day = level().getDayTime() / 24000L;
        if (talentMissionLastNightCountedDay == day) {
            return;
        }

        talentMissionLastNightCountedDay = day;
        for (int i = 0; i < 4; i++) {
            TalentMissionDefinition mission = getActiveTalentMission(i);
            if (mission.type() == TalentMissionType.SURVIVE_NIGHTS_NEAR_PARTNER) {
                addTalentMissionProgress(i, 1, owner, false);
            }
        }
    }

    private void tickTalentMissionSleep(Player owner) {
        if (owner.level() != level() || owner.distanceToSqr(this) > 24.0D * 24.0D) {
            talentMissionSleepCounted = false;
            return;
        }

        if (!owner.isSleeping()) {
            talentMissionSleepCounted = false;
            return;
        }

        if (talentMissionSleepCounted) {
            return;
        }

        talentMissionSleepCounted = true;
        for (int i = 0; i < 4; i++) {
            TalentMissionDefinition mission = getActiveTalentMission(i);
            if (mission.type() == TalentMissionType.SLEEP_NEAR_PARTNER) {
                addTalentMissionProgress(i, 1, owner, false);
            }
        }
    }

    private int countPlayerItem(Player player, Item item) {
        if (player == null || item == null) return 0;
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private boolean playerHasItem(Player player, Item item) {
        return countPlayerItem(player, item) > 0;
    }

    private void addTalentMissionProgress(int index, int amount, @Nullable Player player, boolean sendProgressMessages) {
        if (index < 0 || index >= 4 || amount <= 0) {
            return;
        }
        if (isTalentMissionCooldownActive()) {
            return;
        }

        // All Talent Mission rewards are already claimed.
        if (areAllTalentMissionRewardsClaimed()) {
            return;
        }

        TalentMissionDefinition mission = getActiveTalentMission(index);
        int oldValue = getTalentMissionProgress(index);
        if (oldValue >= mission.target()) {
            return;
        }

        int newValue = Math.min(mission.target(), oldValue + amount);
        setTalentMissionProgress(index, newValue);

        if (player != null && sendProgressMessages) {
            if (newValue >= mission.target()) {
                ModChat.system(player, "Talent Mission complete: " + mission.name() + ".");
            } else {
                ModChat.system(player, "Talent Mission progress: " + mission.name() + " " + newValue + "/" + mission.target() + ".");
            }
        }

        checkTalentMissionSetCompletion(player);
    }

    private void checkTalentMissionSetCompletion(@Nullable Player player) {
        if (isTalentMissionCooldownActive()) return;
        if (areAllTalentMissionRewardsClaimed()) return;

        for (int i = 0; i < 4; i++) {
            TalentMissionDefinition mission = getActiveTalentMission(i);
            if (getTalentMissionProgress(i) < mission.target()) {
                return;
            }
        }

        awardTalentMissionPointAndStartCooldown(player);
    }

    private void awardTalentMissionPointAndStartCooldown(@Nullable Player player) {
        if (areAllTalentMissionRewardsClaimed()) {
            if (player != null) ModChat.system(player, "All 18 Talent Mission rewards are already claimed.");
            return;
        }

        setTalentPoints(getTalentPoints() + 1);
        setTalentsUnlockedTotal(getTalentsUnlockedTotal() + 1);
        generateTalentMissionSetFromCurrentDifficulty();

        talentMissionCooldownEndMillis = System.currentTimeMillis() + (60L * 60L * 1000L); // 1 hour real time.
        syncTalentMissionCooldownSeconds();
        if (player != null) {
            ModChat.system(player, "Talent Missions complete. +1 Talent Point. New missions unlock in 1 real hour.");
        }
    }

    private void resetTalentMissionProgress() {
        for (int i = 0; i < 4; i++) {
            setTalentMissionProgress(i, 0);
        }
        talentMissionLastTravelPos = null;
        talentMissionSleepCounted = false;
    }

    private void generateTalentMissionSetFromCurrentDifficulty() {
        // Each reward generates a new 4-mission set. The talent tree has 18 rewards,
        // so the highest possible mission generation snapshot is value 17.
        int snapshot = Math.min(getTalentsUnlockedTotal(), 17);
        setTalentMissionUnlockSnapshot(snapshot);
        setTalentMissionRerollSetIndex(0);
        resetTalentMissionProgress();
    }

    public boolean rerollTalentMissionSet(@Nullable Player player) {
        if (level().isClientSide()) return false;
        if (!canUseTalentMissions()) {
            if (player != null) ModChat.system(player, "Talent missions require an active Partner relationship.");
            return false;
        }
        if (areAllTalentMissionRewardsClaimed()) {
            if (player != null) ModChat.system(player, "All Talent Mission rewards are already claimed.");
            return false;
        }
        if (isTalentMissionCooldownActive()) {
            if (player != null) ModChat.system(player, "Talent Missions are on cooldown. New missions can be changed after the cooldown.");
            return false;
        }

        // Same current talent difficulty. Just a different 4-mission set: 1/4, 2/4, 3/4, 4/4, then repeat.
        setTalentMissionRerollSetIndex((getTalentMissionRerollSetIndex() + 1) % 4);
        resetTalentMissionProgress();
        return true;
    }

    public boolean debugSetTalentMissionRerollSet(int set1to4, @Nullable Player player) {
        if (level().isClientSide()) return false;
        int clamped = Math.max(1, Math.min(4, set1to4));
        setTalentMissionRerollSetIndex(clamped - 1);
        resetTalentMissionProgress();
        if (player != null) ModChat.system(player, "Talent Mission reroll set forced to " + getTalentMissionRerollSetDisplay() + "/4.");
        return true;
    }

    private void syncTalentMissionCooldownSeconds() {
        int seconds = 0;
        if (talentMissionCooldownEndMillis > 0L) {
            long remaining = talentMissionCooldownEndMillis - System.currentTimeMillis();
            if (remaining <= 0L) {
                talentMissionCooldownEndMillis = 0L;
            } else {
                seconds = (int) Math.min(Integer.MAX_VALUE, (remaining + 999L) / 1000L);
            }
        }
        entityData.set(TALENT_MISSION_COOLDOWN_SECONDS, seconds);
    }

    private String formatTalentMissionCooldown(int seconds) {
        int safe = Math.max(0, seconds);
        int hours = safe / 3600;
        int minutes = (safe % 3600) / 60;
        int secs = safe % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }

    public boolean forceCompleteTalentMissionSet(@Nullable Player player) {
        if (level().isClientSide()) return false;
        if (!canUseTalentMissions()) {
            if (player != null) ModChat.system(player, "Talent missions require an active Partner relationship.");
            return false;
        }
        if (areAllTalentMissionRewardsClaimed()) {
            if (player != null) ModChat.system(player, "All 18 Talent Mission rewards are already claimed.");
            return false;
        }

        // Debug completes and auto-awards the current set, then starts the normal 1 hour cooldown.
        talentMissionCooldownEndMillis = 0L;
        entityData.set(TALENT_MISSION_COOLDOWN_SECONDS, 0);

        for (int i = 0; i < 4; i++) {
            TalentMissionDefinition mission = getActiveTalentMission(i);
            setTalentMissionProgress(i, mission.target());
        }

        awardTalentMissionPointAndStartCooldown(player);
        return true;
    }

    public boolean forceSkipTalentMissionCooldown(@Nullable Player player) {
        if (level().isClientSide()) return false;
        talentMissionCooldownEndMillis = 0L;
        syncTalentMissionCooldownSeconds();
        if (player != null) ModChat.system(player, "Talent Mission cooldown skipped. Current set is ready.");
        return true;
    }

    public boolean forceResetTalentMissionProgress(@Nullable Player player) {
        if (level().isClientSide()) return false;
        resetTalentMissionProgress();
        if (player != null) ModChat.system(player, "Talent Mission progress reset for the current set.");
        return true;
    }

    public boolean forceGenerateTalentMissionSet(@Nullable Player player) {
        if (level().isClientSide()) return false;
        talentMissionCooldownEndMillis = 0L;
        syncTalentMissionCooldownSeconds();
        generateTalentMissionSetFromCurrentDifficulty();
        if (player != null) ModChat.system(player, "Generated Talent Mission set for current difficulty. Reroll set 1/4.");
        return true;
    }

    public boolean debugSetTalentsUnlockedTotal(int value, @Nullable Player player) {
        if (level().isClientSide()) return false;
        int clamped = Math.max(0, Math.min(18, value));
        setTalentsUnlockedTotal(clamped);

        // Debug difficulty edit immediately regenerates a set for the new difficulty and clears any cooldown.
        talentMissionCooldownEndMillis = 0L;
        syncTalentMissionCooldownSeconds();
        generateTalentMissionSetFromCurrentDifficulty();

        if (player != null) {
            ModChat.system(player, "Talent difficulty debug set to " + clamped + "/18. Reroll set reset to 1/4.");
        }
        return true;
    }

    public boolean debugSetTalentPoints(int value, @Nullable Player player) {
        if (level().isClientSide()) return false;
        int clamped = Math.max(0, value);
        setTalentPoints(clamped);
        if (player != null) ModChat.system(player, "Talent Points set to " + getTalentPoints() + ".");
        return true;
    }

    public boolean debugAddTalentMissionProgress(int index, int add, @Nullable Player player) {
        if (level().isClientSide()) return false;
        int clampedIndex = Math.max(0, Math.min(3, index));
        addTalentMissionProgress(clampedIndex, Math.max(0, add), player, true);
        return true;
    }

    public void sendTalentMissionDebug(@Nullable Player player) {
        if (player == null) return;
        ModChat.system(player,
                "Talent Debug: Points " + getTalentPoints()
                        + ", Difficulty " + getTalentsUnlockedTotal() + "/18"
                        + ", Tier " + getTalentMissionTier()
                        + ", step " + getTalentMissionSetStep() + "/3"
                        + ", Reroll " + getTalentMissionRerollSetDisplay() + "/4"
                        + ", Cooldown " + formatTalentMissionCooldown(getTalentMissionCooldownSeconds()) + ".");

        for (int i = 0; i < 4; i++) {
            TalentMissionDefinition mission = getActiveTalentMission(i);
            ModChat.system(player, "Mission " + (i + 1) + ": " + mission.name() + " — " + getTalentMissionProgress(i) + "/" + mission.target() + ".");
        }
    }

// Single-gift slots: the Partner can keep exactly 3 gifts.
    public ItemStack getPartnerGiftSlot(int index) {
        return switch (index) {
            case 0 -> entityData.get(GIFT_SLOT_0);
            case 1 -> entityData.get(GIFT_SLOT_1);
            case 2 -> entityData.get(GIFT_SLOT_2);
            default -> ItemStack.EMPTY;
        };
    }

    private void setPartnerGiftSlot(int index, ItemStack stack) {
        ItemStack safe = stack == null ? ItemStack.EMPTY : stack.copy();
        if (!safe.isEmpty()) safe.setCount(1);
        switch (index) {
            case 0 -> entityData.set(GIFT_SLOT_0, safe);
            case 1 -> entityData.set(GIFT_SLOT_1, safe);
            case 2 -> entityData.set(GIFT_SLOT_2, safe);
        }
    }

    private void clearPartnerGiftSlots() {
        setPartnerGiftSlot(0, ItemStack.EMPTY);
        setPartnerGiftSlot(1, ItemStack.EMPTY);
        setPartnerGiftSlot(2, ItemStack.EMPTY);
    }
    public boolean canStartDoubtSystem() {
        ensureAssignedMaleCycleStarted();
        return getFriendship() >= 100
                && !assignedMaleDefeated
                && getAssignedMaleSuspicion() >= 100;
    }

    public boolean startDoubtSystemFromIgnoredSuspicion(@Nullable Player player) {
        ensureAssignedMaleCycleStarted();
        if (!canStartDoubtSystem()) {
            if (player != null) ModChat.girlContext(player, getCompanionName(), getCompanionName() + ": There is nothing to ignore right now.");
            return false;
        }

        boolean newStart = !isDoubtActive();
        setDoubtActive(true);
        if (newStart) {
            setDoubt(0);
        }
        BestFriendEntity male = findActiveAssignedMale();
        if (male != null) {
            male.syncAssignedSuspicionFromPartner(this);
        }
        if (player != null) {
            ModChat.girl(player, getCompanionName(), "I hope you still trust me.");
        }
        return true;
    }

    private void tickDoubtTruthConsequence() {
        if (level().isClientSide()) return;
        if (!isDoubtPointOfNoReturn()) return;
        if (isDoubtTruthFinished()) return;

        if (isDoubtTruthSceneActive()) {
            tickDoubtTruthScene();
            return;
        }

        if (doubtTruthReminderSent) return;

        doubtTruthTicks++;
        if (doubtTruthTicks >= 12000) { // 10 minutes
            doubtTruthReminderSent = true;
            setDoubtTruthForcedTalk(true);
            Player owner = getOwner();
            if (owner != null) {
                ModChat.girl(owner, getCompanionName(), "We need to talk. Come here.");
            }
        }
    }

    public boolean startDoubtTruthConsequence(@Nullable Player player) {
        if (level().isClientSide()) return false;
        if (!isDoubtPointOfNoReturn()) {
            if (player != null) ModChat.girl(player, getCompanionName(), "There is nothing else to say right now.");
            return false;
        }
        if (isDoubtTruthFinished()) return false;
        if (isDoubtTruthSceneActive()) return true;

        // The Partner stops following, staying and mining, and drops any pending gifts.
        setFollowing(false);
        setStaying(false);
        cancelMiningForDoubtLockdown();
        clearPartnerGiftSlots();
        giftAcceptanceTicks = 0;
        giftAcceptanceSlot = -1;

        BestFriendEntity male = findActiveAssignedMale();
        if (male == null || !male.isAlive()) {
            male = spawnAssignedMaleForTruthScene(player);
        }

        if (male != null && male.isAlive()) {
            activeAssignedMaleUUID = male.getUUID();
            male.beginDoubtTruthCompanionDeparture(this);
        }

        setDoubtTruthForcedTalk(true);

        setDoubtTruthSceneActive(true);
        doubtTruthSceneTicks = 0;
        doubtTruthDepartureTarget = null;

        // Stop the Partner in place for the conversation.
        setTarget(null);
        getNavigation().stop();
        setNoAi(false);
        setInvisible(false);
        setDeltaMovement(Vec3.ZERO);
        return true;
    }

    public boolean forceDoubtTruthTalkNow(@Nullable Player player) {
        if (level().isClientSide()) return false;
        if (!isDoubtPointOfNoReturn()) {
            if (player != null) ModChat.girl(player, getCompanionName(), "There is nothing else to say right now.");
            return false;
        }

        // Debug helper: skip the 10 minute wait before the forced talk.
        if (isDoubtTruthFinished() || isDoubtTruthSceneActive()) return false;

        doubtTruthTicks = 12000;
        if (!doubtTruthReminderSent) {
            doubtTruthReminderSent = true;
            setDoubtTruthForcedTalk(true);
            Player owner = player != null ? player : getOwner();
            if (owner != null) {
                ModChat.girl(owner, getCompanionName(), "We need to talk. Come here.");
            }
        } else {
            setDoubtTruthForcedTalk(true);
        }
        return true;
    }

    @Nullable
    private BestFriendEntity spawnAssignedMaleForTruthScene(@Nullable Player player) {
        if (!(level() instanceof ServerLevel serverLevel)) return null;
        ensureAssignedMaleCycleStarted();

        BestFriendEntity male = ModEntities.BEST_FRIEND.get().create(serverLevel);
        if (male == null) return null;

        Vec3 pos = player != null ? player.position() : position();
        int groundY = player != null ? player.blockPosition().getY() : blockPosition().getY();
        Vec3 spawnPos = findAssignedMaleSpawnPositionAround(pos, groundY, 8.0D, 3);
        male.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, getRandom().nextFloat() * 360.0F, 0.0F);

        male.prepareAssignedMaleForPartner(
                this,
                getAssignedMaleName(),
                getAssignedMaleSkinId(),
                getAssignedMaleSuspicion(),
                getAssignedMaleVisitProgress(),
                true
        );
        serverLevel.addFreshEntity(male);
        activeAssignedMaleUUID = male.getUUID();

        // This is a departure scene, not a normal timed visit, so the visit timers are cleared.
        assignedMaleFirstSpawnTimer = 0;
        assignedMaleCooldownTimer = 0;
        assignedMaleVisitPendingForMining = false;
        assignedMaleVisitPausedForMining = false;
        assignedMaleVisitResumeActivated = false;
        return male;
    }

    private void tickDoubtTruthScene() {
        if (level().isClientSide()) return;

        doubtTruthSceneTicks++;

        setTarget(null);
        getLookControl().setLookAt(getX(), getEyeY(), getZ());

        BestFriendEntity male = findActiveAssignedMale();
        if (male != null && male.isAlive()) {
            male.beginDoubtTruthCompanionDeparture(this);
        }

        sendDoubtTruthSceneLine(male);

        // Phase 1: freeze both characters while the chat lines play.
        if (doubtTruthSceneTicks <= 220) {
            getNavigation().stop();
            setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
            if (male != null && male.isAlive()) {
                male.getNavigation().stop();
                male.setDeltaMovement(0.0D, male.getDeltaMovement().y, 0.0D);
                male.getLookControl().setLookAt(this, 30.0F, 30.0F);
            }
            return;
        }

        // Phase 2: both walk to the departure target, side by side.
        if (doubtTruthDepartureTarget == null) {
            doubtTruthDepartureTarget = chooseDoubtTruthDepartureTarget(male);
        }

        if (doubtTruthDepartureTarget != null) {
            if (tickCount % 10 == 0 || getNavigation().isDone()) {
                getNavigation().moveTo(
                        doubtTruthDepartureTarget.getX() + 0.5D,
                        doubtTruthDepartureTarget.getY(),
                        doubtTruthDepartureTarget.getZ() + 0.5D,
                        1.0D
                );
            }

            if (male != null && male.isAlive()) {
                double side = getX() < doubtTruthDepartureTarget.getX() ? -1.0D : 1.0D;
                if (male.tickCount % 10 == 0 || male.getNavigation().isDone()) {
                    male.getNavigation().moveTo(
                            doubtTruthDepartureTarget.getX() + 0.5D + side,
                            doubtTruthDepartureTarget.getY(),
                            doubtTruthDepartureTarget.getZ() + 0.5D,
                            1.0D
                    );
                }
            }
        }

        boolean farEnoughNow = doubtTruthDepartureTarget == null
                || distanceToSqr(doubtTruthDepartureTarget.getX() + 0.5D, doubtTruthDepartureTarget.getY(), doubtTruthDepartureTarget.getZ() + 0.5D) <= 16.0D;
        boolean timeoutReached = doubtTruthSceneTicks >= 220 + 500;

        if (farEnoughNow || timeoutReached) {
            finishDoubtTruthDeparture(male);
        }
    }

}
