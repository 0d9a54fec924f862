// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private BlockPos sleepingPos;
    private float absorptionAmount;
    private float lastHurt;
    private float yHeadRot;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int invulnerableTime;
    public boolean swinging;
    public int swingTime;
    public float attackAnim;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.setHealth(this.getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // Attributes and health

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.unwrapKey().map(Object::toString).orElse("?") + " on " + this);
        }
        return instance.getValue();
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, getMaxHealth())));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    // Ticking

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        updateSwingTime();
        if (level().isClientSide()) {
            return;
        }
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        tickEffects();
        aiStep();
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    protected void aiStep() {
        serverAiStep();
        travel();
    }

    protected void serverAiStep() {
    }

    /**
     * Only gravity of 0.08 and drag apply, with no steering input or speed attribute; ground
     * friction is 0.6, where Minecraft uses the block's friction times 0.91, which is 0.546 for
     * most blocks.
     */
    protected void travel() {
        Vec3 delta = getDeltaMovement();
        move(new Vec3(delta.x, delta.y - 0.08D, delta.z));
        double friction = onGround() ? 0.6D : 0.91D;
        setDeltaMovement(delta.x * friction, onGround() ? 0.0D : (delta.y - 0.08D) * 0.98D, delta.z * friction);
    }

    /**
     * The jump is fixed at 0.42, whereas Minecraft adds jump boost, block jump factors and a
     * sprint push.
     */
    public void jumpFromGround() {
        Vec3 delta = getDeltaMovement();
        setDeltaMovement(delta.x, 0.42D, delta.z);
    }

    /**
     * This stub computes speed from the attribute and the speed effect, whereas Minecraft applies
     * the effect as an attribute modifier; amplifier 0 on a base of 0.25 gives 0.25 × 1.2 = 0.3.
     */
    public float getSpeed() {
        float speed = (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
        MobEffectInstance effect = getEffect(MobEffects.MOVEMENT_SPEED);
        return effect == null ? speed : speed * (1.0F + 0.2F * (effect.getAmplifier() + 1));
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    // Damage and death

    public boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) {
            return false;
        }
        if (isSleeping()) {
            stopSleeping();
        }
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        if (isDeadOrDying()) {
            SoundEvent sound = getDeathSound();
            if (sound != null) {
                playSound(sound, 1.0F, 1.0F);
            }
            die(source);
        } else {
            SoundEvent sound = getHurtSound(source);
            if (sound != null) {
                playSound(sound, 1.0F, 1.0F);
            }
        }
        return true;
    }

    /**
     * Only absorption reduces the damage here; Minecraft also applies armor, enchantment and
     * resistance reductions before health drops.
     */
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float damage = pre.getNewDamage();
        if (damage <= 0.0F) {
            return;
        }
        float absorbed = Math.min(absorptionAmount, damage);
        absorptionAmount -= absorbed;
        damage -= absorbed;
        setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, damage));
    }

    // Landing hurts one point for every block fallen beyond three.
    @Override
    protected void checkFallDamage(float distance) {
        causeFallDamage(distance, 1.0F, damageSources().fall());
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // The safe distance is fixed at three, whereas Minecraft reads it from the safe fall
        // distance attribute; a fall of 5.5 gives ceil(2.5) = 3 damage.
        int damage = (int) Math.ceil((fallDistance - 3.0F) * multiplier);
        return damage > 0 && hurt(source, damage);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        dead = true;
        if (!level().isClientSide()) {
            for (ItemStack stack : getDeathLoot(source)) {
                spawnAtLocation(stack);
            }
            level().broadcastEntityEvent(this, (byte) 3);
        }
    }

    // What this entity drops when it dies.
    protected List<ItemStack> getDeathLoot(DamageSource source) {
        return List.of();
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level().isClientSide()) {
            return null;
        }
        // The item spawns half a block above the feet, whereas Minecraft drops it at the entity's
        // y with no offset by default.
        ItemEntity item = new ItemEntity(level(), getX(), getY() + 0.5D, getZ(), stack);
        item.setPickUpDelay(10);
        level().addFreshEntity(item);
        return item;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity entity) {
        this.lastHurtByMob = entity;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
    }

    // Effects

    public boolean addEffect(MobEffectInstance instance) {
        Holder<MobEffect> effect = instance.getEffect();
        if (effect.value().isInstantenous()) {
            applyInstantEffect(effect, instance.getAmplifier());
            return true;
        }
        // A weaker effect, or an equal one that is no longer, is refused, and a stronger one
        // replaces the old outright, whereas Minecraft merges them and keeps a longer lower level
        // hidden underneath.
        MobEffectInstance old = activeEffects.get(effect);
        if (old != null && (old.getAmplifier() > instance.getAmplifier()
                || old.getAmplifier() == instance.getAmplifier() && old.getDuration() >= instance.getDuration())) {
            return false;
        }
        activeEffects.put(effect, instance);
        if (effect == MobEffects.ABSORPTION) {
            setAbsorptionAmount(Math.max(absorptionAmount, 4.0F * (instance.getAmplifier() + 1)));
        }
        return true;
    }

    /**
     * Only instant health has an effect here; any other instant effect does nothing.
     */
    private void applyInstantEffect(Holder<MobEffect> effect, int amplifier) {
        if (effect == MobEffects.HEAL) {
            heal(4 << amplifier);
        }
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        if (activeEffects.remove(effect) == null) {
            return false;
        }
        if (effect == MobEffects.ABSORPTION) {
            setAbsorptionAmount(0.0F);
        }
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            Holder<MobEffect> effect = instance.getEffect();
            int amplifier = instance.getAmplifier();
            if (effect == MobEffects.REGENERATION && instance.getDuration() % Math.max(1, 50 >> amplifier) == 0) {
                heal(1.0F);
            } else if (effect == MobEffects.POISON && instance.getDuration() % Math.max(1, 25 >> amplifier) == 0 && getHealth() > 1.0F) {
                hurt(damageSources().magic(), 1.0F);
            }
            if (!instance.tick()) {
                removeEffect(effect);
            }
        }
    }

    // Equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }

    protected void updateSwingTime() {
        if (swinging) {
            swingTime++;
            if (swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    // Sight and sleep

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        double distance = from.distanceTo(to);
        if (distance > 128.0D) {
            return false;
        }
        // Points are sampled every quarter block from eye to eye instead of Minecraft's exact ray
        // clip, so a block between samples, such as one clipped only at a corner, can be missed.
        Vec3 step = to.subtract(from).normalize().scale(0.25D);
        Vec3 at = from;
        for (double walked = 0.0D; walked < distance; walked += 0.25D) {
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()) {
                return false;
            }
            at = at.add(step);
        }
        return true;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos pos) {
        this.sleepingPos = pos;
        this.setPos(pos.getX() + 0.5D, pos.getY() + 0.6875D, pos.getZ() + 0.5D);
        this.setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        if (sleepingPos != null) {
            this.setPos(sleepingPos.getX() + 0.5D, sleepingPos.getY() + 1.0D, sleepingPos.getZ() + 0.5D);
        }
        this.sleepingPos = null;
    }

    // Saving

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Active effects are not saved, unlike Minecraft, which stores them with the other living
        // data.
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", absorptionAmount);
        CompoundTag gear = new CompoundTag();
        equipment.forEach((slot, stack) -> {
            if (!stack.isEmpty()) {
                gear.put(slot.name(), stack.save(registryAccess()));
            }
        });
        tag.put("Equipment", gear);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        absorptionAmount = tag.getFloat("AbsorptionAmount");
        CompoundTag gear = tag.getCompound("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (gear.contains(slot.name())) {
                setItemSlot(slot, ItemStack.parseOptional(registryAccess(), gear.getCompound(slot.name())));
            }
        }
    }
}
