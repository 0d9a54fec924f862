// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Unlike the game's record, this one has no usingConvertsTo field, and its builder has no fast(),
 * so eating always takes 1.6 seconds.
 */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds,
                             List<FoodProperties.PossibleEffect> effects) {
    private static final float DEFAULT_EAT_SECONDS = 1.6F;

    public record PossibleEffect(MobEffectInstance effect, float probability) {
        @Override
        public MobEffectInstance effect() {
            return new MobEffectInstance(this.effect);
        }
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private float eatSeconds = DEFAULT_EAT_SECONDS;
        private final List<PossibleEffect> effects = new ArrayList<>();

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public Builder alwaysEdible() {
            this.canAlwaysEat = true;
            return this;
        }

        public Builder effect(MobEffectInstance effect, float probability) {
            this.effects.add(new PossibleEffect(effect, probability));
            return this;
        }

        public FoodProperties build() {
            float saturation = this.nutrition * this.saturationModifier * 2.0F;
            return new FoodProperties(this.nutrition, saturation, this.canAlwaysEat, this.eatSeconds, List.copyOf(this.effects));
        }
    }
}
