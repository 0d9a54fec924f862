// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    // A named mob shows its name when the name is set visible, or while the crosshair is on it.
    @Override
    protected boolean shouldShowName(T entity) {
        return super.shouldShowName(entity) && entity.getCustomName() != null
                && (entity.isCustomNameVisible() || entity == this.entityRenderDispatcher.crosshairPickEntity);
    }
}
