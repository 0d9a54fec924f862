// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.effect;

import java.util.Objects;
import net.minecraft.core.Holder;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return this.effect;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getAmplifier() {
        return this.amplifier;
    }

    public boolean isAmbient() {
        return this.ambient;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean showIcon() {
        return this.showIcon;
    }

    public boolean isInfiniteDuration() {
        return this.duration == INFINITE_DURATION;
    }

    private boolean hasRemainingDuration() {
        return this.isInfiniteDuration() || this.duration > 0;
    }

    // One game tick: counts the duration down; false once the effect has run out.
    public boolean tick() {
        // Only counts down; Minecraft's tick also takes the entity and applies the effect's
        // per-tick action to it.
        if (this.hasRemainingDuration() && !this.isInfiniteDuration()) {
            this.duration--;
        }
        return this.hasRemainingDuration();
    }

    public String getDescriptionId() {
        return this.effect.value().getDescriptionId();
    }

    @Override
    public String toString() {
        String duration = this.isInfiniteDuration() ? "infinite" : Integer.toString(this.duration);
        String text = this.amplifier > 0
                ? this.getDescriptionId() + " x " + (this.amplifier + 1) + ", Duration: " + duration
                : this.getDescriptionId() + ", Duration: " + duration;
        if (!this.visible) {
            text = text + ", Particles: false";
        }
        if (!this.showIcon) {
            text = text + ", Show Icon: false";
        }
        return text;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof MobEffectInstance that
                && this.duration == that.duration
                && this.amplifier == that.amplifier
                && this.ambient == that.ambient
                && this.effect.value() == that.effect.value();
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.effect.value(), this.duration, this.amplifier, this.ambient);
    }
}
