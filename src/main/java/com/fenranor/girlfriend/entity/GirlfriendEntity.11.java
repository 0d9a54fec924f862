package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.init.ModEntities;
import com.fenranor.girlfriend.init.ModItems;
import com.fenranor.girlfriend.util.ModChat;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {
    private int doubtTruthSceneTicks = 0;

    private boolean assignedMaleInitialized = false;
    private String assignedMaleName = "";
    private int assignedMaleSkinId = 0;
    private int assignedMaleSuspicion = 0;
    private int assignedMaleVisitProgress = 0;
    private int assignedMaleFirstSpawnTimer = -1;
    private int assignedMaleCooldownTimer = 0;
    private boolean assignedMaleDefeated = false;

    private void sendDoubtTruthSceneLine(@Nullable BestFriendEntity male) {
        Player owner = getOwner();

        if (owner == null) {
            return;
        }

        if (doubtTruthSceneTicks == 1) {
            ModChat.girl(
                owner,
                getCompanionName(),
                "The truth is... I think you neglected me too much."
            );
            return;
        }

        if (doubtTruthSceneTicks == 60) {
            ModChat.girl(
                owner,
                getCompanionName(),
                "I felt alone for a long time."
            );
            return;
        }

        if (doubtTruthSceneTicks == 120) {
            ModChat.girl(
                owner,
                getCompanionName(),
                "I think it's better to leave things like this... and stop trying."
            );
            return;
        }

        if (doubtTruthSceneTicks == 180 && male != null && male.isAlive()) {
            ModChat.male(
                owner,
                male.getBestFriendName(),
                "I'll take care of her, bro. Don't worry."
            );
        }
    }

    private net.minecraft.core.BlockPos chooseDoubtTruthDepartureTarget(@Nullable BestFriendEntity male) {
        net.minecraft.world.phys.Vec3 origin = position();
        net.minecraft.world.phys.Vec3 dir = net.minecraft.world.phys.Vec3.directionFromRotation(0.0F, getYRot());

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
            dir = net.minecraft.world.phys.Vec3.directionFromRotation(0.0F, getYRot());
        }

        dir = dir.normalize();

        int startY = blockPosition().getY();

        for (int distanceStep = 0; distanceStep <= 8; distanceStep++) {
            double distance = 30.0D + distanceStep;

            int targetX = (int) Math.floor(origin.x + dir.x * distance);
            int targetZ = (int) Math.floor(origin.z + dir.z * distance);

            for (int yOffset = -3; yOffset <= 3; yOffset++) {
                net.minecraft.core.BlockPos candidate = new net.minecraft.core.BlockPos(
                    targetX,
                    startY + yOffset,
                    targetZ
                );

                if (isSafeAssignedMaleSpawnPos(candidate)) {
                    return candidate.immutable();
                }
            }

            int surfaceY = level().getHeight(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                targetX,
                targetZ
            );

            net.minecraft.core.BlockPos surface = new net.minecraft.core.BlockPos(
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

    private boolean assignedMaleFirstIntroComplete = false;

    private boolean assignedMaleVisitPendingForMining = false;
    private boolean assignedMaleVisitPausedForMining = false;
    private boolean assignedMaleVisitResumeActivated = false;

    @Nullable
    private UUID activeAssignedMaleUUID = null;

    private int giftAcceptanceTicks = 0;
    private int giftAcceptanceSlot = -1;
    private final Set<String> playedGiftDialogueItems = new HashSet<>();
    private final Map<UUID, ArrayDeque<UUID>> processedGiftRequests = new HashMap<>();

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

        while (recent.size() > 32) {
            recent.removeFirst();
        }

        return true;
    }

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

        if (!rememberGiftRequest(player.getUUID(), requestId)) {
            return false;
        }

        if (giftAcceptanceTicks > 0) {
            return false;
        }

        if (getFriendship() < 100) {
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

        ItemStack acceptedGift = source.copyWithCount(1);

        source.shrink(1);

        if (source.isEmpty()) {
            player.getInventory().setItem(playerSlot, ItemStack.EMPTY);
        }

        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();

        if (isDoubtActive()) {
            setDoubt(getDoubt() - value);
        }

        clearPartnerGiftSlots();
        setPartnerGiftSlot(giftSlot, acceptedGift);
        giftAcceptanceSlot = giftSlot;
        giftAcceptanceTicks = 20;

        String dialogueKey = BuiltInRegistries.ITEM.getKey(acceptedGift.getItem()).toString();

        if (playedGiftDialogueItems.add(dialogueKey)) {
            ModChat.girlContext(
                    player,
                    getCompanionName(),
                    getGiftDialogue(acceptedGift, value)
            );
        }

        return true;
    }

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

    private int getPlayerDoubtGiftValue(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }

        if (stack.is((Item) ModItems.HEART_BLOOM.get())) {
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

        if (gift.is((Item) ModItems.HEART_BLOOM.get())) {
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

    public void debugSetDoubt(int value, @Nullable Player player) {
        if (isDoubtPointOfNoReturn()) {
            activateDoubtPointOfNoReturn();
            return;
        }

        setDoubt(value);
        setDoubtActive(value > 0);
        enforceDoubtPointOfNoReturn();
    }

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
        assignedMaleFirstSpawnTimer = 30 * 60 * 20;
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

    private void tickAssignedMaleSpawnCycle() {
        if (level().isClientSide()) {
            return;
        }

        if (isDoubtTruthSceneActive() || isDoubtTruthFinished()) {
            return;
        }

        if (tickCount % 20 != 0) {
            return;
        }

        if (getFriendship() < 100) {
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

        if (assignedMaleSuspicion >= 100) {
            spawnAssignedMaleVisit(null, true);
            return;
        }

        if (assignedMaleFirstSpawnTimer > 0) {
            assignedMaleFirstSpawnTimer = Math.max(0, assignedMaleFirstSpawnTimer - 20);
            return;
        }

        if (assignedMaleCooldownTimer > 0) {
            assignedMaleCooldownTimer = Math.max(0, assignedMaleCooldownTimer - 20);
            return;
        }

        spawnAssignedMaleVisit(null, true);
    }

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
                assignedMaleFirstSpawnTimer = Math.max(0, assignedMaleFirstSpawnTimer - 20);

                if (assignedMaleFirstSpawnTimer <= 0) {
                    assignedMaleVisitPendingForMining = true;
                }

                return;
            }

            if (assignedMaleCooldownTimer > 0) {
                assignedMaleCooldownTimer = Math.max(0, assignedMaleCooldownTimer - 20);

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
                assignedMaleCooldownTimer = Math.max(0, assignedMaleCooldownTimer - 20);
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

    @Nullable
    public BestFriendEntity spawnAssignedMaleVisit(@Nullable Player player, boolean force) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        if (getFriendship() < 100) {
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
        return findAssignedMaleSpawnPosition(10.0D, 4);
    }
}
