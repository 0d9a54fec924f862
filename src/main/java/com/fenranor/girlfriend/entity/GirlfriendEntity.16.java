package com.fenranor.girlfriend.entity;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {
    private static final EntityDataAccessor<Boolean> ANGRY_AT_OWNER = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> PATIENCE = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANGRY_TICKS = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RELATIONSHIP_LOCKED = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<ItemStack> PARTNER_WEAPON = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> PARTNER_PICKAXE = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Boolean> MINING = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> MINING_HIDDEN = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> RECENT_CONVERSATION_EVENTS = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TALENT_POINTS = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    @Nullable
    private UUID ownerUUID;
    private String ownerName = "";
    private final Set<String> completedTasks = new HashSet<>();
    private boolean loadingFromNbt = false;
    private int lastHitPenalty = 0;
    private long lastHitGameTime = -100000L;
    private boolean angryTalkMessageShown = false;
    private boolean relationshipLockedMessageShown = false;
    private boolean postPatienceBreakupActive = false;
    private boolean postBreakupPushingMessageShown = false;
    private boolean postBreakupRecognizeMessageShown = false;
    private int miningWorkTicks = 0;
    private int miningWalkTicks = 0;
    private boolean miningDisappeared = false;
    private boolean miningReturning = false;
    private int miningReturnTicks = 0;
    @Nullable private BlockPos miningStartPos = null;
    @Nullable private BlockPos miningTargetPos = null;
    @Nullable private BlockPos miningReturnSpawnPos = null;
    private int recentConversationEventTicks = 0;

    // MAL 1: masculino secundario asignado al llegar a 100 de amistad.
    private boolean assignedMaleInitialized = false;
    private String assignedMaleName = "";
    private int assignedMaleSkinId = 0;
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

    // Estado persistente del sistema de duda.
    private boolean doubt100EquipmentDropped = false;
    private boolean doubtTruthReminderSent = false;
    private int doubtTruthTicks = 0;
    private int doubtTruthSceneTicks = 0;
    @Nullable private BlockPos doubtTruthDepartureTarget = null;

    // Cooldowns y estados del árbol de talentos.
    private long talentMissionCooldownEndMillis = 0L;
    private long loyalBondCooldownEndMillis = 0L;
    private long reassuringVoiceCooldownEndMillis = 0L;
    private long protectiveRageCooldownEndMillis = 0L;
    private long trueCompanionCooldownEndMillis = 0L;
    private long carePackageCooldownEndMillis = 0L;
    private boolean carePackagePending = false;
    @Nullable private ItemStack carePackagePendingStack = ItemStack.EMPTY;
    private long carePackageExpireGameTime = 0L;
    private long potionSupportCooldownEndMillis = 0L;
    private long monsterRemedyCooldownEndMillis = 0L;
    private int monsterRemedyImpactTicks = 0;
    @Nullable private Vec3 monsterRemedyImpactPos = null;
    private int giftAcceptanceTicks = 0;
    private int giftAcceptanceSlot = -1;
    private final Set<String> playedGiftDialogueItems = new HashSet<>();

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.loadingFromNbt = true;

        // Sin nombre guardado se usa el perfil por defecto.
        if (tag.contains("CompanionName")) {
            int savedSkinId = tag.contains("SkinId") ? tag.getInt("SkinId") : 0;
            setCompanionProfile(tag.getString("CompanionName"), savedSkinId);
        } else {
            setCompanionProfile("Sierra", 0);
        }
        if (tag.contains("Friendship")) setFriendship(tag.getFloat("Friendship"));
        setStaying(tag.getBoolean("Staying"));
        setFollowing(tag.getBoolean("Following"));
        setActiveTaskId(tag.getString("ActiveTask"));
        if (tag.contains("ActiveTaskProgress")) setActiveTaskProgress(tag.getInt("ActiveTaskProgress"));
        if (tag.contains("ConversationMessage")) setConversationMessage(tag.getString("ConversationMessage"));
        completedTasks.clear();
        String done = tag.getString("CompletedTasks");
        if (!done.isBlank()) completedTasks.addAll(Arrays.asList(done.split(",")));
        if (tag.contains("LastHitPenalty")) lastHitPenalty = tag.getInt("LastHitPenalty");
        if (tag.contains("LastHitGameTime")) lastHitGameTime = tag.getLong("LastHitGameTime");
        if (tag.contains("AngryAtOwner")) entityData.set(ANGRY_AT_OWNER, tag.getBoolean("AngryAtOwner"));
        if (tag.contains("Patience")) entityData.set(PATIENCE, Math.max(0, Math.min(100, tag.getInt("Patience"))));
        if (tag.contains("AngryTicks")) entityData.set(ANGRY_TICKS, Math.max(0, tag.getInt("AngryTicks")));
        if (tag.contains("RelationshipLocked")) entityData.set(RELATIONSHIP_LOCKED, tag.getBoolean("RelationshipLocked"));
        if (tag.contains("Mining")) entityData.set(MINING, tag.getBoolean("Mining"));
        if (tag.contains("MiningHidden")) entityData.set(MINING_HIDDEN, tag.getBoolean("MiningHidden"));
        if (tag.contains("RecentConversationEvents")) entityData.set(RECENT_CONVERSATION_EVENTS, tag.getInt("RecentConversationEvents"));
        if (tag.contains("BestFriendCuriosity")) setBestFriendCuriosity(tag.getInt("BestFriendCuriosity"));
        if (tag.contains("AssignedMaleInitialized")) assignedMaleInitialized = tag.getBoolean("AssignedMaleInitialized");
        if (tag.contains("AssignedMaleName")) assignedMaleName = tag.getString("AssignedMaleName");
        if (tag.contains("AssignedMaleSkinId")) assignedMaleSkinId = Math.max(0, Math.min(11, tag.getInt("AssignedMaleSkinId")));
        if (tag.contains("AssignedMaleSuspicion")) assignedMaleSuspicion = Math.max(0, Math.min(100, tag.getInt("AssignedMaleSuspicion")));
        if (tag.contains("AssignedMaleVisitProgress")) assignedMaleVisitProgress = Math.max(0, Math.min(10, tag.getInt("AssignedMaleVisitProgress")));
        if (tag.contains("AssignedMaleFirstSpawnTimer")) assignedMaleFirstSpawnTimer = tag.getInt("AssignedMaleFirstSpawnTimer");
        if (tag.contains("AssignedMaleCooldownTimer")) assignedMaleCooldownTimer = Math.max(0, tag.getInt("AssignedMaleCooldownTimer"));
        if (tag.contains("AssignedMaleDefeated")) assignedMaleDefeated = tag.getBoolean("AssignedMaleDefeated");
        if (tag.contains("AssignedMaleFirstIntroComplete")) assignedMaleFirstIntroComplete = tag.getBoolean("AssignedMaleFirstIntroComplete");
        if (tag.contains("AssignedMaleVisitPendingForMining")) assignedMaleVisitPendingForMining = tag.getBoolean("AssignedMaleVisitPendingForMining");
        if (tag.contains("AssignedMaleVisitPausedForMining")) assignedMaleVisitPausedForMining = tag.getBoolean("AssignedMaleVisitPausedForMining");
        if (tag.contains("AssignedMaleVisitResumeActivated")) assignedMaleVisitResumeActivated = tag.getBoolean("AssignedMaleVisitResumeActivated");
        if (tag.contains("AssignedMaleRevengeTriggeredByDeath")) assignedMaleRevengeTriggeredByDeath = tag.getBoolean("AssignedMaleRevengeTriggeredByDeath");
        if (assignedMaleDefeated) {
            assignedMaleVisitPendingForMining = false;
            assignedMaleVisitPausedForMining = false;
            assignedMaleVisitResumeActivated = false;
        } else if (assignedMaleVisitPausedForMining) {
            assignedMaleVisitPendingForMining = true;
        } else {
            assignedMaleVisitResumeActivated = false;
        }
        if (tag.contains("DoubtActive")) setDoubtActive(tag.getBoolean("DoubtActive"));
        if (tag.contains("Doubt")) setDoubt(tag.getInt("Doubt"));
        if (tag.contains("DoubtPointOfNoReturn")) setDoubtPointOfNoReturn(tag.getBoolean("DoubtPointOfNoReturn"));
        if (tag.contains("DoubtTruthForcedTalk")) setDoubtTruthForcedTalk(tag.getBoolean("DoubtTruthForcedTalk"));
        if (tag.contains("DoubtTruthSceneActive")) setDoubtTruthSceneActive(tag.getBoolean("DoubtTruthSceneActive"));
        if (tag.contains("DoubtTruthFinished")) setDoubtTruthFinished(tag.getBoolean("DoubtTruthFinished"));
        if (tag.contains("TalentPoints")) entityData.set(TALENT_POINTS, Math.max(0, tag.getInt("TalentPoints")));
        if (tag.contains("TalentsUnlockedTotal")) setTalentsUnlockedTotal(tag.getInt("TalentsUnlockedTotal"));
        if (tag.contains("TalentMissionUnlockSnapshot")) {
            setTalentMissionUnlockSnapshot(tag.getInt("TalentMissionUnlockSnapshot"));
        } else {
            // Sin instantánea guardada, la primera rotación usará los talentos actuales.
            setTalentMissionUnlockSnapshot(Math.min(getTalentsUnlockedTotal(), 17));
        }
        if (tag.contains("TalentMissionRerollSetIndex")) {
            setTalentMissionRerollSetIndex(tag.getInt("TalentMissionRerollSetIndex"));
        } else {
            setTalentMissionRerollSetIndex(0);
        }
        if (tag.contains("TalentMissionProgress0")) setTalentMissionProgress(0, tag.getInt("TalentMissionProgress0"));
        if (tag.contains("TalentMissionProgress1")) setTalentMissionProgress(1, tag.getInt("TalentMissionProgress1"));
        if (tag.contains("TalentMissionProgress2")) setTalentMissionProgress(2, tag.getInt("TalentMissionProgress2"));
        if (tag.contains("TalentMissionProgress3")) setTalentMissionProgress(3, tag.getInt("TalentMissionProgress3"));
        // Compatibilidad con las claves antiguas de misiones fijas.
        if (!tag.contains("TalentMissionProgress0")) {
            if (tag.getBoolean("TalentMissionWardenDone")) setTalentMissionProgress(0, getActiveTalentMission(0).target());
            if (tag.contains("TalentMissionWitherKills")) setTalentMissionProgress(1, Math.max(0, tag.getInt("TalentMissionWitherKills")));
            if (tag.getBoolean("TalentMissionElytraDone")) setTalentMissionProgress(2, getActiveTalentMission(2).target());
            if (tag.getBoolean("TalentMissionNetherStarDone")) setTalentMissionProgress(3, getActiveTalentMission(3).target());
        }
        if (tag.contains("TalentMissionCooldownEndMillis")) talentMissionCooldownEndMillis = Math.max(0L, tag.getLong("TalentMissionCooldownEndMillis"));
        if (tag.contains("TalentCompanionshipMask")) setTalentBranchMask("companionship", tag.getInt("TalentCompanionshipMask"));
        if (tag.contains("TalentSupportMask")) setTalentBranchMask("support", tag.getInt("TalentSupportMask"));
        if (tag.contains("TalentAdventureMask")) setTalentBranchMask("adventure", tag.getInt("TalentAdventureMask"));
        if (tag.contains("LoyalBondCooldownEndMillis")) loyalBondCooldownEndMillis = Math.max(0L, tag.getLong("LoyalBondCooldownEndMillis"));
        if (tag.contains("ReassuringVoiceCooldownEndMillis")) reassuringVoiceCooldownEndMillis = Math.max(0L, tag.getLong("ReassuringVoiceCooldownEndMillis"));
        if (tag.contains("ProtectiveRageCooldownEndMillis")) protectiveRageCooldownEndMillis = Math.max(0L, tag.getLong("ProtectiveRageCooldownEndMillis"));
        if (tag.contains("TrueCompanionCooldownEndMillis")) trueCompanionCooldownEndMillis = Math.max(0L, tag.getLong("TrueCompanionCooldownEndMillis"));
        if (tag.contains("CarePackageCooldownEndMillis")) carePackageCooldownEndMillis = Math.max(0L, tag.getLong("CarePackageCooldownEndMillis"));
        if (tag.contains("PotionSupportCooldownEndMillis")) potionSupportCooldownEndMillis = Math.max(0L, tag.getLong("PotionSupportCooldownEndMillis"));
        if (tag.contains("MonsterRemedyCooldownEndMillis")) monsterRemedyCooldownEndMillis = Math.max(0L, tag.getLong("MonsterRemedyCooldownEndMillis"));
        // Los cooldowns se conservan; los estados pendientes de los talentos activos se limpian al cargar.
        monsterRemedyImpactTicks = 0;
        monsterRemedyImpactPos = null;
        carePackagePending = false;
        carePackagePendingStack = ItemStack.EMPTY;
        carePackageExpireGameTime = 0L;
        clearPotionSupportPending();

        syncTalentMissionCooldownSeconds();
        if (tag.contains("DoubtTruthReminderSent")) doubtTruthReminderSent = tag.getBoolean("DoubtTruthReminderSent");
        if (tag.contains("DoubtTruthTicks")) doubtTruthTicks = Math.max(0, tag.getInt("DoubtTruthTicks"));
        if (tag.contains("DoubtTruthSceneTicks")) doubtTruthSceneTicks = Math.max(0, tag.getInt("DoubtTruthSceneTicks"));
        if (tag.contains("DoubtTruthDepartureTarget")) doubtTruthDepartureTarget = BlockPos.of(tag.getLong("DoubtTruthDepartureTarget"));
        if (tag.contains("Doubt100EquipmentDropped")) doubt100EquipmentDropped = tag.getBoolean("Doubt100EquipmentDropped");
        if (!isDoubtPointOfNoReturn() && (!isDoubtActive() || getDoubt() < 100)) {
            doubt100EquipmentDropped = false;
        }
        playedGiftDialogueItems.clear();
        String playedGifts = tag.getString("PlayedGiftDialogueItems");
        if (!playedGifts.isBlank()) playedGiftDialogueItems.addAll(Arrays.asList(playedGifts.split(",")));
        clearPartnerGiftSlots();
        giftAcceptanceTicks = 0;
        giftAcceptanceSlot = -1;
        if (tag.hasUUID("ActiveAssignedMaleUUID")) activeAssignedMaleUUID = tag.getUUID("ActiveAssignedMaleUUID");
        if (tag.contains("RecentConversationEventTicks")) recentConversationEventTicks = Math.max(0, tag.getInt("RecentConversationEventTicks"));
        if (tag.contains("MiningWorkTicks")) {
            miningWorkTicks = Math.max(0, tag.getInt("MiningWorkTicks"));
        } else if (tag.contains("MiningPreviewTicks")) {
            // Migración desde la clave antigua.
            miningWorkTicks = Math.max(0, tag.getInt("MiningPreviewTicks"));
        }
        if (tag.contains("MiningWalkTicks")) miningWalkTicks = Math.max(0, tag.getInt("MiningWalkTicks"));
        if (tag.contains("MiningDisappeared")) miningDisappeared = tag.getBoolean("MiningDisappeared");
        if (tag.contains("MiningReturning")) miningReturning = tag.getBoolean("MiningReturning");
        if (tag.contains("MiningReturnTicks")) miningReturnTicks = Math.max(0, tag.getInt("MiningReturnTicks"));
        if (tag.contains("MiningReturnSpawnPos")) miningReturnSpawnPos = BlockPos.of(tag.getLong("MiningReturnSpawnPos"));
        if (tag.contains("MiningStartPos")) miningStartPos = BlockPos.of(tag.getLong("MiningStartPos"));
        if (tag.contains("MiningTargetPos")) miningTargetPos = BlockPos.of(tag.getLong("MiningTargetPos"));
        if (isMining() && miningDisappeared && !miningReturning) {
            setMiningHidden(true);
            setInvisible(true);
            setNoAi(true);
        } else if (isMining() && miningReturning) {
            setMiningHidden(false);
            setInvisible(false);
            setNoAi(false);
        } else if (!isMining()) {
            setMiningHidden(false);
        }
        if (tag.contains("AngryTalkMessageShown")) angryTalkMessageShown = tag.getBoolean("AngryTalkMessageShown");
        if (tag.contains("RelationshipLockedMessageShown")) relationshipLockedMessageShown = tag.getBoolean("RelationshipLockedMessageShown");
        if (tag.contains("PostPatienceBreakupActive")) postPatienceBreakupActive = tag.getBoolean("PostPatienceBreakupActive");
        if (tag.contains("PostBreakupPushingMessageShown")) postBreakupPushingMessageShown = tag.getBoolean("PostBreakupPushingMessageShown");
        if (tag.contains("PostBreakupRecognizeMessageShown")) postBreakupRecognizeMessageShown = tag.getBoolean("PostBreakupRecognizeMessageShown");
        if (tag.getBoolean("HasHomeVillage") && tag.contains("HomeVillagePos")) {
            setHomeVillage(BlockPos.of(tag.getLong("HomeVillagePos")));
        } else {
            setHomeVillage(null);
        }
        if (tag.hasUUID("OwnerUUID")) ownerUUID = tag.getUUID("OwnerUUID");
        ownerName = tag.getString("OwnerName");

        // Arma de la compañera; solo se restaura si está permitida.
        ItemStack restoredWeapon = ItemStack.EMPTY;
        if (tag.contains("PartnerWeapon")) {
            restoredWeapon = ItemStack.parseOptional(this.registryAccess(), tag.getCompound("PartnerWeapon"));
        } else {
            // Sin arma guardada se toma la de la mano principal.
            restoredWeapon = this.getMainHandItem().copy();
        }
        if (this.isAllowedPartnerWeapon(restoredWeapon)) {
            this.entityData.set(PARTNER_WEAPON, restoredWeapon.copy());
        } else {
            this.entityData.set(PARTNER_WEAPON, ItemStack.EMPTY);
        }

        // El pico solo se restaura si no hay arma y está permitido.
        ItemStack restoredPickaxe = ItemStack.EMPTY;
        if (tag.contains("PartnerPickaxe")) {
            restoredPickaxe = ItemStack.parseOptional(this.registryAccess(), tag.getCompound("PartnerPickaxe"));
        }
        if (getPartnerWeapon().isEmpty() && isAllowedPartnerPickaxe(restoredPickaxe)) {
            this.entityData.set(PARTNER_PICKAXE, restoredPickaxe.copy());
        } else {
            this.entityData.set(PARTNER_PICKAXE, ItemStack.EMPTY);
        }

        enforceDoubtPointOfNoReturn();
        syncPartnerToolVisual();
        this.loadingFromNbt = false;

        // Iniciar MAL 1 si cargamos una partida ya superada.
        if (getFriendship() >= 100 && !assignedMaleInitialized) ensureAssignedMaleCycleStarted();
        syncActiveTaskWithCurrentStage(false);
        updateDisplayName();
    }

    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

}
