// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    protected FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.1D);
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public float getEyeHeight() {
        // Always standing height; the game's eye height follows the pose and is lower when
        // sneaking.
        return 1.62F;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            foodData.tick(this);
            cooldowns.tick();
        }
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Ignores the source; the game still lets sources that bypass invulnerability through.
        return abilities.invulnerable;
    }

    public boolean isCreative() {
        // Read from the abilities here; the game asks the player's game mode.
        return abilities.instabuild;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) {
            foodData.addExhaustion(exhaustion);
        }
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Printed to standard output; the game sends it to the player's screen.
        System.out.println("[" + (overlay ? "actionbar" : "chat") + " to " + name + "] " + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    // Throws the stack in front of the player as an item entity.
    public ItemEntity drop(ItemStack stack, boolean traceItem) {
        if (stack.isEmpty()) {
            return null;
        }
        // Throws along the yaw with no spread, and traceItem is unused; the game also aims by
        // pitch, adds random spread and records the thrower when traceItem is set.
        Vec3 look = getLookAngle();
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(look.x * 0.3D, 0.1D, look.z * 0.3D);
        level().addFreshEntity(item);
        return item;
    }

    // Right-clicking an entity: the entity's own interaction first, then the held item's.
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) {
            return result;
        }
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && entity instanceof LivingEntity living) {
            return stack.getItem().interactLivingEntity(stack, this, living, hand);
        }
        return InteractionResult.PASS;
    }

    // Left-clicking an entity: hits it with the attack damage and the held weapon's damage.
    public void attack(Entity target) {
        // A flat hit with no attack-cooldown scaling, critical hits, knockback or sweep, all of
        // which the game applies.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + getMainHandItem().getItem().getAttackDamageBonus();
        swing(InteractionHand.MAIN_HAND);
        if (target.hurt(damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
            causeFoodExhaustion(0.1F);
        }
    }
}
