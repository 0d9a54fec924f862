// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    private final Minecraft minecraft;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    // The game draws the item model at the hand; the stand-in has no item models to draw.
    public void renderItem(LivingEntity entity, ItemStack stack, boolean leftHand, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLight) {
    }
}
