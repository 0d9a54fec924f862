/*
 * A persistent mob that stays near a GirlfriendEntity partner and, on the server, runs one
 * behaviour mode per tick, picked in a fixed priority order. The first match wins: doubt-truth
 * departure, revenge combat, mining departure, visit leave, confrontation escape, confrontation
 * combat, return after mining, then chill recovery. If none of these is active, the provoked
 * countdown and regeneration run, followed by the visit, gift, suspicion, rival and sound
 * routines. Values the client reads (name, skin, suspicion, doubt and the mode flags) sit in
 * synched entity data, while timers and movement targets stay in plain fields; both are saved to
 * NBT. The hurt, interaction and begin/start methods move the mob between modes, and assigned
 * males take their suspicion, doubt and visit availability from the partner.
 */
package com.fenranor.girlfriend.entity;

import com.fenranor.girlfriend.client.ClientGuiOpener;
import com.fenranor.girlfriend.init.ModSounds;
import com.fenranor.girlfriend.util.ModChat;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Mode state is split in two. Flags that decide client rendering, menus and mood text are synched
 * accessors. Movement sub-states, tick counters and UUIDs are server-side fields that are written
 * to NBT.
 */
public class BestFriendEntity extends PathfinderMob {
    /**
     * Synched so that client-side menus and name rendering show the name chosen on the server.
     */
    private static final EntityDataAccessor<String> BEST_FRIEND_NAME =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.STRING);
    /**
     * Stored raw but clamped to 0..11 by both the setter and getSkinId, which matches the twelve
     * values ensureProfile rolls.
     */
    private static final EntityDataAccessor<Integer> SKIN_ID =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> INTRODUCED =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> PROVOKED =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CHILL_MODE =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set to 8 by doHurtTarget and lowered by one each tick in tick(), which gives an 8-tick punch
     * window the client can read.
     */
    private static final EntityDataAccessor<Integer> PUNCH_ANIMATION_TICKS =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> PENDING_APOLOGY =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Kept in 0..100 by setSuspicion. A value of 100 unlocks confrontation and the
     * ignore-suspicion choice, and blocks asking the male to leave.
     */
    private static final EntityDataAccessor<Integer> SUSPICION =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> CONFRONTATION_MODE =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CONFRONTATION_ESCAPING =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Mirrors the plain assignedCycleMale field. The getters OR the field with the synched value,
     * so the client, which only has the synched copy, gives the same answer.
     */
    private static final EntityDataAccessor<Boolean> ASSIGNED_CYCLE_MALE =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ASSIGNED_VISIT_ACTIVATED =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ASSIGNED_FIRST_INTRO_COMPLETE =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ASSIGNED_DOUBT_ACTIVE =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Copied from the partner's getDoubt by syncAssignedDoubtFromPartner and clamped to 0..100
     * when read.
     */
    private static final EntityDataAccessor<Integer> ASSIGNED_DOUBT =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.INT);
    /**
     * Once true, hurt, tick and beginConfrontationEscape keep the mob fighting instead of fleeing
     * at low health.
     */
    private static final EntityDataAccessor<Boolean> REVENGE_CONFRONTATION_MODE =
            SynchedEntityData.defineId(BestFriendEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * 1200 ticks is 60 seconds at the standard 20 ticks per second. A player hit resets the
     * provoked countdown to this value.
     */
    private static final int PROVOKED_TICKS_MAX = 1200;
    /**
     * 200 ticks, about 10 seconds. It is shared by the locked-state chat reply and the periodic
     * hey sound.
     */
    private static final int RECOVERY_MESSAGE_COOLDOWN = 200;

    /**
     * With CONFRONTATION_ESCAPE_HEALTH at 50, a normal confrontation absorbs 80 - 50 = 30 points
     * of damage before the mob flees.
     */
    private static final double CONFRONTATION_MAX_HEALTH = 80.0D;
    /**
     * Also the base max health from createAttributes, so a revenge fight runs at the same 24
     * points as normal life.
     */
    private static final double REVENGE_MAX_HEALTH = 24.0D;
    private static final float CONFRONTATION_ESCAPE_HEALTH = 50.0F;
    private static final double CONFRONTATION_ESCAPE_DISTANCE = 35.0D;
    private static final double REVENGE_ESCAPE_DISTANCE = 20.0D;
    /**
     * The active visit target is 2 blocks from the partner. The positioning routine only re-paths
     * when the mob drifts outside 1.35..2.75 blocks or its navigation has finished.
     */
    private static final double ACTIVE_VISIT_DISTANCE = 2.0D;
    private static final double ACTIVE_VISIT_MIN_DISTANCE = 1.35D;
    private static final double ACTIVE_VISIT_MAX_DISTANCE = 2.75D;
    /**
     * This is squared: 25 means within 5 blocks, which is the distance at which a suspicion tick
     * adds visit progress.
     */
    private static final double ACTIVE_VISIT_PROGRESS_DISTANCE_SQR = 25.0D;

    /**
     * Counts down while provoked. It is capped at 100 when the target is gone, so provocation ends
     * within 5 seconds after that.
     */
    private int provokedTicks = 0;
    private int chillMessageCooldown = 0;
    private int interactionStateMessageCooldown = 0;
    private boolean provokedMessageShown = false;
    private boolean chillMessageShown = false;
    private int rivalAwarenessCooldown = 0;
    /**
     * Starts at 200 so the hey sound cannot play during the first 10 seconds after the mob is
     * created or loaded without saved data.
     */
    private int customHeySoundCooldown = 200;
    /**
     * Ticks spent fleeing. tickConfrontationEscape removes the mob after 200 (revenge) or 240
     * (normal) ticks.
     */
    private int confrontationEscapeTicks = 0;

    /**
     * Server-side copies of the assigned flags. syncAssignedFlags must be called after any change
     * so the synched mirrors follow.
     */
    private boolean assignedCycleMale = false;
    /**
     * UUID of the partner. findAssignedPartner resolves it each time it is needed, so no entity
     * reference is held across ticks.
     */
    @Nullable
    private UUID assignedPartnerUUID = null;
    private boolean assignedVisitLeaving = false;
    private int assignedVisitLeaveTicks = 0;
    private boolean assignedVisitActivated = false;
    private boolean assignedFirstIntroComplete = false;
    private boolean assignedIntroMessageShown = false;
    private boolean assignedLeavingForPartnerMining = false;
    private int assignedMiningDepartureTicks = 0;
    /**
     * Position when the mining departure began. Travelling 30 blocks from here ends the departure.
     */
    @Nullable
    private Vec3 assignedMiningDepartureStart = null;
    @Nullable
    private Vec3 assignedMiningDepartureTarget = null;
    private boolean assignedReturningAfterPartnerMining = false;
    private int assignedReturnAfterMiningTicks = 0;
    private boolean assignedReturnAfterMiningLineShown = false;
    /**
     * Set to 1200 ticks when the return after mining finishes. While above zero, visit progress
     * does not advance and suspicion is only mirrored from the partner.
     */
    private int assignedPostMiningReturnGraceTicks = 0;
    /**
     * Counts down before the next gift is thrown. Different paths reset it to 300, 60, or 160..259
     * ticks.
     */
    private int assignedDoubtGiftCooldown = 300;
    @Nullable
    private UUID activeDoubtGiftUUID = null;
    private int activeDoubtGiftTicks = 0;
    /**
     * Copy of the thrown stack. Delivery hands over this copy, so it still works if the item
     * entity has vanished.
     */
    private ItemStack activeDoubtGiftStack = ItemStack.EMPTY;

    /**
     * A non-null value alone makes isRevengeLockedCombat true, even if the synched revenge flag is
     * false.
     */
    @Nullable
    private UUID revengeTargetUUID = null;

    /**
     * Checked before every other mode in tick(). While true, the mob only looks at its partner
     * until the truth scene ends.
     */
    private boolean doubtTruthCompanionDeparture = false;

    public static final String DEFAULT_NAME = "Alex";

    /**
     * ensureProfile picks one of these uniformly at random for unassigned mobs that still hold the
     * defaults.
     */
    public static final String[] BEST_FRIEND_NAMES = {
            "Alex", "Daniel", "Mateo", "Lucas", "Ethan", "Noah", "Liam", "Leo",
            "Gabriel", "Adrian", "Julian", "Sebastian", "Nicolas", "Diego", "Samuel", "Oliver"
    };

    /**
     * Persistence is required so the mob is not despawned by normal distance rules.
     */
    public BestFriendEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
    }

    /**
     * Max health starts at 24. startConfrontation raises the base to 80 and
     * startRevengeConfrontation sets it to 24, and attack damage rises from 2 to 8 or 10 in those
     * modes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, REVENGE_MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D);
    }

    /**
     * A lower number means higher priority. MeleeAttackGoal only attacks whatever getTarget
     * returns, and the tick handlers set or clear that target; they also call navigation directly,
     * which overrides the stroll goal's paths.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.05D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.85D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, GirlfriendEntity.class, 10.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    /**
     * These defaults matter to ensureProfile: a mob still named Alex with skin 0 on its first tick
     * counts as unrolled.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BEST_FRIEND_NAME, DEFAULT_NAME);
        builder.define(SKIN_ID, 0);
        builder.define(INTRODUCED, false);
        builder.define(PROVOKED, false);
        builder.define(CHILL_MODE, false);
        builder.define(PUNCH_ANIMATION_TICKS, 0);
        builder.define(PENDING_APOLOGY, false);
        builder.define(SUSPICION, 0);
        builder.define(CONFRONTATION_MODE, false);
        builder.define(CONFRONTATION_ESCAPING, false);
        builder.define(ASSIGNED_CYCLE_MALE, false);
        builder.define(ASSIGNED_VISIT_ACTIVATED, false);
        builder.define(ASSIGNED_FIRST_INTRO_COMPLETE, false);
        builder.define(ASSIGNED_DOUBT_ACTIVE, false);
        builder.define(ASSIGNED_DOUBT, 0);
        builder.define(REVENGE_CONFRONTATION_MODE, false);
    }

    /**
     * The profile is rolled only on the server; the synched name and skin then reach clients.
     */
    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!this.level().isClientSide()) {
            ensureProfile();
        }
    }

    @Override
    public void tick() {
        super.tick();

        // The cooldowns and mode handlers below do not run on a tick where the mob is dead or
        // removed.
        if (!this.isAlive() || this.isRemoved()) {
            return;
        }

        // These cooldowns decrement on both sides. Only server-side logic reads them.
        if (chillMessageCooldown > 0) {
            chillMessageCooldown--;
        }

        if (interactionStateMessageCooldown > 0) {
            interactionStateMessageCooldown--;
        }

        if (rivalAwarenessCooldown > 0) {
            rivalAwarenessCooldown--;
        }

        if (customHeySoundCooldown > 0) {
            customHeySoundCooldown--;
        }

        if (assignedPostMiningReturnGraceTicks > 0) {
            assignedPostMiningReturnGraceTicks--;
        }

        if (this.entityData.get(PUNCH_ANIMATION_TICKS) > 0) {
            this.entityData.set(PUNCH_ANIMATION_TICKS, this.entityData.get(PUNCH_ANIMATION_TICKS) - 1);
        }

        // From here on, each branch returns after running, so at most one exclusive mode handler
        // runs per tick, and the ordinary routines at the end only run when none of them applied.
        if (!this.level().isClientSide && doubtTruthCompanionDeparture) {
            tickDoubtTruthCompanionDeparture();
            return;
        }

        // Revenge outranks every visit movement state. Each tick it clears those states and
        // reasserts the revenge and confrontation flags, so a visit-leave or mining call made
        // during revenge cannot pull the mob out of the fight.
        if (!this.level().isClientSide && isRevengeLockedCombat()) {
            if (!this.isAlive()) {
                return;
            }

            // Fleeing after killing the target in revenge is handled here, before the flags are
            // forced back to combat.
            if (isConfrontationEscaping()) {
                tickConfrontationEscape();
                return;
            }

            clearAssignedVisitMovementStatesForRevenge();
            setRevengeConfrontationMode(true);
            setConfrontationMode(true);
            setConfrontationEscaping(false);
            tickConfrontationCombat();
            return;
        }

        // Assigned movement modes come before confrontation checks. Mining departure runs first,
        // then visit leave.
        if (assignedLeavingForPartnerMining) {
            tickAssignedMiningDeparture();
            return;
        }

        if (assignedVisitLeaving) {
            tickAssignedVisitLeave();
            return;
        }

        if (isConfrontationEscaping()) {
            tickConfrontationEscape();
            return;
        }

        if (isConfrontationMode()) {
            tickConfrontationCombat();
            return;
        }

        if (assignedReturningAfterPartnerMining) {
            tickAssignedReturnAfterPartnerMining();
            return;
        }

        // Chill heals 1 point every 20 ticks while holding still. For example, from 12 of 24
        // health it takes 12 heals, about 240 ticks, before chill ends and the provoked
        // bookkeeping resets.
        if (isChillMode()) {
            setProvoked(false);
            this.setTarget(null);
            this.getNavigation().stop();

            if (!this.level().isClientSide && this.tickCount % 20 == 0 && this.getHealth() < this.getMaxHealth()) {
                this.heal(1.0F);
            }

            if (!this.level().isClientSide && this.getHealth() >= this.getMaxHealth()) {
                this.setHealth(this.getMaxHealth());
                setChillMode(false);
                setProvoked(false);
                this.provokedTicks = 0;
                this.provokedMessageShown = false;
                this.chillMessageShown = false;
            }

            return;
        }

        // Provocation lasts up to 1200 ticks after the last hit. Once the target is dead or
        // cleared, the remainder is cut to at most 100 ticks; for example, 900 left becomes 100,
        // then ticks down to 0 and clears the target.
        if (this.isProvoked()) {
            if (this.getTarget() == null || !this.getTarget().isAlive()) {
                this.provokedTicks = Math.min(this.provokedTicks, 100);
            }

            if (this.provokedTicks > 0) {
                this.provokedTicks--;
            }

            if (this.provokedTicks <= 0) {
                setProvoked(false);
                this.provokedMessageShown = false;
                this.setTarget(null);
                this.getNavigation().stop();
            }
        }

        // Out-of-combat regeneration is slower than chill: 1 point every 30 ticks. Healing 12
        // missing points takes about 360 ticks, and reaching full health re-arms the provoked and
        // chill messages.
        if (!this.level().isClientSide && !this.isProvoked() && !this.isChillMode() && this.getHealth() < this.getMaxHealth() && this.tickCount % 30 == 0) {
            this.heal(1.0F);

            if (this.getHealth() >= this.getMaxHealth()) {
                this.setHealth(this.getMaxHealth());
                this.provokedMessageShown = false;
                this.chillMessageShown = false;
            }
        }

        // The ordinary routines run in this order each tick. Positioning and gifting each refresh
        // doubt from the partner before suspicion is ticked.
        tickAssignedVisitPositioning();
        tickAssignedDoubtGiftRoutine();
        tickSuspicionNearPartner();
        tickRivalAwareness();
        tickCustomHeySound();
    }

    /**
     * The profile is re-rolled when the name is null or blank, or when the mob is still on its
     * first tick with the default name, skin 0 and no assignment. prepareAssignedMaleForPartner
     * sets the assignment first, so an assigned male keeps the name and skin it was given.
     */
    private void ensureProfile() {
        if (this.getBestFriendName() == null || this.getBestFriendName().isBlank() || (DEFAULT_NAME.equals(this.getBestFriendName()) && this.getSkinId() == 0 && this.tickCount <= 1 && !isAssignedCycleMale())) {
            RandomSource random = this.getRandom();
            // nextInt(12) gives skins 0..11, matching the clamp in getSkinId.
            int skin = random.nextInt(12);
            String name = BEST_FRIEND_NAMES[random.nextInt(BEST_FRIEND_NAMES.length)];
            setBestFriendProfile(name, skin);
        }
    }

    public String getBestFriendName() {
        return this.entityData.get(BEST_FRIEND_NAME);
    }

    public int getSkinId() {
        return Math.max(0, Math.min(11, this.entityData.get(SKIN_ID)));
    }

    public boolean hasIntroduced() {
        return this.entityData.get(INTRODUCED);
    }

    public boolean isProvoked() {
        return this.entityData.get(PROVOKED);
    }

    public boolean isChillMode() {
        return this.entityData.get(CHILL_MODE);
    }

    public boolean hasPendingApology() {
        return this.entityData.get(PENDING_APOLOGY);
    }

    public int getSuspicion() {
        return Math.max(0, Math.min(100, this.entityData.get(SUSPICION)));
    }

    public boolean isAssignedDoubtActive() {
        return this.entityData.get(ASSIGNED_DOUBT_ACTIVE);
    }

    public int getAssignedDoubt() {
        return Math.max(0, Math.min(100, this.entityData.get(ASSIGNED_DOUBT)));
    }

    /**
     * Mirrors the partner's doubt flag and value into synched data for the client. Nothing happens
     * when the partner is not the one this mob is assigned to.
     */
    private void syncAssignedDoubtFromPartner(GirlfriendEntity partner) {
        if (isAssignedTo(partner)) {
            this.entityData.set(ASSIGNED_DOUBT_ACTIVE, partner.isDoubtActive());
            this.entityData.set(ASSIGNED_DOUBT, partner.getDoubt());
        }
    }

    /**
     * Clamps before storing. For example, 98 + 3 is stored as 100, and a negative input is stored
     * as 0.
     */
    private void setSuspicion(int suspicion) {
        this.entityData.set(SUSPICION, Math.max(0, Math.min(100, suspicion)));
    }

    /**
     * Suspicion must be full, doubt must be inactive, and the mob must not be in any locked state.
     * isInteractionLocked also requires full health.
     */
    public boolean canBeConfronted() {
        return getSuspicion() >= 100
                && !isAssignedDoubtActive()
                && !isConfrontationMode()
                && !isConfrontationEscaping()
                && !isInteractionLocked();
    }

    /**
     * Leaving can only be requested from a calm, fully healed assigned male whose intro is done
     * and whose suspicion is below 100; suspicion at 100 switches the options to confront or
     * ignore.
     */
    public boolean canBeAskedToLeave() {
        return isAssignedCycleMale()
                && isAssignedFirstIntroComplete()
                && getSuspicion() < 100
                && !assignedVisitLeaving
                && !assignedLeavingForPartnerMining
                && !assignedReturningAfterPartnerMining
                && !isConfrontationMode()
                && !isConfrontationEscaping()
                && !isChillMode()
                && !isProvoked()
                && !(this.getTarget() instanceof Player)
                && this.getHealth() >= this.getMaxHealth();
    }

    /**
     * These are the same gates as canBeAskedToLeave, except that suspicion must be at 100 and
     * doubt must not be running yet.
     */
    public boolean canIgnoreSuspicion() {
        return isAssignedCycleMale()
                && isAssignedFirstIntroComplete()
                && getSuspicion() >= 100
                && !isAssignedDoubtActive()
                && !assignedVisitLeaving
                && !assignedLeavingForPartnerMining
                && !assignedReturningAfterPartnerMining
                && !isConfrontationMode()
                && !isConfrontationEscaping()
                && !isChillMode()
                && !isProvoked()
                && !(this.getTarget() instanceof Player)
                && this.getHealth() >= this.getMaxHealth();
    }

    /**
     * Runs on the server. It explains each refusal to the player, then lets the partner decide
     * whether the doubt system starts.
     */
    public boolean ignoreSuspicion(Player player) {
        if (this.level().isClientSide()) {
            return false;
        }

        GirlfriendEntity partner = findAssignedPartner();

        if (partner == null || !partner.isAlive() || !isAssignedTo(partner)) {
            if (player != null) {
                ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": I can't do that right now.");
            }
            return false;
        }

        if (!canIgnoreSuspicion()) {
            if (player != null) {
                ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": You can't ignore this yet.");
            }
            return false;
        }

        boolean started = partner.startDoubtSystemFromIgnoredSuspicion(player);

        // On success the gift cooldown drops to 60 ticks, so the first gift can follow about 3
        // seconds later. Suspicion and doubt are mirrored at once so the client sees the new
        // state.
        if (started) {
            assignedDoubtGiftCooldown = 60;
            syncAssignedSuspicionFromPartner(partner);
            syncAssignedDoubtFromPartner(partner);
        }

        return started;
    }

    /**
     * Only validates that the assigned partner can be found. Whether the visit ends, and any
     * messages, are decided by the partner's cancelAssignedMaleVisit.
     */
    public boolean askAssignedMaleToLeave(Player player, boolean askedByPartner) {
        if (this.level().isClientSide()) {
            return false;
        }

        GirlfriendEntity partner = findAssignedPartner();

        if (partner == null || !partner.isAlive() || !isAssignedTo(partner)) {
            if (player != null) {
                ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": I can't leave right now.");
            }
            return false;
        }

        return partner.cancelAssignedMaleVisit(this, askedByPartner, player);
    }

    public boolean isConfrontationMode() {
        return this.entityData.get(CONFRONTATION_MODE);
    }

    public boolean isConfrontationEscaping() {
        return this.entityData.get(CONFRONTATION_ESCAPING);
    }

    public boolean isRevengeConfrontationMode() {
        return this.entityData.get(REVENGE_CONFRONTATION_MODE);
    }

    private void setRevengeConfrontationMode(boolean revengeConfrontationMode) {
        this.entityData.set(REVENGE_CONFRONTATION_MODE, revengeConfrontationMode);
    }

    /**
     * Either source counts. revengeTargetUUID is a server-side field, so on the client only the
     * synched flag can make this true.
     */
    private boolean isRevengeLockedCombat() {
        return isRevengeConfrontationMode() || revengeTargetUUID != null;
    }

    /**
     * Drops every visit movement state for revenge. It also marks the intro done, so the intro
     * menu lock and intro line cannot come back after the fight.
     */
    private void clearAssignedVisitMovementStatesForRevenge() {
        assignedVisitLeaving = false;
        assignedVisitLeaveTicks = 0;
        assignedLeavingForPartnerMining = false;
        assignedMiningDepartureTicks = 0;
        assignedMiningDepartureStart = null;
        assignedMiningDepartureTarget = null;
        assignedReturningAfterPartnerMining = false;
        assignedReturnAfterMiningTicks = 0;
        assignedReturnAfterMiningLineShown = false;
        assignedPostMiningReturnGraceTicks = 0;
        assignedVisitActivated = false;

        assignedFirstIntroComplete = true;
        assignedIntroMessageShown = true;

        syncAssignedFlags();
    }

    private void setConfrontationMode(boolean confrontationMode) {
        this.entityData.set(CONFRONTATION_MODE, confrontationMode);
    }

    private void setConfrontationEscaping(boolean confrontationEscaping) {
        this.entityData.set(CONFRONTATION_ESCAPING, confrontationEscaping);
    }

    private void setPendingApology(boolean pendingApology) {
        this.entityData.set(PENDING_APOLOGY, pendingApology);
    }

    /**
     * A pending apology shows "Awkward" as the mood and opens the conversation screen on the next
     * interaction. Until then it blocks gifts, visit positioning, rival behaviour and the hey
     * sound.
     */
    private void markFightForApology() {
        setPendingApology(true);
    }

    private void clearPendingApology() {
        setPendingApology(false);
    }

    /**
     * The first matching state wins. Movement states come before combat, and combat before
     * recovery, so a mob that is leaving reports leaving even if it is also hurt.
     */
    public String getMoodStatus() {
        if (assignedLeavingForPartnerMining) {
            return "Leaving for Mining";
        }

        if (assignedReturningAfterPartnerMining) {
            return "Returning to Partner";
        }

        if (assignedVisitLeaving) {
            return "Leaving";
        }

        if (isConfrontationEscaping()) {
            return isRevengeConfrontationMode() ? "Leaving Forever" : "Leaving";
        }

        if (isConfrontationMode()) {
            return isRevengeConfrontationMode() ? "Revenge" : "Confronted";
        }

        if (isChillMode()) {
            return "Chill";
        }

        if (isProvoked() || this.getTarget() instanceof Player) {
            return "Provoked";
        }

        if (isInteractionLocked()) {
            return "Recovering";
        }

        if (hasPendingApology()) {
            return "Awkward";
        }

        return "Neutral";
    }

    /**
     * Any missing health counts as locked. After any hit the mob refuses menus until regeneration
     * or chill brings it back to full.
     */
    public boolean isInteractionLocked() {
        return assignedVisitLeaving
                || assignedLeavingForPartnerMining
                || assignedReturningAfterPartnerMining
                || isConfrontationMode()
                || isConfrontationEscaping()
                || isChillMode()
                || isProvoked()
                || this.getTarget() instanceof Player
                || this.hurtTime > 0
                || this.attackAnim > 0.0F
                || this.swinging
                || this.getHealth() < this.getMaxHealth();
    }

    public int getPunchAnimationTicks() {
        return this.entityData.get(PUNCH_ANIMATION_TICKS);
    }

    private void setIntroduced(boolean introduced) {
        this.entityData.set(INTRODUCED, introduced);
    }

    private void setProvoked(boolean provoked) {
        this.entityData.set(PROVOKED, provoked);
    }

    private void setChillMode(boolean chillMode) {
        this.entityData.set(CHILL_MODE, chillMode);
    }

    /**
     * A null or blank name falls back to DEFAULT_NAME. The same name is also put in the visible
     * custom name so it shows above the mob.
     */
    private void setBestFriendProfile(String name, int skinId) {
        String safeName = name == null || name.isBlank() ? DEFAULT_NAME : name;
        this.entityData.set(BEST_FRIEND_NAME, safeName);
        this.entityData.set(SKIN_ID, Math.max(0, Math.min(11, skinId)));
        this.setCustomName(Component.literal(safeName));
        this.setCustomNameVisible(true);
    }

    /**
     * Resets every movement sub-state so a reused mob starts its visit cleanly. The visit starts
     * activated if the intro was already done or the banked suspicion alone reaches 100. Suspicion
     * is banked plus progress, clamped; for example, 80 + 30 is stored as 100.
     */
    public void prepareAssignedMaleForPartner(GirlfriendEntity partner, String name, int skinId, int bankedSuspicion, int visitProgress, boolean firstIntroComplete) {
        if (partner == null) {
            return;
        }

        this.assignedCycleMale = true;
        this.assignedPartnerUUID = partner.getUUID();
        this.assignedVisitLeaving = false;
        this.assignedVisitLeaveTicks = 0;
        this.assignedLeavingForPartnerMining = false;
        this.assignedMiningDepartureTicks = 0;
        this.assignedMiningDepartureStart = null;
        this.assignedMiningDepartureTarget = null;
        this.assignedReturningAfterPartnerMining = false;
        this.assignedReturnAfterMiningTicks = 0;
        this.assignedReturnAfterMiningLineShown = false;
        this.assignedPostMiningReturnGraceTicks = 0;
        this.assignedFirstIntroComplete = firstIntroComplete;
        this.assignedIntroMessageShown = firstIntroComplete;
        this.assignedVisitActivated = firstIntroComplete || bankedSuspicion >= 100;

        setRevengeConfrontationMode(false);
        syncAssignedFlags();
        syncAssignedDoubtFromPartner(partner);

        setBestFriendProfile(name, skinId);
        setSuspicion(bankedSuspicion + visitProgress);
        this.setPersistenceRequired();
    }

    /**
     * Pushes the three plain assigned fields into synched data. Skipping this after a change would
     * leave the client's getters and intro menu lock out of date.
     */
    private void syncAssignedFlags() {
        this.entityData.set(ASSIGNED_CYCLE_MALE, this.assignedCycleMale);
        this.entityData.set(ASSIGNED_VISIT_ACTIVATED, this.assignedVisitActivated);
        this.entityData.set(ASSIGNED_FIRST_INTRO_COMPLETE, this.assignedFirstIntroComplete);
    }

    public boolean isAssignedCycleMale() {
        return assignedCycleMale || this.entityData.get(ASSIGNED_CYCLE_MALE);
    }

    public boolean isAssignedTo(GirlfriendEntity partner) {
        return partner != null && isAssignedCycleMale() && assignedPartnerUUID != null && assignedPartnerUUID.equals(partner.getUUID());
    }

    public boolean isAssignedVisitActivated() {
        return assignedVisitActivated || this.entityData.get(ASSIGNED_VISIT_ACTIVATED);
    }

    public boolean isAssignedVisitLeaving() {
        return assignedVisitLeaving;
    }

    public boolean isLeavingForPartnerMining() {
        return assignedLeavingForPartnerMining;
    }

    public boolean isReturningAfterPartnerMining() {
        return assignedReturningAfterPartnerMining;
    }

    public boolean isAssignedFirstIntroComplete() {
        return assignedFirstIntroComplete || this.entityData.get(ASSIGNED_FIRST_INTRO_COMPLETE);
    }

    /**
     * The client checks this in mobInteract and opens no menu while an assigned male has not
     * finished his intro.
     */
    public boolean isAssignedIntroMenuLocked() {
        return isAssignedCycleMale() && !isAssignedFirstIntroComplete();
    }

    /**
     * Setting activation too moves the positioning routine from the 10-block band to the 2-block
     * band.
     */
    public void markAssignedFirstIntroComplete() {
        assignedFirstIntroComplete = true;
        assignedIntroMessageShown = true;
        assignedVisitActivated = true;
        syncAssignedFlags();
    }

    public void restoreAssignedVisitActivationAfterMining() {
        if (!isAssignedCycleMale()) {
            return;
        }

        assignedVisitActivated = true;
        syncAssignedFlags();
    }

    /**
     * Only the partner this mob is assigned to can start the return. It cancels any departure or
     * leave, drops an in-flight gift, and starts walking toward the 2-block visit distance.
     */
    public void beginAssignedReturnAfterPartnerMining(GirlfriendEntity partner) {
        if (this.level().isClientSide() || partner == null || !isAssignedTo(partner)) {
            return;
        }

        assignedLeavingForPartnerMining = false;
        assignedMiningDepartureTicks = 0;
        assignedMiningDepartureStart = null;
        assignedMiningDepartureTarget = null;
        assignedReturningAfterPartnerMining = true;
        assignedReturnAfterMiningTicks = 0;
        assignedReturnAfterMiningLineShown = false;
        assignedPostMiningReturnGraceTicks = 0;
        assignedVisitLeaving = false;
        assignedVisitLeaveTicks = 0;
        discardActiveDoubtGiftEntity();
        this.setTarget(null);
        this.getNavigation().stop();
        this.getLookControl().setLookAt(partner, 30.0F, 30.0F);

        moveToAssignedPartnerDistance(partner, ACTIVE_VISIT_DISTANCE, 0.98D);
    }

    /**
     * Ignored while any movement or confrontation mode runs. Otherwise it steers toward 2 blocks
     * when the visit is active, or 10 blocks before that.
     */
    public void requestNaturalAssignedPartnerFollow(GirlfriendEntity partner) {
        if (this.level().isClientSide()) {
            return;
        }

        if (partner == null || !isAssignedTo(partner)) {
            return;
        }

        if (assignedLeavingForPartnerMining || assignedVisitLeaving || assignedReturningAfterPartnerMining) {
            return;
        }

        if (isConfrontationMode() || isConfrontationEscaping()) {
            return;
        }

        this.getLookControl().setLookAt(partner, 30.0F, 30.0F);

        double wantedDistance = assignedVisitActivated
                ? ACTIVE_VISIT_DISTANCE
                : 10.0D;

        double speed = assignedVisitActivated
                ? 1.02D
                : 1.02D;

        moveToAssignedPartnerDistance(partner, wantedDistance, speed);
    }

    /**
     * Called when an unintroduced assigned male is clicked. It switches to the close visit band
     * only if the partner is alive, not defeated and available.
     */
    private void activateAssignedVisitWithPartner() {
        if (!isAssignedCycleMale() || assignedVisitLeaving || isConfrontationMode() || isConfrontationEscaping()) {
            return;
        }

        GirlfriendEntity partner = findAssignedPartner();

        if (partner == null || !partner.isAlive() || partner.isAssignedMaleDefeated()) {
            return;
        }

        if (!partner.isAvailableForAssignedMaleVisit()) {
            return;
        }

        assignedVisitActivated = true;
        syncAssignedFlags();
        syncAssignedSuspicionFromPartner(partner);

        this.getLookControl().setLookAt(partner, 30.0F, 30.0F);

        moveToAssignedPartnerDistance(partner, ACTIVE_VISIT_DISTANCE, 0.95D);
    }

    /**
     * The value shown on this mob is whatever the partner reports as visible suspicion; nothing is
     * added locally.
     */
    public void syncAssignedSuspicionFromPartner(GirlfriendEntity partner) {
        if (isAssignedTo(partner)) {
            setSuspicion(partner.getAssignedMaleVisibleSuspicion());
        }
    }

    public void setSuspicionForDebug(int suspicion) {
        setSuspicion(suspicion);
    }

    /**
     * Unlike most begin methods, this does not require the assigned partner. With a null or
     * different partner, only the suspicion sync is skipped, and tickAssignedVisitLeave then
     * removes the mob once it finds no partner.
     */
    public void beginAssignedVisitLeave(GirlfriendEntity partner) {
        if (this.level().isClientSide()) {
            return;
        }

        assignedLeavingForPartnerMining = false;
        assignedMiningDepartureTicks = 0;
        assignedMiningDepartureStart = null;
        assignedMiningDepartureTarget = null;
        assignedReturningAfterPartnerMining = false;
        assignedReturnAfterMiningTicks = 0;
        assignedReturnAfterMiningLineShown = false;
        assignedPostMiningReturnGraceTicks = 0;
        assignedVisitLeaving = true;
        assignedVisitLeaveTicks = 0;
        discardActiveDoubtGiftEntity();
        assignedVisitActivated = false;
        syncAssignedFlags();
        setChillMode(false);
        setProvoked(false);
        clearPendingApology();
        this.setTarget(null);
        this.getNavigation().stop();
        syncAssignedSuspicionFromPartner(partner);
    }

    /**
     * The in-flight gift entity is removed without being delivered. Tracking is cleared even when
     * the entity could not be found.
     */
    private void discardActiveDoubtGiftEntity() {
        if (activeDoubtGiftUUID != null && this.level() instanceof ServerLevel serverLevel) {
            Entity giftEntity = serverLevel.getEntity(activeDoubtGiftUUID);

            if (giftEntity != null) {
                giftEntity.discard();
            }
        }

        clearActiveDoubtGift();
    }

    /**
     * A second call while already departing returns early, so the first target and the chat line
     * are kept. The first target is attempt 0, straight away from the partner.
     */
    public void beginAssignedMiningDeparture(GirlfriendEntity partner) {
        if (this.level().isClientSide() || partner == null || !isAssignedTo(partner)) {
            return;
        }

        if (assignedLeavingForPartnerMining) {
            return;
        }

        assignedReturningAfterPartnerMining = false;
        assignedReturnAfterMiningTicks = 0;
        assignedReturnAfterMiningLineShown = false;
        assignedPostMiningReturnGraceTicks = 0;
        assignedVisitLeaving = false;
        assignedVisitLeaveTicks = 0;
        assignedLeavingForPartnerMining = true;
        assignedMiningDepartureTicks = 0;
        assignedMiningDepartureStart = this.position();
        assignedMiningDepartureTarget = chooseMiningDepartureTarget(partner, 0);
        discardActiveDoubtGiftEntity();
        setChillMode(false);
        setProvoked(false);
        clearPendingApology();
        this.setTarget(null);
        this.getNavigation().stop();

        Player owner = partner.getOwner();
        if (owner != null) {
            ModChat.maleContext(
                    owner,
                    getBestFriendName(),
                    getBestFriendName() + ": Looks like " + partner.getCompanionName() + " is busy. I'll come back later."
            );
        }

        if (assignedMiningDepartureTarget != null) {
            this.getNavigation().moveTo(
                    assignedMiningDepartureTarget.x,
                    assignedMiningDepartureTarget.y,
                    assignedMiningDepartureTarget.z,
                    1.05D
            );
        }
    }

    /**
     * Without a reachable partner there is nowhere to return to, so on the server the mob and its
     * gift are removed at once.
     */
    public void pauseAssignedVisitForPartnerMining() {
        GirlfriendEntity partner = findAssignedPartner();

        if (partner != null) {
            beginAssignedMiningDeparture(partner);
        } else if (!this.level().isClientSide()) {
            discardActiveDoubtGiftEntity();
            discard();
        }
    }

    /**
     * Picks a walkable point about 34 blocks away, in the horizontal direction pointing from the
     * partner through this mob, rotated by one of eight offsets. For example, attempt 9 uses index
     * 1 (28 degrees) and distance 34 + min(6, 1 * 2) = 36, and from attempt 24 on the distance
     * stays at 40.
     */
    private Vec3 chooseMiningDepartureTarget(GirlfriendEntity partner, int attempt) {
        Vec3 away = this.position().subtract(partner.position());
        // When standing on the partner, the mob's own facing reversed is used, since a zero vector
        // cannot be normalized.
        if (away.lengthSqr() < 0.01D) {
            away = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-1.0D);
        }

        away = new Vec3(away.x, 0.0D, away.z).normalize();

        double[] angleOffsets = new double[]{
                0.0D,
                Math.toRadians(28.0D),
                Math.toRadians(-28.0D),
                Math.toRadians(55.0D),
                Math.toRadians(-55.0D),
                Math.toRadians(85.0D),
                Math.toRadians(-85.0D),
                Math.PI
        };

        double angle = angleOffsets[Math.floorMod(attempt, angleOffsets.length)];
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // A standard 2D rotation of the (x, z) direction by the chosen angle.
        Vec3 direction = new Vec3(
                away.x * cos - away.z * sin,
                0.0D,
                away.x * sin + away.z * cos
        ).normalize();

        double distance = 34.0D + Math.min(6.0D, Math.floorDiv(attempt, angleOffsets.length) * 2.0D);

        int targetX = (int) Math.floor(this.getX() + (direction.x * distance));
        int targetZ = (int) Math.floor(this.getZ() + (direction.z * distance));
        int preferredY = this.blockPosition().getY();

        // Searches the preferred height, then +1, -1, +2, -2 and so on up to +/-8, which is 17
        // heights in all, and takes the first walkable one.
        for (int offset = 0; offset <= 8; offset++) {
            int[] yCandidates = offset == 0
                    ? new int[]{preferredY}
                    : new int[]{preferredY + offset, preferredY - offset};

            for (int y : yCandidates) {
                BlockPos candidate = new BlockPos(targetX, y, targetZ);
                if (isSafeNaturalWalkingPos(candidate)) {
                    return new Vec3(targetX + 0.5D, y, targetZ + 0.5D);
                }
            }
        }

        // If no nearby height works, it tries the top motion-blocking surface, ignoring leaves, at
        // that column.
        int surfaceY = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, targetX, targetZ);
        BlockPos surfaceCandidate = new BlockPos(targetX, surfaceY, targetZ);
        if (isSafeNaturalWalkingPos(surfaceCandidate)) {
            return new Vec3(targetX + 0.5D, surfaceY, targetZ + 0.5D);
        }

        // As a last resort it returns the unchecked column at the mob's own height and leaves
        // pathfinding to sort it out.
        return new Vec3(targetX + 0.5D, preferredY, targetZ + 0.5D);
    }

    /**
     * A position counts as walkable when feet and head are free of fluid and collision, the block
     * below has collision, the height is at least two blocks inside the build limits, and the
     * world border contains it.
     */
    private boolean isSafeNaturalWalkingPos(BlockPos pos) {
        if (pos == null || this.level() == null) {
            return false;
        }

        if (pos.getY() <= this.level().getMinBuildHeight() + 1 || pos.getY() >= this.level().getMaxBuildHeight() - 2) {
            return false;
        }

        if (!this.level().getWorldBorder().isWithinBounds(pos)) {
            return false;
        }

        BlockPos head = pos.above();
        BlockPos below = pos.below();

        if (!this.level().getFluidState(pos).isEmpty() || !this.level().getFluidState(head).isEmpty()) {
            return false;
        }

        if (!this.level().getBlockState(pos).getCollisionShape(this.level(), pos).isEmpty()) {
            return false;
        }

        if (!this.level().getBlockState(head).getCollisionShape(this.level(), head).isEmpty()) {
            return false;
        }

        return !this.level().getBlockState(below).getCollisionShape(this.level(), below).isEmpty();
    }

    /**
     * The departure ends by removing the mob after 30 blocks travelled from the start, on reaching
     * within 2.5 blocks of the target (6.25 squared), or after 500 ticks.
     */
    private void tickAssignedMiningDeparture() {
        if (this.level().isClientSide()) {
            return;
        }

        assignedMiningDepartureTicks++;
        this.setTarget(null);

        if (assignedMiningDepartureStart == null) {
            assignedMiningDepartureStart = this.position();
        }

        double traveled = this.position().distanceTo(assignedMiningDepartureStart);
        boolean reachedTarget = assignedMiningDepartureTarget != null
                && this.position().distanceToSqr(assignedMiningDepartureTarget) <= 6.25D;

        if (traveled >= 30.0D || reachedTarget || assignedMiningDepartureTicks >= 500) {
            this.getNavigation().stop();
            discard();
            return;
        }

        // Path updates run on ticks 1, 21, 41 and so on. Ticks 1, 61, 121 also pick a new target,
        // with attempt = ticks / 60, so tick 121 uses attempt 2 and a new angle.
        if (assignedMiningDepartureTicks % 20 != 1) {
            return;
        }

        GirlfriendEntity partner = findAssignedPartner();
        if (partner != null && (assignedMiningDepartureTarget == null || this.getNavigation().isDone() || assignedMiningDepartureTicks % 60 == 1)) {
            int attempt = Math.max(0, assignedMiningDepartureTicks / 60);
            assignedMiningDepartureTarget = chooseMiningDepartureTarget(partner, attempt);
        }

        if (assignedMiningDepartureTarget != null) {
            this.getNavigation().moveTo(
                    assignedMiningDepartureTarget.x,
                    assignedMiningDepartureTarget.y,
                    assignedMiningDepartureTarget.z,
                    1.05D
            );
        }
    }

    /**
     * Walks back to the partner and re-paths every 10 ticks while farther than 2.75 blocks. If the
     * partner disappears the mob is removed; if the partner becomes unavailable again, it heads
     * off on a new departure.
     */
    private void tickAssignedReturnAfterPartnerMining() {
        if (this.level().isClientSide()) {
            return;
        }

        assignedReturnAfterMiningTicks++;
        this.setTarget(null);

        GirlfriendEntity partner = findAssignedPartner();
        if (partner == null || !partner.isAlive() || partner.isAssignedMaleDefeated()) {
            discard();
            return;
        }

        if (!partner.isAvailableForAssignedMaleVisit()) {
            beginAssignedMiningDeparture(partner);
            return;
        }

        this.getLookControl().setLookAt(partner, 30.0F, 30.0F);

        double distance = this.distanceTo(partner);

        if (distance > ACTIVE_VISIT_MAX_DISTANCE) {
            if (assignedReturnAfterMiningTicks % 10 == 1) {
                moveToAssignedPartnerDistance(partner, ACTIVE_VISIT_DISTANCE, 0.98D);
            }

            return;
        }

        // Ya llegó: dispara el diálogo una vez y termina el regreso.
        if (!assignedReturnAfterMiningLineShown) {
            assignedReturnAfterMiningLineShown = true;

            Player owner = partner.getOwner();
            if (owner != null) {
                ModChat.maleContext(
                        owner,
                        getBestFriendName(),
                        getBestFriendName() + ": Looks like you're done, " + partner.getCompanionName() + "."
                );
            }
        }

        assignedReturningAfterPartnerMining = false;
        assignedReturnAfterMiningTicks = 0;

        // Se asegura de que no siga considerado como salida de minería.
        assignedLeavingForPartnerMining = false;
        assignedMiningDepartureTicks = 0;
        assignedMiningDepartureStart = null;
        assignedMiningDepartureTarget = null;

        assignedVisitLeaving = false;
        assignedVisitLeaveTicks = 0;

        // Periodo de gracia tras volver de la minería.
        assignedPostMiningReturnGraceTicks = 1200;

        this.getNavigation().stop();
    }

    /**
     * On the server the UUID lookup is tried first. If that fails, or on the client, it scans a
     * box of 96 blocks around the mob for a living girlfriend with that UUID.
     */
    @Nullable
    private GirlfriendEntity findAssignedPartner() {
        if (!isAssignedCycleMale() || assignedPartnerUUID == null || this.level() == null) {
            return null;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            Entity entity = serverLevel.getEntity(assignedPartnerUUID);

            if (entity instanceof GirlfriendEntity partner && partner.isAlive()) {
                return partner;
            }
        }

        AABB area = this.getBoundingBox().inflate(96.0D);
        List<GirlfriendEntity> partners = this.level().getEntitiesOfClass(
                GirlfriendEntity.class,
                area,
                candidate -> candidate.isAlive() && candidate.getUUID().equals(assignedPartnerUUID)
        );

        // UUIDs are unique, so the scan yields at most one match.
        return partners.isEmpty() ? null : partners.get(0);
    }

    /**
     * Lets the partner record this male as defeated. The visit routines then remove the mob when
     * they see that flag.
     */
    private void markAssignedConfrontedAndDefeated() {
        GirlfriendEntity partner = findAssignedPartner();

        if (partner != null) {
            partner.markAssignedMaleDefeated(this);
        }
    }

    /**
     * The first call resets every visit state and drops any gift. Later calls only re-clear the
     * combat and mood flags, so the departure keeps going.
     */
    public void beginDoubtTruthCompanionDeparture(GirlfriendEntity partner) {
        if (this.level().isClientSide() || partner == null || !isAssignedTo(partner)) {
            return;
        }

        if (!doubtTruthCompanionDeparture) {
            assignedVisitLeaving = false;
            assignedVisitLeaveTicks = 0;
            assignedLeavingForPartnerMining = false;
            assignedMiningDepartureTicks = 0;
            assignedMiningDepartureStart = null;
            assignedMiningDepartureTarget = null;
            assignedReturningAfterPartnerMining = false;
            assignedReturnAfterMiningTicks = 0;
            assignedReturnAfterMiningLineShown = false;
            assignedPostMiningReturnGraceTicks = 0;
            assignedVisitActivated = false;
            syncAssignedFlags();

            discardActiveDoubtGiftEntity();
            clearActiveDoubtGift();
        }

        doubtTruthCompanionDeparture = true;

        revengeTargetUUID = null;
        setRevengeConfrontationMode(false);
        setConfrontationMode(false);
        setConfrontationEscaping(false);

        setChillMode(false);
        setProvoked(false);
        clearPendingApology();
        this.setTarget(null);
    }

    /**
     * Runs on the server, before every other mode. The mob waits facing the partner and is removed
     * once the partner is gone or the truth scene has finished.
     */
    private void tickDoubtTruthCompanionDeparture() {
        GirlfriendEntity partner = findAssignedPartner();

        if (partner == null || !partner.isAlive()) {
            discard();
            return;
        }

        if (!partner.isDoubtTruthSceneActive() && partner.isDoubtTruthFinished()) {
            discard();
            return;
        }

        this.setTarget(null);
        this.getLookControl().setLookAt(partner, 30.0F, 30.0F);
    }

    /**
     * Starts a fight to the death: 24 health, 10 attack damage, a sword and the player as the
     * locked target. Suspicion is mirrored only when the given partner is the assigned one.
     */
    public void startRevengeConfrontation(Player player, GirlfriendEntity partner) {
        if (this.level().isClientSide() || player == null) {
            return;
        }

        discardActiveDoubtGiftEntity();
        clearAssignedVisitMovementStatesForRevenge();

        revengeTargetUUID = player.getUUID();

        setRevengeConfrontationMode(true);
        setConfrontationMode(true);
        setConfrontationEscaping(false);
        setChillMode(false);
        setProvoked(false);
        clearPendingApology();

        this.provokedTicks = 0;
        this.provokedMessageShown = true;
        this.chillMessageShown = true;
        this.confrontationEscapeTicks = 0;

        if (partner != null && isAssignedTo(partner)) {
            syncAssignedSuspicionFromPartner(partner);
        }

        if (this.getAttribute(Attributes.MAX_HEALTH) != null) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(REVENGE_MAX_HEALTH);
        }

        if (this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10.0D);
        }

        this.setHealth((float) REVENGE_MAX_HEALTH);
        equipConfrontationSword();

        this.setTarget(player);
        this.getNavigation().moveTo(player, 1.25D);
        this.getLookControl().setLookAt(player, 30.0F, 30.0F);

        ModChat.maleContext(player, getBestFriendName(),
                getBestFriendName() + ": You murderer... what is wrong with you?");
    }


    /**
     * Refuses below full suspicion. Otherwise it stops the partner's doubt system and starts a
     * bounded fight with 80 health and 8 attack damage, which ends in an escape at 50 health.
     */
    public void startConfrontation(Player player) {
        if (this.level().isClientSide() || player == null) {
            return;
        }

        if (getSuspicion() < 100) {
            ModChat.maleContext(player, getBestFriendName(),
                    getBestFriendName() + ": You don't have a reason to confront me, bro.");
            return;
        }

        GirlfriendEntity partner = findAssignedPartner();

        if (partner != null) {
            partner.stopDoubtSystem();
        }

        discardActiveDoubtGiftEntity();

        revengeTargetUUID = null;
        setRevengeConfrontationMode(false);
        setConfrontationMode(true);
        setConfrontationEscaping(false);
        setChillMode(false);
        setProvoked(false);
        clearPendingApology();
        this.provokedTicks = 0;
        this.provokedMessageShown = true;
        this.chillMessageShown = true;
        this.confrontationEscapeTicks = 0;

        if (this.getAttribute(Attributes.MAX_HEALTH) != null) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(CONFRONTATION_MAX_HEALTH);
        }

        if (this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(8.0D);
        }

        this.setHealth((float) CONFRONTATION_MAX_HEALTH);
        equipConfrontationSword();
        this.setTarget(player);
        this.getNavigation().moveTo(player, 1.12D);

        ModChat.maleContext(player, getBestFriendName(),
                "You confront " + getBestFriendName() + ": I know what you want. You want my Partner.");
        ModChat.maleContext(player, getBestFriendName(),
                getBestFriendName() + ": Then stop me, bro.");
    }

    /**
     * Any other main-hand item is replaced by a diamond sword. A drop chance of zero keeps the
     * sword from dropping on death.
     */
    private void equipConfrontationSword() {
        ItemStack sword = this.getMainHandItem();

        if (sword.isEmpty() || !sword.is(Items.DIAMOND_SWORD)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        }

        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Runs on the server every tick of a fight. Revenge chases its target until the target dies; a
     * normal confrontation switches to escape at 50 health and otherwise keeps a living player
     * targeted.
     */
    private void tickConfrontationCombat() {
        if (this.level().isClientSide()) {
            return;
        }

        equipConfrontationSword();

        if (isRevengeConfrontationMode()) {
            Player targetPlayer = getRevengeTargetPlayer();

            // If the stored target is offline or not in this level, revenge falls back to the
            // nearest player within 64 blocks and adopts them as the new target.
            if (targetPlayer == null) {
                Player nearest = this.level().getNearestPlayer(this, 64.0D);

                if (nearest == null || !nearest.isAlive()) {
                    this.setTarget(null);
                    this.getNavigation().stop();
                    return;
                }

                revengeTargetUUID = nearest.getUUID();
                targetPlayer = nearest;
            }

            if (!targetPlayer.isAlive()) {
                beginRevengeEscapeAfterKillingOwner(targetPlayer);
                return;
            }

            this.setTarget(targetPlayer);
            this.getLookControl().setLookAt(targetPlayer, 30.0F, 30.0F);

            // The chase path is refreshed every 10 ticks or whenever navigation has stopped.
            if (this.tickCount % 10 == 0 || this.getNavigation().isDone()) {
                this.getNavigation().moveTo(targetPlayer, 1.25D);
            }

            return;
        }

        if (this.getHealth() <= CONFRONTATION_ESCAPE_HEALTH) {
            Player player = this.getTarget() instanceof Player targetPlayer
                    ? targetPlayer
                    : this.level().getNearestPlayer(this, 32.0D);

            beginConfrontationEscape(player);
            return;
        }

        if (!(this.getTarget() instanceof Player targetPlayer) || !targetPlayer.isAlive()) {
            Player nearest = this.level().getNearestPlayer(this, 32.0D);
            if (nearest != null && nearest.isAlive()) {
                this.setTarget(nearest);
            }
        }
    }

    /**
     * Prefers the stored UUID, which still resolves after the target changes; otherwise it uses
     * the current target if that target is a player.
     */
    @Nullable
    private Player getRevengeTargetPlayer() {
        if (revengeTargetUUID != null) {
            Player player = this.level().getPlayerByUUID(revengeTargetUUID);

            if (player != null) {
                return player;
            }
        }

        return this.getTarget() instanceof Player player ? player : null;
    }

    /**
     * In revenge the mob never runs: the flags are reasserted and the player becomes the target
     * again. Otherwise the partner is told the male is defeated and the escape phase begins.
     */
    private void beginConfrontationEscape(Player player) {
        if (this.level().isClientSide()) {
            return;
        }

        if (isRevengeLockedCombat()) {
            setRevengeConfrontationMode(true);
            setConfrontationMode(true);
            setConfrontationEscaping(false);

            if (player != null) {
                revengeTargetUUID = player.getUUID();
                this.setTarget(player);
            }

            return;
        }

        markAssignedConfrontedAndDefeated();

        revengeTargetUUID = null;
        setRevengeConfrontationMode(false);
        setConfrontationMode(false);
        setConfrontationEscaping(true);
        setChillMode(false);
        setProvoked(false);
        clearPendingApology();
        this.setTarget(null);
        this.getNavigation().stop();
        this.confrontationEscapeTicks = 0;

        if (player != null) {
            ModChat.maleContext(player, getBestFriendName(),
                    getBestFriendName() + ": Stop! That's enough... I'm leaving. You won't see me again.");
        }
    }


    /**
     * Keeps the revenge flag set while escaping, so the escape uses the 20-block, 200-tick limits
     * and the mood reads "Leaving Forever".
     */
    private void beginRevengeEscapeAfterKillingOwner(Player player) {
        if (this.level().isClientSide()) {
            return;
        }

        markAssignedConfrontedAndDefeated();

        setRevengeConfrontationMode(true);
        setConfrontationMode(false);
        setConfrontationEscaping(true);
        setChillMode(false);
        setProvoked(false);
        clearPendingApology();
        this.setTarget(null);
        this.getNavigation().stop();
        this.confrontationEscapeTicks = 0;

        if (player != null) {
            ModChat.maleContext(player, getBestFriendName(),
                    getBestFriendName() + ": She deserved better than you.");
        }
    }

    /**
     * Flees from the nearest player within 64 blocks. The mob is removed when no player is that
     * close, when it is at least the escape distance away, or when time runs out; every 10 ticks
     * it re-paths to a point that distance farther along the away direction.
     */
    private void tickConfrontationEscape() {
        if (this.level().isClientSide()) {
            return;
        }

        this.confrontationEscapeTicks++;

        Player player = this.level().getNearestPlayer(this, 64.0D);

        if (player == null) {
            discard();
            return;
        }

        this.setTarget(null);

        Vec3 away = this.position().subtract(player.position());

        if (away.lengthSqr() < 0.01D) {
            away = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-1.0D);
        }

        away = away.normalize();

        double escapeDistance = isRevengeConfrontationMode()
                ? REVENGE_ESCAPE_DISTANCE
                : CONFRONTATION_ESCAPE_DISTANCE;

        int maxEscapeTicks = isRevengeConfrontationMode() ? 200 : 240;

        if (this.distanceTo(player) >= escapeDistance || this.confrontationEscapeTicks > maxEscapeTicks) {
            discard();
            return;
        }

        if (this.confrontationEscapeTicks % 10 == 1 || this.getNavigation().isDone()) {
            double targetX = this.getX() + away.x * escapeDistance;
            double targetZ = this.getZ() + away.z * escapeDistance;
            this.getNavigation().moveTo(targetX, this.getY(), targetZ, 1.15D);
        }
    }

    /**
     * Every player hit restarts the full 1200-tick countdown. The chat line is sent only once
     * until full health or the end of provocation re-arms it.
     */
    private void becomeProvoked(Player player) {
        if (player == null || isChillMode()) {
            return;
        }

        markFightForApology();
        setProvoked(true);
        this.provokedTicks = PROVOKED_TICKS_MAX;
        this.setTarget(player);

        if (!this.level().isClientSide() && !this.provokedMessageShown) {
            ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": Hey! What's your problem?");
            this.provokedMessageShown = true;
        }
    }

    /**
     * Health is lifted to at least half of max: with max 24, anything below 12 becomes 12. The mob
     * then stops fighting and heals in tick().
     */
    private void enterChillMode(Player player) {
        if (isChillMode()) {
            return;
        }

        float halfHealth = this.getMaxHealth() * 0.5F;

        if (this.getHealth() < halfHealth) {
            this.setHealth(halfHealth);
        }

        markFightForApology();
        setChillMode(true);
        setProvoked(false);
        this.provokedTicks = 0;
        this.setTarget(null);
        this.getNavigation().stop();

        if (!this.level().isClientSide() && player != null && !this.chillMessageShown) {
            ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": Chill bro, take it easy.");
            this.chillMessageShown = true;
        }
    }

    private boolean isPlayerDamage(DamageSource source) {
        Entity attacker = source.getEntity();
        return attacker instanceof Player;
    }

    /**
     * Applies damage according to the current mode: revenge fights to the death, a normal
     * confrontation stops at 50 health and flees, chill ignores players, and a neutral mob stops
     * at half health and then either calms down or gets provoked.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        Player playerAttacker = attacker instanceof Player player ? player : null;

        // A hit of any kind during revenge locks the mode in again, and a player attacker becomes
        // the revenge target.
        if (!this.level().isClientSide() && isRevengeLockedCombat() && !isConfrontationEscaping()) {
            clearAssignedVisitMovementStatesForRevenge();
            setRevengeConfrontationMode(true);
            setConfrontationMode(true);
            setConfrontationEscaping(false);
            setChillMode(false);
            setProvoked(false);
            clearPendingApology();

            if (playerAttacker != null) {
                revengeTargetUUID = playerAttacker.getUUID();
                this.setTarget(playerAttacker);
            }
        }

        // While escaping, player damage is refused completely; other damage sources still go
        // through below.
        if (!this.level().isClientSide() && isConfrontationEscaping() && isPlayerDamage(source)) {
            return false;
        }

        if (!this.level().isClientSide() && !isConfrontationEscaping() && (isConfrontationMode() || isRevengeLockedCombat())) {
            if (isRevengeLockedCombat()) {
                setRevengeConfrontationMode(true);
                setConfrontationMode(true);
                setConfrontationEscaping(false);
                setChillMode(false);
                setProvoked(false);
                clearPendingApology();

                // Revenge always runs at a base max health of 24. If the base differs, for example
                // 80 left from a normal confrontation, it is reset and current health is cut to
                // 24.
                if (this.getAttribute(Attributes.MAX_HEALTH) != null
                        && this.getAttribute(Attributes.MAX_HEALTH).getBaseValue() != REVENGE_MAX_HEALTH) {
                    this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(REVENGE_MAX_HEALTH);

                    if (this.getHealth() > REVENGE_MAX_HEALTH) {
                        this.setHealth((float) REVENGE_MAX_HEALTH);
                    }
                }

                // A hit that would be lethal, or any hit at 1 health or less, kills the mob
                // directly through die. For example, 5 health and a 6-point hit gives -1, so the
                // mob dies.
                float projectedHealth = this.getHealth() - amount;
                if (projectedHealth <= 0.0F || this.getHealth() <= 1.0F) {
                    this.setHealth(0.0F);
                    this.die(source);
                    return true;
                }

                boolean result = super.hurt(source, amount);

                // A hit that leaves 1 or less is finished off as well, so revenge cannot linger at
                // a sliver of health.
                if (result && this.isAlive() && this.getHealth() <= 1.0F) {
                    this.setHealth(0.0F);
                    this.die(source);
                    return true;
                }

                if (playerAttacker != null && this.isAlive()) {
                    revengeTargetUUID = playerAttacker.getUUID();
                    this.setTarget(playerAttacker);
                }

                return result;
            }

            // Damage is clamped so health lands exactly on 50. For example, at 58 health a
            // 12-point hit becomes 8, leaving 50, and the escape starts below.
            float projectedHealth = this.getHealth() - amount;

            if (projectedHealth <= CONFRONTATION_ESCAPE_HEALTH) {
                amount = Math.max(0.0F, this.getHealth() - CONFRONTATION_ESCAPE_HEALTH);
            }

            boolean result = super.hurt(source, amount);

            if (playerAttacker != null) {
                this.setTarget(playerAttacker);
            }

            if (this.getHealth() <= CONFRONTATION_ESCAPE_HEALTH) {
                beginConfrontationEscape(playerAttacker);
            }

            return result;
        }

        if (!this.level().isClientSide() && isChillMode() && isPlayerDamage(source)) {
            return false;
        }

        // Player damage to a neutral mob stops at half health. For example, with max 24 and health
        // 20, a 10-point hit becomes 8 and leaves 12. Non-player damage is not clamped here.
        if (!this.level().isClientSide() && playerAttacker != null && !isChillMode()) {
            float halfHealth = this.getMaxHealth() * 0.5F;
            float projectedHealth = this.getHealth() - amount;

            if (projectedHealth <= halfHealth) {
                amount = Math.max(0.0F, this.getHealth() - halfHealth);
            }
        }

        boolean result = super.hurt(source, amount);

        // Reaching half health switches to chill; otherwise a hit that landed provokes. Both mark
        // the fight for an apology.
        if (!this.level().isClientSide() && playerAttacker != null) {
            if (this.getHealth() <= this.getMaxHealth() * 0.5F) {
                enterChillMode(playerAttacker);
            } else if (result) {
                becomeProvoked(playerAttacker);
            }
        }

        return result;
    }

    /**
     * Starts the 8-tick punch window before the attack resolves. In revenge, a hit that kills the
     * player ends the fight with an escape.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        this.entityData.set(PUNCH_ANIMATION_TICKS, 8);
        boolean result = super.doHurtTarget(target);

        if (!this.level().isClientSide() && isRevengeConfrontationMode() && result && target instanceof Player player && !player.isAlive()) {
            beginRevengeEscapeAfterKillingOwner(player);
        }

        return result;
    }

    /**
     * The revenge flag is read before super.die runs. After a revenge death the partner is told
     * the male was defeated and all combat flags are cleared.
     */
    @Override
    public void die(DamageSource source) {
        boolean revengeDeath = !this.level().isClientSide() && isRevengeConfrontationMode();

        super.die(source);

        if (revengeDeath) {
            markAssignedConfrontedAndDefeated();

            revengeTargetUUID = null;
            setRevengeConfrontationMode(false);
            setConfrontationMode(false);
            setConfrontationEscaping(false);
            setChillMode(false);
            setProvoked(false);
            clearPendingApology();
            this.setTarget(null);
            this.getNavigation().stop();
        }
    }

    /**
     * One reply per 200 ticks. The cooldown restarts even when no branch matched, for example when
     * the lock comes only from the hurt or swing animation.
     */
    private void sendStateInteractionMessage(Player player) {
        if (player == null || this.level().isClientSide()) {
            return;
        }

        if (interactionStateMessageCooldown > 0) {
            return;
        }

        if (isConfrontationEscaping()) {
            ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": I'm leaving. This is over.");
        } else if (isConfrontationMode()) {
            ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": Not now. You wanted this fight.");
        } else if (isChillMode()) {
            ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": I'm recovering, bro.");
        } else if (isProvoked() || this.getTarget() instanceof Player) {
            ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": Not now, bro.");
        } else if (this.getHealth() < this.getMaxHealth()) {
            ModChat.maleContext(player, getBestFriendName(), getBestFriendName() + ": Give me a moment, bro.");
        }

        interactionStateMessageCooldown = RECOVERY_MESSAGE_COOLDOWN;
    }

    /**
     * The sound plays only when the cooldown has expired and the mob is fully idle; each play
     * restarts the 200-tick cooldown.
     */
    private void tickCustomHeySound() {
        if (this.level().isClientSide()) {
            return;
        }

        if (customHeySoundCooldown > 0) {
            return;
        }

        if (isInteractionLocked()) {
            return;
        }

        if (hasPendingApology()) {
            return;
        }

        if (this.getTarget() instanceof Player) {
            return;
        }

        if (!this.isAlive()) {
            return;
        }

        this.playSound(ModSounds.BEST_FRIEND_HEY.get(), 1.25F, 1.0F);
        customHeySoundCooldown = RECOVERY_MESSAGE_COOLDOWN;
    }

    /**
     * Gifts are thrown only while the partner's doubt system is active, the partner's
     * assigned-male suspicion is full, and doubt has not reached its point of no return. Failing
     * those gates discards any gift in flight.
     */
    private void tickAssignedDoubtGiftRoutine() {
        if (this.level().isClientSide() || !isAssignedCycleMale()) {
            return;
        }

        if (assignedVisitLeaving || assignedLeavingForPartnerMining || assignedReturningAfterPartnerMining || isConfrontationMode() || isConfrontationEscaping()) {
            return;
        }

        if (isChillMode() || isProvoked() || hasPendingApology()) {
            return;
        }

        GirlfriendEntity partner = findAssignedPartner();

        if (partner == null || !partner.isAlive()) {
            discardActiveDoubtGiftEntity();
            entityData.set(ASSIGNED_DOUBT_ACTIVE, false);
            entityData.set(ASSIGNED_DOUBT, 0);
            return;
        }

        if (!partner.isAvailableForAssignedMaleVisit()) {
            discardActiveDoubtGiftEntity();
            return;
        }

        syncAssignedDoubtFromPartner(partner);

        // Once doubt is at its end, gifting stops and the cooldown is reset to 300 ticks, ready in
        // case doubt restarts.
        if (partner.isDoubtPointOfNoReturn() || partner.getDoubt() >= 100) {
            discardActiveDoubtGiftEntity();
            assignedDoubtGiftCooldown = 300;
            return;
        }

        if (!partner.isDoubtActive()) {
            discardActiveDoubtGiftEntity();
            return;
        }

        if (partner.getAssignedMaleSuspicion() < 100) {
            discardActiveDoubtGiftEntity();
            return;
        }

        // A gift in flight is delivered when its item comes within 1.5 blocks of the partner (2.25
        // squared), has vanished, or has flown 45 ticks. After that the next gift waits 160..259
        // ticks.
        if (activeDoubtGiftUUID != null) {
            activeDoubtGiftTicks++;

            Entity giftEntity = null;

            if (this.level() instanceof ServerLevel serverLevel) {
                giftEntity = serverLevel.getEntity(activeDoubtGiftUUID);
            }

            boolean reachedPartner = giftEntity != null && giftEntity.distanceToSqr(partner) <= 2.25D;

            if (giftEntity == null || reachedPartner || activeDoubtGiftTicks >= 45) {
                if (giftEntity != null) {
                    giftEntity.discard();
                }

                // Delivery passes the stored copy, so the gift counts even if the item entity was
                // already gone.
                partner.receiveMaleDoubtGift(this, activeDoubtGiftStack);
                syncAssignedDoubtFromPartner(partner);

                clearActiveDoubtGift();
                assignedDoubtGiftCooldown = 160 + getRandom().nextInt(100);
            }

            return;
        }

        if (assignedDoubtGiftCooldown > 0) {
            assignedDoubtGiftCooldown--;
            return;
        }

        double distanceSqr = this.distanceToSqr(partner);

        // Beyond 8 blocks (64 squared) the mob first walks closer and waits 60 ticks before trying
        // to throw again.
        if (distanceSqr > 64.0D) {
            moveToAssignedPartnerDistance(partner, ACTIVE_VISIT_DISTANCE, 0.92D);
            assignedDoubtGiftCooldown = 60;
            return;
        }

        throwDoubtGiftToPartner(partner);
    }

    /**
     * The thrown item is for show. The maximum pickup delay stops players from taking it, and the
     * tracked copy is what gets delivered.
     */
    private void throwDoubtGiftToPartner(GirlfriendEntity partner) {
        if (partner == null || this.level().isClientSide()) {
            return;
        }

        ItemStack gift = createDoubtGiftStack();

        if (gift.isEmpty()) {
            return;
        }

        ItemEntity item = new ItemEntity(this.level(), this.getX(), this.getY() + 1.0D, this.getZ(), gift.copy());
        item.setPickUpDelay(32767);

        Vec3 direction = partner.position().add(0.0D, 1.0D, 0.0D).subtract(this.position().add(0.0D, 1.0D, 0.0D));
        if (direction.lengthSqr() > 0.01D) {
            direction = direction.normalize();
        } else {
            direction = Vec3.ZERO;
        }

        // A speed of 0.22 toward the partner plus 0.10 upward gives a short arc. When both stand
        // in the same spot, only the upward push is used.
        item.setDeltaMovement(direction.scale(0.22D).add(0.0D, 0.10D, 0.0D));
        this.level().addFreshEntity(item);

        activeDoubtGiftUUID = item.getUUID();
        activeDoubtGiftTicks = 0;
        activeDoubtGiftStack = gift.copy();

        this.getLookControl().setLookAt(partner, 25.0F, 20.0F);
    }

    /**
     * The roll is 0..99: diamond 12%, emerald 16%, blue orchid 14%, allium 14%, oxeye daisy 14%,
     * poppy 30%.
     */
    private ItemStack createDoubtGiftStack() {
        int roll = getRandom().nextInt(100);

        if (roll < 12) {
            return new ItemStack(Items.DIAMOND);
        }

        if (roll < 28) {
            return new ItemStack(Items.EMERALD);
        }

        if (roll < 42) {
            return new ItemStack(Items.BLUE_ORCHID);
        }

        if (roll < 56) {
            return new ItemStack(Items.ALLIUM);
        }

        if (roll < 70) {
            return new ItemStack(Items.OXEYE_DAISY);
        }

        return new ItemStack(Items.POPPY);
    }

    private void clearActiveDoubtGift() {
        activeDoubtGiftUUID = null;
        activeDoubtGiftTicks = 0;
        activeDoubtGiftStack = ItemStack.EMPTY;
    }

    /**
     * Assigned males get their suspicion from the partner-driven routine. Others gain 3 points
     * every 100 ticks while idle near a partner; from 0 that takes 34 steps, about 3400 ticks,
     * because 102 is clamped to 100.
     */
    private void tickSuspicionNearPartner() {
        if (isAssignedCycleMale()) {
            tickAssignedMaleVisitSuspicion();
            return;
        }

        if (this.level().isClientSide()) {
            return;
        }

        if (this.tickCount % 100 != 0) {
            return;
        }

        int current = getSuspicion();

        if (isConfrontationMode() || isConfrontationEscaping()) {
            return;
        }

        if (isInteractionLocked() || hasPendingApology()) {
            return;
        }

        GirlfriendEntity partner = findNearbyPartner();

        if (partner == null || !partner.isAlive()) {
            return;
        }

        setSuspicion(current + 3);
    }


    /**
     * Keeps an assigned male at its visit distance. Before activation it holds a band of 8.5..11.5
     * blocks around 10; after activation, 1.35..2.75 blocks around 2. A missing or defeated
     * partner makes the mob remove itself.
     */
    private void tickAssignedVisitPositioning() {
        if (this.level().isClientSide() || !isAssignedCycleMale()) {
            return;
        }

        if (assignedVisitLeaving || assignedLeavingForPartnerMining || assignedReturningAfterPartnerMining || isConfrontationMode() || isConfrontationEscaping()) {
            return;
        }

        if (isChillMode() || isProvoked() || hasPendingApology()) {
            return;
        }

        GirlfriendEntity partner = findAssignedPartner();

        if (partner == null || !partner.isAlive() || partner.isAssignedMaleDefeated()) {
            discard();
            return;
        }


        if (!partner.isAvailableForAssignedMaleVisit()) {
            this.getNavigation().stop();
            return;
        }

        syncAssignedDoubtFromPartner(partner);

        // Full suspicion on the partner's side forces activation and completes the intro, even if
        // the player never clicked the mob.
        if (partner.getAssignedMaleSuspicion() >= 100) {
            assignedVisitActivated = true;
            assignedFirstIntroComplete = true;
            syncAssignedFlags();
            partner.markAssignedMaleFirstIntroComplete(this);
        }

        if (isAssignedFirstIntroComplete() && !assignedVisitActivated) {
            assignedVisitActivated = true;
            syncAssignedFlags();
        }

        double wantedDistance = assignedVisitActivated
                ? ACTIVE_VISIT_DISTANCE
                : 10.0D;

        double distance = this.distanceTo(partner);

        this.getLookControl().setLookAt(partner, 25.0F, 20.0F);

        double minDistance = assignedVisitActivated
                ? ACTIVE_VISIT_MIN_DISTANCE
                : 8.5D;

        double maxDistance = assignedVisitActivated
                ? ACTIVE_VISIT_MAX_DISTANCE
                : 11.5D;

        // Reaching the close band after activation completes the intro on the partner's side.
        if (assignedVisitActivated && !isAssignedFirstIntroComplete() && distance <= ACTIVE_VISIT_MAX_DISTANCE) {
            partner.markAssignedMaleFirstIntroComplete(this);
        }

        // It re-paths only when outside the band or idle, so a mob inside the band is not made to
        // jitter every tick.
        if (distance < minDistance || distance > maxDistance || this.getNavigation().isDone()) {
            moveToAssignedPartnerDistance(partner, wantedDistance, assignedVisitActivated ? 0.92D : 0.76D);
        }
    }

    /**
     * The target is the point at wantedDistance from the partner along the line through this mob.
     * For example, partner at x=0 and mob at x=10 with wanted 2 gives x=2. The direction is
     * normalized in 3D, so a height difference shortens the horizontal offset.
     */
    private void moveToAssignedPartnerDistance(GirlfriendEntity partner, double wantedDistance, double speed) {
        if (partner == null || this.level() == null) {
            return;
        }

        Vec3 away = this.position().subtract(partner.position());

        if (away.lengthSqr() < 0.01D) {
            away = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-1.0D);
        }

        away = away.normalize();

        double targetX = partner.getX() + away.x * wantedDistance;
        double targetZ = partner.getZ() + away.z * wantedDistance;

        int blockX = (int) Math.floor(targetX);
        int blockZ = (int) Math.floor(targetZ);

        int targetY = (int) Math.floor(partner.getY());
        boolean foundNearbyY = false;

        // Searches the partner's feet height first, then up to +/-6. If nothing is walkable, the
        // top of the column is used as the height.
        for (int offset = 0; offset <= 6 && !foundNearbyY; offset++) {
            int[] candidates = offset == 0
                    ? new int[]{targetY}
                    : new int[]{targetY + offset, targetY - offset};

            for (int candidateY : candidates) {
                if (isSafeNaturalWalkingPos(new BlockPos(blockX, candidateY, blockZ))) {
                    targetY = candidateY;
                    foundNearbyY = true;
                    break;
                }
            }
        }

        if (!foundNearbyY) {
            targetY = this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
        }

        this.getNavigation().moveTo(targetX, targetY, targetZ, speed);
    }

    /**
     * Runs every 100 ticks. Visit progress is advanced on the partner side by one step when the
     * visit is active and the partner is within 5 blocks; any blocking condition only mirrors the
     * partner's suspicion.
     */
    private void tickAssignedMaleVisitSuspicion() {
        if (this.level().isClientSide()) {
            return;
        }

        if (this.tickCount % 100 != 0) {
            return;
        }

        if (isConfrontationMode() || isConfrontationEscaping()) {
            return;
        }

        GirlfriendEntity partner = findAssignedPartner();

        if (partner == null || !partner.isAlive() || partner.isAssignedMaleDefeated()) {
            discard();
            return;
        }

        if (!partner.isAvailableForAssignedMaleVisit()) {
            syncAssignedSuspicionFromPartner(partner);
            return;
        }

        // During the post-mining grace period no progress is added; suspicion and doubt are only
        // mirrored.
        if (assignedPostMiningReturnGraceTicks > 0) {
            syncAssignedSuspicionFromPartner(partner);
            syncAssignedDoubtFromPartner(partner);

            this.getLookControl().setLookAt(partner, 25.0F, 20.0F);
            return;
        }

        syncAssignedDoubtFromPartner(partner);

        // At full suspicion the progress call passes 0, which keeps the partner updated without
        // adding more.
        if (partner.getAssignedMaleSuspicion() >= 100) {
            assignedVisitActivated = true;
            partner.updateAssignedMaleVisitProgress(this, 0);
            this.getLookControl().setLookAt(partner, 25.0F, 20.0F);
            return;
        }

        if (hasPendingApology()) {
            syncAssignedSuspicionFromPartner(partner);
            return;
        }

        if (!assignedVisitActivated) {
            syncAssignedSuspicionFromPartner(partner);
            this.getLookControl().setLookAt(partner, 25.0F, 20.0F);
            return;
        }

        // Being within 8 blocks (64 squared) once the visit is active is enough to complete the
        // intro on the partner's side.
        if (!isAssignedFirstIntroComplete() && distanceToSqr(partner) <= 64.0D) {
            partner.markAssignedMaleFirstIntroComplete(this);
        }

        boolean partnerClose = distanceToSqr(partner) <= ACTIVE_VISIT_PROGRESS_DISTANCE_SQR;
        if (partnerClose) {
            partner.updateAssignedMaleVisitProgress(this, 1);
        } else {
            syncAssignedSuspicionFromPartner(partner);
        }
    }

    /**
     * The mob walks away until 30 blocks from the partner or 240 ticks, then removes itself. Every
     * 10 ticks it aims 35 blocks farther along the away direction.
     */
    private void tickAssignedVisitLeave() {
        if (this.level().isClientSide()) {
            return;
        }

        assignedVisitLeaveTicks++;
        GirlfriendEntity partner = findAssignedPartner();

        if (partner == null || !partner.isAlive()) {
            discard();
            return;
        }

        this.setTarget(null);

        Vec3 away = this.position().subtract(partner.position());
        if (away.lengthSqr() < 0.01D) {
            away = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-1.0D);
        }

        away = away.normalize();

        if (this.distanceTo(partner) >= 30.0D || assignedVisitLeaveTicks > 240) {
            discard();
            return;
        }

        if (assignedVisitLeaveTicks % 10 == 1 || this.getNavigation().isDone()) {
            double targetX = this.getX() + away.x * 35.0D;
            double targetZ = this.getZ() + away.z * 35.0D;
            this.getNavigation().moveTo(targetX, this.getY(), targetZ, 1.05D);
        }
    }

    /**
     * Only unassigned mobs do this. Within 3 blocks the mob stops and watches; between 4 and 10
     * blocks it wanders closer at most once per 40..99 ticks; between 3 and 4 it keeps whatever
     * path it already has.
     */
    private void tickRivalAwareness() {
        if (this.level().isClientSide()) {
            return;
        }

        // Los assigned no se comportan como rival cercano.
        if (isAssignedCycleMale()) {
            return;
        }

        if (assignedVisitLeaving) {
            return;
        }

        if (isInteractionLocked() || hasPendingApology()) {
            return;
        }

        GirlfriendEntity partner = findNearbyPartner();

        if (partner == null || !partner.isAlive()) {
            return;
        }

        double distance = this.distanceTo(partner);

        this.getLookControl().setLookAt(partner, 25.0F, 20.0F);

        if (distance <= 3.0D) {
            this.getNavigation().stop();
            return;
        }

        if (distance > 4.0D && distance <= 10.0D && rivalAwarenessCooldown <= 0) {
            rivalAwarenessCooldown = 40 + this.getRandom().nextInt(60);
            this.getNavigation().moveTo(partner.getX(), partner.getY(), partner.getZ(), 0.72D);
        }
    }

    /**
     * The assigned partner wins if within 10 blocks. Otherwise it returns the closest
     * max-friendship girlfriend within a 10-block sphere; the box query is narrowed by the
     * squared-distance check.
     */
    private GirlfriendEntity findNearbyPartner() {
        GirlfriendEntity assignedPartner = findAssignedPartner();

        if (assignedPartner != null && assignedPartner.distanceToSqr(this) <= 100.0D) {
            return assignedPartner;
        }

        AABB area = this.getBoundingBox().inflate(10.0D);
        List<GirlfriendEntity> partners = this.level().getEntitiesOfClass(
                GirlfriendEntity.class,
                area,
                nearbyGirl -> nearbyGirl.isAlive()
                        && nearbyGirl.getFriendship() >= GirlfriendEntity.MAX_FRIENDSHIP
                        && nearbyGirl.distanceToSqr(this) <= 100.0D
        );

        if (partners.isEmpty()) {
            return null;
        }

        GirlfriendEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (GirlfriendEntity girl : partners) {
            double distance = girl.distanceToSqr(this);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = girl;
            }
        }

        return best;
    }

    /**
     * Returns an empty string rather than null when no partner is near, so the GUI can show it
     * directly.
     */
    public String getNearbyPartnerName(Player player) {
        GirlfriendEntity partner = findNearbyPartner();

        if (partner == null) {
            return "";
        }

        String name = partner.getCompanionName();
        return name == null ? "" : name;
    }

    public String getAssignedPartnerNameForConversation() {
        GirlfriendEntity partner = findAssignedPartner();

        if (partner == null) {
            return "";
        }

        String name = partner.getCompanionName();
        return name == null ? "" : name;
    }

    /**
     * Blocks the male menu while a nearby partner is offering, or playing, the doubt-truth scene.
     */
    public boolean isAssignedPartnerDoubtTruthBlockingMaleMenu() {
        GirlfriendEntity partner = findNearbyPartner();

        return partner != null
                && partner.isAlive()
                && (partner.shouldShowDoubtTruthOption() || partner.isDoubtTruthSceneActive());
    }

    /**
     * Falls back to "her" when there is no partner or its name is null or blank.
     */
    private String getDoubtTruthPartnerNameForMessage() {
        GirlfriendEntity partner = findNearbyPartner();

        if (partner == null) {
            return "her";
        }

        String name = partner.getCompanionName();
        return name == null || name.isBlank() ? "her" : name;
    }

    /**
     * Runs on both sides. A locked mob only replies with its state. The client opens the
     * conversation screen when an apology is pending and the menu otherwise, unless the intro or a
     * truth scene blocks it; the server handles introduction, the assigned intro and clearing the
     * apology.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isInteractionLocked()) {
            if (!this.level().isClientSide()) {
                sendStateInteractionMessage(player);
            }

            return InteractionResult.SUCCESS;
        }

        if (this.level().isClientSide()) {
            if (!isAssignedIntroMenuLocked() && !isAssignedPartnerDoubtTruthBlockingMaleMenu()) {
                String partnerName = getNearbyPartnerName(player);
                if (hasPendingApology()) {
                    ClientGuiOpener.openBestFriendConversation(this, partnerName);
                } else {
                    ClientGuiOpener.openBestFriendMenu(this, partnerName);
                }
            }

            return InteractionResult.SUCCESS;
        }

        if (isAssignedPartnerDoubtTruthBlockingMaleMenu()) {
            ModChat.male(player, getBestFriendName(),
                    "Talk to " + getDoubtTruthPartnerNameForMessage() + " first, bro.");

            return InteractionResult.SUCCESS;
        }

        if (!hasIntroduced()) {
            setIntroduced(true);
        }

        // An unintroduced assigned male activates the visit and gives its intro line the first
        // time. Later clicks before the intro completes only tell the player to wait.
        if (isAssignedCycleMale() && !isAssignedFirstIntroComplete() && !assignedVisitLeaving && !isConfrontationMode() && !isConfrontationEscaping()) {
            GirlfriendEntity partner = findAssignedPartner();
            activateAssignedVisitWithPartner();

            if (!assignedIntroMessageShown) {
                assignedIntroMessageShown = true;

                String partnerName = partner == null ? "her" : partner.getCompanionName();
                if (partnerName == null || partnerName.isBlank()) {
                    partnerName = "her";
                }

                ModChat.maleContext(
                        player,
                        getBestFriendName(),
                        getBestFriendName() + ": My name is " + getBestFriendName() + ". I'm going to talk to " + partnerName + "."
                );
            } else {
                String partnerName = partner == null ? "her" : partner.getCompanionName();
                if (partnerName == null || partnerName.isBlank()) {
                    partnerName = "her";
                }

                ModChat.maleContext(
                        player,
                        getBestFriendName(),
                        getBestFriendName() + ": Let me talk to " + partnerName + " first, bro."
                );
            }

            return InteractionResult.SUCCESS;
        }

        // The client has already chosen the conversation screen from the synched flag, and the
        // server clears the apology in the same interaction.
        if (hasPendingApology()) {
            clearPendingApology();
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * The in-flight gift is not written; readAdditionalSaveData clears gift tracking, so a gift in
     * the air at save time is dropped.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("BestFriendName", getBestFriendName());
        tag.putInt("SkinId", getSkinId());
        tag.putBoolean("Introduced", hasIntroduced());
        tag.putBoolean("Provoked", isProvoked());
        tag.putBoolean("ChillMode", isChillMode());
        tag.putInt("ProvokedTicks", provokedTicks);
        tag.putBoolean("ProvokedMessageShown", provokedMessageShown);
        tag.putBoolean("ChillMessageShown", chillMessageShown);
        tag.putInt("RivalAwarenessCooldown", rivalAwarenessCooldown);
        tag.putInt("CustomHeySoundCooldown", customHeySoundCooldown);
        tag.putBoolean("PendingApology", hasPendingApology());
        tag.putInt("Suspicion", getSuspicion());
        tag.putBoolean("ConfrontationMode", isConfrontationMode());
        tag.putBoolean("ConfrontationEscaping", isConfrontationEscaping());
        tag.putBoolean("RevengeConfrontationMode", isRevengeConfrontationMode());
        tag.putBoolean("DoubtTruthCompanionDeparture", doubtTruthCompanionDeparture);
        if (revengeTargetUUID != null) {
            tag.putUUID("RevengeTargetUUID", revengeTargetUUID);
        }
        tag.putInt("ConfrontationEscapeTicks", confrontationEscapeTicks);
        tag.putBoolean("AssignedCycleMale", assignedCycleMale);
        if (assignedPartnerUUID != null) {
            tag.putUUID("AssignedPartnerUUID", assignedPartnerUUID);
        }
        tag.putBoolean("AssignedVisitLeaving", assignedVisitLeaving);
        tag.putInt("AssignedVisitLeaveTicks", assignedVisitLeaveTicks);
        tag.putBoolean("AssignedVisitActivated", assignedVisitActivated);
        tag.putBoolean("AssignedFirstIntroComplete", assignedFirstIntroComplete);
        tag.putBoolean("AssignedIntroMessageShown", assignedIntroMessageShown);
        tag.putBoolean("AssignedLeavingForPartnerMining", assignedLeavingForPartnerMining);
        tag.putInt("AssignedMiningDepartureTicks", assignedMiningDepartureTicks);
        if (assignedMiningDepartureStart != null) {
            tag.putDouble("AssignedMiningDepartureStartX", assignedMiningDepartureStart.x);
            tag.putDouble("AssignedMiningDepartureStartY", assignedMiningDepartureStart.y);
            tag.putDouble("AssignedMiningDepartureStartZ", assignedMiningDepartureStart.z);
        }
        if (assignedMiningDepartureTarget != null) {
            tag.putDouble("AssignedMiningDepartureTargetX", assignedMiningDepartureTarget.x);
            tag.putDouble("AssignedMiningDepartureTargetY", assignedMiningDepartureTarget.y);
            tag.putDouble("AssignedMiningDepartureTargetZ", assignedMiningDepartureTarget.z);
        }
        tag.putBoolean("AssignedReturningAfterPartnerMining", assignedReturningAfterPartnerMining);
        tag.putInt("AssignedReturnAfterMiningTicks", assignedReturnAfterMiningTicks);
        tag.putBoolean("AssignedReturnAfterMiningLineShown", assignedReturnAfterMiningLineShown);
        tag.putInt("AssignedPostMiningReturnGraceTicks", assignedPostMiningReturnGraceTicks);
        tag.putInt("AssignedDoubtGiftCooldown", assignedDoubtGiftCooldown);
    }

    /**
     * A missing key leaves the current value in place, and counters are clamped to zero or more.
     * Synched flags are re-set from the tag, the assigned mirrors are pushed by syncAssignedFlags,
     * and a saved confrontation gets its sword back.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        String name = tag.contains("BestFriendName") ? tag.getString("BestFriendName") : DEFAULT_NAME;
        int skin = tag.contains("SkinId") ? tag.getInt("SkinId") : 0;
        // This goes through setBestFriendProfile, so a blank saved name becomes DEFAULT_NAME and
        // the skin is clamped to 0..11.
        setBestFriendProfile(name, skin);

        if (tag.contains("Introduced")) {
            setIntroduced(tag.getBoolean("Introduced"));
        }

        if (tag.contains("Provoked")) {
            setProvoked(tag.getBoolean("Provoked"));
        }

        if (tag.contains("ChillMode")) {
            setChillMode(tag.getBoolean("ChillMode"));
        }

        if (tag.contains("ProvokedTicks")) {
            provokedTicks = Math.max(0, tag.getInt("ProvokedTicks"));
        }

        if (tag.contains("ProvokedMessageShown")) {
            provokedMessageShown = tag.getBoolean("ProvokedMessageShown");
        }

        if (tag.contains("ChillMessageShown")) {
            chillMessageShown = tag.getBoolean("ChillMessageShown");
        }

        if (tag.contains("RivalAwarenessCooldown")) {
            rivalAwarenessCooldown = Math.max(0, tag.getInt("RivalAwarenessCooldown"));
        }

        if (tag.contains("CustomHeySoundCooldown")) {
            customHeySoundCooldown = Math.max(0, tag.getInt("CustomHeySoundCooldown"));
        }

        if (tag.contains("PendingApology")) {
            setPendingApology(tag.getBoolean("PendingApology"));
        }

        if (tag.contains("Suspicion")) {
            setSuspicion(tag.getInt("Suspicion"));
        }

        if (tag.contains("ConfrontationMode")) {
            setConfrontationMode(tag.getBoolean("ConfrontationMode"));
        }

        if (tag.contains("ConfrontationEscaping")) {
            setConfrontationEscaping(tag.getBoolean("ConfrontationEscaping"));
        }

        if (tag.contains("RevengeConfrontationMode")) {
            setRevengeConfrontationMode(tag.getBoolean("RevengeConfrontationMode"));
        }

        if (tag.contains("DoubtTruthCompanionDeparture")) {
            doubtTruthCompanionDeparture = tag.getBoolean("DoubtTruthCompanionDeparture");
        }

        if (tag.hasUUID("RevengeTargetUUID")) {
            revengeTargetUUID = tag.getUUID("RevengeTargetUUID");
        }

        if (tag.contains("ConfrontationEscapeTicks")) {
            confrontationEscapeTicks = Math.max(0, tag.getInt("ConfrontationEscapeTicks"));
        }

        if (tag.contains("AssignedCycleMale")) {
            assignedCycleMale = tag.getBoolean("AssignedCycleMale");
        }

        if (tag.hasUUID("AssignedPartnerUUID")) {
            assignedPartnerUUID = tag.getUUID("AssignedPartnerUUID");
        }

        if (tag.contains("AssignedVisitLeaving")) {
            assignedVisitLeaving = tag.getBoolean("AssignedVisitLeaving");
        }

        if (tag.contains("AssignedVisitLeaveTicks")) {
            assignedVisitLeaveTicks = Math.max(0, tag.getInt("AssignedVisitLeaveTicks"));
        }

        if (tag.contains("AssignedVisitActivated")) {
            assignedVisitActivated = tag.getBoolean("AssignedVisitActivated");
        }

        if (tag.contains("AssignedFirstIntroComplete")) {
            assignedFirstIntroComplete = tag.getBoolean("AssignedFirstIntroComplete");
        }

        if (tag.contains("AssignedIntroMessageShown")) {
            assignedIntroMessageShown = tag.getBoolean("AssignedIntroMessageShown");
        }

        if (tag.contains("AssignedLeavingForPartnerMining")) {
            assignedLeavingForPartnerMining = tag.getBoolean("AssignedLeavingForPartnerMining");
        }

        if (tag.contains("AssignedMiningDepartureTicks")) {
            assignedMiningDepartureTicks = Math.max(0, tag.getInt("AssignedMiningDepartureTicks"));
        }

        if (tag.contains("AssignedMiningDepartureStartX") && tag.contains("AssignedMiningDepartureStartY") && tag.contains("AssignedMiningDepartureStartZ")) {
            assignedMiningDepartureStart = new Vec3(
                    tag.getDouble("AssignedMiningDepartureStartX"),
                    tag.getDouble("AssignedMiningDepartureStartY"),
                    tag.getDouble("AssignedMiningDepartureStartZ")
            );
        }

        if (tag.contains("AssignedMiningDepartureTargetX") && tag.contains("AssignedMiningDepartureTargetY") && tag.contains("AssignedMiningDepartureTargetZ")) {
            assignedMiningDepartureTarget = new Vec3(
                    tag.getDouble("AssignedMiningDepartureTargetX"),
                    tag.getDouble("AssignedMiningDepartureTargetY"),
                    tag.getDouble("AssignedMiningDepartureTargetZ")
            );
        }

        if (tag.contains("AssignedReturningAfterPartnerMining")) {
            assignedReturningAfterPartnerMining = tag.getBoolean("AssignedReturningAfterPartnerMining");
        }

        if (tag.contains("AssignedReturnAfterMiningTicks")) {
            assignedReturnAfterMiningTicks = Math.max(0, tag.getInt("AssignedReturnAfterMiningTicks"));
        }

        if (tag.contains("AssignedReturnAfterMiningLineShown")) {
            assignedReturnAfterMiningLineShown = tag.getBoolean("AssignedReturnAfterMiningLineShown");
        }

        if (tag.contains("AssignedPostMiningReturnGraceTicks")) {
            assignedPostMiningReturnGraceTicks = Math.max(0, tag.getInt("AssignedPostMiningReturnGraceTicks"));
        }

        if (tag.contains("AssignedDoubtGiftCooldown")) {
            assignedDoubtGiftCooldown = Math.max(0, tag.getInt("AssignedDoubtGiftCooldown"));
        }

        clearActiveDoubtGift();

        syncAssignedFlags();

        if (isConfrontationMode()) {
            equipConfrontationSword();
        }
    }
}
