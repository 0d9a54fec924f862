package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.util.ModChat;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;

public class GirlfriendEntity extends Villager {
    private static final EntityDataAccessor<Integer> HUD_EVENT_COUNTER =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HUD_FRIENDSHIP_DELTA =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> HUD_SHOW_PATIENCE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<ItemStack> PARTNER_WEAPON =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> PARTNER_PICKAXE =
            SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);

    @Nullable
    private UUID ownerUUID;

    private boolean postPatienceBreakupActive = false;
    private boolean postBreakupPushingMessageShown = false;
    private boolean postBreakupRecognizeMessageShown = false;
    private int voicePatternTimer = 140;
    private int normalVoiceCountBeforeGiggle = 0;
    private int giggleLockTicks = 0;

    private void applyPostBreakupHitPenalty(Player player) {
        float before = getFriendshipExact();
        setFriendship(before - 10.0F);
        triggerFriendshipHud(before, getFriendshipExact());

        String message = "";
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

        if (!isAngryAtOwner() && getFriendshipExact() <= 50.0F) {
            applyPostBreakupHitPenalty(player);
            return;
        }

        if (!isAngryAtOwner()) {
            enterAngryMode();
            sendOwnerMessage(player, getPatienceMessageForValue(100), true);
            return;
        }

        int nextPatience = Math.max(0, getPatience() - 20);
        reducePatienceFromHit();
        sendOwnerMessage(player, getPatienceMessageForValue(nextPatience), true);
    }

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
    }

    public boolean hasPartnerWeapon() {
        return isAllowedPartnerWeapon(getPartnerWeapon());
    }

    public ItemStack getPartnerWeapon() {
        ItemStack stored = entityData.get(PARTNER_WEAPON);
        return stored == null ? ItemStack.EMPTY : stored;
    }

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
        markRecentConversationEvent(16);
        player.getInventory().setChanged();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            serverPlayer.containerMenu.broadcastChanges();
        }
        ModChat.girlContext(player, getCompanionName(), getCompanionName() + " equipped " + newWeapon.getHoverName().getString() + ".");
        return true;
    }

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
        markRecentConversationEvent(16);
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
        markRecentConversationEvent(32);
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

}
