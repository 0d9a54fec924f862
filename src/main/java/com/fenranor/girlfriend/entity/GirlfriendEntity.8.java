package com.fenranor.girlfriend.entity;
import com.fenranor.girlfriend.util.ModChat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class GirlfriendEntity extends Villager {
    private final Map<UUID, SupportTradeSession> supportTradeSessions = new HashMap<>();

    private final Map<UUID, Float> supportLastFoodExhaustion = new HashMap<>();
    private final Map<UUID, Integer> supportLastFoodLevel = new HashMap<>();
    private final Map<UUID, Long> comfortingMealEndGameTime = new HashMap<>();
    private final Map<UUID, Integer> comfortingMealHealTicks = new HashMap<>();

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

    private static class SweetNegotiatorResult {
        boolean changed = false;
        int changedOffers = 0;
        int firstBefore = 0;
        int firstAfter = 0;
        int firstBeforeB = 0;
        int firstAfterB = 0;
        StringBuilder tradeDetails = new StringBuilder();
    }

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

            if (result.tradeDetails.length() < 220) {
                result.tradeDetails
                        .append(" #").append(i + 1)
                        .append(" A ").append(beforeCostA).append("->").append(afterCostA)
                        .append(" B ").append(beforeCostB).append("->").append(afterCostB);
            }
        }

        return result;
    }

    private int wantedSweetNegotiatorSpecialPrice(Object offer, int originalSpecialPrice) {
        int currentCount = getMerchantOfferCostACount(offer);
        int baseCount = getMerchantOfferBaseCostCount(offer);

        int costA = Math.max(baseCount, currentCount);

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

    private boolean applySweetNegotiatorCostBDiscount(SupportTradeSession session, Object offer) {
        Object costB = getMerchantOfferCostBObject(offer);
        int currentCount = getCostObjectCount(costB);

        if (currentCount <= 1) {
            return false;
        }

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

            if (setFieldValueByAssignableType(offer, currentCostB.getClass(), newCostB)) {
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

                if (restored != null && replaceMerchantOfferCostB(entry.getKey(), originalCostB, entry.getValue())) {
                    changed = true;
                }
            }
        }

        if (changed && session.player != null && session.player.containerMenu == session.menu) {
            refreshMerchantTradeScreen(session.player, session.menu, session.offers);
        }
    }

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

        if (previousFood != null && currentFood > previousFood) {
            comfortingMealEndGameTime.put(playerId, level().getGameTime() + 600L);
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

        if (player.getFoodData().getFoodLevel() < 18) {
            return;
        }

        int timer = comfortingMealHealTicks.getOrDefault(playerId, 0) + 1;

        if (timer >= 80) {
            timer = 0;
            player.heal(1.0F);
            player.causeFoodExhaustion(6.0F);
        }

        comfortingMealHealTicks.put(playerId, timer);
    }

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

    private boolean hasSilkTouchText(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        return stack.getEnchantments().toString().toLowerCase().contains("silk_touch");
    }

}
