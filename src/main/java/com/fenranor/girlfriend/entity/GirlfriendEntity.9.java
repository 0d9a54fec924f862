package com.fenranor.girlfriend.entity;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.Vec3;

public class GirlfriendEntity extends Villager {
    private static final EntityDataAccessor<Integer> TALENT_MISSION_COOLDOWN_SECONDS = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TALENTS_UNLOCKED_TOTAL = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TALENT_MISSION_UNLOCK_SNAPSHOT = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TALENT_MISSION_REROLL_SET_INDEX = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TALENT_MISSION_PROGRESS_0 = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TALENT_MISSION_PROGRESS_1 = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TALENT_MISSION_PROGRESS_2 = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TALENT_MISSION_PROGRESS_3 = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private int talentMissionSyncTicks = 0;
    @Nullable private Vec3 talentMissionLastTravelPos = null;
    private int talentMissionTravelTicks = 0;

    private Float getFoodExhaustion(Object foodData) {
        Object value = getFieldValue(foodData, "exhaustionLevel", "exhaustion");
        return value instanceof Number number ? number.floatValue() : null;
    }

    private void setFoodExhaustion(Object foodData, float value) {
        setFieldValue(foodData, value, "exhaustionLevel", "exhaustion");
    }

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

    private Object reflectedListGet(Object object, int index) {
        if (object instanceof List<?> list) return index >= 0 && index < list.size() ? list.get(index) : null;
        return invokeOneArg(object, "get", int.class, index);
    }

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


    public int getTalentsUnlockedTotal() {
        return Math.max(0, Math.min(18, (Integer) entityData.get(TALENTS_UNLOCKED_TOTAL)));
    }

    private void setTalentsUnlockedTotal(int value) {
        entityData.set(TALENTS_UNLOCKED_TOTAL, Math.max(0, Math.min(18, value)));
    }

    public int getTalentMissionUnlockSnapshot() {
        return Math.max(0, Math.min(17, (Integer) entityData.get(TALENT_MISSION_UNLOCK_SNAPSHOT)));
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
        return Math.max(0, Math.min(3, (Integer) entityData.get(TALENT_MISSION_REROLL_SET_INDEX)));
    }

    public int getTalentMissionRerollSetDisplay() {
        return getTalentMissionRerollSetIndex() + 1;
    }

    private void setTalentMissionRerollSetIndex(int value) {
        entityData.set(TALENT_MISSION_REROLL_SET_INDEX, Math.max(0, Math.min(3, value)));
    }

    public boolean areAllTalentMissionRewardsClaimed() {
        return getTalentsUnlockedTotal() >= 18;
    }

    public TalentMissionDefinition getActiveTalentMission(int slot) {
        return TalentMissionDefinition.activeMission(getTalentMissionUnlockSnapshot(), getTalentMissionRerollSetIndex(), slot);
    }

    public int getTalentMissionProgress(int slot) {
        return switch (slot) {
            case 0 -> Math.max(0, (Integer) entityData.get(TALENT_MISSION_PROGRESS_0));
            case 1 -> Math.max(0, (Integer) entityData.get(TALENT_MISSION_PROGRESS_1));
            case 2 -> Math.max(0, (Integer) entityData.get(TALENT_MISSION_PROGRESS_2));
            case 3 -> Math.max(0, (Integer) entityData.get(TALENT_MISSION_PROGRESS_3));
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
        return Math.max(0, (Integer) entityData.get(TALENT_MISSION_COOLDOWN_SECONDS));
    }

    public boolean isTalentMissionCooldownActive() {
        return getTalentMissionCooldownSeconds() > 0;
    }

    public int getTalentMissionWitherTarget() {
        for (int slot = 0; slot < 4; slot++) {
            TalentMissionDefinition mission = getActiveTalentMission(slot);
            if (mission.entityType() == EntityType.WITHER) return mission.target();
        }
        return 3;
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

}
