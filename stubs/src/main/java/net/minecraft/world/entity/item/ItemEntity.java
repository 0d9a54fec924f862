// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// A dropped stack: it falls, is picked up by a player who stands on it, and despawns after 5 minutes.
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        this.setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int delay) {
        this.pickupDelay = delay;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        Vec3 delta = getDeltaMovement();
        move(new Vec3(delta.x, delta.y - 0.04D, delta.z));
        setDeltaMovement(onGround() ? new Vec3(delta.x * 0.588D, 0.0D, delta.z * 0.588D) : new Vec3(delta.x * 0.98D, (delta.y - 0.04D) * 0.98D, delta.z * 0.98D));
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (++age >= 6000 || item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay == 0) {
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0D, 0.5D, 1.0D), Player::isAlive)) {
                int before = item.getCount();
                Item kind = item.getItem();
                player.getInventory().add(item);
                if (item.getCount() < before) {
                    // Each pickup is printed to standard output, which the game does not do.
                    System.out.println("[pickup] " + player.getName().getString() + " picked up " + (before - item.getCount()) + " " + kind);
                }
                if (item.isEmpty()) {
                    discard();
                    return;
                }
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.isEmpty()) {
            tag.put("Item", item.save(registryAccess()));
        }
        // This stub writes these as int tags; the game writes Age and PickupDelay as shorts and
        // also saves Health.
        tag.putInt("PickupDelay", pickupDelay);
        tag.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
        pickupDelay = tag.getInt("PickupDelay");
        age = tag.getInt("Age");
    }
}
