// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected PathNavigation navigation;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean aggressive;
    private boolean noAi;
    private boolean persistenceRequired;
    public int ambientSoundTime;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = new GroundPathNavigation(this, level);
        if (level != null && !level.isClientSide()) {
            this.registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    protected void registerGoals() {
    }

    @Override
    protected void serverAiStep() {
        if (noAi) {
            return;
        }
        if (target != null && !target.isAlive()) {
            setTarget(null);
        }
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        lookControl.tick();
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            // The timer resets to a fixed -80 here, and the sound plays at volume and pitch 1.0.
            // The game resets it to minus the mob's ambient sound interval, and plays at the mob's
            // sound volume with a randomised voice pitch.
            ambientSoundTime = -80;
            SoundEvent sound = getAmbientSound();
            if (sound != null) {
                playSound(sound, 1.0F, 1.0F);
            }
        }
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean doHurtTarget(Entity target) {
        // Only the damage is dealt here. The game's melee attack also applies knockback and
        // enchantment effects, which this stub skips.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        MobEffectInstance strength = getEffect(MobEffects.DAMAGE_BOOST);
        if (strength != null) {
            damage += 3.0F * (strength.getAmplifier() + 1);
        }
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) {
            setLastHurtMob(target);
        }
        return hurt;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }
}
