// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack mainHand = entity.getMainHandItem();
        ItemStack offHand = entity.getItemInHand(InteractionHand.OFF_HAND);
        if (mainHand.isEmpty() && offHand.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // The main hand is always drawn as the right arm, while the game checks the entity's main
        // arm and swaps sides for left-handed entities.
        this.renderArmWithItem(entity, mainHand, false, poseStack, bufferSource, packedLight);
        this.renderArmWithItem(entity, offHand, true, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    protected void renderArmWithItem(LivingEntity entity, ItemStack stack, boolean leftHand, PoseStack poseStack,
                                     MultiBufferSource bufferSource, int packedLight) {
        if (!stack.isEmpty()) {
            poseStack.pushPose();
            // No move to the hand and no hand rotation are applied first, unlike the game.
            this.itemInHandRenderer.renderItem(entity, stack, leftHand, poseStack, bufferSource, packedLight);
            poseStack.popPose();
        }
    }
}
