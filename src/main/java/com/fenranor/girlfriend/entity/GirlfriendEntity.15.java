package com.fenranor.girlfriend.entity;

import com.fenranor.girlfriend.client.ClientGuiOpener;
import com.fenranor.girlfriend.client.RelationshipHud;
import com.fenranor.girlfriend.init.ModItems;
import com.fenranor.girlfriend.util.ModChat;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GirlfriendEntity extends Villager {
    public record SierraTask(String id, Item item, int amount, float reward, float cap, String description, String completeMessage) {
        public String itemName() {
            return new ItemStack(item).getHoverName().getString();
        }
    }

    private static final EntityDataAccessor<Integer> RECENT_CONVERSATION_EVENTS = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Boolean> DOUBT_TRUTH_FORCED_TALK = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DOUBT_TRUTH_SCENE_ACTIVE = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DOUBT_TRUTH_FINISHED = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);

    @Nullable
    private UUID ownerUUID;
    private String ownerName = "";

    private final Set<String> completedTasks = new HashSet<>();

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
    @Nullable
    private BlockPos miningStartPos = null;
    @Nullable
    private BlockPos miningTargetPos = null;
    @Nullable
    private BlockPos miningReturnSpawnPos = null;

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
    private long loyalBondCooldownEndMillis = 0L;
    private long reassuringVoiceCooldownEndMillis = 0L;
    private long protectiveRageCooldownEndMillis = 0L;
    private long trueCompanionCooldownEndMillis = 0L;
    private long carePackageCooldownEndMillis = 0L;
    private long potionSupportCooldownEndMillis = 0L;
    private long monsterRemedyCooldownEndMillis = 0L;

    private final Set<String> playedGiftDialogueItems = new HashSet<>();

    public ItemStack getPartnerArmorByIndex(int armorIndex) {
        EquipmentSlot slot = getPartnerArmorSlotByIndex(armorIndex);
        return slot == null ? ItemStack.EMPTY : getItemBySlot(slot);
    }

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
        markRecentConversationEvent(8);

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
        markRecentConversationEvent(1);

        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.HEART, getX(), getY() + 1.45D, getZ(), 10, 0.35D, 0.35D, 0.35D, 0.02D);
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1.15D, getZ(), 12, 0.45D, 0.35D, 0.45D, 0.03D);
        }

        level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.75F, 1.35F);

        player.getCooldowns().addCooldown(held.getItem(), 20 * 60);

        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }

        ModChat.girlContext(player, getCompanionName(), "Heart Bloom restored her strength.");
        return InteractionResult.SUCCESS;
    }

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

}
