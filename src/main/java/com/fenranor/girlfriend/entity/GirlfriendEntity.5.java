package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.client.RelationshipHud;
import com.fenranor.girlfriend.init.ModSounds;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class GirlfriendEntity extends Villager {

    // =========================
    // БЛОК 1: КОНСТАНТЫ И ПОЛЯ СОСТОЯНИЯ
    // =========================
    private static final EntityDataAccessor<Integer> HUD_EVENT_COUNTER =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HUD_FRIENDSHIP_DELTA =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> HUD_SHOW_PATIENCE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> PUNCH_ANIMATION_TICKS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DOUBT_ACTIVE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DOUBT =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DOUBT_POINT_OF_NO_RETURN =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DOUBT_TRUTH_FORCED_TALK =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DOUBT_TRUTH_SCENE_ACTIVE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DOUBT_TRUTH_FINISHED =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> TALENT_POINTS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> TALENT_MISSION_WARDEN_DONE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> TALENT_MISSION_WITHER_KILLS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> TALENT_MISSION_ELYTRA_DONE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> TALENT_MISSION_NETHER_STAR_DONE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> TALENT_MISSION_COOLDOWN_SECONDS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private int clientLastHudEvent = 0;

    private int voicePatternTimer = 140;
    private int normalVoiceCountBeforeGiggle = 0;
    private int giggleLockTicks = 0;
    private int defensivePunchCooldown = 0;
    private int armedDefenseCooldown = 0;
    @Nullable
    private LivingEntity armedDefenseTarget = null;

    private boolean assignedMaleInitialized = false;
    private boolean assignedMaleFirstIntroComplete;
    private String assignedMaleName = "";
    private int assignedMaleSkinId = 0;
    private int assignedMaleSuspicion = 0;
    private int assignedMaleVisitProgress = 0;
    private int assignedMaleFirstSpawnTimer = -1;
    private int assignedMaleCooldownTimer = 0;
    private boolean assignedMaleDefeated;
    private boolean doubtTruthReminderSent;
    private int doubtTruthTicks;
    private int doubtTruthSceneTicks;
    @Nullable
    private BlockPos doubtTruthDepartureTarget;
    private long talentMissionCooldownEndMillis = 0L;
    private long loyalBondCooldownEndMillis = 0L;
    private long reassuringVoiceCooldownEndMillis = 0L;
    private long protectiveRageCooldownEndMillis = 0L;
    private long trueCompanionCooldownEndMillis = 0L;
    private int calmPresenceTicks;
    private final Map<UUID, Long> protectiveRageRecentAttackers = new HashMap<>();
    private long carePackageCooldownEndMillis = 0L;
    private int carePackageCheckTicks = 0;
    private boolean carePackagePending;
    private long carePackageExpireGameTime;

    private int giftAcceptanceTicks = 0;
    private int giftAcceptanceSlot = -1;

    private void tickNormalVoicePattern() {
        if (!canPlayNormalVoicePattern()) {
            this.voicePatternTimer = 140;
            this.giggleLockTicks = 0;
            return;
        }

        if (this.giggleLockTicks > 0) {
            this.giggleLockTicks--;
            return;
        }

        if (this.voicePatternTimer > 0) {
            this.voicePatternTimer--;
            return;
        }

        // Every fourth line is a giggle, followed by a longer pause.
        if (this.normalVoiceCountBeforeGiggle >= 3) {
            this.playSound(ModSounds.GIRLFRIEND_GIGGLE.get(), 0.75F, 0.95F + this.random.nextFloat() * 0.1F);
            this.normalVoiceCountBeforeGiggle = 0;
            this.giggleLockTicks = 145;
            this.voicePatternTimer = 140;
        } else {
            this.playSound(ModSounds.GIRLFRIEND_HI_THERE.get(), 1.15F, 0.95F + this.random.nextFloat() * 0.1F);
            this.normalVoiceCountBeforeGiggle++;
            this.voicePatternTimer = 140;
        }
    }

    private void suppressSleepWhileFollowing() {
        if (this.level().isClientSide()) {
            return;
        }
        if (!this.isFollowingOwnerMode()) {
            return;
        }

        // Companions following the owner don't sleep.
        this.stopSleeping();
        this.getBrain().eraseMemory(MemoryModuleType.HOME);
        this.getBrain().eraseMemory(MemoryModuleType.LAST_SLEPT);
        this.getBrain().eraseMemory(MemoryModuleType.LAST_WOKEN);
    }

    // =========================
    // БЛОК 4: ГЛАВНЫЙ TICK СУЩНОСТИ
    // =========================
    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            this.enforceDoubtPointOfNoReturn();
            this.tickTalentMissionSystem();
            this.tickCompanionshipTalentEffects();
            this.tickSupportTalentEffects();
            this.tickAdventureTalentEffects();
            this.tickDoubtTruthConsequence();
            if (this.isDoubtTruthSceneActive() || this.isDoubtTruthFinished()) {
                return;
            }
        }
        this.syncPartnerWeaponVisual();
        this.suppressSleepWhileFollowing();
        this.tickNormalVoicePattern();
        this.updateAngryTimer();
        this.tickRecentConversationEvents();
        this.tickGiftAcceptance();
        this.tickAssignedMaleSpawnCycle();
        if (this.isMining()) {
            this.tickMiningWalk();
            return;
        }
        this.tickBestFriendCuriosity();
        this.tickLookAtNearbyMaleCharacter();

        if (this.defensivePunchCooldown > 0) {
            this.defensivePunchCooldown--;
        }
        if (this.armedDefenseCooldown > 0) {
            this.armedDefenseCooldown--;
        }

        if (this.entityData.get(PUNCH_ANIMATION_TICKS) > 0) {
            this.entityData.set(PUNCH_ANIMATION_TICKS, this.entityData.get(PUNCH_ANIMATION_TICKS) - 1);
        }

        this.redirectHostileTargetsToOwnerWhileFollowing();
        this.updateStayArmedDefense();
        this.updateFollowArmedAssist();
        this.tryArmedSelfDefense();
        this.tryDefensivePunch();

        if (this.level().isClientSide()) {
            int eventCounter = this.entityData.get(HUD_EVENT_COUNTER);
            if (eventCounter != this.clientLastHudEvent) {
                this.clientLastHudEvent = eventCounter;

                int delta = this.entityData.get(HUD_FRIENDSHIP_DELTA);
                if (this.entityData.get(HUD_SHOW_PATIENCE)) {
                    RelationshipHud.showPatience(this.getPatience(), delta, this.getCompanionName(), this.getAngryTicks());
                } else if (delta != 0) {
                    RelationshipHud.showChange(this.getFriendship(), delta, this.getCompanionName());
                }
            }
        }

        if (this.isStaying()) {
            if (this.hasPartnerWeapon()) {
                if (this.armedDefenseTarget == null) {
                    this.getNavigation().stop();
                    this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
                }
            } else {
                Monster threat = this.getNearestThreat();

                if (threat != null) {
                    this.runAwayFromThreat(threat);
                } else {
                    this.getNavigation().stop();
                    this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
                }
            }
        }
    }

    public boolean hasAssignedMaleCycle() {
        return this.assignedMaleInitialized;
    }

    public boolean isAssignedMaleDefeated() {
        return this.assignedMaleDefeated;
    }

    public boolean isAssignedMaleFirstIntroComplete() {
        return this.assignedMaleFirstIntroComplete;
    }


    public void markAssignedMaleFirstIntroComplete(BestFriendEntity male) {
        if (male == null || !male.isAssignedTo(this)) {
            return;
        }

        this.ensureAssignedMaleCycleStarted();
        this.assignedMaleFirstIntroComplete = true;
        male.markAssignedFirstIntroComplete();
    }

    public String getAssignedMaleName() {
        this.ensureAssignedMaleCycleStarted();
        return this.assignedMaleName != null && !this.assignedMaleName.isBlank() ? this.assignedMaleName : "Alex";
    }

    public int getAssignedMaleSkinId() {
        this.ensureAssignedMaleCycleStarted();
        return Math.max(0, Math.min(11, this.assignedMaleSkinId));
    }

    public int getAssignedMaleSuspicion() {
        return Math.max(0, Math.min(100, this.assignedMaleSuspicion));
    }

    public int getAssignedMaleVisitProgress() {
        return Math.max(0, Math.min(10, this.assignedMaleVisitProgress));
    }

    public int getAssignedMaleVisibleSuspicion() {
        return Math.max(0, Math.min(100, this.getAssignedMaleSuspicion() + this.getAssignedMaleVisitProgress()));
    }

    public int getAssignedMaleFirstSpawnTimer() {
        return Math.max(0, this.assignedMaleFirstSpawnTimer);
    }

    public int getAssignedMaleCooldownTimer() {
        return Math.max(0, this.assignedMaleCooldownTimer);
    }

    public boolean isDoubtActive() {
        return this.entityData.get(DOUBT_ACTIVE);
    }

    private void setDoubtActive(boolean active) {
        this.entityData.set(DOUBT_ACTIVE, active);
    }

    public int getDoubt() {
        return Math.max(0, Math.min(100, this.entityData.get(DOUBT)));
    }

    public boolean isDoubtPointOfNoReturn() {
        return this.entityData.get(DOUBT_POINT_OF_NO_RETURN);
    }

    private void setDoubtPointOfNoReturn(boolean value) {
        this.entityData.set(DOUBT_POINT_OF_NO_RETURN, value);
    }

    public boolean isConversationOnlyDoubtMode() {
        return this.isDoubtPointOfNoReturn();
    }

    public boolean isDoubtTruthForcedTalkRequired() {
        return this.isDoubtPointOfNoReturn()
                && !this.entityData.get(DOUBT_TRUTH_FINISHED)
                && !this.entityData.get(DOUBT_TRUTH_SCENE_ACTIVE)
                && this.entityData.get(DOUBT_TRUTH_FORCED_TALK);
    }

    public boolean shouldShowDoubtTruthOption() {
        return this.isDoubtPointOfNoReturn()
                && !this.entityData.get(DOUBT_TRUTH_FINISHED)
                && !this.entityData.get(DOUBT_TRUTH_SCENE_ACTIVE);
    }

    public boolean isDoubtTruthSceneActive() {
        return this.entityData.get(DOUBT_TRUTH_SCENE_ACTIVE);
    }

    public boolean isDoubtTruthFinished() {
        return this.entityData.get(DOUBT_TRUTH_FINISHED);
    }

    private void setDoubtTruthForcedTalk(boolean value) {
        this.entityData.set(DOUBT_TRUTH_FORCED_TALK, value);
    }

    private void setDoubtTruthSceneActive(boolean value) {
        this.entityData.set(DOUBT_TRUTH_SCENE_ACTIVE, value);
    }

    private void setDoubtTruthFinished(boolean value) {
        this.entityData.set(DOUBT_TRUTH_FINISHED, value);
    }

    private void setDoubt(int value) {
        this.entityData.set(DOUBT, Math.max(0, Math.min(100, value)));
    }

    private void activateDoubtPointOfNoReturn() {
        boolean firstActivation = !this.isDoubtPointOfNoReturn();
        this.setDoubtPointOfNoReturn(true);
        this.setDoubtActive(true);
        this.entityData.set(DOUBT, 100);
        if (firstActivation && !this.isDoubtTruthFinished()) {
            this.doubtTruthTicks = 0;
            this.doubtTruthReminderSent = false;
            this.doubtTruthSceneTicks = 0;
            this.doubtTruthDepartureTarget = null;
            this.setDoubtTruthForcedTalk(false);
            this.setDoubtTruthSceneActive(false);
        }

        this.clearPartnerGiftSlots();
        this.giftAcceptanceTicks = 0;
        this.giftAcceptanceSlot = -1;

        if (this.isStaying()) {
            this.setStaying(false);
        }

        if (this.isFollowing()) {
            this.setFollowing(false);
        }

        if (!this.level().isClientSide()) {
            this.resetTalentSystemForLostPartner();
            this.cancelMiningForDoubtLockdown();
            this.dropAllPartnerEquipmentForDoubtLockdown();
        }
    }

    private void enforceDoubtPointOfNoReturn() {
        if (this.isDoubtPointOfNoReturn() || this.isDoubtActive() && this.getDoubt() >= 100) {
            this.activateDoubtPointOfNoReturn();
        }
    }

    private boolean blockRelationshipManagementForMaxDoubt(@Nullable Player player) {
        return this.isDoubtPointOfNoReturn();
    }

    public int getTalentPoints() {
        return Math.max(0, this.entityData.get(TALENT_POINTS));
    }

    private void setTalentPoints(int value) {
        this.entityData.set(TALENT_POINTS, Math.max(0, value));
    }

    public boolean canUseTalentSystem() {
        return this.isAlive()
                && !this.isRemoved()
                && this.getFriendship() >= 100
                && !this.isDoubtPointOfNoReturn()
                && !this.isDoubtTruthSceneActive()
                && !this.isDoubtTruthFinished();
    }

    private void resetTalentSystemForLostPartner() {
        this.setTalentPoints(0);
        this.setTalentsUnlockedTotal(0);
        this.setTalentMissionUnlockSnapshot(0);
        this.setTalentMissionRerollSetIndex(0);
        this.resetTalentMissionProgress();
        this.talentMissionCooldownEndMillis = 0L;
        this.entityData.set(TALENT_MISSION_COOLDOWN_SECONDS, 0);
        this.entityData.set(TALENT_MISSION_WARDEN_DONE, false);
        this.entityData.set(TALENT_MISSION_WITHER_KILLS, 0);
        this.entityData.set(TALENT_MISSION_ELYTRA_DONE, false);
        this.entityData.set(TALENT_MISSION_NETHER_STAR_DONE, false);
        this.setTalentBranchMask("companionship", 0);
        this.setTalentBranchMask("support", 0);
        this.setTalentBranchMask("adventure", 0);
        this.resetCompanionshipTalentEffectState();
        this.resetSupportTalentEffectState();
        this.resetAdventureTalentEffectState();
    }

    private void resetCompanionshipTalentEffectState() {
        this.loyalBondCooldownEndMillis = 0L;
        this.reassuringVoiceCooldownEndMillis = 0L;
        this.protectiveRageCooldownEndMillis = 0L;
        this.trueCompanionCooldownEndMillis = 0L;
        this.calmPresenceTicks = 0;
        this.protectiveRageRecentAttackers.clear();
    }

    private void resetSupportTalentEffectState() {
        this.carePackageCooldownEndMillis = 0L;
        this.carePackageCheckTicks = 0;
        this.carePackagePending = false;
        this.carePackagePendingStack = ItemStack.EMPTY;
        this.carePackageExpireGameTime = 0L;
        this.restoreAllSupportTradeSessions();
        this.sweetNegotiatorLastDebugTick.clear();
        this.potionSupportCooldownEndMillis = 0L;
        this.potionSupportCheckTicks = 0;
        this.clearPotionSupportPending();
        this.supportLastFoodExhaustion.clear();
        this.supportLastFoodLevel.clear();
        this.comfortingMealEndGameTime.clear();
        this.comfortingMealHealTicks.clear();
    }

    private void resetAdventureTalentEffectState() {
        this.monsterRemedyCooldownEndMillis = 0L;
        this.monsterRemedyImpactTicks = 0;
        this.monsterRemedyImpactPos = null;
        this.adventureDeepCaveActive.clear();
        this.adventureTravelingLastPos.clear();
        this.adventureTravelingSprintDistance.clear();
        this.adventureTravelingPaceActive.clear();
        this.adventureExplorerLastPos.clear();
        this.adventureExplorerClimbDistance.clear();
        this.adventureExplorerStepActive.clear();
    }

    public int getTalentBranchMask(String branch) {
        return switch (this.normalizeTalentBranch(branch)) {
            case "companionship" -> this.entityData.get(TALENT_COMPANIONSHIP_MASK);
            case "support" -> this.entityData.get(TALENT_SUPPORT_MASK);
            case "adventure" -> this.entityData.get(TALENT_ADVENTURE_MASK);
            default -> 0;
        };
    }

    private void setTalentBranchMask(String branch, int value) {
        final int safe = value & 0b111111;
        switch (this.normalizeTalentBranch(branch)) {
            case "companionship" -> this.entityData.set(TALENT_COMPANIONSHIP_MASK, safe);
            case "support" -> this.entityData.set(TALENT_SUPPORT_MASK, safe);
            case "adventure" -> this.entityData.set(TALENT_ADVENTURE_MASK, safe);
            default -> {
            }
        }
    }

    public boolean hasTalentUnlocked(String branch, int talentNumber) {
        if (talentNumber < 1 || talentNumber > 6) {
            return false;
        }
        final int bit = 1 << (talentNumber - 1);
        return (this.getTalentBranchMask(branch) & bit) != 0;
    }

    public boolean canUnlockTalent(String branch, int talentNumber) {
        if (!this.canUseTalentSystem()) {
            return false;
        }

        final String safeBranch = this.normalizeTalentBranch(branch);
        if (safeBranch.isBlank() || talentNumber < 1 || talentNumber > 6) {
            return false;
        }

        if (this.hasTalentUnlocked(safeBranch, talentNumber)) {
            return false;
        }

        if (this.getTalentPoints() <= 0) {
            return false;
        }

        return this.hasTalentPrerequisite(safeBranch, talentNumber);
    }

    private boolean hasTalentPrerequisite(String branch, int talentNumber) {
        return switch (talentNumber) {
            case 1 -> true;
            case 2, 3 -> this.hasTalentUnlocked(branch, 1);
            case 4 -> this.hasTalentUnlocked(branch, 2) && this.hasTalentUnlocked(branch, 3);
            case 5, 6 -> this.hasTalentUnlocked(branch, 4);
            default -> false;
        };
    }

    public int getUnlockedTalentCount() {
        return Integer.bitCount(this.getTalentBranchMask("companionship"))
                + Integer.bitCount(this.getTalentBranchMask("support"))
                + Integer.bitCount(this.getTalentBranchMask("adventure"));
    }

    public String getTalentName(String branch, int talentNumber) {
        final String safeBranch = this.normalizeTalentBranch(branch);
        return switch (safeBranch) {
            case "companionship" -> switch (talentNumber) {
                case 1 -> "Loyal Bond";
                case 2 -> "Calm Presence";
                case 3 -> "Steady Steps";
                case 4 -> "Reassuring Voice";
                case 5 -> "Protective Rage";
                case 6 -> "True Companion";
                default -> "Unknown Talent";
            };
            case "support" -> switch (talentNumber) {
                case 1 -> "Care Package";
                case 2 -> "Potion Support";
                case 3 -> "Gentle Encouragement";
                case 4 -> "Lucky Support";
                case 5 -> "Partner's Fortune";
                case 6 -> "Comforting Meal";
                default -> "Unknown Talent";
            };
            case "adventure" -> switch (talentNumber) {
                case 1 -> "Traveling Pace";
                case 2 -> "Explorer's Step";
                case 3 -> "River Crossing";
                case 4 -> "Rare Find";
                case 5 -> "Monster Remedy";
                case 6 -> "Deep Cave Vision";
                default -> "Unknown Talent";
            };
            default -> "Unknown Talent";
        };
    }

}
