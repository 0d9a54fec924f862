package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.entity.ai.FollowOwnerGoal;
import com.fenranor.girlfriend.entity.ai.ReturnToVillageGoal;
import com.fenranor.girlfriend.util.ModChat;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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

    private boolean loadingFromNbt = false;
    private boolean relationshipLockedMessageShown = false;
    private boolean postPatienceBreakupActive = false;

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

    private static final double ADVENTURE_TRAVELING_REQUIRED_SPRINT_DISTANCE = 50.0D;
    private static final double ADVENTURE_EXPLORER_REQUIRED_CLIMB_DISTANCE = 20.0D;
    private static final double ADVENTURE_MIN_MOVEMENT_PER_TICK_SQR = 0.000009D;

    private static final int GIFT_ACCEPTANCE_ANIMATION_TICKS = 20;
    private static final int MAX_RECENT_GIFT_REQUESTS_PER_PLAYER = 32;

    private int giftAcceptanceTicks = 0;
    private int giftAcceptanceSlot = -1;
    private final Set<String> playedGiftDialogueItems = new HashSet<>();
    private final Map<UUID, ArrayDeque<UUID>> processedGiftRequests = new HashMap<>();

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
        builder.define(PATIENCE, 100);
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

    public int getFriendship() {
        return Math.round(this.entityData.get(FRIENDSHIP));
    }

    public float getFriendshipExact() {
        return this.entityData.get(FRIENDSHIP);
    }

    public void setFriendship(float value) {
        float oldValue = getFriendshipExact();
        String oldStage = getRelationshipStageForValue(oldValue);

        float newValue = Math.max(0.0F, Math.min(100.0F, value));
        this.entityData.set(FRIENDSHIP, newValue);
        updateDisplayName();

        String newStage = getRelationshipStageForValue(newValue);

        if (!loadingFromNbt && !oldStage.equals(newStage)) {
            handleRelationshipStageChanged(oldStage, newStage);
        }
    }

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
        return Math.max(0, Math.min(100, this.entityData.get(PATIENCE)));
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

    public void setHomeVillage(BlockPos pos) {
        if (pos == null) {
            this.entityData.set(HAS_HOME_VILLAGE, false);
            this.entityData.set(HOME_VILLAGE_POS, BlockPos.ZERO);
        } else {
            this.entityData.set(HAS_HOME_VILLAGE, true);
            this.entityData.set(HOME_VILLAGE_POS, pos.immutable());
        }
    }

    public boolean isFollowingOwnerMode() {
        return isFollowing() && !isStaying() && getFriendship() >= 100 && getOwner() != null;
    }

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
        return getFriendship() >= 100;
    }

    public boolean isMining() {
        return this.entityData.get(MINING);
    }

    public boolean isMiningHidden() {
        return this.entityData.get(MINING_HIDDEN);
    }

    public boolean isAvailableForAssignedMaleVisit() {
        return this.isAlive() && !this.isMining() && !this.isMiningHidden() && !miningDisappeared && !miningReturning;
    }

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

}
