// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float PI = (float) Math.PI;
    private static final float DEG_TO_RAD = PI / 180.0F;

    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    // The game's walking pose: head look, swinging arms and legs, crouch, attack swing, idle arm bob.
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // This stub has no riding, arm-pose, swimming or fall-flying branches, unlike the game;
        // only head look, walk swing, attack swing, crouch and bob are applied.
        this.head.yRot = netHeadYaw * DEG_TO_RAD;
        this.head.xRot = headPitch * DEG_TO_RAD;
        this.body.yRot = 0.0F;
        this.rightArm.xRot = Mth.cos(limbSwing * 0.6662F + PI) * 2.0F * limbSwingAmount * 0.5F;
        this.leftArm.xRot = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        this.rightArm.yRot = 0.0F;
        this.leftArm.yRot = 0.0F;
        this.rightArm.zRot = 0.0F;
        this.leftArm.zRot = 0.0F;
        this.rightLeg.xRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        this.leftLeg.xRot = Mth.cos(limbSwing * 0.6662F + PI) * 1.4F * limbSwingAmount;
        this.rightLeg.yRot = 0.0F;
        this.leftLeg.yRot = 0.0F;
        this.rightLeg.zRot = 0.0F;
        this.leftLeg.zRot = 0.0F;
        this.setupAttackAnimation();
        this.crouching = entity.isShiftKeyDown();
        // Crouching only tilts the body and arms here, while the game also moves the head, body
        // and leg pivots down and the legs back.
        if (this.crouching) {
            this.body.xRot = 0.5F;
            this.rightArm.xRot += 0.4F;
            this.leftArm.xRot += 0.4F;
        } else {
            this.body.xRot = 0.0F;
        }
        bob(this.rightArm, ageInTicks, 1.0F);
        bob(this.leftArm, ageInTicks, -1.0F);
        this.hat.copyFrom(this.head);
    }

    private void setupAttackAnimation() {
        if (this.attackTime <= 0.0F) {
            return;
        }
        // The right arm always takes the swing in this stub, whereas the game picks the entity's
        // attacking arm and mirrors the swing for the left.
        this.body.yRot = Mth.sin(Mth.sqrt(this.attackTime) * (PI * 2.0F)) * 0.2F;
        this.rightArm.yRot += this.body.yRot;
        this.leftArm.yRot += this.body.yRot;
        this.leftArm.xRot += this.body.yRot;
        float f = 1.0F - this.attackTime;
        f *= f;
        f *= f;
        f = 1.0F - f;
        float swing = Mth.sin(f * PI);
        float lift = Mth.sin(this.attackTime * PI) * -(this.head.xRot - 0.7F) * 0.75F;
        this.rightArm.xRot -= swing * 1.2F + lift;
        this.rightArm.yRot += this.body.yRot * 2.0F;
        this.rightArm.zRot += Mth.sin(this.attackTime * PI) * -0.4F;
    }

    private static void bob(ModelPart arm, float ageInTicks, float direction) {
        arm.zRot += direction * (Mth.cos(ageInTicks * 0.09F) * 0.05F + 0.05F);
        arm.xRot += direction * Mth.sin(ageInTicks * 0.067F) * 0.05F;
    }

    public void copyPropertiesTo(HumanoidModel<T> model) {
        super.copyPropertiesTo(model);
        model.crouching = this.crouching;
        model.head.copyFrom(this.head);
        model.hat.copyFrom(this.hat);
        model.body.copyFrom(this.body);
        model.rightArm.copyFrom(this.rightArm);
        model.leftArm.copyFrom(this.leftArm);
        model.rightLeg.copyFrom(this.rightLeg);
        model.leftLeg.copyFrom(this.leftLeg);
    }

    public void setAllVisible(boolean visible) {
        this.head.visible = visible;
        this.hat.visible = visible;
        this.body.visible = visible;
        this.rightArm.visible = visible;
        this.leftArm.visible = visible;
        this.rightLeg.visible = visible;
        this.leftLeg.visible = visible;
    }
}
