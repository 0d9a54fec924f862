/*
 * Player-shaped model for the best friend that adds a punch animation on top of the standard
 * player pose. After the base pose is set, the entity's remaining punch ticks drive extra
 * rotations of the arms, body and head. The outer skin layers are then copied from the moved
 * parts.
 */
package com.fenranor.girlfriend.client;

import com.fenranor.girlfriend.entity.BestFriendEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public class BestFriendModel extends PlayerModel<BestFriendEntity> {
    public BestFriendModel(ModelPart root, boolean slim) {
        super(root, slim);
    }

    @Override
    public void setupAnim(BestFriendEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        int ticks = entity.getPunchAnimationTicks();
        if (ticks > 0) {
            // Progress runs from 0 to 1 as the counter falls from 8 to 0; for example, 4 ticks
            // left gives t = 0.5, where strike peaks at 1. Counters above 8 clamp to t = 0.
            float t = 1.0F - (ticks / 8.0F);
            t = Mth.clamp(t, 0.0F, 1.0F);

            float strike = Mth.sin(t * (float) Math.PI);
            // snap peaks sooner: at t ≈ 0.345 its inner value is 0.5 and snap is 1. From t ≈ 0.69
            // onward the inner value is clamped to 1 and snap falls to 0.
            float snap = Mth.sin(Mth.clamp(t * 1.45F, 0.0F, 1.0F) * (float) Math.PI);

            // Proyección real (swing) + pequeña torsión para que se vea como ataque.
            this.rightArm.xRot -= 1.95F * strike;
            this.rightArm.yRot -= 0.28F * strike;
            this.rightArm.zRot += 0.10F * snap;

            this.body.yRot += 0.18F * strike;
            this.leftArm.xRot += 0.18F * strike;
            this.leftArm.yRot += 0.08F * strike;
            this.head.yRot += 0.05F * strike;
        }

        // The overlay parts must match the final arm, body and leg rotations, including the punch
        // offsets added after super.setupAnim; otherwise the sleeves and jacket stay in the
        // unpunched pose.
        syncOuterLayerParts();
    }

    private void syncOuterLayerParts() {
        this.rightSleeve.copyFrom(this.rightArm);
        this.leftSleeve.copyFrom(this.leftArm);
        this.jacket.copyFrom(this.body);
        this.rightPants.copyFrom(this.rightLeg);
        this.leftPants.copyFrom(this.leftLeg);
    }
}
