package com.fenranor.girlfriend.entity;

import com.fenranor.girlfriend.util.ModChat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {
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


    private static class SweetNegotiatorResult {
        boolean changed = false;
        int changedOffers = 0;
        int firstBefore = 0;
        int firstAfter = 0;
        int firstBeforeB = 0;
        int firstAfterB = 0;
        StringBuilder tradeDetails = new StringBuilder();
    }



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

    private final Map<UUID, SupportTradeSession> supportTradeSessions = new HashMap<>();
    private final Map<UUID, Float> supportLastFoodExhaustion = new HashMap<>();
    private final Map<UUID, Integer> supportLastFoodLevel = new HashMap<>();
    private final Map<UUID, Long> comfortingMealEndGameTime = new HashMap<>();
    private final Map<UUID, Integer> comfortingMealHealTicks = new HashMap<>();

    private int monsterRemedyImpactTicks = 0;

    @Nullable
    private Vec3 monsterRemedyImpactPos = null;

    private int monsterRemedyBraveryTicks = 0;
    private final Set<String> adventureRareFindOpenedContainers = new HashSet<>();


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

    private Monster findMonsterRemedyTarget(ServerPlayer player) {
        AABB box = new AABB(this.blockPosition()).inflate(10.0D);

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
        double dy = (target.getY(0.5D) - potion.getY()) + horizontal * 0.20D;

        potion.shoot(dx, dy, dz, 0.75F, 8.0F);
        serverLevel.addFreshEntity(potion);

        this.spawnTalentHeartFeedback();
    }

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
                impact.x - 3.0D,
                impact.y - 3.0D,
                impact.z - 3.0D,
                impact.x + 3.0D,
                impact.y + 3.0D,
                impact.z + 3.0D
        );

        for (Monster mob : serverLevel.getEntitiesOfClass(
                Monster.class,
                splash,
                mob -> mob.isAlive()
                        && !(mob instanceof Warden)
                        && !(mob instanceof WitherBoss))) {
            mob.hurt(this.damageSources().mobAttack(this), 4.0F);
        }
    }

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
            if (this.carePackageCheckTicks++ >= 100) {
                this.carePackageCheckTicks = 0;
                ItemStack reward = this.rollCarePackageReward();

                this.carePackageCooldownEndMillis = System.currentTimeMillis() + 600000L;

                if (!reward.isEmpty()) {
                    this.carePackagePending = true;
                    this.carePackagePendingStack = reward;
                    this.carePackageExpireGameTime = this.level().getGameTime() + 600L;

                    ModChat.girlContext(serverPlayer, this.getCompanionName(),
                            "I have something for you.");
                }
            }
        }

        if (this.potionSupportPending) {
            this.tickPotionSupportDelivery(serverPlayer);
        } else if (!this.carePackagePending
                && this.hasActiveSupportTalent(2)
                && this.isOwnedPlayerNearForSupport(serverPlayer)
                && this.isCooldownReady(this.potionSupportCooldownEndMillis)) {
            if (this.potionSupportCheckTicks++ >= 100) {
                this.potionSupportCheckTicks = 0;
                ItemStack potion = this.rollPotionSupportReward();

                if (!potion.isEmpty()) {
                    this.potionSupportCooldownEndMillis = System.currentTimeMillis() + 300000L;
                    this.potionSupportPending = true;
                    this.potionSupportPendingStack = potion;
                    this.potionSupportExpireGameTime = this.level().getGameTime() + 600L;

                    ModChat.girlContext(serverPlayer, this.getCompanionName(),
                            "This could be helpful.");
                }
            }
        }

        this.restoreSupportTradeSession(serverPlayer.getUUID());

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

        if (player.distanceToSqr(this) <= 4.0D) {
            this.dropCarePackageItem(player, this.carePackagePendingStack.copy());
            this.clearCarePackagePending();
        }
    }

    private void clearCarePackagePending() {
        this.carePackagePending = false;
        this.carePackagePendingStack = ItemStack.EMPTY;
        this.carePackageExpireGameTime = 0L;
    }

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

        if (player.distanceToSqr(this) <= 9.0D) {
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

        potion.shoot(delta.x, delta.y + horizontal * 0.20D, delta.z, 0.75F, 1.0F);
        serverLevel.addFreshEntity(potion);
        this.spawnTalentHeartFeedback();
    }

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

        if (session == null || session.menu != menu || session.offers != offers) {
            this.restoreSupportTradeSession(playerId);
            session = new SupportTradeSession(player, menu, offers);
            this.supportTradeSessions.put(playerId, session);
        }

        SweetNegotiatorResult result = this.applySweetNegotiatorDiscounts(session, offers);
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


}
