package com.fenranor.girlfriend.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {

    private static final EntityDataAccessor<Float> FRIENDSHIP =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Boolean> STAYING =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> FOLLOWING =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<String> ACTIVE_TASK =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.STRING);

    private static final EntityDataAccessor<Integer> ACTIVE_TASK_PROGRESS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<String> CONVERSATION_MESSAGE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.STRING);

    private static final EntityDataAccessor<Integer> HUD_EVENT_COUNTER =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> HUD_FRIENDSHIP_DELTA =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Boolean> HUD_SHOW_PATIENCE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> ANGRY_AT_OWNER =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Integer> PATIENCE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> ANGRY_TICKS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Boolean> RELATIONSHIP_LOCKED =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<String> COMPANION_NAME =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.STRING);

    private static final EntityDataAccessor<Integer> SKIN_ID =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Boolean> HAS_HOME_VILLAGE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<BlockPos> HOME_VILLAGE_POS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BLOCK_POS);

    private static final EntityDataAccessor<Integer> PUNCH_ANIMATION_TICKS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<ItemStack> PARTNER_WEAPON =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);

    private static final EntityDataAccessor<ItemStack> PARTNER_PICKAXE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);

    private static final EntityDataAccessor<Boolean> MINING =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> MINING_HIDDEN =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Integer> RECENT_CONVERSATION_EVENTS =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> BEST_FRIEND_CURIOSITY =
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

    private static final EntityDataAccessor<Integer> TALENTS_UNLOCKED_TOTAL =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> TALENT_MISSION_UNLOCK_SNAPSHOT =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> TALENT_MISSION_REROLL_SET_INDEX =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> TALENT_MISSION_PROGRESS_0 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> TALENT_MISSION_PROGRESS_1 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> TALENT_MISSION_PROGRESS_2 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> TALENT_MISSION_PROGRESS_3 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> TALENT_COMPANIONSHIP_MASK =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> TALENT_SUPPORT_MASK =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> TALENT_ADVENTURE_MASK =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<ItemStack> GIFT_SLOT_0 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> GIFT_SLOT_1 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> GIFT_SLOT_2 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);

    public static final int MAX_FRIENDSHIP = 100;
    public static final int INTERACTION_UNLOCK_FRIENDSHIP = 100;
    public static final String DEFAULT_NAME = "Sierra";

    public static final String[] COMPANION_NAMES = {
            "Sierra",
            "Luna",
            "Mia",
            "Sofia",
            "Emma",
            "Valentina",
            "Camila",
            "Isabella",
            "Ava",
            "Zoe"
    };

    private static final String DRAGON_HEAD_TASK = "gateway_dragon_head";
    private static final String NETHER_STAR_TASK = "gateway_nether_star";
    private static final int HIT_PENALTY_RESET_TICKS = 600;
    private static final int ANGRY_DURATION_TICKS = 6000;
    private static final int MAX_PATIENCE = 100;
    private static final int PATIENCE_LOSS_PER_HIT = 20;
    private static final int FRIENDSHIP_AFTER_BREAKUP = 50;
    private static final int POST_BREAKUP_HIT_PENALTY = 10;
    private static final int MINING_REAL_WORK_TICKS = 12000;
    private static final double MINING_WALK_DISTANCE = 50.0D;
    private static final double MINING_TARGET_REACHED_DISTANCE = 3.0D;
    private static final double MINING_RETURN_DISTANCE = 30.0D;
    private static final double MINING_RETURN_COMPLETE_DISTANCE = 4.0D;
    private static final int MINING_WALK_MAX_TICKS = 1800;
    private static final int MINING_RETURN_MAX_TICKS = 1800;
    private static final int RECENT_CONVERSATION_EVENT_TICKS = 9600;
    // Bit flags stored in RECENT_CONVERSATION_EVENTS
    private static final int RECENT_HEART_BLOOM = 1;
    private static final int RECENT_MINING_RETURN = 2;
    private static final int RECENT_PICKAXE_BROKE = 4;
    private static final int RECENT_ARMOR_CHANGED = 8;
    private static final int RECENT_WEAPON_CHANGED = 16;
    private static final int RECENT_PICKAXE_CHANGED = 32;

    public static final double VILLAGE_HOME_RADIUS = 25.0D;

    private static final int ASSIGNED_MALE_FIRST_SPAWN_TICKS = 36000;
    private static final int ASSIGNED_MALE_COOLDOWN_TICKS = 12000;
    private static final int DOUBT_TRUTH_REMINDER_TICKS = 12000;
    private static final int DOUBT_TRUTH_LINE_DELAY_TICKS = 60;
    private static final int DOUBT_TRUTH_POST_DIALOGUE_HOLD_TICKS = 40;
    private static final int DOUBT_TRUTH_FIRST_LINE_TICK = 1;
    private static final int DOUBT_TRUTH_SECOND_LINE_TICK = 60;
    private static final int DOUBT_TRUTH_THIRD_LINE_TICK = 120;
    private static final int DOUBT_TRUTH_MALE_LINE_TICK = 180;
    private static final int DOUBT_TRUTH_WALK_START_TICKS = 220;
    private static final int DOUBT_TRUTH_WALK_TIMEOUT_TICKS = 500;
    private static final double DOUBT_TRUTH_DEPARTURE_DISTANCE = 30.0D;

    private static final long TALENT_MISSION_COOLDOWN_MILLIS = 3600000L;
    private static final int TALENT_MISSION_WITHER_TARGET = 3;
    private static final int TALENT_MISSION_MAX_TALENTS = 18;

    private static final int ASSIGNED_MALE_VISIT_GAIN_TARGET = 10;
    private static final double ASSIGNED_MALE_NEAR_RANGE = 10.0D;
    private static final double ASSIGNED_MALE_SPAWN_DISTANCE = 10.0D;

    @Nullable
    private UUID ownerUUID;
    private String ownerName = "";
    private final Set<String> completedTasks = new HashSet<>();

    private boolean loadingFromNbt = false;
    private int clientLastHudEvent = 0;

    private int lastHitPenalty = 0;
    private long lastHitGameTime = -100000L;
    private long lastPatienceChatMessageGameTime = -100000L;
    private boolean angryTalkMessageShown = false;
    private boolean relationshipLockedMessageShown = false;

    private boolean postPatienceBreakupActive = false;
    private boolean postBreakupPushingMessageShown = false;
    private boolean postBreakupRecognizeMessageShown = false;

    private int voicePatternTimer = 140;
    private int normalVoiceCountBeforeGiggle = 0;
    private int giggleLockTicks = 0;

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
    private long lastMiningBusyMessageGameTime = -100000L;
    private int recentConversationEventTicks = 0;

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
    @Nullable
    private UUID activeAssignedMaleUUID = null;

    private boolean assignedMaleRevengeTriggeredByDeath = false;
    private boolean doubt100EquipmentDropped = false;
    private boolean doubtTruthReminderSent = false;
    private int doubtTruthTicks = 0;
    private int doubtTruthSceneTicks = 0;
    @Nullable
    private BlockPos doubtTruthDepartureTarget = null;

    private long talentMissionCooldownEndMillis = 0L;
    private int talentMissionSyncTicks = 0;
    @Nullable
    private Vec3 talentMissionLastTravelPos = null;
    private int talentMissionTravelTicks = 0;
    private long talentMissionLastNightCountedDay = Long.MIN_VALUE;
    private boolean talentMissionSleepCounted = false;

    private long loyalBondCooldownEndMillis = 0L;
    private long reassuringVoiceCooldownEndMillis = 0L;
    private long protectiveRageCooldownEndMillis = 0L;
    private long trueCompanionCooldownEndMillis = 0L;
    private int calmPresenceTicks = 0;
    private final Map<UUID, Long> protectiveRageRecentAttackers = new HashMap<>();

    private long carePackageCooldownEndMillis = 0L;
    private int carePackageCheckTicks = 0;
    private boolean carePackagePending = false;
    @Nullable
    private ItemStack carePackagePendingStack = ItemStack.EMPTY;
    private long carePackageExpireGameTime = 0L;

    private long potionSupportCooldownEndMillis = 0L;
    private int potionSupportCheckTicks = 0;
    private boolean potionSupportPending = false;
    @Nullable
    private ItemStack potionSupportPendingStack = ItemStack.EMPTY;
    private long potionSupportExpireGameTime = 0L;

    private final Map<UUID, SupportTradeSession> supportTradeSessions = new HashMap<>();
    private final Map<UUID, Long> sweetNegotiatorLastDebugTick = new HashMap<>();
    private final Map<UUID, Float> supportLastFoodExhaustion = new HashMap<>();
    private final Map<UUID, Integer> supportLastFoodLevel = new HashMap<>();
    private final Map<UUID, Long> comfortingMealEndGameTime = new HashMap<>();
    private final Map<UUID, Integer> comfortingMealHealTicks = new HashMap<>();

    private long monsterRemedyCooldownEndMillis = 0L;
    private int monsterRemedyImpactTicks = 0;
    @Nullable
    private Vec3 monsterRemedyImpactPos = null;
    private int monsterRemedyBraveryTicks = 0;
    private final Set<String> adventureRareFindOpenedContainers = new HashSet<>();
    private final Map<UUID, Boolean> adventureDeepCaveActive = new HashMap<>();
    private final Map<UUID, Vec3> adventureTravelingLastPos = new HashMap<>();
    private final Map<UUID, Double> adventureTravelingSprintDistance = new HashMap<>();
    private final Map<UUID, Boolean> adventureTravelingPaceActive = new HashMap<>();
    private final Map<UUID, Vec3> adventureExplorerLastPos = new HashMap<>();
    private final Map<UUID, Double> adventureExplorerClimbDistance = new HashMap<>();
    private final Map<UUID, Boolean> adventureExplorerStepActive = new HashMap<>();

    private static final double COMPANIONSHIP_EFFECT_RADIUS = 10.0D;
    private static final double COMPANIONSHIP_EFFECT_RADIUS_SQR =
            COMPANIONSHIP_EFFECT_RADIUS * COMPANIONSHIP_EFFECT_RADIUS;
    private static final long LOYAL_BOND_COOLDOWN_MILLIS = 45000L;
    private static final long REASSURING_VOICE_COOLDOWN_MILLIS = 120000L;
    private static final long PROTECTIVE_RAGE_COOLDOWN_MILLIS = 600000L;
    private static final long TRUE_COMPANION_COOLDOWN_MILLIS = 1800000L;
    private static final long PROTECTIVE_RAGE_ATTACK_WINDOW_MILLIS = 8000L;
    private static final int TICKS_PER_SECOND = 20;

    private static final double SUPPORT_EFFECT_RADIUS = 10.0D;
    private static final double SUPPORT_EFFECT_RADIUS_SQR =
            SUPPORT_EFFECT_RADIUS * SUPPORT_EFFECT_RADIUS;

    private static final long CARE_PACKAGE_COOLDOWN_MILLIS = 600000L;
    private static final int CARE_PACKAGE_CHECK_INTERVAL_TICKS = 100;
    private static final long CARE_PACKAGE_DELIVERY_EXPIRE_TICKS = 600L;
    private static final double CARE_PACKAGE_DELIVERY_DISTANCE = 2.0D;
    private static final double CARE_PACKAGE_DELIVERY_DISTANCE_SQR =
            CARE_PACKAGE_DELIVERY_DISTANCE * CARE_PACKAGE_DELIVERY_DISTANCE;

    private static final long POTION_SUPPORT_COOLDOWN_MILLIS = 300000L;
    private static final int POTION_SUPPORT_CHECK_INTERVAL_TICKS = 100;
    private static final long POTION_SUPPORT_DELIVERY_EXPIRE_TICKS = 600L;
    private static final double POTION_SUPPORT_DELIVERY_DISTANCE = 3.0D;
    private static final double POTION_SUPPORT_DELIVERY_DISTANCE_SQR =
            POTION_SUPPORT_DELIVERY_DISTANCE * POTION_SUPPORT_DELIVERY_DISTANCE;

    private static final long COMFORTING_MEAL_DURATION_TICKS = 600L;
    private static final int COMFORTING_MEAL_EXTRA_HEAL_INTERVAL_TICKS = 80;

    private static final double ADVENTURE_EFFECT_RADIUS = 10.0D;
    private static final double ADVENTURE_EFFECT_RADIUS_SQR =
            ADVENTURE_EFFECT_RADIUS * ADVENTURE_EFFECT_RADIUS;
    private static final long MONSTER_REMEDY_COOLDOWN_MILLIS = 60000L;
    private static final int MONSTER_REMEDY_IMPACT_DELAY_TICKS = 12;
    private static final double MONSTER_REMEDY_TARGET_RADIUS = 10.0D;
    private static final double MONSTER_REMEDY_SPLASH_RADIUS = 3.0D;
    private static final float MONSTER_REMEDY_DAMAGE = 4.0F;
    private static final int MONSTER_REMEDY_BRAVERY_TICKS = 45;
    private static final double ADVENTURE_TRAVELING_FOLLOW_ASSIST_DISTANCE_SQR = 20.25D;

    private static class SupportTradeSession {
        final ServerPlayer player;
        final Object menu;
        final Object offers;
        final Map<Object, Integer> originalSpecialPrices = new IdentityHashMap<>();
        final Map<Object, Integer> originalCostBCounts = new IdentityHashMap<>();
        final Map<Object, Object> originalCostBObjects = new IdentityHashMap<>();
        long lastRefreshGameTime = 0L;
        boolean debugSent = false;

        SupportTradeSession(ServerPlayer player, Object menu, Object offers) {
            this.player = player;
            this.menu = menu;
            this.offers = offers;
        }
    }

}
