// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    private static final double NAME_TAG_RANGE_SQR = 4096.0D;

    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (this.shouldShowName(entity)) {
            // The plain name is passed here, whereas the game passes the display name.
            this.renderNameTag(entity, entity.getName(), poseStack, bufferSource, packedLight, partialTick);
        }
    }

    protected boolean shouldShowName(T entity) {
        return entity.isCustomNameVisible() && entity.getCustomName() != null;
    }

    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource,
                                 int packedLight, float partialTick) {
        // Nothing is drawn in this stub; the tag is only recorded through noteNameTag, while the
        // game draws it above the entity.
        if (this.entityRenderDispatcher.distanceToSqr(entity) <= NAME_TAG_RANGE_SQR) {
            this.entityRenderDispatcher.noteNameTag(entity, displayName);
        }
    }

    public Font getFont() {
        return this.font;
    }
}
