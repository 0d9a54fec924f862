package com.fenranor.girlfriend.entity;

import com.fenranor.girlfriend.client.ClientGuiOpener;
import com.fenranor.girlfriend.client.RelationshipHud;
import com.fenranor.girlfriend.entity.ai.FollowOwnerGoal;
import com.fenranor.girlfriend.entity.ai.ReturnToVillageGoal;
import com.fenranor.girlfriend.init.ModEntities;
import com.fenranor.girlfriend.init.ModItems;
import com.fenranor.girlfriend.init.ModSounds;
import com.fenranor.girlfriend.util.ModChat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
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
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {

    /**
     * Synced to clients. The exact float is kept, while most checks use the rounded value.
     */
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

    /**
     * Increased for each HUD event so that clients can detect every event.
     */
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

    /**
     * Total rewards at the time the current set was generated; this picks the mission tier.
     */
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

    /**
     * The three displayed gift slots.
     */
    private static final EntityDataAccessor<ItemStack> GIFT_SLOT_0 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> GIFT_SLOT_1 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> GIFT_SLOT_2 =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);

    public static final int MAX_FRIENDSHIP = 100;
    /**
     * Equal to MAX_FRIENDSHIP, so the menu unlocks only at Partner.
     */
    public static final int INTERACTION_UNLOCK_FRIENDSHIP = 100;
    public static final String DEFAULT_NAME = "Sierra";

    /**
     * The index doubles as the skin id in setRandomCompanionProfile, keeping each name paired with
     * its skin; getSkinId clamps to this array's length.
     */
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
    /**
     * 9600 ticks is 8 minutes.
     */
    private static final int RECENT_CONVERSATION_EVENT_TICKS = 9600;
    // Bit flags stored in RECENT_CONVERSATION_EVENTS
    private static final int RECENT_HEART_BLOOM = 1;
    private static final int RECENT_MINING_RETURN = 2;
    private static final int RECENT_PICKAXE_BROKE = 4;
    private static final int RECENT_ARMOR_CHANGED = 8;
    private static final int RECENT_WEAPON_CHANGED = 16;
    private static final int RECENT_PICKAXE_CHANGED = 32;

    public static final double VILLAGE_HOME_RADIUS = 25.0D;

    /**
     * 36000 ticks is 30 minutes; 12000 is 10 minutes.
     */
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

    /**
     * One real hour.
     */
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
    /**
     * Starts far in the past so the first busy line is never throttled.
     */
    private long lastMiningBusyMessageGameTime = -100000L;
    private int recentConversationEventTicks = 0;

    private boolean assignedMaleInitialized = false;
    private String assignedMaleName = "";
    private int assignedMaleSkinId = 0;
    private int assignedMaleSuspicion = 0;
    private int assignedMaleVisitProgress = 0;
    /**
     * -1 means the cycle has not started yet.
     */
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
    /**
     * Long.MIN_VALUE means no night has been counted yet.
     */
    private long talentMissionLastNightCountedDay = Long.MIN_VALUE;
    private boolean talentMissionSleepCounted = false;

    private long loyalBondCooldownEndMillis = 0L;
    private long reassuringVoiceCooldownEndMillis = 0L;
    private long protectiveRageCooldownEndMillis = 0L;
    private long trueCompanionCooldownEndMillis = 0L;
    private int calmPresenceTicks = 0;
    /**
     * Maps each attacker UUID to its last hit time, for Protective Rage.
     */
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

    /**
     * Keyed by player UUID.
     */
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
    /**
     * Wall-clock cooldowns in milliseconds: 45 s, 2 min, 10 min and 30 min. Attackers are counted
     * within an 8 s window.
     */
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

    /**
     * State for one player's open trade screen. The maps are identity maps keyed by offer object
     * and hold the values seen before any discount, so those values can be restored later.
     */
    private static class SupportTradeSession {
        final ServerPlayer player;
        final Object menu;
        final Object offers;
        final Map<Object, Integer> originalSpecialPrices = new IdentityHashMap<>();
        final Map<Object, Integer> originalCostBCounts = new IdentityHashMap<>();
        final Map<Object, Object> originalCostBObjects = new IdentityHashMap<>();
        /**
         * Game time of the last offers resend; this drives the forced refresh every 20 ticks.
         */
        long lastRefreshGameTime = 0L;
        /**
         * The summary chat line is sent only once per session.
         */
        boolean debugSent = false;

        SupportTradeSession(ServerPlayer player, Object menu, Object offers) {
            this.player = player;
            this.menu = menu;
            this.offers = offers;
        }
    }

    private static final double ADVENTURE_TRAVELING_REQUIRED_SPRINT_DISTANCE = 50.0D;
    private static final double ADVENTURE_EXPLORER_REQUIRED_CLIMB_DISTANCE = 20.0D;
    private static final double ADVENTURE_MIN_MOVEMENT_PER_TICK_SQR = 0.000009D;

    private static final int GIFT_ACCEPTANCE_ANIMATION_TICKS = 20;
    /**
     * The number of remembered gift request ids kept per player.
     */
    private static final int MAX_RECENT_GIFT_REQUESTS_PER_PLAYER = 32;

    private int giftAcceptanceTicks = 0;
    private int giftAcceptanceSlot = -1;
    private final Set<String> playedGiftDialogueItems = new HashSet<>();
    private final Map<UUID, ArrayDeque<UUID>> processedGiftRequests = new HashMap<>();

    /**
     * Doors are allowed so she can path through buildings. The name tag is set immediately from
     * the synced defaults.
     */
    public GirlfriendEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);

        if (this.getNavigation() instanceof GroundPathNavigation groundNavigation) {
            groundNavigation.setCanOpenDoors(true);
            groundNavigation.setCanPassDoors(true);
        }

        updateDisplayName();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Villager.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0);
    }

    /**
     * Lower numbers take priority: floating, then fleeing, following the owner, returning home,
     * and looking around last.
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();

        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new ArmedAwareAvoidMonsterGoal(Monster.class, 5.0F, 1.25D, 1.55D));
        this.goalSelector.addGoal(2, new FollowOwnerGoal(this, 1.15, 3.0F, 10.0F, 20.0F));
        this.goalSelector.addGoal(3, new ReturnToVillageGoal(this, 1.00));
        this.goalSelector.addGoal(6, new SafeLookAtPlayerGoal(Player.class, 8.0F));
        this.goalSelector.addGoal(7, new SafeRandomLookAroundGoal());
    }

    /**
     * Every accessor declared above needs a default value here.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);

        builder.define(FRIENDSHIP, 0.0F);
        builder.define(STAYING, false);
        builder.define(FOLLOWING, false);
        builder.define(ACTIVE_TASK, "");
        builder.define(ACTIVE_TASK_PROGRESS, 0);
        builder.define(CONVERSATION_MESSAGE, "");
        builder.define(HUD_EVENT_COUNTER, 0);
        builder.define(HUD_FRIENDSHIP_DELTA, 0);
        builder.define(HUD_SHOW_PATIENCE, false);
        builder.define(ANGRY_AT_OWNER, false);
        builder.define(PATIENCE, MAX_PATIENCE);
        builder.define(ANGRY_TICKS, 0);
        builder.define(RELATIONSHIP_LOCKED, false);
        builder.define(COMPANION_NAME, "Sierra");
        builder.define(SKIN_ID, 0);
        builder.define(HAS_HOME_VILLAGE, false);
        builder.define(HOME_VILLAGE_POS, BlockPos.ZERO);
        builder.define(PUNCH_ANIMATION_TICKS, 0);
        builder.define(PARTNER_WEAPON, ItemStack.EMPTY);
        builder.define(PARTNER_PICKAXE, ItemStack.EMPTY);
        builder.define(MINING, false);
        builder.define(MINING_HIDDEN, false);
        builder.define(RECENT_CONVERSATION_EVENTS, 0);
        builder.define(BEST_FRIEND_CURIOSITY, 0);

        builder.define(DOUBT_ACTIVE, false);
        builder.define(DOUBT, 0);
        builder.define(DOUBT_POINT_OF_NO_RETURN, false);
        builder.define(DOUBT_TRUTH_FORCED_TALK, false);
        builder.define(DOUBT_TRUTH_SCENE_ACTIVE, false);
        builder.define(DOUBT_TRUTH_FINISHED, false);

        builder.define(TALENT_POINTS, 0);
        builder.define(TALENT_MISSION_WARDEN_DONE, false);
        builder.define(TALENT_MISSION_WITHER_KILLS, 0);
        builder.define(TALENT_MISSION_ELYTRA_DONE, false);
        builder.define(TALENT_MISSION_NETHER_STAR_DONE, false);
        builder.define(TALENT_MISSION_COOLDOWN_SECONDS, 0);
        builder.define(TALENTS_UNLOCKED_TOTAL, 0);
        builder.define(TALENT_MISSION_UNLOCK_SNAPSHOT, 0);
        builder.define(TALENT_MISSION_REROLL_SET_INDEX, 0);
        builder.define(TALENT_MISSION_PROGRESS_0, 0);
        builder.define(TALENT_MISSION_PROGRESS_1, 0);
        builder.define(TALENT_MISSION_PROGRESS_2, 0);
        builder.define(TALENT_MISSION_PROGRESS_3, 0);
        builder.define(TALENT_COMPANIONSHIP_MASK, 0);
        builder.define(TALENT_SUPPORT_MASK, 0);
        builder.define(TALENT_ADVENTURE_MASK, 0);

        builder.define(GIFT_SLOT_0, ItemStack.EMPTY);
        builder.define(GIFT_SLOT_1, ItemStack.EMPTY);
        builder.define(GIFT_SLOT_2, ItemStack.EMPTY);
    }

    /**
     * Rounded view of the exact value: 84.5 reads as 85 and 84.4 as 84. Threshold checks that use
     * this method therefore round, while the stage name uses the exact value.
     */
    public int getFriendship() {
        return Math.round(this.entityData.get(FRIENDSHIP));
    }

    public float getFriendshipExact() {
        return this.entityData.get(FRIENDSHIP);
    }

    /**
     * Clamps the value to 0..100 and refreshes the name tag. Stage-change handling is skipped
     * while loading, so restoring a save does not clear tasks or stop following.
     */
    public void setFriendship(float value) {
        float oldValue = getFriendshipExact();
        String oldStage = getRelationshipStageForValue(oldValue);

        float newValue = Math.max(0.0F, Math.min(MAX_FRIENDSHIP, value));
        this.entityData.set(FRIENDSHIP, newValue);
        updateDisplayName();

        String newStage = getRelationshipStageForValue(newValue);

        if (!loadingFromNbt && !oldStage.equals(newStage)) {
            handleRelationshipStageChanged(oldStage, newStage);
        }
    }

    /**
     * Thresholds on the exact value: 100 is Partner, 85 Girlfriend, 65 Close Friend, 50 Friend, 25
     * Acquaintance, and anything below 25 Stranger.
     */
    private String getRelationshipStageForValue(float value) {
        if (value >= 100.0F) {
            return "Partner";
        } else if (value >= 85.0F) {
            return "Girlfriend";
        } else if (value >= 65.0F) {
            return "Close Friend";
        } else if (value >= 50.0F) {
            return "Friend";
        } else if (value >= 25.0F) {
            return "Acquaintance";
        } else {
            return "Stranger";
        }
    }

    public String getRelationshipStatus() {
        return getRelationshipStageForValue(getFriendshipExact());
    }

    /**
     * Clamped to 0..100 on both read and write.
     */
    public int getBestFriendCuriosity() {
        return Math.max(0, Math.min(100, this.entityData.get(BEST_FRIEND_CURIOSITY)));
    }

    private void setBestFriendCuriosity(int value) {
        this.entityData.set(BEST_FRIEND_CURIOSITY, Math.max(0, Math.min(100, value)));
    }

    public boolean hasSoftBestFriendCuriosity() {
        return getBestFriendCuriosity() >= 25;
    }

    public boolean hasHighBestFriendCuriosity() {
        return getBestFriendCuriosity() >= 60;
    }

    public boolean isAngryAtOwner() {
        return this.entityData.get(ANGRY_AT_OWNER);
    }

    public int getPatience() {
        return Math.max(0, Math.min(MAX_PATIENCE, this.entityData.get(PATIENCE)));
    }

    public int getAngryTicks() {
        return Math.max(0, this.entityData.get(ANGRY_TICKS));
    }

    public boolean isRelationshipLocked() {
        return this.entityData.get(RELATIONSHIP_LOCKED);
    }

    public String getRelationshipLockedMessage() {
        return "I don't want anything to do with you anymore.";
    }

    /**
     * Permanent end state. RELATIONSHIP_LOCKED is set before setFriendship(0), so the stage-change
     * handling sees a locked companion. Both post-breakup flags are marked as shown so no further
     * breakup lines are sent.
     */
    private void lockRelationshipForever() {
        this.entityData.set(RELATIONSHIP_LOCKED, true);
        this.entityData.set(ANGRY_AT_OWNER, false);
        this.entityData.set(ANGRY_TICKS, 0);
        this.entityData.set(PATIENCE, 0);
        setStaying(false);
        setFollowing(false);
        setFriendship(0.0F);
        relationshipLockedMessageShown = false;
        postPatienceBreakupActive = false;
        postBreakupPushingMessageShown = true; // no pushing-away talk after forcing breakup.
        postBreakupRecognizeMessageShown = true;
        setConversationMessage(getRelationshipLockedMessage());
    }

    public String getAngryTalkMessage() {
        return "Don't talk to me right now. I'm upset.";
    }

    public String getCalmMessage() {
        return "I'm okay now... just please be careful with me.";
    }

    public String getPatienceMessageForValue(int patience) {
        if (patience <= 0) {
            return "I'm done. I can't do this anymore. We're just friends now.";
        } else if (patience <= 20) {
            return "This is your last chance. Don't hurt me again.";
        } else if (patience <= 40) {
            return "You're scaring me. Please leave me alone.";
        } else if (patience <= 60) {
            return "That really hurt... I trusted you.";
        } else if (patience <= 80) {
            return "Please stop. I don't want to fight with you.";
        } else {
            return "Ow... why did you do that? I need some space.";
        }
    }

    /**
     * A blank or missing name reads as the default name.
     */
    public String getCompanionName() {
        String name = this.entityData.get(COMPANION_NAME);

        if (name == null || name.isBlank()) {
            return "Sierra";
        }

        return name;
    }

    public int getSkinId() {
        return Math.max(0, Math.min(COMPANION_NAMES.length - 1, this.entityData.get(SKIN_ID)));
    }

    /**
     * The skin id is clamped to the name list's range.
     */
    public void setCompanionProfile(String name, int skinId) {
        if (name == null || name.isBlank()) {
            name = "Sierra";
        }

        int safeSkin = Math.max(0, Math.min(COMPANION_NAMES.length - 1, skinId));

        this.entityData.set(COMPANION_NAME, name);
        this.entityData.set(SKIN_ID, safeSkin);

        updateDisplayName();
    }

    public void setRandomCompanionProfile(Random random) {
        int index = random.nextInt(COMPANION_NAMES.length);
        setCompanionProfile(COMPANION_NAMES[index], index);
    }

    public boolean hasHomeVillage() {
        return this.entityData.get(HAS_HOME_VILLAGE);
    }

    public BlockPos getHomeVillagePos() {
        return this.entityData.get(HOME_VILLAGE_POS);
    }

    /**
     * null clears the home; stored positions are immutable copies.
     */
    public void setHomeVillage(BlockPos pos) {
        if (pos == null) {
            this.entityData.set(HAS_HOME_VILLAGE, false);
            this.entityData.set(HOME_VILLAGE_POS, BlockPos.ZERO);
        } else {
            this.entityData.set(HAS_HOME_VILLAGE, true);
            this.entityData.set(HOME_VILLAGE_POS, pos.immutable());
        }
    }

    /**
     * Requires the owner to be online.
     */
    public boolean isFollowingOwnerMode() {
        return isFollowing() && !isStaying() && getFriendship() >= MAX_FRIENDSHIP && getOwner() != null;
    }

    /**
     * She heads home when more than 25 blocks (625 squared) from the village centre, unless she is
     * mining, staying or following.
     */
    public boolean shouldReturnToHomeVillage() {
        if (isMining()) {
            return false;
        }

        if (!hasHomeVillage()) {
            return false;
        }

        if (isStaying()) {
            return false;
        }

        if (isFollowingOwnerMode()) {
            return false;
        }

        return distanceToSqr(Vec3.atCenterOf(getHomeVillagePos())) > 625.0D;
    }

    /**
     * Gives stage names an order for comparisons; unknown names rank as Stranger.
     */
    private int stageRank(String stage) {
        return switch (stage) {
            case "Partner" -> 5;
            case "Girlfriend" -> 4;
            case "Close Friend" -> 3;
            case "Friend" -> 2;
            case "Acquaintance" -> 1;
            default -> 0;
        };
    }

    private void updateDisplayName() {
        setCustomName(Component.literal(getCompanionName() + " ❤ " + getRelationshipStatus()));
        setCustomNameVisible(true);
    }

    public String getRelationshipMessage() {
        int f = getFriendship();
        String name = getCompanionName();

        if (f >= 100) {
            return name + " considers you her Partner.";
        } else if (f >= 85) {
            return name + " needs one final proof before becoming your Partner.";
        } else if (f >= 65) {
            return name + " trusts you, but the bond is not complete yet.";
        } else if (f >= 50) {
            return name + " enjoys spending time with you.";
        } else if (f >= 25) {
            return name + " is starting to notice you.";
        } else {
            return "She does not seem interested in you right now.";
        }
    }

    public boolean canUseRelationshipMenu() {
        return getFriendship() >= INTERACTION_UNLOCK_FRIENDSHIP;
    }

    public boolean isMining() {
        return this.entityData.get(MINING);
    }

    public boolean isMiningHidden() {
        return this.entityData.get(MINING_HIDDEN);
    }

    /**
     * The assigned male's visit waits while she is in any stage of a mining trip.
     */
    public boolean isAvailableForAssignedMaleVisit() {
        return this.isAlive() && !this.isMining() && !this.isMiningHidden() && !miningDisappeared && !miningReturning;
    }

    /**
     * Hiding also empties her main hand and stops her voice lines for nearby players. Unhiding
     * puts the stored tool back.
     */
    private void setMiningHidden(boolean hidden) {
        this.entityData.set(MINING_HIDDEN, hidden);

        if (hidden) {
            this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            this.stopCompanionVoiceSoundsForMining();
        } else {
            syncPartnerToolVisual();
        }
    }

    public String getMiningBusyMessage() {
        return "I'm busy looking for a cave. Please wait for me.";
    }

    /**
     * Sends at most one busy line per 20 ticks.
     */
    public void sendMiningBusyMessage(Player player) {
        if (player == null || this.level().isClientSide()) {
            return;
        }

        long now = this.level().getGameTime();
        if (now - lastMiningBusyMessageGameTime < 20L) {
            return;
        }

        lastMiningBusyMessageGameTime = now;
        ModChat.girlContext(player, this.getCompanionName(), getMiningBusyMessage());
    }

    /**
     * Turning mining off resets every trip field and restores visibility, AI and the hand item, so
     * any exit path leaves her usable.
     */
    private void setMining(boolean mining) {
        this.entityData.set(MINING, mining);

        if (!mining) {
            miningWorkTicks = 0;
            miningWalkTicks = 0;
            miningDisappeared = false;
            miningReturning = false;
            miningReturnTicks = 0;
            miningStartPos = null;
            miningTargetPos = null;
            miningReturnSpawnPos = null;
            lastMiningBusyMessageGameTime = -100000L;
            setMiningHidden(false);
            setInvisible(false);
            setNoAi(false);
            this.getNavigation().stop();
        }
    }

    /**
     * Standable means: inside the world border, at least two blocks inside the build limits, no
     * fluid at the feet or head, both of those blocks passable, and a block with collision
     * underneath.
     */
    private boolean isSafeDoubtReturnPosition(BlockPos pos) {
        if (pos == null || this.level() == null) {
            return false;
        }
        if (!this.level().getWorldBorder().isWithinBounds(pos)) {
            return false;
        }
        if (pos.getY() <= this.level().getMinBuildHeight() + 1 || pos.getY() >= this.level().getMaxBuildHeight() - 2) {
            return false;
        }
        if (!this.level().getFluidState(pos).isEmpty() || !this.level().getFluidState(pos.above()).isEmpty()) {
            return false;
        }
        if (!this.level().getBlockState(pos).getCollisionShape(this.level(), pos).isEmpty()) {
            return false;
        }
        if (!this.level().getBlockState(pos.above()).getCollisionShape(this.level(), pos.above()).isEmpty()) {
            return false;
        }
        return !this.level().getBlockState(pos.below()).getCollisionShape(this.level(), pos.below()).isEmpty();
    }

    /**
     * Searches square rings of radius 2 to 6 around the owner. For each ring cell it tries heights
     * -2 to +2 and then the surface. Falls back to the given position and finally to her own.
     */
    private BlockPos findDoubtReturnPosition(@Nullable Player owner, @Nullable BlockPos fallback) {
        if (owner != null) {
            BlockPos center = owner.blockPosition();

            for (int radius = 2; radius <= 6; radius++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Only the ring's border cells are tried: |dx| or |dz| must equal the
                        // radius.
                        if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                            continue;
                        }

                        for (int dy = -2; dy <= 2; dy++) {
                            BlockPos nearby = center.offset(dx, dy, dz);

                            if (isSafeDoubtReturnPosition(nearby)) {
                                return nearby.immutable();
                            }
                        }

                        int x = center.getX() + dx;
                        int z = center.getZ() + dz;
                        int y = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                        BlockPos surface = new BlockPos(x, y, z);

                        if (isSafeDoubtReturnPosition(surface)) {
                            return surface.immutable();
                        }
                    }
                }
            }
        }

        if (fallback != null && isSafeDoubtReturnPosition(fallback)) {
            return fallback.immutable();
        }

        return blockPosition().immutable();
    }

    /**
     * Ends any mining stage immediately and places her at a standable spot near the owner, or at
     * the trip's start, or where she already is.
     */
    private void cancelMiningForDoubtLockdown() {
        if (level().isClientSide()) {
            return;
        }

        if (!isMining() && !isMiningHidden() && !miningDisappeared && !miningReturning) {
            return;
        }

        Player owner = getOwner();
        BlockPos oldMiningStart = miningStartPos == null ? blockPosition().immutable() : miningStartPos.immutable();
        BlockPos safeReturn = findDoubtReturnPosition(owner, oldMiningStart);

        setMining(false);
        teleportTo(safeReturn.getX() + 0.5D, safeReturn.getY(), safeReturn.getZ() + 0.5D);
        setDeltaMovement(Vec3.ZERO);
        setInvisible(false);
        setNoAi(false);
        getNavigation().stop();
    }

    /**
     * Drops the item in the i-th of six 60-degree directions around her, with a 20-tick pickup
     * delay. A seventh item would reuse the first direction.
     */
    private void tossDoubtLockdownEquipment(ItemStack stack, int index) {
        if (stack == null || stack.isEmpty() || level().isClientSide()) {
            return;
        }

        double angle = Math.PI * 2.0D * index / 6.0D;
        double x = getX() + Math.cos(angle) * 0.45D;
        double y = getY() + 0.85D;
        double z = getZ() + Math.sin(angle) * 0.45D;
        ItemEntity dropped = new ItemEntity(level(), x, y, z, stack.copy());
        dropped.setDeltaMovement(Math.cos(angle) * 0.1D, 0.18D, Math.sin(angle) * 0.1D);
        dropped.setPickUpDelay(20);
        level().addFreshEntity(dropped);
    }

    /**
     * Drops the weapon, pickaxe and armor only once. The flag is saved, so reloading does not drop
     * them again.
     */
    private void dropAllPartnerEquipmentForDoubtLockdown() {
        if (level().isClientSide() || doubt100EquipmentDropped) {
            return;
        }

        List<ItemStack> equipmentToDrop = new ArrayList<>();
        ItemStack weapon = getPartnerWeapon().copy();
        ItemStack pickaxe = getPartnerPickaxe().copy();

        if (!weapon.isEmpty()) {
            equipmentToDrop.add(weapon);
        }

        if (!pickaxe.isEmpty()) {
            equipmentToDrop.add(pickaxe);
        }

        EquipmentSlot[] armorSlots = new EquipmentSlot[] {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
        };

        for (EquipmentSlot slot : armorSlots) {
            ItemStack armor = getItemBySlot(slot).copy();

            if (!armor.isEmpty()) {
                equipmentToDrop.add(armor);
            }
        }

        this.entityData.set(PARTNER_WEAPON, ItemStack.EMPTY);
        this.entityData.set(PARTNER_PICKAXE, ItemStack.EMPTY);

        for (EquipmentSlot slot : armorSlots) {
            setItemSlot(slot, ItemStack.EMPTY);
        }

        syncPartnerToolVisual();

        for (int i = 0; i < equipmentToDrop.size(); i++) {
            tossDoubtLockdownEquipment(equipmentToDrop.get(i), i);
        }

        this.doubt100EquipmentDropped = true;
    }

    /**
     * Flags combine by OR. Every new mark restarts the shared 9600-tick (8 minute) timer, and all
     * flags clear together.
     */
    private void markRecentConversationEvent(int eventFlag) {
        if (level().isClientSide()) {
            return;
        }

        int current = this.entityData.get(RECENT_CONVERSATION_EVENTS);
        this.entityData.set(RECENT_CONVERSATION_EVENTS, current | eventFlag);
        this.recentConversationEventTicks = RECENT_CONVERSATION_EVENT_TICKS;
    }

    private void tickRecentConversationEvents() {
        if (level().isClientSide()) {
            return;
        }

        if (this.entityData.get(RECENT_CONVERSATION_EVENTS) == 0) {
            return;
        }

        if (this.recentConversationEventTicks > 0) {
            this.recentConversationEventTicks--;
        }

        if (this.recentConversationEventTicks <= 0) {
            this.entityData.set(RECENT_CONVERSATION_EVENTS, 0);
        }
    }

    private boolean hasRecentConversationEvent(int eventFlag) {
        return (this.entityData.get(RECENT_CONVERSATION_EVENTS) & eventFlag) != 0;
    }

    public boolean hadRecentHeartBloomConversationEvent() {
        return hasRecentConversationEvent(RECENT_HEART_BLOOM);
    }

    public boolean hadRecentMiningReturnConversationEvent() {
        return hasRecentConversationEvent(RECENT_MINING_RETURN);
    }

    public boolean hadRecentPickaxeBrokeConversationEvent() {
        return hasRecentConversationEvent(RECENT_PICKAXE_BROKE);
    }

    public boolean hadRecentArmorChangedConversationEvent() {
        return hasRecentConversationEvent(RECENT_ARMOR_CHANGED);
    }

    public boolean hadRecentWeaponChangedConversationEvent() {
        return hasRecentConversationEvent(RECENT_WEAPON_CHANGED);
    }

    public boolean hadRecentPickaxeChangedConversationEvent() {
        return hasRecentConversationEvent(RECENT_PICKAXE_CHANGED);
    }

    /**
     * Picks a point 50 blocks away in one of the four cardinal directions, starting from a random
     * one, at surface height. A point is accepted if it or the block above is air. If none is, the
     * point 50 blocks east is used without a check.
     */
    private BlockPos chooseMiningTarget(BlockPos start) {
        int[][] directions = new int[][] {
            { 1, 0 },
            { -1, 0 },
            { 0, 1 },
            { 0, -1 }
        };

        int first = this.random.nextInt(directions.length);

        for (int tries = 0; tries < directions.length; tries++) {
            int[] d = directions[(first + tries) % directions.length];
            int x = start.getX() + (int) Math.round(d[0] * MINING_WALK_DISTANCE);
            int z = start.getZ() + (int) Math.round(d[1] * MINING_WALK_DISTANCE);
            int y = start.getY();

            if (level() instanceof ServerLevel serverLevel) {
                y = serverLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            }

            BlockPos target = new BlockPos(x, y, z);

            if (level().getBlockState(target).isAir() || level().getBlockState(target.above()).isAir()) {
                return target;
            }
        }

        return start.offset(50, 0, 0);
    }

    /**
     * Like chooseMiningTarget, but 30 blocks from the owner, and both blocks must be air. Falls
     * back to 30 blocks east of the owner.
     */
    private BlockPos chooseMiningReturnSpawn(Player owner) {
        if (owner == null) {
            return blockPosition();
        }

        BlockPos start = owner.blockPosition();
        int[][] directions = new int[][] {
            { 1, 0 },
            { -1, 0 },
            { 0, 1 },
            { 0, -1 }
        };

        int first = this.random.nextInt(directions.length);

        for (int tries = 0; tries < directions.length; tries++) {
            int[] d = directions[(first + tries) % directions.length];
            int x = start.getX() + (int) Math.round(d[0] * MINING_RETURN_DISTANCE);
            int z = start.getZ() + (int) Math.round(d[1] * MINING_RETURN_DISTANCE);
            int y = start.getY();

            if (level() instanceof ServerLevel serverLevel) {
                y = serverLevel.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            }

            BlockPos target = new BlockPos(x, y, z);

            if (level().getBlockState(target).isAir() && level().getBlockState(target.above()).isAir()) {
                return target;
            }
        }

        return start.offset(30, 0, 0);
    }

    /**
     * Clears the combat target and the brain's walk, look and interaction memories so the villager
     * brain does not pull her off the mining path.
     */
    private void clearMiningDistractions() {
        setTarget(null);
        setAggressive(false);

        if (!level().isClientSide()) {
            getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
            getBrain().eraseMemory(MemoryModuleType.INTERACTION_TARGET);
            getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
        }
    }

    private void keepMiningFocusOnTarget() {
        clearMiningDistractions();

        if (miningTargetPos != null && !miningReturning) {
            getLookControl().setLookAt(
                miningTargetPos.getX() + 0.5D,
                miningTargetPos.getY() + 1.5D,
                miningTargetPos.getZ() + 0.5D,
                30.0F,
                getMaxHeadXRot()
            );
            return;
        }

        Player owner = getOwner();

        if (owner != null && miningReturning) {
            getLookControl().setLookAt(owner, 30.0F, getMaxHeadXRot());
        }
    }

    /**
     * Starts a mining trip. Requires Partner friendship, a pickaxe and no weapon. She then walks
     * for up to 1800 ticks toward a point 50 blocks away before vanishing.
     */
    public boolean startMining(ServerPlayer player) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }

        if (level().isClientSide()) {
            return false;
        }

        if (isMining()) {
            sendMiningBusyMessage(player);
            return false;
        }

        if (isRelationshipLocked()) {
            ModChat.girlContext(player, getCompanionName(), "She refuses your help.");
            return false;
        }

        if (isAngryAtOwner()) {
            ModChat.girlContext(player, getCompanionName(), "Don't talk to me right now. I'm upset.");
            return false;
        }

        if (getFriendship() < MAX_FRIENDSHIP) {
            ModChat.girlContext(player, getCompanionName(), "Mining is only available when she is your Partner.");
            return false;
        }

        if (!hasPartnerPickaxe()) {
            ModChat.girlContext(player, getCompanionName(), "I need a pickaxe before I can mine.");
            return false;
        }

        if (hasPartnerWeapon()) {
            ModChat.girlContext(player, getCompanionName(), "Remove her weapon first.");
            return false;
        }

        this.miningStartPos = blockPosition().immutable();
        this.miningTargetPos = chooseMiningTarget(this.miningStartPos).immutable();
        this.miningWalkTicks = MINING_WALK_MAX_TICKS;
        this.miningWorkTicks = 0;
        this.miningDisappeared = false;
        setMining(true);
        setMiningHidden(false);
        setInvisible(false);
        setNoAi(false);
        getNavigation().moveTo(this.miningTargetPos.getX() + 0.5D, this.miningTargetPos.getY(), this.miningTargetPos.getZ() + 0.5D, 1.08D);

        ModChat.girlContext(player, getCompanionName(), "I'll look for a cave. Please wait for me.");
        return true;
    }

    public void stopMining(@Nullable ServerPlayer player) {
        if (level().isClientSide()) {
            return;
        }

        if (!isMining()) {
            if (player != null) {
                ModChat.girlContext(player, getCompanionName(), getCompanionName() + " is not mining right now.");
            }

            return;
        }

        setMining(false);

        if (player != null) {
            ModChat.girlContext(player, getCompanionName(), getCompanionName() + " stopped looking for a cave.");
        }
    }

    /**
     * Test helper that zeroes the work timer. The return still waits for daytime.
     */
    public void skipMiningWorkForTest(@Nullable ServerPlayer player) {
        if (level().isClientSide()) {
            return;
        }

        if (isMining() && this.miningDisappeared && !this.miningReturning) {
            this.miningWorkTicks = 0;

            if (player != null) {
                if (level().isDay()) {
                    ModChat.girlContext(player, getCompanionName(), "Mining timer skipped. She will come back now.");
                } else {
                    ModChat.girlContext(player, getCompanionName(), "Mining timer skipped. She will wait until daytime to come back.");
                }
            }

            return;
        }

        if (player != null) {
            ModChat.girlContext(player, getCompanionName(), getCompanionName() + " is not away mining right now.");
        }
    }

    public int getMiningWorkTicksLeft() {
        return Math.max(0, this.miningWorkTicks);
    }

    /**
     * Inclusive at both ends: (2, 5) returns 2, 3, 4 or 5. If max <= min, returns min.
     */
    private int randomBetween(int min, int max) {
        if (max <= min) {
            return min;
        }

        return min + this.random.nextInt(max - min + 1);
    }

    private void addMiningReward(List<ItemStack> rewards, Item item, int min, int max) {
        int count = randomBetween(min, max);

        if (count > 0) {
            rewards.add(new ItemStack(item, count));
        }
    }

    /**
     * nextFloat() is in [0, 1), so a chance of 0.20 succeeds about 20% of the time.
     */
    private void addMiningRewardChance(List<ItemStack> rewards, Item item, int min, int max, float chance) {
        if (this.random.nextFloat() <= chance) {
            addMiningReward(rewards, item, min, max);
        }
    }

    /**
     * Loot table by pickaxe tier. Fixed entries always drop; chance entries each roll separately.
     * Unknown pickaxes get a small default set.
     */
    private List<ItemStack> buildMiningRewards(ItemStack pickaxe) {
        List<ItemStack> rewards = new ArrayList<>();
        Item item = pickaxe.getItem();

        if (item == Items.WOODEN_PICKAXE) {
            addMiningReward(rewards, Items.COAL, 2, 5);
            addMiningRewardChance(rewards, Items.RAW_COPPER, 1, 3, 0.65F);
            addMiningRewardChance(rewards, Items.RAW_IRON, 1, 1, 0.20F);
        } else if (item == Items.STONE_PICKAXE) {
            addMiningReward(rewards, Items.COAL, 4, 9);
            addMiningReward(rewards, Items.RAW_COPPER, 2, 6);
            addMiningRewardChance(rewards, Items.RAW_IRON, 1, 4, 0.85F);
            addMiningRewardChance(rewards, Items.LAPIS_LAZULI, 1, 3, 0.18F);
        } else if (item == Items.IRON_PICKAXE) {
            addMiningReward(rewards, Items.COAL, 6, 14);
            addMiningReward(rewards, Items.RAW_COPPER, 3, 8);
            addMiningReward(rewards, Items.RAW_IRON, 3, 7);
            addMiningRewardChance(rewards, Items.RAW_GOLD, 1, 3, 0.55F);
            addMiningRewardChance(rewards, Items.LAPIS_LAZULI, 2, 6, 0.50F);
            addMiningRewardChance(rewards, Items.REDSTONE, 2, 8, 0.50F);
            addMiningRewardChance(rewards, Items.EMERALD, 1, 1, 0.04F);
        } else if (item == Items.GOLDEN_PICKAXE) {
            addMiningReward(rewards, Items.COAL, 4, 10);
            addMiningReward(rewards, Items.RAW_COPPER, 2, 5);
            addMiningRewardChance(rewards, Items.RAW_GOLD, 1, 4, 0.70F);
            addMiningRewardChance(rewards, Items.LAPIS_LAZULI, 1, 4, 0.45F);
            addMiningRewardChance(rewards, Items.REDSTONE, 2, 6, 0.35F);
        } else if (item == Items.DIAMOND_PICKAXE) {
            addMiningReward(rewards, Items.COAL, 8, 18);
            addMiningReward(rewards, Items.RAW_COPPER, 4, 10);
            addMiningReward(rewards, Items.RAW_IRON, 5, 10);
            addMiningReward(rewards, Items.RAW_GOLD, 2, 5);
            addMiningRewardChance(rewards, Items.LAPIS_LAZULI, 4, 9, 0.70F);
            addMiningRewardChance(rewards, Items.REDSTONE, 5, 12, 0.70F);
            addMiningRewardChance(rewards, Items.DIAMOND, 1, 1, 0.18F);
            addMiningRewardChance(rewards, Items.EMERALD, 1, 1, 0.08F);
        } else if (item == Items.NETHERITE_PICKAXE) {
            addMiningReward(rewards, Items.COAL, 10, 22);
            addMiningReward(rewards, Items.RAW_COPPER, 5, 12);
            addMiningReward(rewards, Items.RAW_IRON, 6, 12);
            addMiningReward(rewards, Items.RAW_GOLD, 3, 7);
            addMiningRewardChance(rewards, Items.LAPIS_LAZULI, 5, 12, 0.80F);
            addMiningRewardChance(rewards, Items.REDSTONE, 6, 15, 0.80F);
            addMiningRewardChance(rewards, Items.DIAMOND, 1, 2, 0.25F);
            addMiningRewardChance(rewards, Items.EMERALD, 1, 2, 0.12F);
        } else {
            addMiningReward(rewards, Items.COAL, 3, 8);
            addMiningRewardChance(rewards, Items.RAW_COPPER, 1, 4, 0.65F);
            addMiningRewardChance(rewards, Items.RAW_IRON, 1, 3, 0.45F);
        }

        return rewards;
    }

    /**
     * Wear per trip by tier, as inclusive ranges; unknown pickaxes use the iron range.
     */
    private int getMiningPickaxeDamage(ItemStack pickaxe) {
        Item item = pickaxe.getItem();

        if (item == Items.WOODEN_PICKAXE) {
            return randomBetween(25, 45);
        }

        if (item == Items.STONE_PICKAXE) {
            return randomBetween(22, 40);
        }

        if (item == Items.IRON_PICKAXE) {
            return randomBetween(18, 34);
        }

        if (item == Items.GOLDEN_PICKAXE) {
            return randomBetween(20, 32);
        }

        if (item == Items.DIAMOND_PICKAXE) {
            return randomBetween(12, 25);
        }

        if (item == Items.NETHERITE_PICKAXE) {
            return randomBetween(8, 18);
        }

        return randomBetween(18, 34);
    }

    /**
     * Adds this trip's wear. Returns true when the pickaxe broke and was removed, or when it was
     * not an allowed pickaxe. Example: damage 240 plus 20 on a pickaxe with max damage 250 reaches
     * 260, so it breaks. Unbreakable items return false and take no wear.
     */
    private boolean damageMiningPickaxe() {
        ItemStack pickaxe = getPartnerPickaxe().copy();

        if (!isAllowedPartnerPickaxe(pickaxe)) {
            setPartnerPickaxe(ItemStack.EMPTY);
            return true;
        }

        if (!pickaxe.isDamageableItem()) {
            return false;
        }

        int newDamage = pickaxe.getDamageValue() + getMiningPickaxeDamage(pickaxe);

        if (newDamage >= pickaxe.getMaxDamage()) {
            setPartnerPickaxe(ItemStack.EMPTY);
            return true;
        }

        pickaxe.setDamageValue(newDamage);
        setPartnerPickaxe(pickaxe);
        return false;
    }

    /**
     * Throws the item toward the owner, or where she is looking. The side offset cycles -0.16, 0,
     * 0.16 by index % 3. Speed grows by 0.008 per index up to +0.05, so from index 7 on it stays
     * at 0.21. Sideways drift cycles over index % 5.
     */
    private void tossMiningRewardVanillaStyle(ItemStack reward, int index, @Nullable Player owner) {
        if (reward == null || reward.isEmpty() || level().isClientSide()) {
            return;
        }

        Vec3 rawDirection = owner != null
            ? owner.position().subtract(position())
            : getLookAngle();

        Vec3 horizontal = new Vec3(rawDirection.x, 0.0D, rawDirection.z);

        // Falls back to her look direction, and then to +Z, when the direction has no horizontal
        // part.
        if (horizontal.lengthSqr() < 0.0001D) {
            Vec3 look = getLookAngle();
            horizontal = new Vec3(look.x, 0.0D, look.z);
        }

        if (horizontal.lengthSqr() < 0.0001D) {
            horizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }

        Vec3 direction = horizontal.normalize();
        Vec3 side = new Vec3(-direction.z, 0.0D, direction.x);
        double sideOffset = ((index % 3) - 1) * 0.16D;
        double forwardOffset = 0.65D;
        double x = getX() + direction.x * forwardOffset + side.x * sideOffset;
        double y = getY() + 1.05D;
        double z = getZ() + direction.z * forwardOffset + side.z * sideOffset;
        ItemEntity itemEntity = new ItemEntity(level(), x, y, z, reward.copy());
        double speed = 0.16D + Math.min(0.05D, index * 0.008D);
        double sideMotion = ((index % 5) - 2) * 0.012D;
        itemEntity.setDeltaMovement(
            direction.x * speed + side.x * sideMotion,
            0.16D,
            direction.z * speed + side.z * sideMotion
        );
        itemEntity.setPickUpDelay(20);
        level().addFreshEntity(itemEntity);
    }

    /**
     * Rewards are rolled from the pickaxe as it was before this trip's wear, so a pickaxe that
     * breaks still yields its tier's loot. Nothing is given without an owner.
     */
    private void finishMiningRewards(@Nullable Player owner) {
        if (owner == null || level().isClientSide()) {
            return;
        }

        ItemStack pickaxeBeforeDamage = getPartnerPickaxe().copy();
        List<ItemStack> rewards = buildMiningRewards(pickaxeBeforeDamage);

        for (int i = 0; i < rewards.size(); i++) {
            ItemStack reward = rewards.get(i);

            if (!reward.isEmpty()) {
                tossMiningRewardVanillaStyle(reward, i, owner);
            }
        }

        boolean broke = damageMiningPickaxe();
        markRecentConversationEvent(RECENT_MINING_RETURN);

        if (broke) {
            markRecentConversationEvent(RECENT_PICKAXE_BROKE);
            ModChat.girlContext(owner, getCompanionName(), "I'm back, but my pickaxe broke while I was mining.");
        } else {
            ModChat.girlContext(owner, getCompanionName(), "I'm back. I found some materials for us.");
        }
    }

    /**
     * Hides her for the work phase: invisible, no AI, not pickable, and the hand item cleared.
     * Runs once per trip.
     */
    private void miningDisappear() {
        if (this.miningDisappeared) {
            return;
        }

        this.miningDisappeared = true;
        this.miningReturning = false;
        this.miningWorkTicks = MINING_REAL_WORK_TICKS;
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        setMiningHidden(true);
        setInvisible(true);
        setNoAi(true);

        Player owner = getOwner();

        if (owner != null && !level().isClientSide()) {
            // The warning line is sent only when the owner is within 16 blocks (256 squared).
            if (owner.distanceToSqr(this) < 256.0D) {
                ModChat.girlContext(owner, getCompanionName(), "Don't follow me too closely. I need to find a cave.");
            }

            ModChat.girlContext(owner, getCompanionName(), "She went mining...");
        }
    }

    /**
     * Teleports her 30 blocks from the owner and walks her back. Without an online owner, the trip
     * is cancelled.
     */
    private void beginMiningReturn() {
        Player owner = getOwner();

        if (owner == null) {
            setMining(false);
            return;
        }

        miningReturnSpawnPos = chooseMiningReturnSpawn(owner).immutable();
        miningReturning = true;
        miningDisappeared = false;
        miningReturnTicks = MINING_RETURN_MAX_TICKS;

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

        // 4 * 4 = 16: arriving within 4 blocks or using up the 1800 ticks both deliver the
        // rewards.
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

    /**
     * Server-side mining state machine, run instead of combat while MINING is set. Walk: until she
     * is 50 blocks from the start, within 3 of the target, or 1800 ticks have passed. Hidden:
     * 12000 ticks of work, then she waits for daytime. Return: handled by tickMiningReturn.
     */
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

            // Work that ends at night waits; the return begins on the first daytime tick after the
            // counter reaches 0.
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

        // Distances are compared squared: 50 * 50 = 2500 from the start and 3 * 3 = 9 to the
        // target.
        boolean reachedDistance = walkedFromStart >= MINING_WALK_DISTANCE * MINING_WALK_DISTANCE;
        boolean reachedTarget = distanceToTarget <= MINING_TARGET_REACHED_DISTANCE * MINING_TARGET_REACHED_DISTANCE;
        boolean timedOut = miningWalkTicks <= 0;

        if (reachedDistance || reachedTarget || timedOut) {
            miningDisappear();
            return;
        }

        // The path is reissued when the previous one finishes and every 20 ticks, so a blocked
        // path is retried.
        if (this.getNavigation().isDone() || this.tickCount % 20 == 0) {

            this.getNavigation().moveTo(
                    miningTargetPos.getX() + 0.5D,
                    miningTargetPos.getY(),
                    miningTargetPos.getZ() + 0.5D,
                    1.08D
            );

        }

    }

    public boolean isStaying() {
        return this.entityData.get(STAYING);
    }

    public boolean isFollowing() {
        return this.entityData.get(FOLLOWING);
    }

    /**
     * Following requires Partner friendship and an online owner, except while loading. Following
     * clears staying; a refusal stops navigation.
     */
    public void setFollowing(boolean following) {
        boolean allowed = following
                && getFriendship() >= MAX_FRIENDSHIP
                && (getOwner() != null || loadingFromNbt);

        this.entityData.set(FOLLOWING, allowed);

        if (allowed) {
            this.entityData.set(STAYING, false);
            suppressSleepWhileFollowing();
        } else {
            this.getNavigation().stop();
        }
    }

    /**
     * Horizontal motion is zeroed but vertical motion is kept, so she still falls.
     */
    public void setStaying(boolean staying) {
        this.entityData.set(STAYING, staying);

        if (staying) {
            this.entityData.set(FOLLOWING, false);

            this.getNavigation().stop();
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        }
    }

    /**
     * Ids 12 and 13 are handled here before the superclass sees them: 12 shows hearts and 13 shows
     * damage indicators.
     */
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

    /**
     * Nearest threat within 5 blocks of her bounding box that is not allied to her.
     */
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

    /**
     * Mobs she treats as threats. Other monsters, such as creepers and spiders, are not counted
     * here.
     */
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

    /**
     * Flees 12 blocks directly away at speed 1.65. When she stands on the threat's position, a
     * random direction is used.
     */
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

    /**
     * Cornered means a live threat within 2.75 blocks, or the mob that last hurt her within 4.
     */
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

    /**
     * While staying with a weapon, being hit starts a guard fight. She remembers where she stood,
     * fights, and walks back once the target is gone, stopping within 2 blocks (4 squared).
     */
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

    /**
     * While following, scary monsters within 24 blocks that target her, or were last hurt by her,
     * are turned onto the owner instead.
     */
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

    /**
     * While following with a weapon, she takes on the owner's attacker, or the mob the owner last
     * hit if there is one, which wins. The target is dropped after 140 ticks beyond 28 blocks from
     * the owner or 24 blocks from the target.
     */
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

    /**
     * Armed combat: she chases within 18 blocks and attacks at 3.25 blocks or closer every 22
     * ticks. A target beyond 18 blocks is forgotten after 140 ticks. In a guard fight, a target
     * more than 18 blocks from the guard spot is dropped at once.
     */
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

    /**
     * Only hostile mobs on the scary list; never the owner, villagers or herself.
     */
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

    /**
     * Each swing costs 1 durability. When the weapon breaks, it and all combat memory are cleared.
     */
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

    /**
     * Fixed damage by weapon type: unlisted swords deal 5, unlisted axes 7 and anything else 2.
     */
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

    /**
     * Unarmed fallback: a punch for 2 damage every 24 ticks while she is cornered.
     */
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

    public int getPunchAnimationTicks() {
        return this.entityData.get(PUNCH_ANIMATION_TICKS);
    }

    /**
     * Sets an 8-tick animation counter that tick() counts down.
     */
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

    /**
     * One line every 140 ticks while she is idle and safe. After the giggle she is silent for 145
     * + 140 ticks. Any blocking condition resets the timer to 140.
     */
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

    /**
     * Clears the brain's home and sleep memories so it does not steer her back to bed.
     */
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
    // ГЛАВНЫЙ TICK СУЩНОСТИ
    // =========================
    @Override
    public void tick() {
        super.tick();
        // Server-side systems run first. The truth scene and the state after it skip everything
        // else, including combat and voice lines.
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
        // Mining skips combat, curiosity and the staying logic for the whole trip.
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

        // Client side: the HUD is shown once for each new value of the event counter.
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

        // While staying: armed, she holds position unless fighting; unarmed, she flees nearby
        // threats and otherwise stands still.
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
        // Skin ids run from 0 to 11, matching the roll of nextInt(12).
        return Math.max(0, Math.min(11, this.assignedMaleSkinId));
    }

    public int getAssignedMaleSuspicion() {
        return Math.max(0, Math.min(100, this.assignedMaleSuspicion));
    }

    public int getAssignedMaleVisitProgress() {
        return Math.max(0, Math.min(10, this.assignedMaleVisitProgress));
    }

    /**
     * The shown value adds visit progress to suspicion: 30 suspicion and 7 progress shows 37.
     */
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

    /**
     * The talk is required only between the reminder and the start of the scene.
     */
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

    /**
     * Runs every server tick once the point of no return is reached, called through
     * enforceDoubtPointOfNoReturn. The block guarded by firstActivation runs only once; everything
     * after it must be safe to repeat on every tick.
     */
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

    /**
     * Reads as: already at the point, or (doubt is active and doubt is at 100).
     */
    private void enforceDoubtPointOfNoReturn() {
        if (this.isDoubtPointOfNoReturn() || this.isDoubtActive() && this.getDoubt() >= 100) {
            this.activateDoubtPointOfNoReturn();
        }
    }

    /**
     * Relationship management (tasks, equipment and mining) is refused for anyone once the point
     * of no return is reached.
     */
    private boolean blockRelationshipManagementForMaxDoubt(@Nullable Player player) {
        return this.isDoubtPointOfNoReturn();
    }

    public int getTalentPoints() {
        return Math.max(0, this.entityData.get(TALENT_POINTS));
    }

    private void setTalentPoints(int value) {
        this.entityData.set(TALENT_POINTS, Math.max(0, value));
    }

    /**
     * Talents work only at Partner, and never once the doubt lockdown or truth scene has started.
     */
    public boolean canUseTalentSystem() {
        return this.isAlive()
                && !this.isRemoved()
                && this.getFriendship() >= MAX_FRIENDSHIP
                && !this.isDoubtPointOfNoReturn()
                && !this.isDoubtTruthSceneActive()
                && !this.isDoubtTruthFinished();
    }

    /**
     * Losing the partnership wipes points, unlocks, mission progress, and every talent cooldown
     * and pending state.
     */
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

    /**
     * Each branch keeps its six talents as bits 0 to 5; talent n is bit n-1, so talent 4 is the
     * value 8. Higher bits are masked off.
     */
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

    /**
     * Tree shape: 1 is the root; 2 and 3 need 1; 4 needs both 2 and 3; 5 and 6 need 4.
     */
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

	public String getTalentDescription(String branch, int talentNumber) {
		return switch (normalizeTalentBranch(branch)) {
			case "companionship" -> switch (talentNumber) {
				case 1 -> "When you are hurt within 10 blocks of your Partner, she grants you Regeneration I for 6 seconds. Cooldown: 45 seconds.";
				case 2 -> "When you stay within 10 blocks of your Partner, harmful effects on you expire slightly faster.";
				case 3 -> "When your Partner is nearby, short falls hurt you slightly less.";
				case 4 -> "When your health drops low near your Partner, she grants you Absorption I for a short time. Cooldown: 2 minutes.";
				case 5 -> "When multiple different mobs attack you near your Partner, she grants you Strength II for 30 seconds. Cooldown: 10 minutes.";
				case 6 -> "When you fall to 1 heart near your Partner, she restores you to full health by sacrificing 50% of her health. Requires your Partner to be at full health. Cooldown: 30 minutes.";
				default -> "";
			};
			case "support" -> switch (talentNumber) {
				case 1 -> "Your Partner occasionally brings you a small support item when you are nearby. Rare rewards are possible. Cooldown: 10 minutes.";
				case 2 -> "Your Partner occasionally throws you a helpful splash potion when you are nearby. Cooldown: 5 minutes.";
				case 3 -> "When you stay near your Partner, your hunger drains 25% slower.";
				case 4 -> "When you kill a hostile mob near your Partner, it has a 30% chance to drop extra loot.";
				case 5 -> "When you mine ores near your Partner, they have a 20% chance to drop extra resources.";
				case 6 -> "When you eat near your Partner, your natural healing is twice as fast for a short time.";
				default -> "";
			};
			case "adventure" -> switch (talentNumber) {
				case 1 -> "When your Partner is following you during a journey, you gain Speed I while she stays nearby.";
				case 2 -> "When exploring natural terrain with your Partner, you can move and jump through rough ground more easily.";
				case 3 -> "When crossing water with your Partner nearby, you swim faster and breathe longer.";
				case 4 -> "When you open unexplored adventure containers with your Partner nearby, there is a small chance to find extra treasure.";
				case 5 -> "Your Partner throws a special splash potion at nearby hostile mobs. It only harms enemies and cannot heal you. Cooldown: 60 seconds.";
				case 6 -> "When you explore below Y -1 with your Partner nearby, you gain Night Vision until you return above Y 1.";
				default -> "";
			};
			default -> "";
		};
	}

	/**
	 * Accepts a few aliases for each branch. Anything else becomes blank, which every caller
	 * treats as invalid.
	 */
	private String normalizeTalentBranch(String branch) {
		if (branch == null) {
			return "";
		}
		String b = branch.trim().toLowerCase();
		if (b.equals("companion") || b.equals("companionship") || b.equals("love")) {
			return "companionship";
		}
		if (b.equals("support") || b.equals("heal") || b.equals("healing")) {
			return "support";
		}
		if (b.equals("adventure") || b.equals("aventura") || b.equals("explore")) {
			return "adventure";
		}
		return "";
	}

	/**
	 * Costs one point. A talent that is already unlocked is refused without a message.
	 */
	public boolean unlockTalent(String branch, int talentNumber, @Nullable Player player) {
		if (level().isClientSide()) {
			return false;
		}
		if (!canUseTalentSystem()) {
			if (player != null) {
				ModChat.system(player, "Talent tree requires an active Partner relationship.");
			}
			return false;
		}
		String safeBranch = normalizeTalentBranch(branch);
		if (safeBranch.isBlank() || talentNumber < 1 || talentNumber > 6) {
			if (player != null) {
				ModChat.system(player, "Invalid talent. Use companionship/support/adventure and 1-6.");
			}
			return false;
		}
		if (hasTalentUnlocked(safeBranch, talentNumber)) {
			return false;
		}
		if (getTalentPoints() <= 0) {
			if (player != null) {
				ModChat.system(player, "You need 1 Talent Point to unlock a talent.");
			}
			return false;
		}
		if (!hasTalentPrerequisite(safeBranch, talentNumber)) {
			if (player != null) {
				ModChat.system(player, "This talent is locked. Unlock the connected talent first.");
			}
			return false;
		}

		int bit = 1 << (talentNumber - 1);
		setTalentBranchMask(safeBranch, getTalentBranchMask(safeBranch) | bit);
		setTalentPoints(getTalentPoints() - 1);
		return true;
	}

	public boolean debugResetTalents(@Nullable Player player) {
		if (level().isClientSide()) {
			return false;
		}
		setTalentBranchMask("companionship", 0);
		setTalentBranchMask("support", 0);
		setTalentBranchMask("adventure", 0);
		if (player != null) {
			ModChat.system(player, "All unlocked talents reset. Talent Points were not changed.");
		}
		return true;
	}

	/**
	 * 63 sets all six bits in each branch; points are left unchanged.
	 */
	public boolean debugUnlockAllTalents(@Nullable Player player) {
		if (level().isClientSide()) {
			return false;
		}
		setTalentBranchMask("companionship", 63);
		setTalentBranchMask("support", 63);
		setTalentBranchMask("adventure", 63);
		if (player != null) {
			ModChat.system(player, "All 18 talents unlocked for testing.");
		}
		return true;
	}

	public void sendTalentUnlockDebug(@Nullable Player player) {
		if (player == null) {
			return;
		}
		ModChat.system(player, "Talent Unlocks: " + getUnlockedTalentCount() + "/18, Points " + getTalentPoints() + ".");
		ModChat.system(player, "Companionship mask: " + getTalentBranchMask("companionship")
				+ ", Support mask: " + getTalentBranchMask("support")
				+ ", Adventure mask: " + getTalentBranchMask("adventure") + ".");
	}

	/**
	 * Also clears support and adventure talent state, which restores any discounted trades.
	 */
	public boolean debugResetCompanionshipTalentCooldowns(@Nullable Player player) {
		if (level().isClientSide()) {
			return false;
		}
		loyalBondCooldownEndMillis = 0L;
		reassuringVoiceCooldownEndMillis = 0L;
		protectiveRageCooldownEndMillis = 0L;
		trueCompanionCooldownEndMillis = 0L;
		protectiveRageRecentAttackers.clear();
		resetSupportTalentEffectState();
		resetAdventureTalentEffectState();
		if (player != null) {
			ModChat.system(player, "Talent effect cooldowns reset.");
		}
		return true;
	}

	private boolean hasActiveCompanionshipTalent(int talentNumber) {
		return canUseTalentSystem() && hasTalentUnlocked("companionship", talentNumber);
	}

	private boolean isOwnedPlayerNearForCompanionship(Player player) {
		return player != null
				&& isAlive()
				&& !isRemoved()
				&& player.isAlive()
				&& player.level() == level()
				&& isOwnedBy(player)
				&& player.distanceToSqr(this) <= COMPANIONSHIP_EFFECT_RADIUS_SQR;
	}

	/**
	 * Cooldown ends are wall-clock milliseconds and are saved, so cooldowns keep running while the
	 * world is closed. 0 means ready.
	 */
	private boolean isCooldownReady(long cooldownEndMillis) {
		return cooldownEndMillis <= 0L || System.currentTimeMillis() >= cooldownEndMillis;
	}

	private void spawnTalentHeartFeedback() {
		if (level() instanceof ServerLevel serverLevel) {
			serverLevel.sendParticles(ParticleTypes.HEART,
					getX(), getY() + 1.35D, getZ(),
					4, 0.25D, 0.25D, 0.25D, 0.01D);
		}
	}

	private boolean isFallDamageSource(DamageSource source) {
		return source != null && "fall".equals(source.getMsgId());
	}

	/**
	 * Called before damage is applied. Steady Steps cuts fall damage by 20%, but only when the
	 * fall would not kill. True Companion cancels a hit that would leave the owner at 2 health or
	 * less, but only if she is at full health.
	 */
	public float modifyIncomingCompanionshipTalentDamage(ServerPlayer player, DamageSource source, float damage) {
		if (level().isClientSide()
				|| damage <= 0.0F
				|| !isOwnedPlayerNearForCompanionship(player)) {
			return damage;
		}

		float newDamage = damage;
		if (hasActiveCompanionshipTalent(3) && isFallDamageSource(source) && damage < player.getHealth()) {
			newDamage = Math.max(0.0F, damage * 0.80F);
		}

		if (hasActiveCompanionshipTalent(6)
				&& isCooldownReady(trueCompanionCooldownEndMillis)) {
			float projectedHealth = player.getHealth() - newDamage;
			float partnerMax = getMaxHealth();
			boolean partnerFullHealth = getHealth() >= partnerMax - 0.01F;
			if (projectedHealth <= 2.0F && partnerFullHealth) {
				trueCompanionCooldownEndMillis = System.currentTimeMillis() + TRUE_COMPANION_COOLDOWN_MILLIS;
				// She gives up half her current health, at least 1, and always keeps at least 1.
				// Example: at 20 health she gives 10 and is left with 10.
				float sacrifice = Math.max(1.0F, getHealth() * 0.50F);
				setHealth(Math.max(1.0F, getHealth() - sacrifice));
				player.setHealth(player.getMaxHealth());
				spawnTalentHeartFeedback();
				return 0.0F;
			}
		}

		return newDamage;
	}

	/**
	 * Called after damage has landed on the owner while he is near her.
	 */
	public void onOwnerDamagedForCompanionshipTalents(ServerPlayer player, DamageSource source, float damageTaken) {
		if (level().isClientSide()
				|| damageTaken <= 0.0F
				|| !isOwnedPlayerNearForCompanionship(player)) {
			return;
		}

		long now = System.currentTimeMillis();
		if (hasActiveCompanionshipTalent(1) && isCooldownReady(loyalBondCooldownEndMillis)) {
			loyalBondCooldownEndMillis = now + LOYAL_BOND_COOLDOWN_MILLIS;
			player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, TICKS_PER_SECOND * 6, 0, false, true, true));
			spawnTalentHeartFeedback();
		}

		if (hasActiveCompanionshipTalent(4)
				&& player.getHealth() <= 8.0F
				&& isCooldownReady(reassuringVoiceCooldownEndMillis)) {
			reassuringVoiceCooldownEndMillis = now + REASSURING_VOICE_COOLDOWN_MILLIS;
			player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, TICKS_PER_SECOND * 12, 0, false, true, true));
			spawnTalentHeartFeedback();
		}

		// Protective Rage counts distinct mobs by UUID within 8 seconds; the same mob hitting
		// again only refreshes its time. The third different attacker grants Strength II
		// (amplifier 1) for 30 seconds.
		if (hasActiveCompanionshipTalent(5)
				&& isCooldownReady(protectiveRageCooldownEndMillis)) {
			Entity attacker = source != null ? source.getEntity() : null;
			if (attacker instanceof Mob && attacker.isAlive()) {
				protectiveRageRecentAttackers.entrySet().removeIf(entry -> now - entry.getValue() > PROTECTIVE_RAGE_ATTACK_WINDOW_MILLIS);
				protectiveRageRecentAttackers.put(attacker.getUUID(), now);
				if (protectiveRageRecentAttackers.size() >= 3) {
					protectiveRageCooldownEndMillis = now + PROTECTIVE_RAGE_COOLDOWN_MILLIS;
					protectiveRageRecentAttackers.clear();
					player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, TICKS_PER_SECOND * 30, 1, false, true, true));
					spawnTalentHeartFeedback();
				}
			}
		}
	}

	private void tickCompanionshipTalentEffects() {
		if (level().isClientSide()) {
			return;
		}

		if (!hasActiveCompanionshipTalent(2)) {
			return;
		}

		Player owner = getOwner();
		if (!isOwnedPlayerNearForCompanionship(owner)) {
			return;
		}

		// Post-increment: returns while the counter is below 40, so the reduction runs every 41
		// ticks.
		if (calmPresenceTicks++ < 40) {
			return;
		}
		calmPresenceTicks = 0;
		reduceOneHarmfulEffectDuration(owner, 10);
	}

	/**
	 * Shortens the first harmful effect by extraTicks; an effect with extraTicks + 5 or fewer
	 * ticks left is removed instead. The duration cannot be changed in place, so the effect is
	 * removed and added again with the same settings.
	 */
	private void reduceOneHarmfulEffectDuration(Player player, int extraTicks) {
		if (player == null || extraTicks <= 0) {
			return;
		}
		List<MobEffectInstance> effects = new ArrayList<>(player.getActiveEffects());
		for (MobEffectInstance effect : effects) {
			if (effect == null || effect.getEffect().value().isBeneficial()) {
				continue;
			}
			int currentDuration = effect.getDuration();
			if (currentDuration <= 0) {
				continue;
			}
			if (currentDuration <= extraTicks + 5) {
				player.removeEffect(effect.getEffect());
			} else {
				player.removeEffect(effect.getEffect());
				player.addEffect(new MobEffectInstance(effect.getEffect(), currentDuration - extraTicks, effect.getAmplifier(), effect.isAmbient(), effect.isVisible(), effect.showIcon()));
			}
			return;
		}
	}

	private boolean hasActiveSupportTalent(int talentNumber) {
		return canUseTalentSystem() && hasTalentUnlocked("support", talentNumber);
	}

	private boolean isOwnedPlayerNearForSupport(Player player) {
		return player != null
				&& isAlive()
				&& !isRemoved()
				&& player.isAlive()
				&& player.level() == level()
				&& isOwnedBy(player)
				&& player.distanceToSqr(this) <= SUPPORT_EFFECT_RADIUS_SQR;
	}

	private boolean hasActiveAdventureTalent(int talentNumber) {
		return canUseTalentSystem() && hasTalentUnlocked("adventure", talentNumber);
	}

	private boolean isOwnedPlayerNearForAdventure(Player player) {
		return player != null
				&& isAlive()
				&& !isRemoved()
				&& player.isAlive()
				&& player.level() == level()
				&& isOwnedBy(player)
				&& player.distanceToSqr(this) <= ADVENTURE_EFFECT_RADIUS_SQR;
	}

	/**
	 * Adventure talents. Without an online owner, all per-player tracking is cleared.
	 */
	private void tickAdventureTalentEffects() {
		if (level().isClientSide()) {
			return;
		}
		Player owner = getOwner();
		if (!(owner instanceof ServerPlayer serverPlayer)) {
			adventureDeepCaveActive.clear();
			adventureTravelingLastPos.clear();
			adventureTravelingSprintDistance.clear();
			adventureTravelingPaceActive.clear();
			adventureExplorerLastPos.clear();
			adventureExplorerClimbDistance.clear();
			adventureExplorerStepActive.clear();
			monsterRemedyImpactTicks = 0;
			monsterRemedyImpactPos = null;
			monsterRemedyBraveryTicks = 0;
			return;
		}

		tickMonsterRemedyImpact();
		if (monsterRemedyBraveryTicks > 0) {
			monsterRemedyBraveryTicks--;
		}
		boolean validNear = isOwnedPlayerNearForAdventure(serverPlayer);
		boolean followingJourney = validNear && isFollowingOwnerMode();
		tickAdventureTravelingPace(serverPlayer, followingJourney);
		tickAdventureExplorersStep(serverPlayer, followingJourney);

		if (hasActiveAdventureTalent(3) && validNear
				&& (serverPlayer.isInWater() || serverPlayer.isUnderWater())) {
			applyAdventureEffect(serverPlayer, MobEffects.WATER_BREATHING, 100, 0);
			applyAdventureEffect(serverPlayer, MobEffects.DOLPHINS_GRACE, 100, 0);
		}

		if (hasActiveAdventureTalent(5) && validNear
				&& isCooldownReady(monsterRemedyCooldownEndMillis)) {
			Monster target = findMonsterRemedyTarget(serverPlayer);
			if (target != null) {
				monsterRemedyBraveryTicks = MONSTER_REMEDY_BRAVERY_TICKS;
				throwMonsterRemedyPotion(target);
				monsterRemedyImpactPos = target.position().add(0.0D, Math.max(0.4D, target.getBbHeight() * 0.5D), 0.0D);
				monsterRemedyImpactTicks = MONSTER_REMEDY_IMPACT_DELAY_TICKS;
				monsterRemedyCooldownEndMillis = System.currentTimeMillis() + MONSTER_REMEDY_COOLDOWN_MILLIS;
			}
		}

		// Deep Cave Vision turns on at Y -1 or below and stays on until Y 1 or above, so moving
		// between -1 and 1 does not switch it on and off.
		if (hasActiveAdventureTalent(6) && validNear && serverPlayer.getY() <= -1.0D) {
			adventureDeepCaveActive.put(serverPlayer.getUUID(), true);
			applyAdventureEffect(serverPlayer, MobEffects.NIGHT_VISION, 240, 0);
		} else if (serverPlayer.getY() >= 1.0D || !validNear || !hasActiveAdventureTalent(6)) {
			adventureDeepCaveActive.remove(serverPlayer.getUUID());
		} else if (adventureDeepCaveActive.getOrDefault(serverPlayer.getUUID(), false)) {
			applyAdventureEffect(serverPlayer, MobEffects.NIGHT_VISION, 240, 0);
		}
	}

	/**
	 * Reapplies only when the effect is missing, below half the wanted duration, or weaker, so an
	 * effect from another source at a higher level is left alone. It is applied as ambient with no
	 * particles.
	 */
	private void applyAdventureEffect(ServerPlayer player, Holder<MobEffect> effect, int durationTicks, int amplifier) {
		MobEffectInstance current = player.getEffect(effect);
		if (current == null || current.getDuration() < durationTicks / 2 || current.getAmplifier() < amplifier) {
			player.addEffect(new MobEffectInstance(effect, durationTicks, amplifier, true, false, true));
		}
	}

	/** Grants Speed I after 50 blocks of sprinting while she follows; progress resets when the sprint stops. */
	private void tickAdventureTravelingPace(ServerPlayer player, boolean followingJourney) {
		UUID id = player.getUUID();
		boolean active = adventureTravelingPaceActive.getOrDefault(id, false);
		boolean canTrack = hasActiveAdventureTalent(1)
				&& followingJourney
				&& player.isSprinting()
				&& !player.getAbilities().flying
				&& !player.isPassenger();
		if (!canTrack) {
			resetAdventureTravelingPace(id);
			return;
		}
		// A Speed effect that was already present before this talent triggered resets tracking, so
		// this talent does not layer on top of it.
		if (!active && player.hasEffect(MobEffects.MOVEMENT_SPEED)) {
			resetAdventureTravelingPace(id);
			return;
		}
		Vec3 current = player.position();
		Vec3 last = adventureTravelingLastPos.put(id, current);
		if (last == null) {
			return;
		}
		double dx = current.x - last.x;
		double dz = current.z - last.z;
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		// Any tick with less than 0.01 blocks of horizontal movement resets the distance, so the
		// 50 blocks must be one continuous sprint.
		if (horizontal < 0.01D) {
			resetAdventureTravelingPace(id);
			return;
		}
		double total = adventureTravelingSprintDistance.getOrDefault(id, 0.0D) + horizontal;
		adventureTravelingSprintDistance.put(id, total);
		// Once active, it stays on for the rest of the sprint without needing another 50 blocks.
		if (active || total >= ADVENTURE_TRAVELING_REQUIRED_SPRINT_DISTANCE) {
			adventureTravelingPaceActive.put(id, true);
			applyAdventureEffect(player, MobEffects.MOVEMENT_SPEED, 40, 0);
			applyAdventurePartnerSpeed(player);
		}
	}

	/** Grants Jump Boost after climbing 20 blocks on natural terrain; progress resets when standing still or leaving it. */
	private void tickAdventureExplorersStep(ServerPlayer player, boolean followingJourney) {
		UUID id = player.getUUID();
		boolean active = adventureExplorerStepActive.getOrDefault(id, false);
		boolean canTrack = hasActiveAdventureTalent(2)
				&& followingJourney
				&& isAdventureNaturalTerrain(player.blockPosition().below())
				&& !player.getAbilities().flying
				&& !player.isPassenger();
		if (!canTrack) {
			resetAdventureExplorersStep(id);
			return;
		}
		if (!active && player.hasEffect(MobEffects.JUMP)) {
			resetAdventureExplorersStep(id);
			return;
		}
		Vec3 current = player.position();
		Vec3 last = adventureExplorerLastPos.put(id, current);
		if (last == null) {
			return;
		}
		double movedSqr = current.distanceToSqr(last);
		// 0.000009 is 0.003 squared: standing still, or moving less than 0.003 blocks in a tick,
		// resets the climb.
		if (movedSqr < ADVENTURE_MIN_MOVEMENT_PER_TICK_SQR) {
			resetAdventureExplorersStep(id);
			return;
		}
		// Only upward movement counts; going down adds nothing but does not reset the total.
		double climbed = Math.max(0.0D, current.y - last.y);
		if (climbed > 0.0D) {
			double total = adventureExplorerClimbDistance.getOrDefault(id, 0.0D) + climbed;
			adventureExplorerClimbDistance.put(id, total);
		}
		if (active || adventureExplorerClimbDistance.getOrDefault(id, 0.0D) >= ADVENTURE_EXPLORER_REQUIRED_CLIMB_DISTANCE) {
			adventureExplorerStepActive.put(id, true);
			applyAdventureEffect(player, MobEffects.JUMP, 40, 0);
		}
	}

	private void resetAdventureTravelingPace(UUID id) {
		adventureTravelingLastPos.remove(id);
		adventureTravelingSprintDistance.remove(id);
		adventureTravelingPaceActive.remove(id);
	}

	private void resetAdventureExplorersStep(UUID id) {
		adventureExplorerLastPos.remove(id);
		adventureExplorerClimbDistance.remove(id);
		adventureExplorerStepActive.remove(id);
	}

    /**
     * Counts, and the first offer's costs before and after, collected during one discount pass.
     */
    private static class SweetNegotiatorResult {
        boolean changed = false;
        int changedOffers = 0;
        int firstBefore = 0;
        int firstAfter = 0;
        int firstBeforeB = 0;
        int firstAfterB = 0;
        StringBuilder tradeDetails = new StringBuilder();
    }

    private boolean isAdventureNaturalTerrain(BlockPos pos) {
        if (pos == null) {
            return false;
        }

        BlockState state = level().getBlockState(pos);

        // A simple natural-ground whitelist.
        // This avoids planks, wool, roads, buildings, and other man-made blocks.
        return state.is(Blocks.GRASS_BLOCK)
                || state.is(Blocks.DIRT)
                || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.ROOTED_DIRT)
                || state.is(Blocks.PODZOL)
                || state.is(Blocks.MYCELIUM)
                || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND)
                || state.is(Blocks.GRAVEL)
                || state.is(Blocks.SNOW_BLOCK)
                || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.STONE)
                || state.is(Blocks.DEEPSLATE)
                || state.is(Blocks.TUFF)
                || state.is(Blocks.CALCITE)
                || state.is(Blocks.GRANITE)
                || state.is(Blocks.DIORITE)
                || state.is(Blocks.ANDESITE)
                || state.is(Blocks.NETHERRACK)
                || state.is(Blocks.END_STONE);
    }

    /**
     * Picks the monster nearest the owner, within 10 blocks of her and of the owner, skipping the
     * Warden and the Wither. She must be able to see it, or it must be able to see the owner.
     */
    private Monster findMonsterRemedyTarget(ServerPlayer player) {
        AABB box = new AABB(this.blockPosition()).inflate(MONSTER_REMEDY_TARGET_RADIUS);

        return this.level().getEntitiesOfClass(
                        Monster.class,
                        box,
                        mob -> mob.isAlive()
                                && !(mob instanceof Warden)
                                && !(mob instanceof WitherBoss)
                                && mob.distanceToSqr(player) <= 100.0D
                                && (this.hasLineOfSight(mob) || mob.hasLineOfSight(player)))
                .stream()
                .min((a, b) -> Double.compare(a.distanceToSqr(player), b.distanceToSqr(player)))
                .orElse(null);
    }

    /**
     * The thrown potion has empty contents and only shows the throw. Damage comes from
     * tickMonsterRemedyImpact after a fixed delay, at the position recorded when the potion was
     * thrown.
     */
    private void throwMonsterRemedyPotion(Monster target) {
        if (!(this.level() instanceof ServerLevel serverLevel) || target == null) {
            return;
        }

        // This is only a visual projectile thrown toward the monster.
        ItemStack visualPotion = new ItemStack(Items.SPLASH_POTION, 1);
        visualPotion.set(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);

        ThrownPotion potion = new ThrownPotion(serverLevel, this);
        potion.setItem(visualPotion);
        potion.setPos(this.getX(), this.getEyeY() - 0.1D, this.getZ());

        double dx = target.getX() - this.getX();
        double dz = target.getZ() - this.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Aims at the target's mid-height and adds 0.20 per block of horizontal distance as lift
        // for the arc: a target 10 blocks away is aimed 2 blocks higher.
        double dy = (target.getY(0.5D) - potion.getY()) + horizontal * 0.20D;

        potion.shoot(dx, dy, dz, 0.75F, 8.0F);
        serverLevel.addFreshEntity(potion);

        this.spawnTalentHeartFeedback();
    }

    /**
     * She gets Speed II for 5 seconds and is walked toward the owner when more than 4.5 blocks
     * away, so she keeps up with the owner's Speed I.
     */
    private void applyAdventurePartnerSpeed(ServerPlayer player) {
        if (player == null || !this.isAlive() || this.isRemoved()) {
            return;
        }

        MobEffectInstance current = this.getEffect(MobEffects.MOVEMENT_SPEED);
        if (current == null || current.getDuration() < 40 || current.getAmplifier() < 1) {
            this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1, true, false, false));
        }

        if (this.distanceToSqr(player) > 4.5D * 4.5D && this.getNavigation() != null) {
            this.getNavigation().moveTo(player, 1.35D);
        }
    }

    private boolean isMonsterRemedyBrave() {
        return this.monsterRemedyBraveryTicks > 0;
    }

    /**
     * After 12 ticks, deals 4 damage to every monster in a box 6 blocks wide around the recorded
     * point, except the Warden and the Wither. The point is fixed when the potion is thrown, so a
     * target that has moved may escape.
     */
    private void tickMonsterRemedyImpact() {
        if (this.monsterRemedyImpactTicks <= 0 || this.monsterRemedyImpactPos == null) {
            return;
        }

        this.monsterRemedyImpactTicks--;
        if (this.monsterRemedyImpactTicks > 0) {
            return;
        }

        Vec3 impact = this.monsterRemedyImpactPos;
        this.monsterRemedyImpactPos = null;

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        serverLevel.sendParticles(
                ParticleTypes.INSTANT_EFFECT,
                impact.x,
                impact.y,
                impact.z,
                24,
                1.20D,
                0.70D,
                1.20D,
                0.08D
        );

        serverLevel.playSound(
                null,
                impact.x,
                impact.y,
                impact.z,
                SoundEvents.SPLASH_POTION_BREAK,
                SoundSource.NEUTRAL,
                0.85F,
                1.10F
        );

        AABB splash = new AABB(
                impact.x - MONSTER_REMEDY_SPLASH_RADIUS,
                impact.y - MONSTER_REMEDY_SPLASH_RADIUS,
                impact.z - MONSTER_REMEDY_SPLASH_RADIUS,
                impact.x + MONSTER_REMEDY_SPLASH_RADIUS,
                impact.y + MONSTER_REMEDY_SPLASH_RADIUS,
                impact.z + MONSTER_REMEDY_SPLASH_RADIUS
        );

        for (Monster mob : serverLevel.getEntitiesOfClass(
                Monster.class,
                splash,
                mob -> mob.isAlive()
                        && !(mob instanceof Warden)
                        && !(mob instanceof WitherBoss))) {
            mob.hurt(this.damageSources().mobAttack(this), MONSTER_REMEDY_DAMAGE);
        }
    }

    /**
     * Each container position, per dimension, counts only once for this companion while she is in
     * memory; the set is not saved. There is a 10% chance of one roll on an even ten-way table.
     */
    public void applyAdventureRareFind(ServerPlayer player, BlockState state, BlockPos pos) {
        if (this.level().isClientSide()) {
            return;
        }

        if (!hasActiveAdventureTalent(4) || !isOwnedPlayerNearForAdventure(player)) {
            return;
        }

        if (state == null || pos == null || !isAdventureTreasureContainer(state)) {
            return;
        }

        String key = String.valueOf(this.level().dimension().location()) + ":" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
        if (!this.adventureRareFindOpenedContainers.add(key)) {
            return;
        }

        // Extra bonus drop on top of the container's own loot.
        if (this.getRandom().nextFloat() >= 0.10F) {
            return;
        }

        ItemStack treasure = rollAdventureRareFindTreasure();
        if (treasure.isEmpty()) {
            return;
        }

        ItemEntity itemEntity = new ItemEntity(
                this.level(),
                pos.getX() + 0.5D,
                pos.getY() + 1.0D,
                pos.getZ() + 0.5D,
                treasure
        );
        itemEntity.setPickUpDelay(10);
        this.level().addFreshEntity(itemEntity);
    }

    private boolean isAdventureTreasureContainer(BlockState state) {
        return state.is(Blocks.CHEST)
                || state.is(Blocks.TRAPPED_CHEST)
                || state.is(Blocks.BARREL);
    }

    private ItemStack rollAdventureRareFindTreasure() {
        int roll = this.getRandom().nextInt(10);

        return switch (roll) {
            case 0 -> new ItemStack(Items.DIAMOND, 1);
            case 1 -> new ItemStack(Items.EMERALD, 1 + this.getRandom().nextInt(2));
            case 2 -> new ItemStack(Items.GOLD_INGOT, 2 + this.getRandom().nextInt(3));
            case 3 -> new ItemStack(Items.IRON_INGOT, 3 + this.getRandom().nextInt(4));
            case 4 -> new ItemStack(Items.LAPIS_LAZULI, 4 + this.getRandom().nextInt(5));
            case 5 -> new ItemStack(Items.REDSTONE, 4 + this.getRandom().nextInt(5));
            case 6 -> new ItemStack(Items.EXPERIENCE_BOTTLE, 1 + this.getRandom().nextInt(2));
            case 7 -> new ItemStack(Items.NAME_TAG, 1);
            case 8 -> new ItemStack(Items.GOLDEN_CARROT, 2);
            default -> new ItemStack(Items.TORCH, 8);
        };
    }


    /**
     * Support talents, run every server tick. Without an online owner, any discounted trades are
     * restored.
     */
    private void tickSupportTalentEffects() {
        if (this.level().isClientSide()) {
            return;
        }

        Player owner = this.getOwner();
        if (!(owner instanceof ServerPlayer serverPlayer)) {
            this.restoreAllSupportTradeSessions();
            return;
        }

        if (this.carePackagePending) {
            this.tickCarePackageDelivery(serverPlayer);
        } else if (this.hasActiveSupportTalent(1)
                && this.isOwnedPlayerNearForSupport(serverPlayer)
                && this.isCooldownReady(this.carePackageCooldownEndMillis)) {
            // Post-increment: checks every 101 ticks. The cooldown starts on every roll, including
            // the 34% of rolls that give nothing.
            if (this.carePackageCheckTicks++ >= CARE_PACKAGE_CHECK_INTERVAL_TICKS) {
                this.carePackageCheckTicks = 0;
                ItemStack reward = this.rollCarePackageReward();

                this.carePackageCooldownEndMillis = System.currentTimeMillis() + CARE_PACKAGE_COOLDOWN_MILLIS;

                if (!reward.isEmpty()) {
                    this.carePackagePending = true;
                    this.carePackagePendingStack = reward;
                    this.carePackageExpireGameTime = this.level().getGameTime() + CARE_PACKAGE_DELIVERY_EXPIRE_TICKS;

                    ModChat.girlContext(serverPlayer, this.getCompanionName(),
                            "I have something for you.");
                }
            }
        }

        // Potion Support waits while a care package is pending. Unlike the care package, its
        // cooldown starts only when a potion was produced.
        if (this.potionSupportPending) {
            this.tickPotionSupportDelivery(serverPlayer);
        } else if (!this.carePackagePending
                && this.hasActiveSupportTalent(2)
                && this.isOwnedPlayerNearForSupport(serverPlayer)
                && this.isCooldownReady(this.potionSupportCooldownEndMillis)) {
            if (this.potionSupportCheckTicks++ >= POTION_SUPPORT_CHECK_INTERVAL_TICKS) {
                this.potionSupportCheckTicks = 0;
                ItemStack potion = this.rollPotionSupportReward();

                if (!potion.isEmpty()) {
                    this.potionSupportCooldownEndMillis = System.currentTimeMillis() + POTION_SUPPORT_COOLDOWN_MILLIS;
                    this.potionSupportPending = true;
                    this.potionSupportPendingStack = potion;
                    this.potionSupportExpireGameTime = this.level().getGameTime() + POTION_SUPPORT_DELIVERY_EXPIRE_TICKS;

                    ModChat.girlContext(serverPlayer, this.getCompanionName(),
                            "This could be helpful.");
                }
            }
        }

        if (this.supportTradeSessions.containsKey(serverPlayer.getUUID())) {
            this.tickSweetNegotiator(serverPlayer);
        }

        if (this.hasActiveSupportTalent(3) && this.isOwnedPlayerNearForSupport(serverPlayer)) {
            this.tickGentleEncouragement(serverPlayer);
        } else {
            this.supportLastFoodExhaustion.remove(serverPlayer.getUUID());
        }

        if (this.hasActiveSupportTalent(6) && this.isOwnedPlayerNearForSupport(serverPlayer)) {
            this.tickComfortingMeal(serverPlayer);
        } else {
            this.supportLastFoodLevel.remove(serverPlayer.getUUID());
            this.comfortingMealEndGameTime.remove(serverPlayer.getUUID());
            this.comfortingMealHealTicks.remove(serverPlayer.getUUID());
        }
    }

    /**
     * She walks to the owner and drops the item once within 2 blocks. The delivery is abandoned
     * after 600 ticks, when the talent is lost, or when the owner leaves the 10-block radius.
     */
    private void tickCarePackageDelivery(ServerPlayer player) {
        if (!this.carePackagePending) {
            return;
        }

        if (this.carePackagePendingStack == null || this.carePackagePendingStack.isEmpty()) {
            this.clearCarePackagePending();
            return;
        }

        if (!this.hasActiveSupportTalent(1) || !this.isOwnedPlayerNearForSupport(player)) {
            this.clearCarePackagePending();
            return;
        }

        if (this.level().getGameTime() > this.carePackageExpireGameTime) {
            this.clearCarePackagePending();
            return;
        }

        this.getNavigation().moveTo(player, 1.15D);
        this.getLookControl().setLookAt(player, 30.0F, 30.0F);

        if (player.distanceToSqr(this) <= CARE_PACKAGE_DELIVERY_DISTANCE_SQR) {
            this.dropCarePackageItem(player, this.carePackagePendingStack.copy());
            this.clearCarePackagePending();
        }
    }

    private void clearCarePackagePending() {
        this.carePackagePending = false;
        this.carePackagePendingStack = ItemStack.EMPTY;
        this.carePackageExpireGameTime = 0L;
    }

    /**
     * Roll 0 to 99: 0 gives a golden apple (1%), 1 to 5 a healing potion (5%), 6 to 15 apples
     * (10%), 16 to 65 porkchops (50%), and 66 to 99 nothing (34%).
     */
    private ItemStack rollCarePackageReward() {
        int roll = this.getRandom().nextInt(100);

        if (roll < 1) {
            return new ItemStack(Items.GOLDEN_APPLE, 1);
        }

        if (roll < 6) {
            return this.createHealingPotionStack();
        }

        if (roll < 16) {
            return new ItemStack(Items.APPLE, 5);
        }

        if (roll < 66) {
            return new ItemStack(Items.COOKED_PORKCHOP, 5);
        }

        return ItemStack.EMPTY;
    }

    private ItemStack createHealingPotionStack() {
        ItemStack potion = new ItemStack(Items.POTION, 1);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.HEALING));
        return potion;
    }

    private void dropCarePackageItem(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }

        ItemEntity itemEntity = new ItemEntity(
                this.level(),
                this.getX(),
                this.getY() + 0.35D,
                this.getZ(),
                stack
        );
        itemEntity.setPickUpDelay(10);

        Vec3 push = player.position()
                .subtract(this.position())
                .normalize()
                .scale(0.12D);

        itemEntity.setDeltaMovement(push.x, 0.12D, push.z);
        this.level().addFreshEntity(itemEntity);
        this.spawnTalentHeartFeedback();
    }

    /**
     * The same delivery as the care package, but the potion is thrown from within 3 blocks.
     */
    private void tickPotionSupportDelivery(ServerPlayer player) {
        if (!this.potionSupportPending) {
            return;
        }

        if (this.potionSupportPendingStack == null || this.potionSupportPendingStack.isEmpty()) {
            this.clearPotionSupportPending();
            return;
        }

        if (!this.hasActiveSupportTalent(2) || !this.isOwnedPlayerNearForSupport(player)) {
            this.clearPotionSupportPending();
            return;
        }

        if (this.level().getGameTime() > this.potionSupportExpireGameTime) {
            this.clearPotionSupportPending();
            return;
        }

        this.getNavigation().moveTo(player, 1.15D);
        this.getLookControl().setLookAt(player, 30.0F, 30.0F);

        if (player.distanceToSqr(this) <= POTION_SUPPORT_DELIVERY_DISTANCE_SQR) {
            this.throwPotionSupportPotion(player, this.potionSupportPendingStack.copy());
            this.clearPotionSupportPending();
        }
    }

    private void clearPotionSupportPending() {
        this.potionSupportPending = false;
        this.potionSupportPendingStack = ItemStack.EMPTY;
        this.potionSupportExpireGameTime = 0L;
    }

    private ItemStack rollPotionSupportReward() {
        int roll = this.getRandom().nextInt(5);

        ItemStack potion = new ItemStack(Items.SPLASH_POTION, 1);
        MobEffectInstance effect = switch (roll) {
            case 0 -> new MobEffectInstance(MobEffects.NIGHT_VISION, 1200, 0);
            case 1 -> new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1200, 0);
            case 2 -> new MobEffectInstance(MobEffects.JUMP, 1200, 0);
            case 3 -> new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1200, 0);
            default -> new MobEffectInstance(MobEffects.WATER_BREATHING, 1200, 0);
        };

        potion.set(DataComponents.POTION_CONTENTS, PotionContents.EMPTY.withEffectAdded(effect));
        return potion;
    }

    private void throwPotionSupportPotion(ServerPlayer player, ItemStack potionStack) {
        if (potionStack == null || potionStack.isEmpty()) {
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        ThrownPotion potion = new ThrownPotion(serverLevel, this);
        potion.setItem(potionStack);
        potion.setPos(this.getX(), this.getEyeY() - 0.1D, this.getZ());

        Vec3 target = player.position().add(0.0D, Math.max(0.8D, player.getBbHeight() * 0.5D), 0.0D);
        Vec3 delta = target.subtract(potion.position());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);

        // Lift of 0.20 per block of horizontal distance, with low inaccuracy, so the potion lands
        // on the owner.
        potion.shoot(delta.x, delta.y + horizontal * 0.20D, delta.z, 0.75F, 1.0F);
        serverLevel.addFreshEntity(potion);
        this.spawnTalentHeartFeedback();
    }

    /**
     * Applies the trade discount each tick while the owner has a merchant menu open near her. If
     * any condition fails, including the owner already having Hero of the Village, the original
     * prices are restored instead, so the two discounts never stack.
     */
    public void tickSweetNegotiator(ServerPlayer player) {
        if (player == null) {
            return;
        }

        if (!this.hasActiveSupportTalent(2)) {
            this.restoreSupportTradeSession(player.getUUID());
            return;
        }

        if (!this.isOwnedPlayerNearForSupport(player) || player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) {
            this.restoreSupportTradeSession(player.getUUID());
            return;
        }

        Object menu = player.containerMenu;
        if (!this.isMerchantTradeMenu(menu)) {
            this.restoreSupportTradeSession(player.getUUID());
            return;
        }

        Object offers = this.getMerchantMenuOffers(menu);
        int size = this.reflectedListSize(offers);
        if (offers == null || size <= 0) {
            this.restoreSupportTradeSession(player.getUUID());
            return;
        }

        UUID playerId = player.getUUID();
        SupportTradeSession session = this.supportTradeSessions.get(playerId);

        // A different menu or offers instance means a new trade screen. The old session is
        // restored before a fresh one starts, so originals from two screens are never mixed.
        if (session == null || session.menu != menu || session.offers != offers) {
            this.restoreSupportTradeSession(playerId);
            session = new SupportTradeSession(player, menu, offers);
            this.supportTradeSessions.put(playerId, session);
        }

        SweetNegotiatorResult result = this.applySweetNegotiatorDiscounts(session, offers);
        // The offers are resent to the client whenever a price changed, and at least every 20
        // ticks regardless.
        if (result.changed || this.shouldForceSweetNegotiatorRefresh(session)) {
            this.refreshMerchantTradeScreen(player, menu, offers);
            session.lastRefreshGameTime = this.level().getGameTime();
        }
        this.sendSweetNegotiatorOneTimeDebug(player, session, result, size);
    }

    public void sendSweetNegotiatorDebug(ServerPlayer player) {
        if (player == null) {
            return;
        }

        Object menu = player.containerMenu;
        Object offers = this.getMerchantMenuOffers(menu);
        int size = this.reflectedListSize(offers);

        ModChat.system(player, "Sweet Negotiator Debug:");
        ModChat.system(player,
                "Partner valid=" + this.canUseTalentSystem()
                        + ", owned=" + this.isOwnedBy(player)
                        + ", near=" + this.isOwnedPlayerNearForSupport(player)
                        + ", distance=" + String.format(Locale.ROOT, "%.2f", Math.sqrt(Math.max(0.0D, player.distanceToSqr(this))))
                        + ".");
        ModChat.system(player,
                "Support mask=" + this.getTalentBranchMask("support")
                        + ", Support 2=" + this.hasActiveSupportTalent(2)
                        + ", Hero=" + player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)
                        + ".");
        ModChat.system(player,
                "Menu=" + (menu == null ? "null" : menu.getClass().getName())
                        + ", merchantMenu=" + this.isMerchantTradeMenu(menu)
                        + ", offers=" + size
                        + ".");

        if (size > 0) {
            Object offer = this.reflectedListGet(offers, 0);
            ModChat.system(player,
                    "First offer: baseA=" + this.getMerchantOfferBaseCostCount(offer)
                            + ", costA=" + this.getMerchantOfferCostACount(offer)
                            + ", costB=" + this.getMerchantOfferCostBCount(offer)
                            + ", special=" + this.getMerchantOfferSpecialPriceDiff(offer)
                            + ", expectedSpecial=" + this.wantedSweetNegotiatorSpecialPrice(offer, this.getMerchantOfferSpecialPriceDiff(offer))
                            + ".");
        }

        this.tickSweetNegotiator(player);
    }

    private boolean shouldForceSweetNegotiatorRefresh(SupportTradeSession session) {
        if (session == null) {
            return false;
        }

        long now = this.level().getGameTime();
        return now - session.lastRefreshGameTime >= 20L;
    }

    /**
     * Sends one summary line per session; debugSent stops it from repeating every tick.
     */
    private void sendSweetNegotiatorOneTimeDebug(
            ServerPlayer player,
            SupportTradeSession session,
            SweetNegotiatorResult result,
            int totalOffers
    ) {
        if (player == null || session == null || session.debugSent) {
            return;
        }

        session.debugSent = true;

        ModChat.system(
                player,
                "Sweet Negotiator: checked " + totalOffers
                        + " trades, changed " + result.changedOffers
                        + ", refreshed screen. First A "
                        + result.firstBefore + " -> " + result.firstAfter
                        + ", B "
                        + result.firstBeforeB + " -> " + result.firstAfterB
                        + "." + result.tradeDetails
        );
    }

    /**
     * Accepts the vanilla MerchantMenu, any class whose name contains MerchantMenu, or any menu
     * that exposes an offers list through the reflective lookups.
     */
    private boolean isMerchantTradeMenu(Object menu) {
        if (menu == null) {
            return false;
        }

        if (menu instanceof MerchantMenu) {
            return true;
        }

        String className = menu.getClass().getName();

        if (className.contains("MerchantMenu")) {
            return true;
        }

        Object offers = getMerchantMenuOffers(menu);

        return offers != null;
    }

    /**
     * Looks for offers through getOffers and then getRecipes. Returns null when neither method
     * exists or both return null.
     */
    private Object getMerchantMenuOffers(Object menu) {
        if (menu == null) {
            return null;
        }

        if (menu instanceof MerchantMenu merchantMenu) {
            return merchantMenu.getOffers();
        }

        Object offers = invokeNoArg(menu, "getOffers");

        if (offers != null) {
            return offers;
        }

        offers = invokeNoArg(menu, "getRecipes");

        if (offers != null) {
            return offers;
        }

        return null;
    }

    /**
     * Applies both discounts to every offer. It also records the first offer's costs before and
     * after, plus a short per-trade summary for the one-time chat line.
     */
    private SweetNegotiatorResult applySweetNegotiatorDiscounts(
            SupportTradeSession session,
            Object offers
    ) {
        SweetNegotiatorResult result = new SweetNegotiatorResult();

        int size = reflectedListSize(offers);

        if (size <= 0) {
            return result;
        }

        for (int i = 0; i < size; i++) {
            Object offer = reflectedListGet(offers, i);

            if (offer == null) {
                continue;
            }

            // This is an identity map: each offer object's original adjustment is recorded the
            // first time this session sees that object.
            Integer original = session.originalSpecialPrices.get(offer);

            if (original == null) {
                original = getMerchantOfferSpecialPriceDiff(offer);
                session.originalSpecialPrices.put(offer, original);
            }

            int beforeCostA = getMerchantOfferCostACount(offer);
            int beforeCostB = getMerchantOfferCostBCount(offer);

            if (i == 0) {
                result.firstBefore = beforeCostA;
                result.firstBeforeB = beforeCostB;
            }

            int wanted = wantedSweetNegotiatorSpecialPrice(offer, original);

            if (getMerchantOfferSpecialPriceDiff(offer) != wanted) {
                setMerchantOfferSpecialPriceDiff(offer, wanted);
                result.changed = true;
                result.changedOffers++;
            }

            int afterCostA = getMerchantOfferCostACount(offer);

            boolean changedB = applySweetNegotiatorCostBDiscount(session, offer);

            if (changedB) {
                result.changed = true;
                result.changedOffers++;
            }

            int afterCostB = getMerchantOfferCostBCount(offer);

            if (i == 0) {
                result.firstAfter = afterCostA;
                result.firstAfterB = afterCostB;
            }

            // The summary stops growing once it passes 220 characters. The last entry appended may
            // take it somewhat past that length.
            if (result.tradeDetails.length() < 220) {
                result.tradeDetails
                        .append(" #").append(i + 1)
                        .append(" A ").append(beforeCostA).append("->").append(afterCostA)
                        .append(" B ").append(beforeCostB).append("->").append(afterCostB);
            }
        }

        return result;
    }

    /**
     * Works out the special-price adjustment that gives 20% off cost A. It always starts from the
     * offer's first-seen adjustment, so the discount never compounds across ticks. Example: base
     * cost 10 with original adjustment 0 gives floor(10 * 0.2) = 2, so the result is -2. Base cost
     * 3 gives floor(0.6) = 0, which is raised to 1, so the result is -1.
     */
    private int wantedSweetNegotiatorSpecialPrice(Object offer, int originalSpecialPrice) {
        int currentCount = getMerchantOfferCostACount(offer);
        int baseCount = getMerchantOfferBaseCostCount(offer);

        // The larger of the base and current counts is used so the discount does not shrink as the
        // already-discounted current cost falls.
        int costA = Math.max(baseCount, currentCount);

        // A cost of one item cannot go lower, so the original adjustment is returned unchanged.
        if (costA <= 1) {
            return originalSpecialPrice;
        }

        // 20% off the first cost, at least one item.
        int discountAmount = Math.max(
                1,
                (int) Math.floor(costA * 0.2)
        );

        return originalSpecialPrice - discountAmount;
    }

    /**
     * Cuts cost B to 80% of the count this session first saw on the offer, never below 1. Example:
     * 5 becomes 4, 9 becomes 7 and 2 becomes 1. Returns true only when a replacement actually took
     * effect.
     */
    private boolean applySweetNegotiatorCostBDiscount(SupportTradeSession session, Object offer) {
        Object costB = getMerchantOfferCostBObject(offer);
        int currentCount = getCostObjectCount(costB);

        // Counts of 0 or 1 are left alone. This also stops a cost already cut to 1 from being
        // touched again on later ticks.
        if (currentCount <= 1) {
            return false;
        }

        // The original count and cost object are stored only once per session. Later ticks
        // therefore keep computing from the undiscounted value, and restoring can put it back.
        Integer originalCount = session.originalCostBCounts.get(offer);

        if (originalCount == null) {
            originalCount = currentCount;
            session.originalCostBCounts.put(offer, originalCount);
            session.originalCostBObjects.put(offer, costB);
        }

        int wantedCount = Math.max(
                1,
                (int) Math.floor(originalCount.intValue() * 0.8)
        );

        Object currentCostB = getMerchantOfferCostBObject(offer);

        if (getCostObjectCount(currentCostB) == wantedCount) {
            return false;
        }

        return replaceMerchantOfferCostB(offer, costB, wantedCount);
    }

    /**
     * getCostB may return an Optional. It is unwrapped here so callers see either the cost itself
     * or null.
     */
    private Object getMerchantOfferCostBObject(Object offer) {
        if (offer == null) {
            return null;
        }

        Object value = invokeNoArg(offer, "getCostB");

        if (value instanceof Optional<?> optional) {
            return optional.orElse(null);
        }

        return value;
    }

    private int getMerchantOfferCostBCount(Object offer) {
        return getCostObjectCount(getMerchantOfferCostBObject(offer));
    }

    /**
     * Reads a count from an ItemStack, from a count() or getCount() accessor, or from a wrapped
     * stack. Returns 0 when nothing fits or the stack is empty.
     */
    private int getCostObjectCount(Object costObject) {
        if (costObject == null) {
            return 0;
        }

        if (costObject instanceof ItemStack stack) {
            return stack.isEmpty() ? 0 : stack.getCount();
        }

        Object count = invokeNoArg(costObject, "count");

        if (!(count instanceof Number)) {
            count = invokeNoArg(costObject, "getCount");
        }

        if (count instanceof Number number) {
            return number.intValue();
        }

        Object stack = invokeNoArg(costObject, "itemStack");

        if (!(stack instanceof ItemStack)) {
            stack = invokeNoArg(costObject, "getItemStack");
        }

        if (stack instanceof ItemStack itemStack) {
            return itemStack.isEmpty() ? 0 : itemStack.getCount();
        }

        return 0;
    }

    /**
     * Tries several ways to swap the offer's second cost, in order: a setCostB method, then a
     * field holding an Optional, then a field of the cost's own class, and finally changing an
     * ItemStack's count in place. Any exception counts as failure.
     */
    private boolean replaceMerchantOfferCostB(Object offer, Object currentCostB, int newCount) {
        if (offer == null || currentCostB == null || newCount <= 0) {
            return false;
        }

        try {
            Object newCostB = copyCostObjectWithCount(currentCostB, newCount);

            if (newCostB == null) {
                return false;
            }

            Object result = invokeOneArg(
                    offer,
                    "setCostB",
                    newCostB.getClass(),
                    newCostB
            );

            // A void setter returns null through reflection, so a null result is not treated as
            // failure. Instead the count is read again below before moving on to the next route.
            if (result != null) {
                return true;
            }

            if (getMerchantOfferCostBCount(offer) == newCount) {
                return true;
            }

            Object currentRaw = invokeNoArg(offer, "getCostB");

            if (currentRaw instanceof Optional) {
                if (setFieldValueByAssignableType(offer, Optional.class, Optional.of(newCostB))) {
                    return true;
                }
            }

            // An ItemStack field of the offer may be its result, so a stack cost is changed in place below.
            if (!(currentCostB instanceof ItemStack) && setFieldValueByAssignableType(offer, currentCostB.getClass(), newCostB)) {
                return true;
            }

            if (currentCostB instanceof ItemStack stack) {
                stack.setCount(newCount);

                return getCostObjectCount(stack) == newCount;
            }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds a copy of a cost object with a new count. ItemStacks are copied directly. Other types
     * are rebuilt by trying their declared constructors by parameter count: (item, count,
     * components), (item, count) or (stack). Returns null for a count below 1 or when no
     * constructor fits.
     */
    private Object copyCostObjectWithCount(Object costObject, int newCount) {
        if (costObject == null || newCount <= 0) {
            return null;
        }

        if (costObject instanceof ItemStack stack) {
            ItemStack copy = stack.copy();
            copy.setCount(newCount);

            return copy;
        }

        Object item = invokeNoArg(costObject, "item");

        if (item == null) {
            item = invokeNoArg(costObject, "getItem");
        }

        Object components = invokeNoArg(costObject, "components");

        if (components == null) {
            components = invokeNoArg(costObject, "getComponents");
        }

        // Reflection does not fix the order of constructors, so the first one whose parameter
        // count matches and that does not throw is used.
        for (Constructor<?> constructor : costObject.getClass().getDeclaredConstructors()) {
            try {
                constructor.setAccessible(true);

                Class<?>[] types = constructor.getParameterTypes();

                if (types.length == 3 && item != null && components != null) {
                    return constructor.newInstance(item, newCount, components);
                }

                if (types.length == 2 && item != null) {
                    return constructor.newInstance(item, newCount);
                }

                if (types.length == 1) {
                    Object stack = invokeNoArg(costObject, "itemStack");

                    if (!(stack instanceof ItemStack)) {
                        stack = invokeNoArg(costObject, "getItemStack");
                    }

                    if (stack instanceof ItemStack itemStack) {
                        ItemStack copy = itemStack.copy();
                        copy.setCount(newCount);

                        return constructor.newInstance(copy);
                    }
                }
            } catch (Throwable ignored) {
                // Try next constructor.
            }
        }

        return null;
    }

    /**
     * Writes the value into the first non-null field, searching from the concrete class upward,
     * whose declared type is related to wantedType in either direction. Null fields are skipped
     * because their runtime class cannot be checked.
     */
    private boolean setFieldValueByAssignableType(Object target, Class<?> wantedType, Object value) {
        if (target == null || wantedType == null) {
            return false;
        }

        Class<?> type = target.getClass();

        while (type != null) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    if (!field.getType().isAssignableFrom(wantedType) && !wantedType.isAssignableFrom(field.getType())) {
                        continue;
                    }

                    field.setAccessible(true);

                    Object old = field.get(target);

                    if (old == null) {
                        continue;
                    }

                    // Replacing one Optional with another is accepted without checking the type of
                    // the wrapped value.
                    if (old instanceof Optional && value instanceof Optional) {
                        field.set(target, value);
                        return true;
                    }

                    if (old.getClass() == wantedType || wantedType.isAssignableFrom(old.getClass())) {
                        field.set(target, value);
                        return true;
                    }
                } catch (Throwable ignored) {
                    // Try next field.
                }
            }

            type = type.getSuperclass();
        }

        return false;
    }

    /**
     * Puts back the original special prices and cost B counts recorded for the player's session.
     * The session is removed first, so a second call for the same player does nothing.
     */
    private void restoreSupportTradeSession(UUID playerId) {
        SupportTradeSession session = supportTradeSessions.remove(playerId);

        if (session == null) {
            return;
        }

        boolean changed = false;

        for (Map.Entry<Object, Integer> entry : session.originalSpecialPrices.entrySet()) {
            if (getMerchantOfferSpecialPriceDiff(entry.getKey()) != entry.getValue()) {
                setMerchantOfferSpecialPriceDiff(entry.getKey(), entry.getValue());
                changed = true;
            }
        }

        for (Map.Entry<Object, Integer> entry : session.originalCostBCounts.entrySet()) {
            Object originalCostB = session.originalCostBObjects.get(entry.getKey());

            if (originalCostB == null) {
                continue;
            }

            if (getMerchantOfferCostBCount(entry.getKey()) != entry.getValue()) {
                Object restored = copyCostObjectWithCount(originalCostB, entry.getValue());

                // The stored original object is passed as the current cost, so the replacement is
                // built from its item and components with the recorded count.
                if (restored != null && replaceMerchantOfferCostB(entry.getKey(), originalCostB, entry.getValue())) {
                    changed = true;
                }
            }
        }

        // The offers are resent only while the player still has the same menu open; otherwise
        // there is no screen to update.
        if (changed && session.player != null && session.player.containerMenu == session.menu) {
            refreshMerchantTradeScreen(session.player, session.menu, session.offers);
        }
    }

    /**
     * Iterates over a copy of the keys because each restore removes its own entry from the map.
     */
    private void restoreAllSupportTradeSessions() {
        List<UUID> ids = new ArrayList<>(supportTradeSessions.keySet());

        for (UUID playerId : ids) {
            restoreSupportTradeSession(playerId);
        }
    }

    // Takes back a quarter of any exhaustion gained since the last tick.
    private void tickGentleEncouragement(ServerPlayer player) {
        Object foodData = player.getFoodData();
        Float currentExhaustion = getFoodExhaustion(foodData);

        if (currentExhaustion == null) {
            return;
        }

        UUID playerId = player.getUUID();
        Float previous = supportLastFoodExhaustion.get(playerId);

        // Only increases are reduced. Example: 1.0 before and 2.0 now means 1.0 was added, so the
        // value becomes 2.0 - 0.25 = 1.75, which is stored as the new baseline. A drop, such as
        // after exhaustion is spent, simply resets the baseline.
        if (previous != null && currentExhaustion > previous) {
            float added = currentExhaustion - previous;
            float newValue = Math.max(0.0F, currentExhaustion - added * 0.25F);

            setFoodExhaustion(foodData, newValue);
            supportLastFoodExhaustion.put(playerId, newValue);
        } else {
            supportLastFoodExhaustion.put(playerId, currentExhaustion);
        }
    }

    // After eating, slowly heals the player for a while as long as they stay well fed.
    private void tickComfortingMeal(ServerPlayer player) {
        UUID playerId = player.getUUID();
        int currentFood = player.getFoodData().getFoodLevel();

        Integer previousFood = supportLastFoodLevel.get(playerId);

        // A rise in food level is taken as eating, and it starts or restarts a 600-tick window.
        if (previousFood != null && currentFood > previousFood) {
            comfortingMealEndGameTime.put(playerId, level().getGameTime() + COMFORTING_MEAL_DURATION_TICKS);
            comfortingMealHealTicks.put(playerId, 0);
        }

        supportLastFoodLevel.put(playerId, currentFood);

        long endGameTime = comfortingMealEndGameTime.getOrDefault(playerId, 0L);

        if (endGameTime <= level().getGameTime()) {
            return;
        }

        if (player.getHealth() >= player.getMaxHealth()) {
            return;
        }

        // Extra healing runs only while the food level is 18 or more.
        if (player.getFoodData().getFoodLevel() < 18) {
            return;
        }

        int timer = comfortingMealHealTicks.getOrDefault(playerId, 0) + 1;

        // Every 80 qualifying ticks the player gains 1 health at the cost of 6.0 exhaustion. The
        // counter only advances on ticks that pass all the checks above.
        if (timer >= COMFORTING_MEAL_EXTRA_HEAL_INTERVAL_TICKS) {
            timer = 0;
            player.heal(1.0F);
            player.causeFoodExhaustion(6.0F);
        }

        comfortingMealHealTicks.put(playerId, timer);
    }

    /**
     * Lucky Support: a 30% chance of an extra drop when a nearby owner kills a monster, excluding
     * the Wither and the Warden. Mob types without an entry give nothing.
     */
    public void applySupportLuckyMobDrop(ServerPlayer player, LivingEntity killedEntity) {
        if (level().isClientSide()) {
            return;
        }

        if (!hasActiveSupportTalent(4) || !isOwnedPlayerNearForSupport(player)) {
            return;
        }

        if (!(killedEntity instanceof Monster)) {
            return;
        }

        if (killedEntity instanceof WitherBoss || killedEntity instanceof Warden) {
            return;
        }

        if (getRandom().nextFloat() >= 0.30F) {
            return;
        }

        ItemStack extraDrop = getSupportExtraMobDrop(killedEntity);

        if (extraDrop.isEmpty()) {
            return;
        }

        ItemEntity itemEntity = new ItemEntity(
                level(),
                killedEntity.getX(),
                killedEntity.getY() + 0.35D,
                killedEntity.getZ(),
                extraDrop
        );

        itemEntity.setPickUpDelay(10);
        level().addFreshEntity(itemEntity);
    }

    private ItemStack getSupportExtraMobDrop(LivingEntity killedEntity) {
        EntityType<?> type = killedEntity.getType();

        if (type == EntityType.ZOMBIE
                || type == EntityType.HUSK
                || type == EntityType.DROWNED
                || killedEntity instanceof Zombie) {
            return new ItemStack(Items.ROTTEN_FLESH, 1);
        }

        if (type == EntityType.SKELETON
                || type == EntityType.STRAY
                || killedEntity instanceof Skeleton
                || killedEntity instanceof Stray) {
            return new ItemStack(getRandom().nextBoolean() ? Items.BONE : Items.ARROW, 1);
        }

        if (type == EntityType.WITHER_SKELETON
                || killedEntity instanceof WitherSkeleton) {
            return new ItemStack(getRandom().nextBoolean() ? Items.BONE : Items.COAL, 1);
        }

        if (type == EntityType.CREEPER) {
            return new ItemStack(Items.GUNPOWDER, 1);
        }

        if (type == EntityType.SPIDER
                || type == EntityType.CAVE_SPIDER) {
            return new ItemStack(Items.STRING, 1);
        }

        if (type == EntityType.ENDERMAN) {
            return new ItemStack(Items.ENDER_PEARL, 1);
        }

        if (type == EntityType.BLAZE) {
            return new ItemStack(Items.BLAZE_ROD, 1);
        }

        if (type == EntityType.SLIME) {
            return new ItemStack(Items.SLIME_BALL, 1);
        }

        if (type == EntityType.MAGMA_CUBE) {
            return new ItemStack(Items.MAGMA_CREAM, 1);
        }

        if (type == EntityType.WITCH) {
            return new ItemStack(getRandom().nextBoolean() ? Items.REDSTONE : Items.GLOWSTONE_DUST, 1);
        }

        if (type == EntityType.PILLAGER
                || type == EntityType.VINDICATOR
                || type == EntityType.EVOKER) {
            return new ItemStack(Items.EMERALD, 1);
        }

        return ItemStack.EMPTY;
    }

    /**
     * Partner's Fortune: a 20% chance of an extra drop from listed ores for a nearby owner,
     * skipped when the held tool shows silk touch.
     */
    public void applySupportOreFortune(ServerPlayer player, BlockState state, BlockPos pos) {
        if (level().isClientSide()) {
            return;
        }

        if (!hasActiveSupportTalent(5) || !isOwnedPlayerNearForSupport(player)) {
            return;
        }

        if (state == null || pos == null) {
            return;
        }

        if (!isSupportFortuneOre(state)) {
            return;
        }

        ItemStack tool = player.getMainHandItem();

        if (hasSilkTouchText(tool)) {
            return;
        }

        if (getRandom().nextFloat() >= 0.20F) {
            return;
        }

        ItemStack extraDrop = getSupportFortuneExtraDrop(state);

        if (extraDrop.isEmpty()) {
            return;
        }

        ItemEntity itemEntity = new ItemEntity(
                level(),
                pos.getX() + 0.5D,
                pos.getY() + 0.5D,
                pos.getZ() + 0.5D,
                extraDrop
        );

        itemEntity.setPickUpDelay(10);
        level().addFreshEntity(itemEntity);
    }

    private boolean isSupportFortuneOre(BlockState state) {
        return state.is(Blocks.COAL_ORE)
                || state.is(Blocks.DEEPSLATE_COAL_ORE)

                || state.is(Blocks.COPPER_ORE)
                || state.is(Blocks.DEEPSLATE_COPPER_ORE)

                || state.is(Blocks.IRON_ORE)
                || state.is(Blocks.DEEPSLATE_IRON_ORE)

                || state.is(Blocks.GOLD_ORE)
                || state.is(Blocks.DEEPSLATE_GOLD_ORE)

                || state.is(Blocks.REDSTONE_ORE)
                || state.is(Blocks.DEEPSLATE_REDSTONE_ORE)

                || state.is(Blocks.LAPIS_ORE)
                || state.is(Blocks.DEEPSLATE_LAPIS_ORE)

                || state.is(Blocks.DIAMOND_ORE)
                || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)

                || state.is(Blocks.EMERALD_ORE)
                || state.is(Blocks.DEEPSLATE_EMERALD_ORE)

                || state.is(Blocks.NETHER_GOLD_ORE)
                || state.is(Blocks.NETHER_QUARTZ_ORE);
    }

    private ItemStack getSupportFortuneExtraDrop(BlockState state) {
        if (state.is(Blocks.COAL_ORE)
                || state.is(Blocks.DEEPSLATE_COAL_ORE)) {
            return new ItemStack(Items.COAL, 1);
        }

        if (state.is(Blocks.COPPER_ORE)
                || state.is(Blocks.DEEPSLATE_COPPER_ORE)) {
            return new ItemStack(Items.RAW_COPPER, 1);
        }

        if (state.is(Blocks.IRON_ORE)
                || state.is(Blocks.DEEPSLATE_IRON_ORE)) {
            return new ItemStack(Items.RAW_IRON, 1);
        }

        if (state.is(Blocks.GOLD_ORE)
                || state.is(Blocks.DEEPSLATE_GOLD_ORE)) {
            return new ItemStack(Items.RAW_GOLD, 1);
        }

        if (state.is(Blocks.REDSTONE_ORE)
                || state.is(Blocks.DEEPSLATE_REDSTONE_ORE)) {
            return new ItemStack(Items.REDSTONE, 1);
        }

        if (state.is(Blocks.LAPIS_ORE)
                || state.is(Blocks.DEEPSLATE_LAPIS_ORE)) {
            return new ItemStack(Items.LAPIS_LAZULI, 1);
        }

        if (state.is(Blocks.DIAMOND_ORE)
                || state.is(Blocks.DEEPSLATE_DIAMOND_ORE)) {
            return new ItemStack(Items.DIAMOND, 1);
        }

        if (state.is(Blocks.EMERALD_ORE)
                || state.is(Blocks.DEEPSLATE_EMERALD_ORE)) {
            return new ItemStack(Items.EMERALD, 1);
        }

        if (state.is(Blocks.NETHER_GOLD_ORE)) {
            return new ItemStack(Items.GOLD_NUGGET, 1);
        }

        if (state.is(Blocks.NETHER_QUARTZ_ORE)) {
            return new ItemStack(Items.QUARTZ, 1);
        }

        return ItemStack.EMPTY;
    }

    /**
     * Silk Touch is detected by the enchantment list's text containing silk_touch.
     */
    private boolean hasSilkTouchText(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        return stack.getEnchantments().toString().toLowerCase().contains("silk_touch");
    }

    /**
     * Exhaustion is read by field name, trying exhaustionLevel first and then exhaustion. Returns
     * null when neither field is found.
     */
    private Float getFoodExhaustion(Object foodData) {
        Object value = getFieldValue(foodData, "exhaustionLevel", "exhaustion");
        return value instanceof Number number ? number.floatValue() : null;
    }

    private void setFoodExhaustion(Object foodData, float value) {
        setFieldValue(foodData, value, "exhaustionLevel", "exhaustion");
    }

    /**
     * Resends the offers using a vanilla offers packet. When menu fields or methods are missing,
     * it falls back to the current menu's id, level 1, 0 XP and both flags true. If the offers are
     * not a MerchantOffers instance, or anything throws, the menu is asked to resync itself
     * instead.
     */
    private void refreshMerchantTradeScreen(ServerPlayer player, Object menu, Object offers) {
        if (player == null || menu == null || offers == null) return;

        try {
            Object containerIdValue = getFieldValue(menu, "containerId");
            int containerId = containerIdValue instanceof Number number ? number.intValue() : player.containerMenu.containerId;

            int villagerLevel = getIntFromMethods(menu, 1, "getVillagerLevel", "getTraderLevel", "getTraderLevelFromVillagerData");
            int traderXp = getIntFromMethods(menu, 0, "getTraderXp", "getTraderExperience", "getXp");
            boolean showProgress = getBooleanFromMethods(menu, true, "showProgressBar", "showProgress");
            boolean canRestock = getBooleanFromMethods(menu, true, "canRestock", "canRestockTrades");

            if (offers instanceof MerchantOffers merchantOffers) {
                player.connection.send(new ClientboundMerchantOffersPacket(containerId, merchantOffers, villagerLevel, traderXp, showProgress, canRestock));
                return;
            }
        } catch (Throwable ignored) {}

        // No offers packet could be sent; ask the menu to resync itself instead.
        invokeNoArg(menu, "broadcastChanges");
        invokeNoArg(menu, "slotsChanged");
    }

    private int getIntFromMethods(Object target, int fallback, String... names) {
        for (String name : names) {
            Object value = invokeNoArg(target, name);
            if (value instanceof Number number) {
                return number.intValue();
            }
        }
        return fallback;
    }

    private boolean getBooleanFromMethods(Object target, boolean fallback, String... names) {
        for (String name : names) {
            Object value = invokeNoArg(target, name);
            if (value instanceof Boolean bool) {
                return bool;
            }
        }
        return fallback;
    }

    private int getMerchantOfferCostACount(Object offer) {
        if (offer instanceof MerchantOffer merchantOffer) {
            ItemStack costA = merchantOffer.getCostA();
            return costA == null ? 0 : costA.getCount();
        }
        Object cost = invokeNoArg(offer, "getCostA");
        Integer count = getReflectedCount(cost);
        return count == null ? 0 : count;
    }

    /**
     * Prefers the base cost count, taken before the adjustments that getCostA applies, and falls
     * back to the current cost A count.
     */
    private int getMerchantOfferBaseCostCount(Object offer) {
        if (offer instanceof MerchantOffer merchantOffer) {
            Object baseCost = merchantOffer.getBaseCostA();
            Integer count = getReflectedCount(baseCost);
            if (count != null) return count;
            ItemStack costA = merchantOffer.getCostA();
            return costA == null ? 0 : costA.getCount();
        }
        Object baseCost = invokeNoArg(offer, "getBaseCostA");
        Integer count = getReflectedCount(baseCost);
        if (count != null) return count;
        Object cost = invokeNoArg(offer, "getCostA");
        count = getReflectedCount(cost);
        return count == null ? 0 : count;
    }

    private ItemStack getMerchantOfferCostB(Object offer) {
        Object costB = invokeNoArg(offer, "getCostB");
        return costB instanceof ItemStack stack ? stack : ItemStack.EMPTY;
    }

    private int getMerchantOfferSpecialPriceDiff(Object offer) {
        if (offer instanceof MerchantOffer merchantOffer) {
            return merchantOffer.getSpecialPriceDiff();
        }
        Object value = invokeNoArg(offer, "getSpecialPriceDiff");
        return value instanceof Number number ? number.intValue() : 0;
    }

    private void setMerchantOfferSpecialPriceDiff(Object offer, int value) {
        if (offer instanceof MerchantOffer merchantOffer) {
            merchantOffer.setSpecialPriceDiff(value);
            return;
        }
        invokeOneArg(offer, "setSpecialPriceDiff", int.class, value);
    }

    /**
     * Returns null rather than 0 when no count can be read, so callers can try another source.
     */
    private Integer getReflectedCount(Object value) {
        if (value instanceof ItemStack stack) return stack.getCount();
        Object count = invokeNoArg(value, "count");
        if (!(count instanceof Number)) count = invokeNoArg(value, "getCount");
        return count instanceof Number number ? number.intValue() : null;
    }

    private int reflectedListSize(Object object) {
        if (object instanceof List<?> list) return list.size();
        Object size = invokeNoArg(object, "size");
        return size instanceof Number number ? number.intValue() : 0;
    }

    /**
     * For lists, an index out of range yields null instead of throwing.
     */
    private Object reflectedListGet(Object object, int index) {
        if (object instanceof List<?> list) return index >= 0 && index < list.size() ? list.get(index) : null;
        return invokeOneArg(object, "get", int.class, index);
    }

    /**
     * Reflective call with no arguments. It returns null for a null target, a missing method or
     * any exception, so callers cannot tell a null result from a failure.
     */
    private Object invokeNoArg(Object target, String methodName) {
        if (target == null) return null;
        try {
            Method method = findMethod(target.getClass(), methodName);
            if (method == null) return null;
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The argument type must match the declared parameter exactly, for example int.class rather
     * than Integer.class.
     */
    private Object invokeOneArg(Object target, String methodName, Class<?> argType, Object arg) {
        if (target == null) return null;
        try {
            Method method = findMethod(target.getClass(), methodName, argType);
            if (method == null) return null;
            method.setAccessible(true);
            return method.invoke(target, arg);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Searches declared methods up the class hierarchy, then public ones.
    private Method findMethod(Class<?> type, String methodName, Class<?>... parameterTypes) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredMethod(methodName, parameterTypes);
            } catch (Throwable ignored) {
                current = current.getSuperclass();
            }
        }
        try {
            return type.getMethod(methodName, parameterTypes);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private Method findAnyMethodByNameAndCount(Class<?> type, String methodName, int parameterCount) {
        if (type == null || methodName == null) return null;
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == parameterCount) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        return null;
    }

    /**
     * Reads the first field found under any of the given names, checking each name from the
     * concrete class upward. Returns null when no such field exists.
     */
    private Object getFieldValue(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            Class<?> type = target.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target);
                } catch (Throwable ignored) {
                    type = type.getSuperclass();
                }
            }
        }
        return null;
    }

    /**
     * Sets the first field found under any of the given names. Does nothing, without any error,
     * when no field exists or the value cannot be assigned.
     */
    private void setFieldValue(Object target, Object value, String... names) {
        if (target == null) return;
        for (String name : names) {
            Class<?> type = target.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(target, value);
                    return;
                } catch (Throwable ignored) {
                    type = type.getSuperclass();
                }
            }
        }
    }

    public int getTalentsUnlockedTotal() {
        return Math.max(0, Math.min(TALENT_MISSION_MAX_TALENTS, entityData.get(TALENTS_UNLOCKED_TOTAL)));
    }

    private void setTalentsUnlockedTotal(int value) {
        entityData.set(TALENTS_UNLOCKED_TOTAL, Math.max(0, Math.min(TALENT_MISSION_MAX_TALENTS, value)));
    }

    public int getTalentMissionUnlockSnapshot() {
        return Math.max(0, Math.min(17, entityData.get(TALENT_MISSION_UNLOCK_SNAPSHOT)));
    }

    private void setTalentMissionUnlockSnapshot(int value) {
        entityData.set(TALENT_MISSION_UNLOCK_SNAPSHOT, Math.max(0, Math.min(17, value)));
    }

    public int getTalentMissionTier() {
        return TalentMissionDefinition.tierForUnlocked(getTalentMissionUnlockSnapshot());
    }

    public int getTalentMissionSetStep() {
        return TalentMissionDefinition.setStepForUnlocked(getTalentMissionUnlockSnapshot());
    }

    public int getTalentMissionRerollSetIndex() {
        return Math.max(0, Math.min(3, entityData.get(TALENT_MISSION_REROLL_SET_INDEX)));
    }

    public int getTalentMissionRerollSetDisplay() {
        return getTalentMissionRerollSetIndex() + 1;
    }

    private void setTalentMissionRerollSetIndex(int value) {
        entityData.set(TALENT_MISSION_REROLL_SET_INDEX, Math.max(0, Math.min(3, value)));
    }

    public boolean areAllTalentMissionRewardsClaimed() {
        return getTalentsUnlockedTotal() >= TALENT_MISSION_MAX_TALENTS;
    }

    public TalentMissionDefinition getActiveTalentMission(int slot) {
        return TalentMissionDefinition.activeMission(getTalentMissionUnlockSnapshot(), getTalentMissionRerollSetIndex(), slot);
    }

    public int getTalentMissionProgress(int slot) {
        return switch (slot) {
            case 0 -> Math.max(0, entityData.get(TALENT_MISSION_PROGRESS_0));
            case 1 -> Math.max(0, entityData.get(TALENT_MISSION_PROGRESS_1));
            case 2 -> Math.max(0, entityData.get(TALENT_MISSION_PROGRESS_2));
            case 3 -> Math.max(0, entityData.get(TALENT_MISSION_PROGRESS_3));
            default -> 0;
        };
    }

    private void setTalentMissionProgress(int slot, int value) {
        int safe = Math.max(0, value);
        switch (slot) {
            case 0 -> entityData.set(TALENT_MISSION_PROGRESS_0, safe);
            case 1 -> entityData.set(TALENT_MISSION_PROGRESS_1, safe);
            case 2 -> entityData.set(TALENT_MISSION_PROGRESS_2, safe);
            case 3 -> entityData.set(TALENT_MISSION_PROGRESS_3, safe);
            default -> {
            }
        }
    }

    public String getTalentMissionName(int slot) {
        return getActiveTalentMission(slot).name();
    }

    public String getTalentMissionIcon(int slot) {
        return getActiveTalentMission(slot).icon();
    }

    public int getTalentMissionIconColor(int slot) {
        return getActiveTalentMission(slot).iconColor();
    }

    public String getTalentMissionRewardText(int slot) {
        return "Reward: +1 Talent Point";
    }

    public boolean canRerollTalentMissions() {
        return canUseTalentMissions() && !isTalentMissionCooldownActive() && !areAllTalentMissionRewardsClaimed();
    }

    public String getTalentMissionRerollButtonText() {
        if (areAllTalentMissionRewardsClaimed()) return "Maxed";
        if (isTalentMissionCooldownActive()) return "Cooldown";
        return "Reroll Missions";
    }

    public String getTalentMissionStatusText(int slot) {
        if (getTalentMissionCooldownSeconds() > 0) return "Cooldown " + formatTalentMissionCooldown(getTalentMissionCooldownSeconds());
        if (areAllTalentMissionRewardsClaimed()) return "Maxed";
        TalentMissionDefinition mission = getActiveTalentMission(slot);
        return mission.progressText(getTalentMissionProgress(slot));
    }

    public boolean isTalentMissionWardenDone() {
        return getTalentMissionProgress(0) >= getActiveTalentMission(0).target();
    }

    /**
     * Finds the first active Wither kill mission, if there is one, and reports its progress capped
     * at its target.
     */
    public int getTalentMissionWitherKills() {
        for (int slot = 0; slot < 4; slot++) {
            TalentMissionDefinition mission = getActiveTalentMission(slot);
            if (mission.entityType() == EntityType.WITHER) {
                return Math.max(0, Math.min(mission.target(), getTalentMissionProgress(slot)));
            }
        }
        return 0;
    }

    public boolean isTalentMissionElytraDone() {
        for (int slot = 0; slot < 4; slot++) {
            TalentMissionDefinition mission = getActiveTalentMission(slot);
            if (mission.item() == Items.ELYTRA) {
                return getTalentMissionProgress(slot) >= mission.target();
            }
        }
        return false;
    }

    public boolean isTalentMissionNetherStarDone() {
        for (int slot = 0; slot < 4; slot++) {
            TalentMissionDefinition mission = getActiveTalentMission(slot);
            if (mission.item() == Items.NETHER_STAR) {
                return getTalentMissionProgress(slot) >= mission.target();
            }
        }
        return false;
    }

    public int getTalentMissionCooldownSeconds() {
        return Math.max(0, entityData.get(TALENT_MISSION_COOLDOWN_SECONDS));
    }

    public boolean isTalentMissionCooldownActive() {
        return getTalentMissionCooldownSeconds() > 0;
    }

    /**
     * Falls back to 3 when no active mission targets the Wither.
     */
    public int getTalentMissionWitherTarget() {
        for (int slot = 0; slot < 4; slot++) {
            TalentMissionDefinition mission = getActiveTalentMission(slot);
            if (mission.entityType() == EntityType.WITHER) return mission.target();
        }
        return TALENT_MISSION_WITHER_TARGET;
    }

    public boolean canUseTalentMissions() {
        return canUseTalentSystem();
    }

    public void completeTalentMissionWarden(@Nullable Player player) {
        recordTalentMissionEntityKill(player, EntityType.WARDEN);
    }

    public void incrementTalentMissionWither(@Nullable Player player) {
        recordTalentMissionEntityKill(player, EntityType.WITHER);
    }

    public void recordTalentMissionKill(@Nullable Player player, LivingEntity killed) {
        if (killed == null) return;
        recordTalentMissionEntityKill(player, killed.getType());
    }

    /**
     * Each active kill mission for that entity type gains 1.
     */
    private void recordTalentMissionEntityKill(@Nullable Player player, EntityType<?> killedType) {
        if (level().isClientSide()) return;
        if (!canUseTalentMissions() || isTalentMissionCooldownActive() || areAllTalentMissionRewardsClaimed()) return;

        for (int slot = 0; slot < 4; slot++) {
            TalentMissionDefinition mission = getActiveTalentMission(slot);
            if (mission.type() == TalentMissionType.KILL_ENTITY && mission.entityType() == killedType) {
                addTalentMissionProgress(slot, 1, player, false);
            }
        }
    }

    /**
     * Cooldown seconds are pushed to clients on the first tick and then every 21 ticks. Mission
     * checks run every tick while missions are usable.
     */
    private void tickTalentMissionSystem() {
        if (level().isClientSide()) return;

        if (talentMissionSyncTicks-- <= 0) {
            talentMissionSyncTicks = 20;
            syncTalentMissionCooldownSeconds();
        }

        if (!canUseTalentMissions()) return;
        if (isTalentMissionCooldownActive()) return;
        if (areAllTalentMissionRewardsClaimed()) return;

        Player owner = getOwner();
        if (owner == null) return;

        tickTalentMissionItemChecks(owner);
        tickTalentMissionDimensionChecks(owner);
        tickTalentMissionTravel(owner);
        tickTalentMissionNightSurvival(owner);
        tickTalentMissionSleep(owner);
    }

    /**
     * Item missions track how many of the item the owner carries, capped at the target. Progress
     * never goes down and nothing is taken.
     */
    private void tickTalentMissionItemChecks(Player owner) {
        for (int slot = 0; slot < 4; slot++) {
            TalentMissionDefinition mission = getActiveTalentMission(slot);
            if (mission.type() != TalentMissionType.BRING_ITEM || mission.item() == null) continue;

            int count = countPlayerItem(owner, mission.item());
            int oldProgress = getTalentMissionProgress(slot);
            int newProgress = Math.min(mission.target(), count);
            if (newProgress > oldProgress) {
                setTalentMissionProgress(slot, newProgress);
                if (newProgress >= mission.target()) {
                    checkTalentMissionSetCompletion(owner);
                }
            }
        }
    }

    /**
     * Completes in one step when the owner and companion are both in the mission's dimension and
     * within 64 blocks of each other.
     */
    private void tickTalentMissionDimensionChecks(Player owner) {
        for (int slot = 0; slot < 4; slot++) {
            TalentMissionDefinition mission = getActiveTalentMission(slot);
            if (mission.type() != TalentMissionType.ENTER_DIMENSION_WITH_PARTNER || mission.dimension() == null) continue;
            if (getTalentMissionProgress(slot) >= mission.target()) continue;

            boolean ownerInDimension = owner.level().dimension().equals(mission.dimension());
            boolean partnerInDimension = this.level().dimension().equals(mission.dimension());
            boolean nearPartner = owner.level() == this.level() && owner.distanceToSqr(this) <= 64.0 * 64.0;

            if (ownerInDimension && partnerInDimension && nearPartner) {
                addTalentMissionProgress(slot, mission.target(), owner, false);
            }
        }
    }

    /**
     * Samples every 21 ticks while the owner and companion share a level within 32 blocks. Only
     * whole blocks count: 3.9 blocks between samples counts as 3, and the remainder is lost.
     */
    private void tickTalentMissionTravel(Player owner) {
        if (talentMissionTravelTicks++ < 20) return;
        talentMissionTravelTicks = 0;

        boolean hasTravelMission = false;
        for (int slot = 0; slot < 4; slot++) {
            if (getActiveTalentMission(slot).type() == TalentMissionType.TRAVEL_WITH_PARTNER) {
                hasTravelMission = true;
                break;
            }
        }
        if (!hasTravelMission) {
            talentMissionLastTravelPos = null;
            return;
        }

        if (owner.level() != this.level() || owner.distanceToSqr(this) > 32.0 * 32.0) {
            talentMissionLastTravelPos = null;
            return;
        }

        Vec3 current = owner.position();
        if (talentMissionLastTravelPos == null) {
            talentMissionLastTravelPos = current;
            return;
        }

        int traveled = (int) Math.floor(current.distanceTo(talentMissionLastTravelPos));
        talentMissionLastTravelPos = current;
        if (traveled <= 0) return;

        for (int slot = 0; slot < 4; slot++) {
            TalentMissionDefinition mission = getActiveTalentMission(slot);
            if (mission.type() == TalentMissionType.TRAVEL_WITH_PARTNER) {
                addTalentMissionProgress(slot, traveled, owner, false);
            }
        }
    }

    /**
     * Counts at most one night per day index (day time / 24000) while the owner is within 32
     * blocks at night. The last counted day is not saved.
     */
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

    /**
     * Counts once per sleep; the flag resets when the owner wakes or moves more than 24 blocks
     * away.
     */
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

    /**
     * Adds progress, capped at the target. Nothing changes during the cooldown, after all rewards
     * are claimed, or once the slot is done. Completing the last slot awards the point.
     */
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

    /**
     * Awards one point, raises the total, builds the next set from that total, and starts a
     * one-hour wall-clock cooldown.
     */
    private void awardTalentMissionPointAndStartCooldown(@Nullable Player player) {
        if (areAllTalentMissionRewardsClaimed()) {
            if (player != null) ModChat.system(player, "All 18 Talent Mission rewards are already claimed.");
            return;
        }

        setTalentPoints(getTalentPoints() + 1);
        setTalentsUnlockedTotal(getTalentsUnlockedTotal() + 1);
        generateTalentMissionSetFromCurrentDifficulty();

        talentMissionCooldownEndMillis = System.currentTimeMillis() + TALENT_MISSION_COOLDOWN_MILLIS; // 1 hour real time.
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

    /**
     * Whole seconds, rounded up: 1500 ms left shows 2 and 1 ms shows 1. An expired end time is
     * cleared to 0.
     */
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

    /**
     * 3661 seconds prints as 1:01:01; 125 prints as 02:05.
     */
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
        int clamped = Math.max(0, Math.min(TALENT_MISSION_MAX_TALENTS, value));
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

    /**
     * Stored gifts are always copies with a count of 1.
     */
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
    /**
     * Doubt can start only at Partner, while the assigned male is not defeated and suspicion has
     * reached 100.
     */
    public boolean canStartDoubtSystem() {
        ensureAssignedMaleCycleStarted();
        return getFriendship() >= MAX_FRIENDSHIP
                && !assignedMaleDefeated
                && getAssignedMaleSuspicion() >= 100;
    }

    /**
     * Starts doubt at 0. A repeat call keeps the current doubt value.
     */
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

    /**
     * After the point of no return, counts 12000 ticks (ten minutes) and then asks the owner,
     * once, to come and talk.
     */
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
        if (doubtTruthTicks >= DOUBT_TRUTH_REMINDER_TICKS) { // 10 minutes
            doubtTruthReminderSent = true;
            setDoubtTruthForcedTalk(true);
            Player owner = getOwner();
            if (owner != null) {
                ModChat.girl(owner, getCompanionName(), "We need to talk. Come here.");
            }
        }
    }

    /**
     * Starts the departure scene. She stops following, staying and mining, pending gifts are
     * cleared, and the assigned male is found, or spawned near the player, to leave with her.
     */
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

    /**
     * If the reminder was already sent, only the forced-talk flag is set again, without a second
     * chat line.
     */
    public boolean forceDoubtTruthTalkNow(@Nullable Player player) {
        if (level().isClientSide()) return false;
        if (!isDoubtPointOfNoReturn()) {
            if (player != null) ModChat.girl(player, getCompanionName(), "There is nothing else to say right now.");
            return false;
        }

        // Debug helper: skip the 10 minute wait before the forced talk.
        if (isDoubtTruthFinished() || isDoubtTruthSceneActive()) return false;

        doubtTruthTicks = DOUBT_TRUTH_REMINDER_TICKS;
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

    /**
     * Spawns the male about 8 blocks (give or take 3) around the player, or around her, with his
     * first intro already marked complete.
     */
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

    /**
     * The scene's chat lines go out at ticks 1, 60, 120 and 180. Walking starts after tick 220 and
     * is cut off at tick 720.
     */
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
        if (doubtTruthSceneTicks <= DOUBT_TRUTH_WALK_START_TICKS) {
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
                // The male aims one block to the side of her target, on the side away from her, so
                // the two do not walk into each other.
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

        // The scene ends when she is within 4 blocks of the target (16 squared), when there is no
        // target, or on timeout.
        boolean farEnoughNow = doubtTruthDepartureTarget == null
                || distanceToSqr(doubtTruthDepartureTarget.getX() + 0.5D, doubtTruthDepartureTarget.getY(), doubtTruthDepartureTarget.getZ() + 0.5D) <= 16.0D;
        boolean timeoutReached = doubtTruthSceneTicks >= DOUBT_TRUTH_WALK_START_TICKS + DOUBT_TRUTH_WALK_TIMEOUT_TICKS;

        if (farEnoughNow || timeoutReached) {
            finishDoubtTruthDeparture(male);
        }
    }

    private void sendDoubtTruthSceneLine(@Nullable BestFriendEntity male) {
        Player owner = getOwner();

        if (owner == null) {
            return;
        }

        if (doubtTruthSceneTicks == DOUBT_TRUTH_FIRST_LINE_TICK) {
            ModChat.girl(
                owner,
                getCompanionName(),
                "The truth is... I think you neglected me too much."
            );
            return;
        }

        if (doubtTruthSceneTicks == DOUBT_TRUTH_SECOND_LINE_TICK) {
            ModChat.girl(
                owner,
                getCompanionName(),
                "I felt alone for a long time."
            );
            return;
        }

        if (doubtTruthSceneTicks == DOUBT_TRUTH_THIRD_LINE_TICK) {
            ModChat.girl(
                owner,
                getCompanionName(),
                "I think it's better to leave things like this... and stop trying."
            );
            return;
        }

        if (doubtTruthSceneTicks == DOUBT_TRUTH_MALE_LINE_TICK && male != null && male.isAlive()) {
            ModChat.male(
                owner,
                male.getBestFriendName(),
                "I'll take care of her, bro. Don't worry."
            );
        }
    }

    /**
     * Picks a standable point 30 to 38 blocks away, heading away from the male, or from the owner
     * if there is no male. At each distance it tries heights -3 to +3 and then the surface. Falls
     * back, unchecked, to 30 blocks in her facing direction.
     */
    private BlockPos chooseDoubtTruthDepartureTarget(@Nullable BestFriendEntity male) {
        Vec3 origin = position();
        Vec3 dir = Vec3.directionFromRotation(0.0F, getYRot());

        // Walk away from the male (or the owner if there is no male).
        if (male != null && male.isAlive()) {
            dir = position().subtract(male.position());
        } else {
            Player owner = getOwner();

            if (owner != null) {
                dir = position().subtract(owner.position());
            }
        }

        if (dir.lengthSqr() < 0.01D) {
            dir = Vec3.directionFromRotation(0.0F, getYRot());
        }

        dir = dir.normalize();

        int startY = blockPosition().getY();

        for (int distanceStep = 0; distanceStep <= 8; distanceStep++) {
            double distance = DOUBT_TRUTH_DEPARTURE_DISTANCE + distanceStep;

            int targetX = (int) Math.floor(origin.x + dir.x * distance);
            int targetZ = (int) Math.floor(origin.z + dir.z * distance);

            for (int yOffset = -3; yOffset <= 3; yOffset++) {
                BlockPos candidate = new BlockPos(
                    targetX,
                    startY + yOffset,
                    targetZ
                );

                if (isSafeAssignedMaleSpawnPos(candidate)) {
                    return candidate.immutable();
                }
            }

            int surfaceY = level().getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                targetX,
                targetZ
            );

            BlockPos surface = new BlockPos(
                targetX,
                surfaceY,
                targetZ
            );

            if (isSafeAssignedMaleSpawnPos(surface)) {
                return surface.immutable();
            }
        }

        return blockPosition().relative(getDirection(), 30).immutable();
    }

    /**
     * Final step: the male is marked defeated so no new visits are scheduled, talents are wiped,
     * and both entities are removed.
     */
    private void finishDoubtTruthDeparture(@Nullable BestFriendEntity male) {
        if (level().isClientSide()) {
            return;
        }

        setDoubtTruthSceneActive(false);
        setDoubtTruthFinished(true);
        setDoubtTruthForcedTalk(false);

        assignedMaleDefeated = true;
        assignedMaleFirstSpawnTimer = 0;
        assignedMaleCooldownTimer = 0;
        assignedMaleVisitPendingForMining = false;
        assignedMaleVisitPausedForMining = false;
        assignedMaleVisitResumeActivated = false;
        activeAssignedMaleUUID = null;

        resetTalentSystemForLostPartner();

        if (male != null && male.isAlive()) {
            male.discard();
        }

        discard();
    }

    /**
     * Once past the point of no return, doubt cannot be stopped; this call re-applies the lockdown
     * instead.
     */
    public void stopDoubtSystem() {
        if (isDoubtPointOfNoReturn()) {
            activateDoubtPointOfNoReturn();
            return;
        }

        setDoubtActive(false);
        setDoubt(0);
        clearPartnerGiftSlots();
        giftAcceptanceTicks = 0;
        giftAcceptanceSlot = -1;
    }

    /**
     * Gifts from the assigned male raise doubt by the item's value. Reaching 100 triggers the
     * point of no return immediately.
     */
    public void receiveMaleDoubtGift(BestFriendEntity male, ItemStack gift) {
        if (level().isClientSide()) {
            return;
        }

        if (male == null || !male.isAssignedTo(this)) {
            return;
        }

        if (!isDoubtActive()) {
            return;
        }

        if (isDoubtPointOfNoReturn()) {
            return;
        }

        if (assignedMaleDefeated) {
            return;
        }

        int value = getMaleDoubtGiftValue(gift);

        if (value <= 0) {
            return;
        }

        setDoubt(getDoubt() + value);
        enforceDoubtPointOfNoReturn();
    }

    /**
     * Clears the displayed gift when its 20 ticks run out; an out-of-range slot clears all three.
     */
    private void tickGiftAcceptance() {
        if (level().isClientSide() || giftAcceptanceTicks <= 0) {
            return;
        }

        giftAcceptanceTicks--;

        if (giftAcceptanceTicks <= 0) {
            if (giftAcceptanceSlot >= 0 && giftAcceptanceSlot <= 2) {
                setPartnerGiftSlot(giftAcceptanceSlot, ItemStack.EMPTY);
            } else {
                clearPartnerGiftSlots();
            }
            giftAcceptanceSlot = -1;
        }
    }

    // Returns false for a request id already handled for this player; keeps the last 32 per player.
    private boolean rememberGiftRequest(UUID playerId, UUID requestId) {
        if (playerId == null || requestId == null) {
            return false;
        }

        ArrayDeque<UUID> recent = processedGiftRequests.computeIfAbsent(playerId, ignored -> new ArrayDeque<>());

        if (recent.contains(requestId)) {
            return false;
        }

        recent.addLast(requestId);

        while (recent.size() > MAX_RECENT_GIFT_REQUESTS_PER_PLAYER) {
            recent.removeFirst();
        }

        return true;
    }

    /**
     * Gift handed in from the menu. The client sends the slot, item id and count it saw, and the
     * server refuses if the slot no longer holds exactly that. The player slot must be 0 to 35,
     * and the player must be within 16 blocks (256 squared).
     */
    public boolean acceptPlayerRelationshipGiftFromInventorySlot(ServerPlayer player, int giftSlot, int playerSlot, int expectedItemId, int expectedCount, UUID requestId) {
        if (player == null || giftSlot < 0 || giftSlot > 2 || playerSlot < 0 || playerSlot > 35) {
            return false;
        }

        if (!isOwnedBy(player)) {
            ModChat.girlContext(player, getCompanionName(), "This Partner is not yours.");
            return false;
        }

        if (player.distanceToSqr(this) > 256.0D) {
            ModChat.girlContext(player, getCompanionName(), "Move closer to your Partner to give her a gift.");
            return false;
        }

        // The request id is recorded before the checks below, so a request refused later cannot be
        // replayed with the same id.
        if (!rememberGiftRequest(player.getUUID(), requestId)) {
            return false;
        }

        // Only one gift is taken at a time, while the 20-tick acceptance display runs.
        if (giftAcceptanceTicks > 0) {
            return false;
        }

        if (getFriendship() < MAX_FRIENDSHIP) {
            ModChat.girlContext(player, getCompanionName(), "Gifts are available once she is your Partner.");
            return false;
        }

        if (expectedItemId < 0 || expectedCount < 1) {
            return false;
        }

        ItemStack source = player.getInventory().getItem(playerSlot);

        if (source.isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "That inventory slot no longer contains the gift.");
            return false;
        }

        int actualItemId = BuiltInRegistries.ITEM.getId(source.getItem());

        if (actualItemId != expectedItemId || source.getCount() != expectedCount) {
            ModChat.girlContext(player, getCompanionName(), "The gift changed before the server could accept it.");
            return false;
        }

        int value = getPlayerDoubtGiftValue(source);

        if (value <= 0) {
            ModChat.girlContext(player, getCompanionName(), getCompanionName() + ": That's nice, but it doesn't feel like a gift for this.");
            return false;
        }

        // Exactly one item is taken, whatever stack size was sent.
        ItemStack acceptedGift = source.copyWithCount(1);

        source.shrink(1);

        if (source.isEmpty()) {
            player.getInventory().setItem(playerSlot, ItemStack.EMPTY);
        }

        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();

        // Doubt falls by the gift's value; for example, a diamond takes 30 off.
        if (isDoubtActive()) {
            setDoubt(getDoubt() - value);
        }

        // Only the accepted gift is shown. The other slots are cleared, and this one empties after
        // 20 ticks.
        clearPartnerGiftSlots();
        setPartnerGiftSlot(giftSlot, acceptedGift);
        giftAcceptanceSlot = giftSlot;
        giftAcceptanceTicks = GIFT_ACCEPTANCE_ANIMATION_TICKS;

        String dialogueKey = BuiltInRegistries.ITEM.getKey(acceptedGift.getItem()).toString();

        // The dialogue plays once per item type for this companion; the set of played items is
        // saved.
        if (playedGiftDialogueItems.add(dialogueKey)) {
            ModChat.girlContext(
                    player,
                    getCompanionName(),
                    getGiftDialogue(acceptedGift, value)
            );
        }

        return true;
    }

    /**
     * Value that the assigned male's gifts add to doubt. Any non-empty item counts for at least 4.
     */
    private int getMaleDoubtGiftValue(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }

        if (stack.is(Items.DIAMOND)) {
            return 15;
        }

        if (stack.is(Items.EMERALD)) {
            return 10;
        }

        if (stack.is(ItemTags.FLOWERS)) {
            return 6;
        }

        return 4;
    }

    /**
     * Value a player's gift takes off doubt. Items not listed here are refused.
     */
    private int getPlayerDoubtGiftValue(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }

        if (stack.is(ModItems.HEART_BLOOM.get())) {
            return 35;
        }

        if (stack.is(Items.DIAMOND)) {
            return 30;
        }

        if (stack.is(Items.EMERALD)) {
            return 22;
        }

        if (stack.is(Items.GOLDEN_APPLE)) {
            return 28;
        }

        if (stack.is(Items.GOLDEN_CARROT)) {
            return 16;
        }

        if (stack.is(Items.HONEY_BOTTLE)) {
            return 12;
        }

        if (stack.is(ItemTags.FLOWERS)) {
            return 10;
        }

        return 0;
    }

    private String getGiftDialogue(ItemStack gift, int value) {
        String itemName = gift.getHoverName().getString();

        if (gift.is(ModItems.HEART_BLOOM.get())) {
            return getCompanionName() + ": This means a lot to me... thank you.";
        }

        if (gift.is(Items.DIAMOND)) {
            return getCompanionName() + ": A diamond? You really wanted to make me smile.";
        }

        if (gift.is(Items.EMERALD)) {
            return getCompanionName() + ": I like this. It feels thoughtful.";
        }

        if (gift.is(Items.GOLDEN_APPLE)) {
            return getCompanionName() + ": That's sweet of you.";
        }

        if (gift.is(Items.GOLDEN_CARROT)) {
            return getCompanionName() + ": That's sweet of you.";
        }

        if (gift.is(Items.HONEY_BOTTLE)) {
            return getCompanionName() + ": That's cute. Thank you.";
        }

        if (gift.is(ItemTags.FLOWERS)) {
            return getCompanionName() + ": I love flowers. Thank you.";
        }

        return getCompanionName() + ": Thank you for the " + itemName + ".";
    }

    /**
     * Setting 0 also marks doubt as inactive. Past the point of no return the given value is
     * ignored.
     */
    public void debugSetDoubt(int value, @Nullable Player player) {
        if (isDoubtPointOfNoReturn()) {
            activateDoubtPointOfNoReturn();
            return;
        }

        setDoubt(value);
        setDoubtActive(value > 0);
        enforceDoubtPointOfNoReturn();
    }

    /**
     * Rolls the assigned male's name and skin once and starts the 36000-tick (30 minute)
     * first-spawn timer. The initialized flag is saved, so this runs once per companion unless a
     * debug reset clears it.
     */
    private void ensureAssignedMaleCycleStarted() {
        if (assignedMaleInitialized) {
            return;
        }

        assignedMaleInitialized = true;

        int skin = getRandom().nextInt(12);
        String name = BestFriendEntity.BEST_FRIEND_NAMES[getRandom().nextInt(BestFriendEntity.BEST_FRIEND_NAMES.length)];

        assignedMaleName = name;
        assignedMaleSkinId = skin;
        assignedMaleSuspicion = 0;
        assignedMaleVisitProgress = 0;
        assignedMaleFirstSpawnTimer = ASSIGNED_MALE_FIRST_SPAWN_TICKS;
        assignedMaleCooldownTimer = 0;
        assignedMaleDefeated = false;
        assignedMaleFirstIntroComplete = false;
        assignedMaleVisitPendingForMining = false;
        assignedMaleVisitPausedForMining = false;
        assignedMaleVisitResumeActivated = false;
        if (isDoubtPointOfNoReturn()) {
            activateDoubtPointOfNoReturn();
        } else {
            setDoubtActive(false);
            setDoubt(0);
        }
        clearPartnerGiftSlots();
        activeAssignedMaleUUID = null;
    }

    /**
     * Runs once per second (every 20 ticks), so the timers count down by 20 per call. Requires
     * Partner, and that she is neither angry nor locked.
     */
    private void tickAssignedMaleSpawnCycle() {
        if (level().isClientSide()) {
            return;
        }

        if (isDoubtTruthSceneActive() || isDoubtTruthFinished()) {
            return;
        }

        if (tickCount % TICKS_PER_SECOND != 0) {
            return;
        }

        if (getFriendship() < MAX_FRIENDSHIP) {
            return;
        }

        if (isAngryAtOwner() || isRelationshipLocked()) {
            return;
        }

        ensureAssignedMaleCycleStarted();

        if (assignedMaleDefeated) {
            return;
        }

        BestFriendEntity active = findActiveAssignedMale();

        if (!isAvailableForAssignedMaleVisit()) {
            handleAssignedMaleVisitWhileMining(active);
            return;
        }

        // A male who is leaving because she went mining keeps the visit paused, to be resumed when
        // she returns.
        if (active != null && active.isAlive()) {
            if (active.isLeavingForPartnerMining()) {
                assignedMaleVisitPendingForMining = true;
                assignedMaleVisitPausedForMining = true;
                assignedMaleVisitResumeActivated = active.isAssignedVisitActivated();
                activeAssignedMaleUUID = active.getUUID();
                return;
            }

            assignedMaleVisitPendingForMining = false;
            assignedMaleVisitPausedForMining = false;
            assignedMaleVisitResumeActivated = false;

            active.syncAssignedSuspicionFromPartner(this);
            recoverActiveAssignedMaleIfNeeded(active);
            return;
        }

        activeAssignedMaleUUID = null;

        if (assignedMaleVisitPendingForMining) {
            spawnAssignedMaleVisit(null, true);
            return;
        }

        // Full suspicion spawns him at once, ignoring the timers.
        if (assignedMaleSuspicion >= 100) {
            spawnAssignedMaleVisit(null, true);
            return;
        }

        if (assignedMaleFirstSpawnTimer > 0) {
            assignedMaleFirstSpawnTimer = Math.max(0, assignedMaleFirstSpawnTimer - TICKS_PER_SECOND);
            return;
        }

        if (assignedMaleCooldownTimer > 0) {
            assignedMaleCooldownTimer = Math.max(0, assignedMaleCooldownTimer - TICKS_PER_SECOND);
            return;
        }

        spawnAssignedMaleVisit(null, true);
    }

    /**
     * While she is away mining, the timers keep running, and a visit that falls due is marked
     * pending and spawned when she returns. A male who is present is sent away unless he is in a
     * confrontation or already leaving.
     */
    private void handleAssignedMaleVisitWhileMining(@Nullable BestFriendEntity active) {
        if (active == null || !active.isAlive()) {
            activeAssignedMaleUUID = null;

            if (assignedMaleVisitPausedForMining) {
                assignedMaleVisitPendingForMining = true;
                return;
            }

            if (assignedMaleSuspicion >= 100) {
                assignedMaleVisitPendingForMining = true;
                return;
            }

            if (assignedMaleFirstSpawnTimer > 0) {
                assignedMaleFirstSpawnTimer = Math.max(0, assignedMaleFirstSpawnTimer - TICKS_PER_SECOND);

                if (assignedMaleFirstSpawnTimer <= 0) {
                    assignedMaleVisitPendingForMining = true;
                }

                return;
            }

            if (assignedMaleCooldownTimer > 0) {
                assignedMaleCooldownTimer = Math.max(0, assignedMaleCooldownTimer - TICKS_PER_SECOND);

                if (assignedMaleCooldownTimer <= 0) {
                    assignedMaleVisitPendingForMining = true;
                }

                return;
            }

            assignedMaleVisitPendingForMining = true;
            return;
        }

        if (active.isConfrontationMode() || active.isConfrontationEscaping()) {
            return;
        }

        if (active.isAssignedVisitLeaving()) {
            assignedMaleVisitPendingForMining = false;
            assignedMaleVisitPausedForMining = false;
            assignedMaleVisitResumeActivated = false;
            activeAssignedMaleUUID = active.getUUID();

            if (assignedMaleCooldownTimer > 0) {
                assignedMaleCooldownTimer = Math.max(0, assignedMaleCooldownTimer - TICKS_PER_SECOND);
            }

            return;
        }

        if (active.isLeavingForPartnerMining()) {
            assignedMaleVisitPendingForMining = true;
            assignedMaleVisitPausedForMining = true;
            assignedMaleVisitResumeActivated = active.isAssignedVisitActivated();
            activeAssignedMaleUUID = active.getUUID();
            return;
        }

        assignedMaleVisitPendingForMining = true;
        assignedMaleVisitPausedForMining = true;
        assignedMaleVisitResumeActivated = active.isAssignedVisitActivated();
        active.beginAssignedMiningDeparture(this);
        activeAssignedMaleUUID = active.getUUID();
    }

    /**
     * Checks the cached male first, then scans 96 blocks around her. Any extra assigned males
     * found by the scan are discarded, keeping the nearest.
     */
    @Nullable
    public BestFriendEntity findActiveAssignedMale() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        if (activeAssignedMaleUUID != null) {
            Entity entity = serverLevel.getEntity(activeAssignedMaleUUID);

            if (entity instanceof BestFriendEntity bestFriend
                    && bestFriend.isAlive()
                    && bestFriend.isAssignedTo(this)) {
                return bestFriend;
            }
        }

        List<BestFriendEntity> assignedMales = serverLevel.getEntitiesOfClass(
                BestFriendEntity.class,
                getBoundingBox().inflate(96.0D),
                male -> male.isAlive() && male.isAssignedTo(this)
        );

        if (assignedMales.isEmpty()) {
            activeAssignedMaleUUID = null;
            return null;
        }

        // Keep the nearest assigned male and remove any duplicates.
        assignedMales.sort(Comparator.comparingDouble(male -> male.distanceToSqr(this)));

        BestFriendEntity keep = assignedMales.get(0);
        activeAssignedMaleUUID = keep.getUUID();

        for (int i = 1; i < assignedMales.size(); i++) {
            assignedMales.get(i).discard();
        }

        return keep;
    }

    /**
     * Spawns the assigned male, or returns the one already present. After a mining trip he spawns
     * farther away (20 blocks, give or take 2) and an already activated visit is restored. All
     * visit timers and mining flags reset after a spawn.
     */
    @Nullable
    public BestFriendEntity spawnAssignedMaleVisit(@Nullable Player player, boolean force) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        if (getFriendship() < MAX_FRIENDSHIP) {
            if (player != null) {
                ModChat.girlContext(player, getCompanionName(), "She must be your Partner before a male character can appear.");
            }
            return null;
        }

        ensureAssignedMaleCycleStarted();

        if (assignedMaleDefeated) {
            if (player != null) {
                ModChat.girlContext(player, getCompanionName(), "Her assigned male character was already confronted and will not return.");
            }
            return null;
        }

        // With force set, the timers are zeroed so the pending visit appears as soon as she
        // returns.
        if (!isAvailableForAssignedMaleVisit()) {
            if (force) {
                assignedMaleFirstSpawnTimer = 0;
                assignedMaleCooldownTimer = 0;
            }

            assignedMaleVisitPendingForMining = true;

            if (player != null) {
                ModChat.girlContext(player, getCompanionName(), "The assigned Male will wait until " + getCompanionName() + " returns from Mining.");
            }
            return null;
        }

        BestFriendEntity active = findActiveAssignedMale();

        if (active != null && active.isAlive()) {
            active.syncAssignedSuspicionFromPartner(this);

            if (player != null) {
                ModChat.girlContext(
                    player,
                    getCompanionName(),
                    "Assigned Male: " + active.getBestFriendName()
                        + " is already present."
                );
            }

            return active;
        }

        BestFriendEntity male = ModEntities.BEST_FRIEND.get().create(serverLevel);

        if (male == null) {
            if (player != null) {
                ModChat.girlContext(player, getCompanionName(), "Could not create assigned male character.");
            }
            return null;
        }

        boolean returningAfterMining = assignedMaleVisitPendingForMining || assignedMaleVisitPausedForMining;
        boolean restoreActivatedVisit = assignedMaleVisitPausedForMining && assignedMaleVisitResumeActivated;

        Vec3 spawn = returningAfterMining
                ? findAssignedMaleSpawnPosition(20.0D, 2)
                : findAssignedMaleSpawnPosition();

        male.moveTo(
            spawn.x,
            spawn.y,
            spawn.z,
            getRandom().nextFloat() * 360.0F,
            0.0F
        );

        male.prepareAssignedMaleForPartner(
                this,
                getAssignedMaleName(),
                getAssignedMaleSkinId(),
                getAssignedMaleSuspicion(),
                getAssignedMaleVisitProgress(),
                isAssignedMaleFirstIntroComplete()
        );

        if (restoreActivatedVisit) {
            male.restoreAssignedVisitActivationAfterMining();
        }

        serverLevel.addFreshEntity(male);

        if (returningAfterMining) {
            male.beginAssignedReturnAfterPartnerMining(this);
        }

        activeAssignedMaleUUID = male.getUUID();
        assignedMaleFirstSpawnTimer = 0;
        assignedMaleCooldownTimer = 0;
        assignedMaleVisitPendingForMining = false;
        assignedMaleVisitPausedForMining = false;
        assignedMaleVisitResumeActivated = false;

        if (player != null) {
            ModChat.girlContext(
                player,
                getCompanionName(),
                "Assigned Male: " + male.getBestFriendName()
                    + " appeared. Suspicious " + getAssignedMaleVisibleSuspicion() + "/100."
            );
        }

        return male;
    }

    private Vec3 findAssignedMaleSpawnPosition() {
        return findAssignedMaleSpawnPosition(ASSIGNED_MALE_SPAWN_DISTANCE, 4);
    }

    /**
     * Spawn search around a point: 32 random tries at the preferred distance plus or minus the
     * spread (never under 6). Then 16 directions on rings shrinking by 2 down to 6. Finally the
     * surface at a random angle, without a safety check.
     */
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
        int y = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new Vec3(x + 0.5D, y, z + 0.5D);
    }

    /**
     * The same search, centred on her own position and height.
     */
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
        int y = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new Vec3(x + 0.5D, y, z + 0.5D);
    }

    @Nullable
    private Vec3 findSafeAssignedMaleSpawnInColumn(int x, int z) {
        return findSafeAssignedMaleSpawnInColumn(x, z, blockPosition().getY());
    }

    /**
     * Tries heights alternating above and below the preferred Y, up to 10 each way, then the
     * surface. Returns null if none is standable.
     */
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

        int surfaceY = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos surface = new BlockPos(x, surfaceY, z);
        if (isSafeAssignedMaleSpawnPos(surface)) {
            return new Vec3(x + 0.5D, surfaceY, z + 0.5D);
        }

        return null;
    }

    /**
     * Same standability rules as isSafeDoubtReturnPosition, checked in a different order.
     */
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

    /**
     * A male more than 120 blocks away, or standing somewhere unsafe, is asked to come back,
     * unless he is in a confrontation or in a scripted leave or return.
     */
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

    /**
     * Adds visit progress, clamped to 0..10. Reaching 10 turns into +10 suspicion and sends him
     * away with a 12000-tick (10 minute) cooldown. At 100 suspicion he stays present, so ten full
     * visits reach the maximum. Returns true only when suspicion is at 100.
     */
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

            assignedMaleCooldownTimer = ASSIGNED_MALE_COOLDOWN_TICKS;
            assignedMaleVisitPendingForMining = false;
            assignedMaleVisitPausedForMining = false;
            assignedMaleVisitResumeActivated = false;
            activeAssignedMaleUUID = null;
            male.beginAssignedVisitLeave(this);
        }

        return false;
    }

    /**
     * Cancelling requires the first intro to be done, suspicion below 100 and no confrontation in
     * progress.
     */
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

        // Cancelling loses the visit's progress and starts the normal cooldown.
        assignedMaleVisitProgress = 0;
        assignedMaleCooldownTimer = ASSIGNED_MALE_COOLDOWN_TICKS;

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

    /**
     * The owner killing her at Partner starts a revenge confrontation, only once per companion;
     * the flag is saved.
     */
    private void triggerAssignedMaleRevengeForOwnerKill(Player killer) {
        if (killer == null || level().isClientSide()) {
            return;
        }

        if (assignedMaleRevengeTriggeredByDeath) {
            return;
        }

        if (getFriendship() < MAX_FRIENDSHIP) {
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

    /**
     * Spawns him 20 blocks, give or take 2, around the killer.
     */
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

    /**
     * Defeat is final: suspicion is fixed at 100, the timers are cleared and doubt is stopped.
     */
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

    /**
     * The initialized flag is cleared first so that ensureAssignedMaleCycleStarted rolls a fresh
     * name, skin and timer.
     */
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

    /**
     * Every 100 ticks at Partner: +4 with a best friend within 10 blocks, otherwise -1, down to 0.
     * Example: from 0, reaching 25 (soft) takes seven checks and reaching 60 (high) takes fifteen.
     */
    private void tickBestFriendCuriosity() {
        if (level().isClientSide()) {
            return;
        }

        if (tickCount % 100 != 0) {
            return;
        }

        if (getFriendship() < MAX_FRIENDSHIP) {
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

    /**
     * Nearest best friend within 10 blocks that is not interaction-locked and has no pending
     * apology.
     */
    @Nullable
    private BestFriendEntity findCuriosityBestFriend() {
        if (level() == null) {
            return null;
        }

        AABB area = getBoundingBox().inflate(10.0D);

        List<BestFriendEntity> bestFriends = level().getEntitiesOfClass(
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

    /**
     * Only when she is not fighting and not busy.
     */
    private void tickLookAtNearbyMaleCharacter() {
        if (getFriendship() < MAX_FRIENDSHIP) {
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

    @Nullable
    private BestFriendEntity findNearbyMaleCharacterForLook() {
        if (level() == null) {
            return null;
        }
        AABB area = getBoundingBox().inflate(5.0);
        List<BestFriendEntity> bestFriends = level().getEntitiesOfClass(BestFriendEntity.class, area,
                bestFriend -> bestFriend.isAlive()
                        && bestFriend.distanceToSqr(this) <= 25.0
                        && !bestFriend.isInteractionLocked()
                        && !bestFriend.hasPendingApology());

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


    /**
     * While hidden during mining she cannot be clicked or hit.
     */
    @Override
    public boolean isPickable() {
        return !isMiningHidden() && super.isPickable();
    }

    public void setOwner(UUID uuid, String name) {
        ownerUUID = uuid;
        ownerName = name;
    }

    @Nullable
    public Player getOwner() {
        return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID);
    }


    /**
     * The player must not be null.
     */
    public boolean isOwnedBy(Player player) {
        return ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    /**
     * Friendship gained per gift item. Items not listed give nothing and are not used up.
     */
    private float getGiftValue(ItemStack stack) {
        if (stack.is(Items.GOLDEN_APPLE)) return 1.5F;
        if (stack.is(Items.DIAMOND)) return 1.0F;
        if (stack.is(Items.EMERALD)) return 0.8F;
        if (stack.is(ItemTags.FLOWERS)) return 0.5F;
        if (stack.get(DataComponents.FOOD) != null) return 0.4F;
        return 0.0F;
    }

    /**
     * Gifts can raise friendship to at most 84, one short of Girlfriend; the last step requires a
     * task. Example: 83.6 plus a diamond (1.0) gives min(84, 84.6) = 84.
     */
    private float giftCap() {
        if (getFriendshipExact() >= 85.0F) return 85.0F;
        return 84.0F;
    }

    public String getActiveTaskId() {
        return entityData.get(ACTIVE_TASK);
    }

    /**
     * Clearing the id also clears progress.
     */
    private void setActiveTaskId(String id) {
        entityData.set(ACTIVE_TASK, id == null ? "" : id);
        if (id == null || id.isEmpty()) {
            setActiveTaskProgress(0);
        }
    }

    public int getActiveTaskProgress() {
        return entityData.get(ACTIVE_TASK_PROGRESS);
    }

    private void setActiveTaskProgress(int progress) {
        entityData.set(ACTIVE_TASK_PROGRESS, Math.max(0, progress));
    }

    public String getConversationMessage() {
        return entityData.get(CONVERSATION_MESSAGE);
    }

    // Task texts use the default name; substitute the companion's current name.
    private void setConversationMessage(String message) {
        if (message == null) {
            message = "";
        }
        entityData.set(CONVERSATION_MESSAGE, message.replace("Sierra", getCompanionName()));
    }

    @Nullable
    public SierraTask getActiveTask() {
        String id = getActiveTaskId();
        if (id.isEmpty()) {
            return null;
        }
        return getAllTasks().stream()
                .filter(task -> task.id.equals(id))
                .findFirst()
                .orElse(null);
    }

    private void clearActiveTask() {
        setActiveTaskId("");
        setActiveTaskProgress(0);
    }

    /**
     * Maps a task id to the stage in which it is valid. The Dragon Head task belongs to Close
     * Friend because it is offered at 84, which is still that stage.
     */
    private String getTaskStageKey(@Nullable SierraTask task) {
        if (task == null) {
            return "";
        }
        if (task.id.startsWith("acq_")) {
            return "Acquaintance";
        }
        if (task.id.startsWith("friend_")) {
            return "Friend";
        }
        if (task.id.startsWith("close_")) {
            return "Close Friend";
        }
        if (task.id.equals("gateway_dragon_head")) {
            return "Close Friend";
        }
        if (task.id.equals("gateway_nether_star")) {
            return "Girlfriend";
        }
        return "";
    }

    private boolean isTaskValidForCurrentStage(@Nullable SierraTask task) {
        if (task == null) {
            return false;
        }
        return getTaskStageKey(task).equals(getRelationshipStatus());
    }

    /**
     * Dropping below Partner stops following and staying and forgets the Nether Star task.
     * Dropping below Girlfriend forgets the Dragon Head task, so both gateway tasks must be done
     * again. Reaching Partner starts the assigned male cycle.
     */
    private void handleRelationshipStageChanged(String oldStage, String newStage) {
        if (stageRank(newStage) < stageRank("Partner")) {
            setStaying(false);
            setFollowing(false);
        }

        if (stageRank(newStage) < stageRank("Partner")) {
            completedTasks.remove("gateway_nether_star");
        }
        if (stageRank(newStage) < stageRank("Girlfriend")) {
            completedTasks.remove("gateway_dragon_head");
        }
        if ("Partner".equals(newStage)) {
            ensureAssignedMaleCycleStarted();
        }
        clearActiveTask();
        assignTaskForCurrentStage();
        setConversationMessage("");
    }

    /**
     * Drops an active task whose stage no longer matches, then assigns a new one if needed. New
     * tasks are only given between friendship 25 and 99.
     */
    private void syncActiveTaskWithCurrentStage(boolean forceAssign) {
        SierraTask active = getActiveTask();
        if (active != null && !isTaskValidForCurrentStage(active)) {
            clearActiveTask();
            setConversationMessage("");
        }
        if ((forceAssign || getActiveTask() == null) && getFriendship() >= 25 && getFriendship() < MAX_FRIENDSHIP) {
            assignTaskForCurrentStage();
        }
    }

    private void assignTaskForCurrentStage() {
        if (getFriendship() < 25 || getFriendship() >= MAX_FRIENDSHIP) {
            clearActiveTask();
            return;
        }
        if (getActiveTask() != null) {
            return;
        }

        List<SierraTask> available = getAvailableTasksForCurrentStage();

        if (available.isEmpty()) {
            return;
        }

        // A fresh Random is used for the pick, not the entity's own random.
        SierraTask selected = available.get(new Random().nextInt(available.size()));

        setActiveTaskId(selected.id);
        setActiveTaskProgress(0);
    }

    /**
     * Task pool by friendship: 85 to 99 offers the Nether Star, exactly 84 the Dragon Head, 65 to
     * 83 the close tasks, 50 to 64 the friend tasks and 25 to 49 the acquaintance tasks. Completed
     * ids are filtered out.
     */
    private List<SierraTask> getAvailableTasksForCurrentStage() {
        int friendship = getFriendship();
        List<SierraTask> result = new ArrayList<>();
        if (friendship >= 100) {
            return result;
        }

        if (friendship >= 85) {
            result.add(task("gateway_nether_star", Items.NETHER_STAR, 1, 0, 100,
                    "Bring me a Nether Star.",
                    "Sierra now considers you her Partner."));

            return result.stream()
                    .filter(t -> !completedTasks.contains(t.id))
                    .toList();
        }

        if (friendship >= 84) {
            result.add(task("gateway_dragon_head", Items.DRAGON_HEAD, 1, 0, 85,
                    "Bring me a Dragon Head.",
                    "Thank you. Sierra now feels like your Girlfriend."));

            return result.stream()
                    .filter(t -> !completedTasks.contains(t.id))
                    .toList();
        }

        if (friendship >= 65) {
            result.addAll(Arrays.asList(
                    task("close_diamonds", Items.DIAMOND, 5, 3, 84, "Bring me 5 diamonds.", "Sierra appreciates the rare diamonds."),
                    task("close_blaze_rods", Items.BLAZE_ROD, 4, 4, 84, "Bring me 4 blaze rods.", "Sierra sees your courage in the Nether."),
                    task("close_ender_pearls", Items.ENDER_PEARL, 8, 4, 84, "Bring me 8 ender pearls.", "Sierra feels you are ready for harder adventures."),
                    task("close_emeralds", Items.EMERALD, 8, 3, 84, "Bring me 8 emeralds.", "Sierra liked the emeralds."),
                    task("close_gold", Items.GOLD_INGOT, 16, 3, 84, "Bring me 16 gold ingots.", "Sierra liked the gold.")
            ));
        } else if (friendship >= 50) {
            result.addAll(Arrays.asList(
                    task("friend_iron", Items.IRON_INGOT, 16, 3, 64, "Bring me 16 iron ingots.", "Sierra sees that you are reliable."),
                    task("friend_coal", Items.COAL, 32, 3, 64, "Bring me 32 coal.", "Sierra appreciates the supplies."),
                    task("friend_redstone", Items.REDSTONE, 32, 3, 64, "Bring me 32 redstone dust.", "Sierra is impressed by your mining."),
                    task("friend_pumpkins", Items.PUMPKIN, 4, 3, 64, "Bring me 4 pumpkins.", "Sierra smiles at the pumpkins."),
                    task("friend_cooked_beef", Items.COOKED_BEEF, 12, 3, 64, "Bring me 12 cooked beef.", "Sierra appreciates the food.")
            ));
        } else if (friendship >= 25) {
            result.addAll(Arrays.asList(
                    task("acq_poppies", Items.POPPY, 16, 5, 49, "Bring me 16 poppies.", "Sierra liked the flowers."),
                    task("acq_wheat", Items.WHEAT, 16, 5, 49, "Bring me 16 wheat.", "Sierra appreciates the help."),
                    task("acq_bread", Items.BREAD, 12, 5, 49, "Bring me 12 bread.", "Sierra appreciates the bread."),
                    task("acq_carrots", Items.CARROT, 16, 5, 49, "Bring me 16 carrots.", "Sierra liked the carrots."),
                    task("acq_potatoes", Items.POTATO, 16, 5, 49, "Bring me 16 potatoes.", "Sierra liked the potatoes.")
            ));
        }

        return result.stream().filter(t -> !completedTasks.contains(t.id)).toList();
    }

    /**
     * Every task definition, used to look up the active task by id. Its entries must match those
     * in getAvailableTasksForCurrentStage.
     */
    private List<SierraTask> getAllTasks() {
        List<SierraTask> all = new ArrayList<>();

        all.addAll(Arrays.asList(
                task("acq_poppies", Items.POPPY, 16, 5, 49, "Bring me 16 poppies.", "Sierra liked the flowers."),
                task("acq_wheat", Items.WHEAT, 16, 5, 49, "Bring me 16 wheat.", "Sierra appreciates the help."),
                task("acq_bread", Items.BREAD, 12, 5, 49, "Bring me 12 bread.", "Sierra appreciates the bread."),
                task("acq_carrots", Items.CARROT, 16, 5, 49, "Bring me 16 carrots.", "Sierra liked the carrots."),
                task("acq_potatoes", Items.POTATO, 16, 5, 49, "Bring me 16 potatoes.", "Sierra liked the potatoes."),

                task("friend_iron", Items.IRON_INGOT, 16, 3, 64, "Bring me 16 iron ingots.", "Sierra sees that you are reliable."),
                task("friend_coal", Items.COAL, 32, 3, 64, "Bring me 32 coal.", "Sierra appreciates the supplies."),
                task("friend_redstone", Items.REDSTONE, 32, 3, 64, "Bring me 32 redstone dust.", "Sierra is impressed by your mining."),
                task("friend_pumpkins", Items.PUMPKIN, 4, 3, 64, "Bring me 4 pumpkins.", "Sierra smiles at the pumpkins."),
                task("friend_cooked_beef", Items.COOKED_BEEF, 12, 3, 64, "Bring me 12 cooked beef.", "Sierra appreciates the food."),

                task("close_diamonds", Items.DIAMOND, 5, 3, 84, "Bring me 5 diamonds.", "Sierra appreciates the rare diamonds."),
                task("close_blaze_rods", Items.BLAZE_ROD, 4, 4, 84, "Bring me 4 blaze rods.", "Sierra sees your courage in the Nether."),
                task("close_ender_pearls", Items.ENDER_PEARL, 8, 4, 84, "Bring me 8 ender pearls.", "Sierra feels you are ready for harder adventures."),
                task("close_emeralds", Items.EMERALD, 8, 3, 84, "Bring me 8 emeralds.", "Sierra liked the emeralds."),
                task("close_gold", Items.GOLD_INGOT, 16, 3, 84, "Bring me 16 gold ingots.", "Sierra liked the gold."),

                task("gateway_dragon_head", Items.DRAGON_HEAD, 1, 0, 85, "Bring me a Dragon Head.", "Thank you. Sierra now feels like your Girlfriend."),
                task("gateway_nether_star", Items.NETHER_STAR, 1, 0, 100, "Bring me a Nether Star.", "Sierra now considers you her Partner.")
        ));

        return all;
    }

    private SierraTask task(String id, Item item, int amount, float reward, float cap,
                            String description, String completeMessage) {
        return new SierraTask(id, item, amount, reward, cap, description, completeMessage);
    }

    /**
     * Takes as many of the task item as are still needed. A creative player completes the
     * remainder just by carrying one. In survival, items are taken from the main inventory list
     * only.
     */
    public boolean giveAllForActiveTask(Player player) {
        if (blockRelationshipManagementForMaxDoubt(player)) return false;

        syncActiveTaskWithCurrentStage(false);

        SierraTask task = getActiveTask();
        if (task == null) {
            setConversationMessage("I don't have a mission ready right now.");
            return false;
        }

        int remaining = Math.max(0, task.amount - getActiveTaskProgress());
        if (remaining <= 0) {
            setConversationMessage("This mission is already complete.");
            return false;
        }

        int accepted = 0;

        // Creative players only need to hold the item; nothing is consumed.
        if (player.getAbilities().instabuild) {
            for (ItemStack stack : player.getInventory().items) {
                if (stack.is(task.item)) {
                    accepted = remaining;
                    break;
                }
            }
        } else {
            for (ItemStack stack : player.getInventory().items) {
                if (accepted >= remaining) break;
                if (!stack.is(task.item)) continue;

                int take = Math.min(stack.getCount(), remaining - accepted);
                if (take > 0) {
                    stack.shrink(take);
                    accepted += take;
                }
            }
        }

        if (accepted <= 0) {
            setConversationMessage("You need " + remaining + " more " + task.itemName() + " to complete the mission.");
            return false;
        }

        setActiveTaskProgress(getActiveTaskProgress() + accepted);

        int newRemaining = Math.max(0, task.amount - getActiveTaskProgress());
        if (newRemaining > 0) {
            setConversationMessage("You need " + newRemaining + " more " + task.itemName() + " to complete the mission.");
            return true;
        }

        completedTasks.add(task.id);
        clearActiveTask();

        float before = getFriendshipExact();
        // The gateway tasks set fixed values: the Dragon Head to at least 85, the Nether Star to
        // 100.
        if (task.id.equals("gateway_dragon_head")) {
            setFriendship(Math.max(before, 85.0F));
        } else if (task.id.equals("gateway_nether_star")) {
            setFriendship(MAX_FRIENDSHIP);
        } else {
            // Normal tasks add their reward up to the task cap and never lower friendship.
            // Example: 47 plus 5 with cap 49 gives 49.
            setFriendship(Math.max(before, Math.min(task.cap, before + task.reward)));
        }
        triggerFriendshipHud(before, getFriendshipExact());
        setConversationMessage(getRandomTaskCompleteMessage());
        return true;
    }

    private String getRandomTaskCompleteMessage() {
        String status = getRelationshipStatus();

        String[] messages;
        if ("Partner".equals(status)) {
            messages = new String[]{
                    "Thank you for everything.",
                    "I can always rely on you.",
                    "We've come a long way together.",
                    "You're the most important person to me.",
                    "I knew you'd succeed."
            };
        } else if ("Girlfriend".equals(status)) {
            messages = new String[]{
                    "OMG thank youuu!",
                    "You made my day better!",
                    "You're the sweetest!",
                    "I don't know what I'd do without you.",
                    "You always know how to make me smile."
            };
        } else if ("Close Friend".equals(status)) {
            messages = new String[]{
                    "Thank you so much!",
                    "I'm really happy you helped me.",
                    "You always make things easier.",
                    "I feel lucky to have you around.",
                    "I knew you wouldn't let me down."
            };
        } else if ("Friend".equals(status)) {
            messages = new String[]{
                    "Thanks! You're becoming a good friend.",
                    "I knew I could count on you.",
                    "You always help me when I need it.",
                    "That means a lot to me.",
                    "You're really dependable."
            };
        } else {
            messages = new String[]{
                    "Thank you.",
                    "I appreciate it.",
                    "That was helpful.",
                    "You're very kind.",
                    "Thanks for helping me."
            };
        }

        return messages[random.nextInt(messages.length)];
    }

    private void showOrAssignTask(Player player) {
        if (getFriendship() < 25) {
            return;
        }

        syncActiveTaskWithCurrentStage(false);

        if (getActiveTask() != null) {
            return;
        }

        assignTaskForCurrentStage();

    }

    /**
     * Counts ANGRY_TICKS down once per server tick. Reaching 0 calms her and refills patience;
     * 6000 ticks is five minutes.
     */
    private void updateAngryTimer() {
        if (level().isClientSide()) {
            return;
        }

        if (!isAngryAtOwner()) {
            return;
        }

        int ticks = getAngryTicks();
        if (ticks <= 0) {
            calmDownFromAnger();
            return;
        }

        entityData.set(ANGRY_TICKS, ticks - 1);

        if (ticks - 1 <= 0) {
            calmDownFromAnger();
        }
    }

    private void calmDownFromAnger() {
        entityData.set(ANGRY_AT_OWNER, false);
        entityData.set(PATIENCE, MAX_PATIENCE);
        entityData.set(ANGRY_TICKS, 0);
        entityData.set(HUD_SHOW_PATIENCE, false);
        angryTalkMessageShown = false;
        setConversationMessage(getCalmMessage());
    }

    /**
     * The counter is increased on every event so that clients notice a new event even when its
     * delta equals the previous one.
     */
    private void triggerPatienceHud(int delta) {
        if (level().isClientSide()) return;
        entityData.set(HUD_SHOW_PATIENCE, true);
        entityData.set(HUD_FRIENDSHIP_DELTA, delta);
        entityData.set(HUD_EVENT_COUNTER, entityData.get(HUD_EVENT_COUNTER) + 1);
    }

    /**
     * Entering anger refills patience to 100 and shows the patience HUD with a change of 0.
     */
    private void enterAngryMode() {
        entityData.set(ANGRY_AT_OWNER, true);
        entityData.set(PATIENCE, MAX_PATIENCE);
        entityData.set(ANGRY_TICKS, ANGRY_DURATION_TICKS);
        angryTalkMessageShown = false;
        triggerPatienceHud(0);
    }

    /**
     * Each hit while angry costs 20 patience and restarts the 6000-tick anger timer. From a fresh
     * 100, five hits reach 0: 80, 60, 40, 20, 0. At 0 friendship is set to 50 and anger ends.
     */
    private void reducePatienceFromHit() {
        int newPatience = Math.max(0, getPatience() - PATIENCE_LOSS_PER_HIT);
        entityData.set(PATIENCE, newPatience);
        entityData.set(ANGRY_TICKS, ANGRY_DURATION_TICKS);
        triggerPatienceHud(-PATIENCE_LOSS_PER_HIT);

        // Running out of patience ends the relationship and drops friendship to 50.
        if (newPatience <= 0) {
            float before = getFriendshipExact();
            setFriendship(FRIENDSHIP_AFTER_BREAKUP);
            postPatienceBreakupActive = true;
            postBreakupPushingMessageShown = false;
            postBreakupRecognizeMessageShown = false;
            setStaying(false);
            setFollowing(false);
            entityData.set(ANGRY_AT_OWNER, false);
            entityData.set(ANGRY_TICKS, 0);
            entityData.set(HUD_SHOW_PATIENCE, false);
            triggerFriendshipHud(before, getFriendshipExact());
        }
    }

    private void sendOwnerMessage(Player player, String message) {
        sendOwnerMessage(player, message, false);
    }

    private void sendOwnerMessage(Player player, String message, boolean force) {
        if (player == null || message.isBlank()) {
            return;
        }

        ModChat.girl(player, getCompanionName(), message);
    }

    private void sendAngryTalkMessageOnce(Player player) {
        if (angryTalkMessageShown) {
            return;
        }

        angryTalkMessageShown = true;
        sendOwnerMessage(player, getAngryTalkMessage(), true);
    }

    private void sendRelationshipLockedMessageOnce(Player player) {
        if (relationshipLockedMessageShown) {
            return;
        }

        relationshipLockedMessageShown = true;
        sendOwnerMessage(player, getRelationshipLockedMessage(), true);
    }

    /**
     * Each hit takes 10 friendship. After a breakup at 50, the first hit (down to 40) sends the
     * pushing line, the third (20) sends the recognize line, and the fifth (0) locks the
     * relationship permanently.
     */
    private void applyPostBreakupHitPenalty(Player player) {
        float before = getFriendshipExact();
        setFriendship(before - POST_BREAKUP_HIT_PENALTY);
        triggerFriendshipHud(before, getFriendshipExact());

        String message = "";
        // Locking is checked first so that the final hit does not also send one of the earlier
        // lines.
        if (getFriendshipExact() <= 0.0F && postPatienceBreakupActive) {
            lockRelationshipForever();
            message = getRelationshipLockedMessage();
        } else if (postPatienceBreakupActive && getFriendshipExact() <= 25.0F && !postBreakupRecognizeMessageShown) {
            postBreakupRecognizeMessageShown = true;
            message = "I barely recognize you anymore...";
        } else if (postPatienceBreakupActive && getFriendshipExact() <= 50.0F && !postBreakupPushingMessageShown) {
            postBreakupPushingMessageShown = true;
            message = "Please stop. You're pushing me away.";
        }

        if (!message.isBlank()) {
            sendOwnerMessage(player, message, getFriendshipExact() <= 0.0F);
        }
    }

    /**
     * Handles hits from a player. The first player to hit an unowned companion becomes her owner.
     * Order: a locked relationship only repeats the locked line, once. At friendship 50 or less
     * while not angry, each hit costs 10 friendship. Otherwise the first hit starts angry mode and
     * each later hit costs 20 patience.
     */
    private void handleOwnerHitPatience(Player player) {
        if (ownerUUID == null) {
            setOwner(player.getUUID(), player.getName().getString());
        }

        if (!isOwnedBy(player)) {
            return;
        }

        if (isRelationshipLocked()) {
            sendRelationshipLockedMessageOnce(player);
            return;
        }

        // This branch also applies to a companion whose friendship is simply low, not only one
        // after a breakup. The breakup lines further down require postPatienceBreakupActive.
        if (!isAngryAtOwner() && getFriendshipExact() <= 50.0F) {
            applyPostBreakupHitPenalty(player);
            return;
        }

        if (!isAngryAtOwner()) {
            enterAngryMode();
            sendOwnerMessage(player, getPatienceMessageForValue(MAX_PATIENCE), true);
            return;
        }

        // The message is chosen from the value patience will have after this hit, computed before
        // reducePatienceFromHit changes it. Example: patience 40 picks the line for 20.
        int nextPatience = Math.max(0, getPatience() - PATIENCE_LOSS_PER_HIT);
        reducePatienceFromHit();
        sendOwnerMessage(player, getPatienceMessageForValue(nextPatience), true);
    }

    /**
     * Changes under 0.001 are ignored. Otherwise the shown delta is rounded but never 0: +0.4
     * shows +1, -0.4 shows -1 and +2.6 shows +3.
     */
    private void triggerFriendshipHud(float before, float after) {
        if (level().isClientSide()) {
            return;
        }
        float change = after - before;
        if (Math.abs(change) < 0.001F) {
            return;
        }

        int delta = change > 0.0F ? Math.max(1, Math.round(change)) : Math.min(-1, Math.round(change));
        entityData.set(HUD_SHOW_PATIENCE, false);
        entityData.set(HUD_FRIENDSHIP_DELTA, delta);
        entityData.set(HUD_EVENT_COUNTER, entityData.get(HUD_EVENT_COUNTER) + 1);
    }

    /**
     * Sends stop packets for her voice ids to players within 64 blocks, so a line already playing
     * does not carry on while she is hidden.
     */
    private void stopCompanionVoiceSoundsForMining() {
        voicePatternTimer = 140;
        giggleLockTicks = 0;
        normalVoiceCountBeforeGiggle = 0;
        if (level().isClientSide()) {
            return;
        }

        ResourceLocation[] voiceIds = {
                ResourceLocation.fromNamespaceAndPath("girlfriend", "entity.girlfriend.hi_there"),
                ResourceLocation.fromNamespaceAndPath("girlfriend", "entity.girlfriend.giggle"),
                ResourceLocation.fromNamespaceAndPath("girlfriend", "entity.girlfriend.ambient"),
                ResourceLocation.fromNamespaceAndPath("girlfriend", "entity.girlfriend.happy"),
                ResourceLocation.fromNamespaceAndPath("girlfriend", "entity.girlfriend.huh")
        };

        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(64.0D), p -> true)) {
            for (ResourceLocation voiceId : voiceIds) {
                player.connection.send(new ClientboundStopSoundPacket(voiceId, SoundSource.NEUTRAL));
            }
        }
    }

    /**
     * Only the giggle is cut, and only for players within 32 blocks.
     */
    private void cancelNormalVoiceForDamage() {
        voicePatternTimer = 140;
        giggleLockTicks = 0;
        if (level().isClientSide()) {
            return;
        }

        ResourceLocation giggleId = ResourceLocation.fromNamespaceAndPath("girlfriend", "entity.girlfriend.giggle");
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(32.0D), p -> true)) {
            player.connection.send(new ClientboundStopSoundPacket(giggleId, SoundSource.NEUTRAL));
        }
    }

    /**
     * Talent state is cleared before the superclass handles the death. A kill by the owner starts
     * the revenge confrontation.
     */
    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide()) {
            resetTalentSystemForLostPartner();

            if (source != null && source.getEntity() instanceof Player killer && isOwnedBy(killer)) {
                triggerAssignedMaleRevengeForOwnerKill(killer);
            }
        }

        super.die(source);
    }

    /**
     * A zombie hit that would kill her is recast as generic damage, so the killing blow is not
     * credited to a zombie. Armor wear and owner-hit handling only follow damage that actually
     * landed.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!level().isClientSide() && isZombieConversionSource(source) && amount >= getHealth()) {
            source = damageSources().generic();
        }
        cancelNormalVoiceForDamage();
        boolean result = super.hurt(source, amount);
        if (!level().isClientSide() && result) {
            damagePartnerArmorOnHit(amount);
            Entity attacker = source.getEntity();
            if (attacker instanceof Player player) {
                handleOwnerHitPatience(player);
            }
        }
        return result;
    }

    /**
     * Each armor piece loses max(1, ceil(damage / 6)) durability: 7 damage costs 2 and 0.5 costs
     * 1. Pieces that reach their max damage are removed.
     */
    private void damagePartnerArmorOnHit(float amount) {
        if (amount <= 0.0F) {
            return;
        }
        int durabilityLoss = Math.max(1, (int) Math.ceil(amount / 6.0F));
        EquipmentSlot[] armorSlots = {
                EquipmentSlot.HEAD,
                EquipmentSlot.CHEST,
                EquipmentSlot.LEGS,
                EquipmentSlot.FEET
        };

        for (EquipmentSlot slot : armorSlots) {
            ItemStack armor = getItemBySlot(slot);
            if (armor.isEmpty() || !armor.isDamageableItem()) {
                continue;
            }
            int newDamage = armor.getDamageValue() + durabilityLoss;
            if (newDamage >= armor.getMaxDamage()) {
                setItemSlot(slot, ItemStack.EMPTY);
                playItemBreakSound();
                level().broadcastEntityEvent(this, (byte) 60);
            } else {
                armor.setDamageValue(newDamage);
                setItemSlot(slot, armor.copy());
            }
        }
    }

    private String getDangerInteractionMessage() {
        Monster closeThreat = getNearestCloseThreat(4.0D);
        if (isCorneredByThreat(closeThreat)) {
            return getCompanionName() + " is in danger right now!";
        }
        return "She is scared right now!";
    }

    private void playDangerVoiceCue() {
        this.playSound(ModSounds.GIRLFRIEND_SCARED.get(), 1.0F, 0.95F + this.random.nextFloat() * 0.1F);
    }

    public boolean hasPartnerWeapon() {
        return isAllowedPartnerWeapon(getPartnerWeapon());
    }

    public ItemStack getPartnerWeapon() {
        ItemStack stored = entityData.get(PARTNER_WEAPON);
        return stored == null ? ItemStack.EMPTY : stored;
    }

    /**
     * Stored as a copy with a count of 1.
     */
    private void setPartnerWeapon(ItemStack stack) {
        ItemStack safe = stack == null ? ItemStack.EMPTY : stack.copy();
        if (!safe.isEmpty()) {
            safe.setCount(1);
        }
        entityData.set(PARTNER_WEAPON, safe.copy());
        syncPartnerToolVisual();
    }

    public boolean hasPartnerPickaxe() {
        return isAllowedPartnerPickaxe(getPartnerPickaxe());
    }

    public ItemStack getPartnerPickaxe() {
        ItemStack stored = entityData.get(PARTNER_PICKAXE);
        return stored == null ? ItemStack.EMPTY : stored;
    }

    private void setPartnerPickaxe(ItemStack stack) {
        ItemStack safe = stack == null ? ItemStack.EMPTY : stack.copy();
        if (!safe.isEmpty()) {
            safe.setCount(1);
        }
        entityData.set(PARTNER_PICKAXE, safe.copy());
        syncPartnerToolVisual();
    }

    private ItemStack getVisiblePartnerTool() {
        ItemStack weapon = getPartnerWeapon();
        if (isAllowedPartnerWeapon(weapon)) {
            return weapon;
        }
        ItemStack pickaxe = getPartnerPickaxe();
        if (isAllowedPartnerPickaxe(pickaxe)) {
            return pickaxe;
        }
        return ItemStack.EMPTY;
    }

    private void syncPartnerWeaponVisual() {
        syncPartnerToolVisual();
    }

    /**
     * The main hand mirrors the stored tool, weapon before pickaxe; while she is hidden for mining
     * it is kept empty. It is only written when it differs.
     */
    private void syncPartnerToolVisual() {
        if (isMiningHidden()) {
            if (!getMainHandItem().isEmpty()) {
                setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            }
            return;
        }

        ItemStack stored = getVisiblePartnerTool();
        ItemStack shown = getMainHandItem();

        if (!ItemStack.matches(stored, shown)) {
            setItemSlot(EquipmentSlot.MAINHAND, stored.copy());
        }
    }

    /**
     * Swords and axes, matched by class or by tag.
     */
    public boolean isAllowedPartnerWeapon(ItemStack stack) {
        return stack != null
                && !stack.isEmpty()
                && (stack.getItem() instanceof SwordItem
                || stack.getItem() instanceof AxeItem
                || stack.is(ItemTags.SWORDS)
                || stack.is(ItemTags.AXES));
    }

    public boolean isAllowedPartnerPickaxe(ItemStack stack) {
        return stack != null
                && !stack.isEmpty()
                && stack.getItem() instanceof PickaxeItem;
    }

    /**
     * Mending is detected by the enchantment component's text; tools that have it are refused.
     */
    private boolean hasMending(ItemStack stack) {
        var enchantments = stack.get(DataComponents.ENCHANTMENTS);
        return enchantments != null && enchantments.toString().toLowerCase(Locale.ROOT).contains("mending");
    }

    public boolean equipPartnerWeaponFrom(Player player, InteractionHand hand) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }
        return equipPartnerWeaponStack(player, player.getItemInHand(hand), "Place a sword or axe in your hand first.");
    }

    /**
     * Weapon and pickaxe are mutually exclusive. Equipping requires Partner friendship, empty
     * weapon and pickaxe slots, and no Mending.
     */
    public boolean equipPartnerWeaponFromInventorySlot(Player player, int slot) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }
        if (level().isClientSide()) {
            return false;
        }
        if (isMining()) {
            sendMiningBusyMessage(player);
            return false;
        }
        if (slot < 0 || slot >= player.getInventory().getContainerSize()) {
            return false;
        }
        if (!canUseRelationshipMenu()) {
            ModChat.girlContext(player, getCompanionName(), "She does not trust you enough to use weapons yet.");
            return false;
        }
        if (!getPartnerPickaxe().isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "Remove her pickaxe first.");
            return false;
        }
        if (!getPartnerWeapon().isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "Take her current weapon out first.");
            return false;
        }

        ItemStack slotStack = player.getInventory().getItem(slot);
        if (!isAllowedPartnerWeapon(slotStack)) {
            ModChat.girlContext(player, getCompanionName(), "Drop a sword or axe on the weapon slot.");
            return false;
        }
        if (hasMending(slotStack)) {
            ModChat.girlContext(player, getCompanionName(), "This weapon has too much magic for me...");
            return false;
        }

        ItemStack movedWeapon = slotStack.split(1);
        if (movedWeapon.isEmpty()) {
            return false;
        }
        if (slotStack.isEmpty()) {
            player.getInventory().setItem(slot, ItemStack.EMPTY);
        } else {
            // keep remaining stack in same slot
            player.getInventory().setItem(slot, slotStack);
        }

        ItemStack newWeapon = movedWeapon.copy();
        newWeapon.setCount(1);
        setPartnerWeapon(newWeapon);
        markRecentConversationEvent(RECENT_WEAPON_CHANGED);
        player.getInventory().setChanged();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();
        }
        ModChat.girlContext(player, getCompanionName(), getCompanionName() + " equipped " + newWeapon.getHoverName().getString() + ".");
        return true;
    }

    /**
     * Unlike the slot version, this swaps: the old weapon goes to the player, or is dropped if the
     * inventory is full. Creative players keep their item.
     */
    private boolean equipPartnerWeaponStack(Player player, ItemStack sourceStack, String invalidMessage) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }
        if (level().isClientSide()) {
            return false;
        }
        if (isMining()) {
            sendMiningBusyMessage(player);
            return false;
        }
        if (!canUseRelationshipMenu()) {
            ModChat.girlContext(player, getCompanionName(), "She does not trust you enough to use weapons yet.");
            return false;
        }
        if (!getPartnerPickaxe().isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "Remove her pickaxe first.");
            return false;
        }
        if (!isAllowedPartnerWeapon(sourceStack)) {
            ModChat.girlContext(player, getCompanionName(), invalidMessage);
            return false;
        }
        if (hasMending(sourceStack)) {
            ModChat.girlContext(player, getCompanionName(), "This weapon has too much magic for me...");
            return false;
        }

        ItemStack oldWeapon = getPartnerWeapon().copy();
        ItemStack newWeapon = sourceStack.copy();
        newWeapon.setCount(1);
        setPartnerWeapon(newWeapon);
        markRecentConversationEvent(RECENT_WEAPON_CHANGED);
        if (!player.getAbilities().instabuild) {
            sourceStack.shrink(1);
            player.getInventory().setChanged();
        }
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();
        }
        if (!oldWeapon.isEmpty() && !player.getInventory().add(oldWeapon.copy())) {
            player.drop(oldWeapon.copy(), false);
        }

        ModChat.girlContext(player, getCompanionName(), getCompanionName() + " equipped " + newWeapon.getHoverName().getString() + ".");
        return true;
    }

    /**
     * The target inventory slot must be empty.
     */
    public boolean unequipPartnerWeaponToInventorySlot(Player player, int slot) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }
        if (level().isClientSide()) {
            return false;
        }
        if (isMining()) {
            sendMiningBusyMessage(player);
            return false;
        }
        if (slot < 0 || slot >= player.getInventory().getContainerSize()) {
            return false;
        }

        ItemStack oldWeapon = getPartnerWeapon().copy();
        if (oldWeapon.isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), getCompanionName() + " has no weapon equipped.");
            return false;
        }

        ItemStack targetStack = player.getInventory().getItem(slot);
        if (!targetStack.isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "Choose an empty inventory slot first.");
            return false;
        }

        setPartnerWeapon(ItemStack.EMPTY);
        player.getInventory().setItem(slot, oldWeapon.copy());
        player.getInventory().setChanged();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();
        }
        ModChat.girlContext(player, getCompanionName(), getCompanionName() + " unequipped her weapon.");
        return true;
    }

    public boolean unequipPartnerWeaponTo(Player player) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }
        if (level().isClientSide()) {
            return false;
        }
        if (isMining()) {
            sendMiningBusyMessage(player);
            return false;
        }
        ItemStack oldWeapon = getPartnerWeapon().copy();
        if (oldWeapon.isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), getCompanionName() + " has no weapon equipped.");
            return false;
        }
        setPartnerWeapon(ItemStack.EMPTY);
        if (!player.getInventory().add(oldWeapon.copy())) {
            player.drop(oldWeapon.copy(), false);
        }
        player.getInventory().setChanged();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();
        }
        ModChat.girlContext(player, getCompanionName(), getCompanionName() + " unequipped her weapon.");
        return true;
    }

    public boolean equipPartnerPickaxeFromInventorySlot(Player player, int slot) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }
        if (level().isClientSide()) {
            return false;
        }
        if (isMining()) {
            sendMiningBusyMessage(player);
            return false;
        }
        if (slot < 0 || slot >= player.getInventory().getContainerSize()) {
            return false;
        }
        if (!canUseRelationshipMenu()) {
            ModChat.girlContext(player, getCompanionName(), "She does not trust you enough to use tools yet.");
            return false;
        }
        if (!getPartnerWeapon().isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "Remove her weapon first.");
            return false;
        }
        if (!getPartnerPickaxe().isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "Take her current pickaxe out first.");
            return false;
        }

        ItemStack slotStack = player.getInventory().getItem(slot);
        if (!isAllowedPartnerPickaxe(slotStack)) {
            ModChat.girlContext(player, getCompanionName(), "Drop a pickaxe on the pickaxe slot.");
            return false;
        }
        if (hasMending(slotStack)) {
            ModChat.girlContext(player, getCompanionName(), "This pickaxe has too much magic for me...");
            return false;
        }

        ItemStack movedPickaxe = slotStack.split(1);
        if (movedPickaxe.isEmpty()) {
            return false;
        }
        if (slotStack.isEmpty()) {
            player.getInventory().setItem(slot, ItemStack.EMPTY);
        } else {
            player.getInventory().setItem(slot, slotStack);
        }

        ItemStack newPickaxe = movedPickaxe.copy();
        newPickaxe.setCount(1);
        setPartnerPickaxe(newPickaxe);
        markRecentConversationEvent(RECENT_PICKAXE_CHANGED);
        player.getInventory().setChanged();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();
        }
        ModChat.girlContext(player, getCompanionName(), getCompanionName() + " equipped " + newPickaxe.getHoverName().getString() + ".");
        return true;
    }

    public boolean unequipPartnerPickaxeToInventorySlot(Player player, int slot) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }
        if (level().isClientSide()) {
            return false;
        }
        if (isMining()) {
            sendMiningBusyMessage(player);
            return false;
        }
        if (slot < 0 || slot >= player.getInventory().getContainerSize()) {
            return false;
        }

        ItemStack oldPickaxe = getPartnerPickaxe().copy();
        if (oldPickaxe.isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), getCompanionName() + " has no pickaxe equipped.");
            return false;
        }

        ItemStack targetStack = player.getInventory().getItem(slot);
        if (!targetStack.isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "Choose an empty inventory slot first.");
            return false;
        }

        setPartnerPickaxe(ItemStack.EMPTY);
        player.getInventory().setItem(slot, oldPickaxe.copy());
        player.getInventory().setChanged();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();
        }
        ModChat.girlContext(player, getCompanionName(), getCompanionName() + " unequipped her pickaxe.");
        return true;
    }

    // Armor indices 0..3 run from head to feet; any other index has no slot.
    private EquipmentSlot getPartnerArmorSlotByIndex(int armorIndex) {
        return switch (armorIndex) {
            case 0 -> EquipmentSlot.HEAD;
            case 1 -> EquipmentSlot.CHEST;
            case 2 -> EquipmentSlot.LEGS;
            case 3 -> EquipmentSlot.FEET;
            default -> null;
        };
    }

    public ItemStack getPartnerArmorByIndex(int armorIndex) {
        EquipmentSlot slot = getPartnerArmorSlotByIndex(armorIndex);
        return slot == null ? ItemStack.EMPTY : getItemBySlot(slot);
    }

    /**
     * Armor must be an ArmorItem made for exactly this slot.
     */
    public boolean isAllowedPartnerArmor(ItemStack stack, int armorIndex) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        EquipmentSlot slot = getPartnerArmorSlotByIndex(armorIndex);
        if (slot == null) {
            return false;
        }

        if (stack.getItem() instanceof ArmorItem armorItem) {
            return armorItem.getEquipmentSlot() == slot;
        }

        return false;
    }

    public boolean equipPartnerArmorFromInventorySlot(Player player, int armorIndex, int playerSlot) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }

        if (level().isClientSide()) {
            return false;
        }

        if (isMining()) {
            sendMiningBusyMessage(player);
            return false;
        }

        EquipmentSlot armorSlot = getPartnerArmorSlotByIndex(armorIndex);
        if (armorSlot == null) {
            return false;
        }

        if (playerSlot < 0 || playerSlot >= player.getInventory().getContainerSize()) {
            return false;
        }

        if (!canUseRelationshipMenu()) {
            ModChat.girlContext(player, getCompanionName(), "She does not trust you enough to use armor yet.");
            return false;
        }

        if (!getItemBySlot(armorSlot).isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "Take that armor piece out first.");
            return false;
        }

        ItemStack slotStack = player.getInventory().getItem(playerSlot);

        if (!isAllowedPartnerArmor(slotStack, armorIndex)) {
            ModChat.girlContext(player, getCompanionName(), "That armor piece does not fit this slot.");
            return false;
        }

        ItemStack movedArmor = slotStack.split(1);
        if (movedArmor.isEmpty()) {
            return false;
        }

        if (slotStack.isEmpty()) {
            player.getInventory().setItem(playerSlot, ItemStack.EMPTY);
        } else {
            player.getInventory().setItem(playerSlot, slotStack);
        }

        movedArmor.setCount(1);
        setItemSlot(armorSlot, movedArmor.copy());
        markRecentConversationEvent(RECENT_ARMOR_CHANGED);

        player.getInventory().setChanged();

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();
        }

        ModChat.girlContext(player, getCompanionName(), getCompanionName() + " equipped " + movedArmor.getHoverName().getString() + ".");
        return true;
    }

    public boolean unequipPartnerArmorToInventorySlot(Player player, int armorIndex, int playerSlot) {
        if (blockRelationshipManagementForMaxDoubt(player)) {
            return false;
        }

        if (level().isClientSide()) {
            return false;
        }

        if (isMining()) {
            sendMiningBusyMessage(player);
            return false;
        }

        EquipmentSlot armorSlot = getPartnerArmorSlotByIndex(armorIndex);
        if (armorSlot == null) {
            return false;
        }

        if (playerSlot < 0 || playerSlot >= player.getInventory().getContainerSize()) {
            return false;
        }

        ItemStack oldArmor = getItemBySlot(armorSlot).copy();
        if (oldArmor.isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), getCompanionName() + " has no armor in that slot.");
            return false;
        }

        ItemStack targetStack = player.getInventory().getItem(playerSlot);
        if (!targetStack.isEmpty()) {
            ModChat.girlContext(player, getCompanionName(), "Choose an empty inventory slot first.");
            return false;
        }

        setItemSlot(armorSlot, ItemStack.EMPTY);
        player.getInventory().setItem(playerSlot, oldArmor.copy());

        player.getInventory().setChanged();

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();
        }

        ModChat.girlContext(player, getCompanionName(), getCompanionName() + " unequipped her armor.");
        return true;
    }

    /**
     * Heart Bloom heals up to 20 and puts the item on a 60-second (1200-tick) cooldown. It is
     * handled before any other interaction; on the client it only reports success.
     */
    private InteractionResult tryUseHeartBloom(Player player, InteractionHand hand, ItemStack held) {
        if (isMining()) {
            if (!level().isClientSide()) {
                sendMiningBusyMessage(player);
            }
            return InteractionResult.SUCCESS;
        }

        if (held.isEmpty() || !held.is(ModItems.HEART_BLOOM.get())) {
            return InteractionResult.PASS;
        }

        if (level().isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (isRelationshipLocked()) {
            if (isOwnedBy(player)) {
                ModChat.girlContext(player, getCompanionName(), "She refuses your help.");
            }
            return InteractionResult.SUCCESS;
        }

        if (!isAlive()) {
            ModChat.girlContext(player, getCompanionName(), "Heart Bloom cannot revive her.");
            return InteractionResult.SUCCESS;
        }

        if (getHealth() >= getMaxHealth()) {
            ModChat.girlContext(player, getCompanionName(), "She doesn't need healing right now.");
            return InteractionResult.SUCCESS;
        }

        if (player.getCooldowns().isOnCooldown(held.getItem())) {
            ModChat.girlContext(player, getCompanionName(), "Heart Bloom is still recharging.");
            return InteractionResult.SUCCESS;
        }

        float before = getHealth();
        heal(20.0F);
        float healed = getHealth() - before;
        markRecentConversationEvent(RECENT_HEART_BLOOM);

        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.HEART, getX(), getY() + 1.45D, getZ(), 10, 0.35D, 0.35D, 0.35D, 0.02D);
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1.15D, getZ(), 12, 0.45D, 0.35D, 0.45D, 0.03D);
        }

        level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.75F, 1.35F);

        player.getCooldowns().addCooldown(held.getItem(), TICKS_PER_SECOND * 60);

        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }

        ModChat.girlContext(player, getCompanionName(), "Heart Bloom restored her strength.");
        return InteractionResult.SUCCESS;
    }

    /**
     * Interaction order matters: Heart Bloom comes first, then threats, the lock, anger and the
     * truth scene, each of which ends the interaction. Sneaking opens the menu on the client. The
     * first player to interact becomes her owner.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);

        InteractionResult heartBloomResult = tryUseHeartBloom(player, hand, held);
        if (heartBloomResult != InteractionResult.PASS) {
            return heartBloomResult;
        }

        if (hasNearbyThreat()) {
            if (!level().isClientSide()) {
                ModChat.girlContext(player, getCompanionName(), getDangerInteractionMessage());
                playDangerVoiceCue();
            }
            return InteractionResult.SUCCESS;
        }

        if (isRelationshipLocked()) {
            if (level().isClientSide()) {
                RelationshipHud.showChange(getFriendship(), 0, getCompanionName());
            } else if (isOwnedBy(player)) {
                sendRelationshipLockedMessageOnce(player);
            }

            return InteractionResult.SUCCESS;
        }

        if (isAngryAtOwner()) {
            if (!level().isClientSide() && isOwnedBy(player)) {
                sendAngryTalkMessageOnce(player);
            }

            return InteractionResult.SUCCESS;
        }

        if (isDoubtTruthSceneActive() || isDoubtTruthFinished()) {
            return InteractionResult.SUCCESS;
        }

        if (player.isShiftKeyDown()) {
            if (level().isClientSide()) {
                if (canUseRelationshipMenu()) {
                    ClientGuiOpener.openGirlfriendMenu(this);
                } else {
                    ClientGuiOpener.openConversation(this);
                }
                return InteractionResult.SUCCESS;
            }

            return InteractionResult.SUCCESS;
        }

        float giftValue = getGiftValue(held);
        SierraTask activeTask = getActiveTask();
        // The active task's item is not taken here by right-click.
        boolean isHeldMissionItem = activeTask != null && !held.isEmpty() && held.is(activeTask.item());

        if (level().isClientSide()) {
            if (held.isEmpty()) {
                if (canUseRelationshipMenu()) {
                    ClientGuiOpener.openGirlfriendMenu(this);
                } else {
                    ClientGuiOpener.openConversation(this);
                }

                return InteractionResult.SUCCESS;
            }

            // Client preview of the gift's result, using the same cap as the server.
            if (giftValue > 0.0F && !isHeldMissionItem && getFriendship() < 85) {
                int previewFriendship = Math.round(Math.min(giftCap(), getFriendshipExact() + giftValue));
                RelationshipHud.showChange(previewFriendship, Math.max(1, Math.round(giftValue)), getCompanionName());
            }

            return InteractionResult.SUCCESS;
        }

        if (ownerUUID == null) {
            setOwner(player.getUUID(), player.getName().getString());
        }

        if (isHeldMissionItem) {
            return InteractionResult.SUCCESS;
        }

        if (!held.isEmpty()) {
            // Gifts only count below 85; the item is used up only when it has a gift value.
            if (giftValue > 0.0F && getFriendship() < 85) {
                float before = getFriendshipExact();
                float newValue = Math.min(giftCap(), before + giftValue);
                setFriendship(newValue);
                triggerFriendshipHud(before, getFriendshipExact());

                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
            }

            return InteractionResult.SUCCESS;
        }

        if (!canUseRelationshipMenu()) {
            showOrAssignTask(player);
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Friendship", getFriendshipExact());
        tag.putBoolean("Staying", isStaying());
        tag.putBoolean("Following", isFollowing());
        tag.putString("ActiveTask", getActiveTaskId());
        tag.putInt("ActiveTaskProgress", getActiveTaskProgress());
        tag.putString("ConversationMessage", getConversationMessage());
        // Completed task ids are saved as one comma-separated string, so ids must not contain
        // commas.
        tag.putString("CompletedTasks", String.join(",", completedTasks));
        tag.putInt("LastHitPenalty", lastHitPenalty);
        tag.putLong("LastHitGameTime", lastHitGameTime);
        tag.putBoolean("AngryAtOwner", isAngryAtOwner());
        tag.putInt("Patience", getPatience());
        tag.putInt("AngryTicks", getAngryTicks());
        tag.putBoolean("RelationshipLocked", isRelationshipLocked());
        tag.putBoolean("Mining", isMining());
        tag.putBoolean("MiningHidden", isMiningHidden());
        tag.putInt("RecentConversationEvents", entityData.get(RECENT_CONVERSATION_EVENTS));
        tag.putInt("BestFriendCuriosity", getBestFriendCuriosity());

        tag.putBoolean("AssignedMaleInitialized", assignedMaleInitialized);
        tag.putString("AssignedMaleName", assignedMaleName == null ? "" : assignedMaleName);
        tag.putInt("AssignedMaleSkinId", assignedMaleSkinId);
        tag.putInt("AssignedMaleSuspicion", assignedMaleSuspicion);
        tag.putInt("AssignedMaleVisitProgress", assignedMaleVisitProgress);
        tag.putInt("AssignedMaleFirstSpawnTimer", assignedMaleFirstSpawnTimer);
        tag.putInt("AssignedMaleCooldownTimer", assignedMaleCooldownTimer);
        tag.putBoolean("AssignedMaleDefeated", assignedMaleDefeated);
        tag.putBoolean("AssignedMaleFirstIntroComplete", assignedMaleFirstIntroComplete);
        tag.putBoolean("AssignedMaleVisitPendingForMining", assignedMaleVisitPendingForMining);
        tag.putBoolean("AssignedMaleVisitPausedForMining", assignedMaleVisitPausedForMining);
        tag.putBoolean("AssignedMaleVisitResumeActivated", assignedMaleVisitResumeActivated);
        tag.putBoolean("AssignedMaleRevengeTriggeredByDeath", assignedMaleRevengeTriggeredByDeath);

        tag.putBoolean("DoubtActive", isDoubtActive());
        tag.putInt("Doubt", getDoubt());
        tag.putBoolean("DoubtPointOfNoReturn", isDoubtPointOfNoReturn());
        tag.putBoolean("DoubtTruthForcedTalk", entityData.get(DOUBT_TRUTH_FORCED_TALK));
        tag.putBoolean("DoubtTruthSceneActive", entityData.get(DOUBT_TRUTH_SCENE_ACTIVE));
        tag.putBoolean("DoubtTruthFinished", entityData.get(DOUBT_TRUTH_FINISHED));

        tag.putInt("TalentPoints", getTalentPoints());
        tag.putInt("TalentsUnlockedTotal", getTalentsUnlockedTotal());
        tag.putInt("TalentMissionUnlockSnapshot", getTalentMissionUnlockSnapshot());
        tag.putInt("TalentMissionRerollSetIndex", getTalentMissionRerollSetIndex());
        tag.putInt("TalentMissionProgress0", getTalentMissionProgress(0));
        tag.putInt("TalentMissionProgress1", getTalentMissionProgress(1));
        tag.putInt("TalentMissionProgress2", getTalentMissionProgress(2));
        tag.putInt("TalentMissionProgress3", getTalentMissionProgress(3));
        tag.putLong("TalentMissionCooldownEndMillis", talentMissionCooldownEndMillis);
        tag.putInt("TalentCompanionshipMask", getTalentBranchMask("companionship"));
        tag.putInt("TalentSupportMask", getTalentBranchMask("support"));
        tag.putInt("TalentAdventureMask", getTalentBranchMask("adventure"));
        tag.putLong("LoyalBondCooldownEndMillis", loyalBondCooldownEndMillis);
        tag.putLong("ReassuringVoiceCooldownEndMillis", reassuringVoiceCooldownEndMillis);
        tag.putLong("ProtectiveRageCooldownEndMillis", protectiveRageCooldownEndMillis);
        tag.putLong("TrueCompanionCooldownEndMillis", trueCompanionCooldownEndMillis);
        tag.putLong("CarePackageCooldownEndMillis", carePackageCooldownEndMillis);
        tag.putLong("PotionSupportCooldownEndMillis", potionSupportCooldownEndMillis);
        tag.putLong("MonsterRemedyCooldownEndMillis", monsterRemedyCooldownEndMillis);

        tag.putBoolean("DoubtTruthReminderSent", doubtTruthReminderSent);
        tag.putInt("DoubtTruthTicks", doubtTruthTicks);
        tag.putInt("DoubtTruthSceneTicks", doubtTruthSceneTicks);
        if (doubtTruthDepartureTarget != null) {
            tag.putLong("DoubtTruthDepartureTarget", doubtTruthDepartureTarget.asLong());
        }
        tag.putBoolean("Doubt100EquipmentDropped", doubt100EquipmentDropped);
        // Item ids are joined with commas here and split on commas when loading.
        tag.putString("PlayedGiftDialogueItems", String.join(",", playedGiftDialogueItems));
        if (activeAssignedMaleUUID != null) {
            tag.putUUID("ActiveAssignedMaleUUID", activeAssignedMaleUUID);
        }
        tag.putInt("RecentConversationEventTicks", recentConversationEventTicks);

        tag.putInt("MiningWorkTicks", miningWorkTicks);
        // The work tick count is also written under the preview key.
        tag.putInt("MiningPreviewTicks", miningWorkTicks);
        tag.putInt("MiningWalkTicks", miningWalkTicks);
        tag.putBoolean("MiningDisappeared", miningDisappeared);
        tag.putBoolean("MiningReturning", miningReturning);
        tag.putInt("MiningReturnTicks", miningReturnTicks);
        if (miningReturnSpawnPos != null) {
            tag.putLong("MiningReturnSpawnPos", miningReturnSpawnPos.asLong());
        }
        if (miningStartPos != null) {
            tag.putLong("MiningStartPos", miningStartPos.asLong());
        }
        if (miningTargetPos != null) {
            tag.putLong("MiningTargetPos", miningTargetPos.asLong());
        }

        tag.putBoolean("AngryTalkMessageShown", angryTalkMessageShown);
        tag.putBoolean("RelationshipLockedMessageShown", relationshipLockedMessageShown);
        tag.putBoolean("PostPatienceBreakupActive", postPatienceBreakupActive);
        tag.putBoolean("PostBreakupPushingMessageShown", postBreakupPushingMessageShown);
        tag.putBoolean("PostBreakupRecognizeMessageShown", postBreakupRecognizeMessageShown);
        tag.putString("CompanionName", getCompanionName());
        tag.putInt("SkinId", getSkinId());
        tag.putBoolean("HasHomeVillage", hasHomeVillage());
        if (hasHomeVillage()) {
            tag.putLong("HomeVillagePos", getHomeVillagePos().asLong());
        }

        ItemStack savedWeapon = getPartnerWeapon();
        if (!savedWeapon.isEmpty()) {
            tag.put("PartnerWeapon", savedWeapon.saveOptional(registryAccess()));
        }
        ItemStack savedPickaxe = getPartnerPickaxe();
        if (!savedPickaxe.isEmpty()) {
            tag.put("PartnerPickaxe", savedPickaxe.saveOptional(registryAccess()));
        }

        if (ownerUUID != null) {
            tag.putUUID("OwnerUUID", ownerUUID);
        }
        tag.putString("OwnerName", ownerName);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Set while loading so that setFriendship skips stage changes and setFollowing accepts
        // following without the owner being online.
        this.loadingFromNbt = true;

        // Sin nombre guardado se usa el perfil por defecto.
        if (tag.contains("CompanionName")) {
            int savedSkinId = tag.contains("SkinId") ? tag.getInt("SkinId") : 0;
            setCompanionProfile(tag.getString("CompanionName"), savedSkinId);
        } else {
            setCompanionProfile("Sierra", 0);
        }
        // Friendship is restored before staying and following because setFollowing requires
        // Partner friendship.
        if (tag.contains("Friendship")) setFriendship(tag.getFloat("Friendship"));
        if (tag.hasUUID("OwnerUUID")) ownerUUID = tag.getUUID("OwnerUUID");
        ownerName = tag.getString("OwnerName");
        // Staying is applied first; a saved Following value of true then clears it, as
        // setFollowing does.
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
        if (tag.contains("Patience")) entityData.set(PATIENCE, Math.max(0, Math.min(MAX_PATIENCE, tag.getInt("Patience"))));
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
        // Normalizes the visit flags: a defeated male has no pending visit, a paused visit is
        // always pending, and without a pause there is nothing to resume.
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
            // Old saves map onto fixed slots: 0 the Warden, 1 Wither kills, 2 the Elytra and 3 the
            // Nether Star. Used only when the slot keys are absent.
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
        // The drop flag survives only while doubt is at its maximum, so a later lockdown can drop
        // the equipment again.
        if (!isDoubtPointOfNoReturn() && (!isDoubtActive() || getDoubt() < 100)) {
            doubt100EquipmentDropped = false;
        }
        playedGiftDialogueItems.clear();
        String playedGifts = tag.getString("PlayedGiftDialogueItems");
        if (!playedGifts.isBlank()) playedGiftDialogueItems.addAll(Arrays.asList(playedGifts.split(",")));
        // Gift slots and the acceptance display are never restored.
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
        // The hidden and returning stages set visibility and AI back to match. MINING and the
        // stage flags have already been read at this point.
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

        // Re-applies the lockdown after all the doubt fields are loaded.
        enforceDoubtPointOfNoReturn();
        syncPartnerToolVisual();
        this.loadingFromNbt = false;

        // Iniciar MAL 1 si cargamos una partida ya superada.
        if (getFriendship() >= MAX_FRIENDSHIP && !assignedMaleInitialized) ensureAssignedMaleCycleStarted();
        syncActiveTaskWithCurrentStage(false);
        updateDisplayName();
    }

    /**
     * She is never despawned for being far from players.
     */
    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    // AI goal implementations

    // Flees from monsters only while idle, unarmed and not emboldened
    private class ArmedAwareAvoidMonsterGoal extends AvoidEntityGoal<Monster> {
        public ArmedAwareAvoidMonsterGoal(Class<Monster> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
            super(GirlfriendEntity.this, avoidClass, maxDist, walkSpeedModifier, sprintSpeedModifier);
        }

        /**
         * Flees only from the scary monster types, and not while mining, armed, or made brave by
         * Monster Remedy.
         */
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

    /**
     * Looking at players is suppressed while mining or when a threat is near.
     */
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

    /**
     * Task definition: the amount of the item to hand in, the friendship reward, and the highest
     * friendship that reward may reach.
     */
    public record SierraTask(String id, Item item, int amount, float reward, float cap, String description, String completeMessage) {
        public String itemName() {
            return new ItemStack(item).getHoverName().getString();
        }
    }
}
