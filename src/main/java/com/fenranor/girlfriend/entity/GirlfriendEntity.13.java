package com.fenranor.girlfriend.entity;

import com.fenranor.girlfriend.util.ModChat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public class GirlfriendEntity extends Villager {
    private static final EntityDataAccessor<String> ACTIVE_TASK = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> ACTIVE_TASK_PROGRESS = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> CONVERSATION_MESSAGE = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> HUD_EVENT_COUNTER = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HUD_FRIENDSHIP_DELTA = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> HUD_SHOW_PATIENCE = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> ANGRY_AT_OWNER = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> PATIENCE = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANGRY_TICKS = SynchedEntityData.defineId(GirlfriendEntity.class, EntityDataSerializers.INT);

    public record SierraTask(String id, Item item, int amount, float reward, float cap, String description, String completeMessage) {
        public String itemName() { return new ItemStack(item).getHoverName().getString(); }
    }

    @Nullable private UUID ownerUUID;
    private String ownerName = "";

    private final Set<String> completedTasks = new HashSet<>();

    private boolean angryTalkMessageShown = false;
    private boolean relationshipLockedMessageShown = false;
    private boolean postPatienceBreakupActive = false;
    private boolean postBreakupPushingMessageShown = false;
    private boolean postBreakupRecognizeMessageShown = false;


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


    public boolean isOwnedBy(Player player) {
        return ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    private float getGiftValue(ItemStack stack) {
        if (stack.is(Items.GOLDEN_APPLE)) return 1.5F;
        if (stack.is(Items.DIAMOND)) return 1.0F;
        if (stack.is(Items.EMERALD)) return 0.8F;
        if (stack.is(ItemTags.FLOWERS)) return 0.5F;
        if (stack.get(DataComponents.FOOD) != null) return 0.4F;
        return 0.0F;
    }

    private float giftCap() {
        if (getFriendshipExact() >= 85.0F) return 85.0F;
        return 84.0F;
    }

    public String getActiveTaskId() {
        return entityData.get(ACTIVE_TASK);
    }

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

    private void syncActiveTaskWithCurrentStage(boolean forceAssign) {
        SierraTask active = getActiveTask();
        if (active != null && !isTaskValidForCurrentStage(active)) {
            clearActiveTask();
            setConversationMessage("");
        }
        if ((forceAssign || getActiveTask() == null) && getFriendship() >= 25 && getFriendship() < 100) {
            assignTaskForCurrentStage();
        }
    }

    private void assignTaskForCurrentStage() {
        if (getFriendship() < 25 || getFriendship() >= 100) {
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

        SierraTask selected = available.get(new Random().nextInt(available.size()));

        setActiveTaskId(selected.id);
        setActiveTaskProgress(0);
    }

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
        if (task.id.equals("gateway_dragon_head")) {
            setFriendship(Math.max(before, 85.0F));
        } else if (task.id.equals("gateway_nether_star")) {
            setFriendship(100.0F);
        } else {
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
        entityData.set(PATIENCE, 100);
        entityData.set(ANGRY_TICKS, 0);
        entityData.set(HUD_SHOW_PATIENCE, false);
        angryTalkMessageShown = false;
        setConversationMessage(getCalmMessage());
    }

    private void triggerPatienceHud(int delta) {
        if (level().isClientSide()) return;
        entityData.set(HUD_SHOW_PATIENCE, true);
        entityData.set(HUD_FRIENDSHIP_DELTA, delta);
        entityData.set(HUD_EVENT_COUNTER, entityData.get(HUD_EVENT_COUNTER) + 1);
    }

    private void enterAngryMode() {
        entityData.set(ANGRY_AT_OWNER, true);
        entityData.set(PATIENCE, 100);
        entityData.set(ANGRY_TICKS, 6000);
        angryTalkMessageShown = false;
        triggerPatienceHud(0);
    }

    private void reducePatienceFromHit() {
        int newPatience = Math.max(0, getPatience() - 20);
        entityData.set(PATIENCE, newPatience);
        entityData.set(ANGRY_TICKS, 6000);
        triggerPatienceHud(-20);

        // Running out of patience ends the relationship and drops friendship to 50.
        if (newPatience <= 0) {
            float before = getFriendshipExact();
            setFriendship(50.0F);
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


}
