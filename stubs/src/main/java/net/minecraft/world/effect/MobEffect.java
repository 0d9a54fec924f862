// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.effect;

import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    @Nullable
    private String descriptionId;

    public MobEffect(MobEffectCategory category) {
        this(category, 0xFFFFFF);
    }

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return this.category;
    }

    public int getColor() {
        return this.color;
    }

    public boolean isBeneficial() {
        return this.category == MobEffectCategory.BENEFICIAL;
    }

    public boolean isInstantenous() {
        return false;
    }

    public String getDescriptionId() {
        if (this.descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
            this.descriptionId = id == null ? "effect.unregistered_sadface" : "effect." + id.getNamespace() + "." + id.getPath();
        }
        return this.descriptionId;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return id == null ? "[unregistered effect]" : id.toString();
    }
}
