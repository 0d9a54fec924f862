// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A innerModel;
    private final A outerModel;
    private final ModelManager modelManager;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel, ModelManager modelManager) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
        this.modelManager = modelManager;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The pose stack, buffers and light are ignored here, while the game draws each piece with
        // them.
        this.renderArmorPiece(entity, EquipmentSlot.CHEST, this.outerModel);
        this.renderArmorPiece(entity, EquipmentSlot.LEGS, this.innerModel);
        this.renderArmorPiece(entity, EquipmentSlot.FEET, this.outerModel);
        this.renderArmorPiece(entity, EquipmentSlot.HEAD, this.outerModel);
    }

    // The armor model takes the wearer's pose and shows only the parts the slot covers (its texture is not drawn).
    private void renderArmorPiece(T entity, EquipmentSlot slot, A model) {
        ItemStack stack = entity.getItemBySlot(slot);
        if (stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == slot) {
            // The game then renders the model with the armor's layers, dye colour, trim and
            // enchantment glint; this stub stops after posing the model and hiding parts.
            this.getParentModel().copyPropertiesTo(model);
            this.setPartVisibility(model, slot);
        }
    }

    protected void setPartVisibility(A model, EquipmentSlot slot) {
        model.setAllVisible(false);
        if (slot == EquipmentSlot.HEAD) {
            model.head.visible = true;
            model.hat.visible = true;
        } else if (slot == EquipmentSlot.CHEST) {
            model.body.visible = true;
            model.rightArm.visible = true;
            model.leftArm.visible = true;
        } else if (slot == EquipmentSlot.LEGS) {
            model.body.visible = true;
            model.rightLeg.visible = true;
            model.leftLeg.visible = true;
        } else if (slot == EquipmentSlot.FEET) {
            model.rightLeg.visible = true;
            model.leftLeg.visible = true;
        }
    }
}
