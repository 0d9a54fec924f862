// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

// A splash potion: when it lands, every living entity within 4 blocks gets its effects, weaker with distance.
public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity shooter) {
        super(EntityType.POTION, shooter, level);
    }

    @Override
    protected void onHit() {
        PotionContents contents = getItem().get(DataComponents.POTION_CONTENTS);
        if (contents != null) {
            for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0D, 2.0D, 4.0D), LivingEntity::isAlive)) {
                double distanceSqr = distanceToSqr(entity);
                if (distanceSqr >= 16.0D) {
                    continue;
                }
                // The game gives the directly hit entity full strength; here every entity is
                // scaled by distance.
                double scale = 1.0D - Math.sqrt(distanceSqr) / 4.0D;
                for (MobEffectInstance effect : contents.getAllEffects()) {
                    if (effect.getEffect().value().isInstantenous()) {
                        // Instant effects are added as one-tick effects at full strength; the game
                        // applies them at once, scaled by distance.
                        entity.addEffect(new MobEffectInstance(effect.getEffect(), 1, effect.getAmplifier()));
                    } else {
                        int duration = (int) (scale * effect.getDuration() + 0.5D);
                        if (duration > 20) {
                            entity.addEffect(new MobEffectInstance(effect.getEffect(), duration, effect.getAmplifier()));
                        }
                    }
                }
            }
        }
        level().playSound(null, blockPosition(), SoundEvents.SPLASH_POTION_BREAK, SoundSource.NEUTRAL, 1.0F, 1.0F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.INSTANT_EFFECT, getX(), getY(), getZ(), 8, 0.5D, 0.5D, 0.5D, 0.0D);
        }
        discard();
    }
}
