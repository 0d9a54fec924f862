package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.util.ModChat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {
    private static final EntityDataAccessor<ItemStack> PARTNER_WEAPON = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<ItemStack> PARTNER_PICKAXE = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Integer> RECENT_CONVERSATION_EVENTS = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private int miningWorkTicks = 0;
    private int miningWalkTicks = 0;
    private boolean miningDisappeared = false;
    private boolean miningReturning = false;
    @Nullable
    private BlockPos miningStartPos = null;
    @Nullable
    private BlockPos miningTargetPos = null;
    private int recentConversationEventTicks = 0;
    private boolean doubt100EquipmentDropped = false;

    private BlockPos findDoubtReturnPosition(@Nullable Player owner, @Nullable BlockPos fallback) {
        if (owner != null) {
            BlockPos center = owner.blockPosition();

            for (int radius = 2; radius <= 6; radius++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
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

    private void tossDoubtLockdownEquipment(ItemStack stack, int index) {
        if (stack == null || stack.isEmpty() || level().isClientSide()) {
            return;
        }

        double angle = Math.PI * 2.0D * (double) index / 6.0D;
        double x = getX() + Math.cos(angle) * 0.45D;
        double y = getY() + 0.85D;
        double z = getZ() + Math.sin(angle) * 0.45D;
        ItemEntity dropped = new ItemEntity(level(), x, y, z, stack.copy());
        dropped.setDeltaMovement(Math.cos(angle) * 0.1D, 0.18D, Math.sin(angle) * 0.1D);
        dropped.setPickUpDelay(20);
        level().addFreshEntity(dropped);
    }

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

    private void markRecentConversationEvent(int eventFlag) {
        if (level().isClientSide()) {
            return;
        }

        int current = this.entityData.get(RECENT_CONVERSATION_EVENTS);
        this.entityData.set(RECENT_CONVERSATION_EVENTS, current | eventFlag);
        this.recentConversationEventTicks = 6 * 24000 / 15;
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
        return hasRecentConversationEvent(1);
    }

    public boolean hadRecentMiningReturnConversationEvent() {
        return hasRecentConversationEvent(2);
    }

    public boolean hadRecentPickaxeBrokeConversationEvent() {
        return hasRecentConversationEvent(4);
    }

    public boolean hadRecentArmorChangedConversationEvent() {
        return hasRecentConversationEvent(8);
    }

    public boolean hadRecentWeaponChangedConversationEvent() {
        return hasRecentConversationEvent(16);
    }

    public boolean hadRecentPickaxeChangedConversationEvent() {
        return hasRecentConversationEvent(32);
    }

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
            int x = start.getX() + (int) Math.round(d[0] * 50.0D);
            int z = start.getZ() + (int) Math.round(d[1] * 50.0D);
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
            int x = start.getX() + (int) Math.round(d[0] * 30.0D);
            int z = start.getZ() + (int) Math.round(d[1] * 30.0D);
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

        if (getFriendship() < 100) {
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
        this.miningWalkTicks = 20 * 90;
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

    private void addMiningRewardChance(List<ItemStack> rewards, Item item, int min, int max, float chance) {
        if (this.random.nextFloat() <= chance) {
            addMiningReward(rewards, item, min, max);
        }
    }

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

    private void tossMiningRewardVanillaStyle(ItemStack reward, int index, @Nullable Player owner) {
        if (reward == null || reward.isEmpty() || level().isClientSide()) {
            return;
        }

        Vec3 rawDirection = owner != null
            ? owner.position().subtract(position())
            : getLookAngle();

        Vec3 horizontal = new Vec3(rawDirection.x, 0.0D, rawDirection.z);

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
        markRecentConversationEvent(2);

        if (broke) {
            markRecentConversationEvent(4);
            ModChat.girlContext(owner, getCompanionName(), "I'm back, but my pickaxe broke while I was mining.");
        } else {
            ModChat.girlContext(owner, getCompanionName(), "I'm back. I found some materials for us.");
        }
    }

    private void miningDisappear() {
        if (this.miningDisappeared) {
            return;
        }

        this.miningDisappeared = true;
        this.miningReturning = false;
        this.miningWorkTicks = 12000;
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        setMiningHidden(true);
        setInvisible(true);
        setNoAi(true);

        Player owner = getOwner();

        if (owner != null && !level().isClientSide()) {
            if (owner.distanceToSqr(this) < 256.0D) {
                ModChat.girlContext(owner, getCompanionName(), "Don't follow me too closely. I need to find a cave.");
            }

            ModChat.girlContext(owner, getCompanionName(), "She went mining...");
        }
    }
}
