// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    // Limb swing per entity, advanced once per entity tick from its horizontal movement as the game's walk animation is.
    private final Map<LivingEntity, WalkState> walks = new WeakHashMap<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return this.layers.add(layer);
    }

    @Override
    public M getModel() {
        return this.model;
    }

    // Poses the model from the entity's walk, age and attack swing, binds its texture, renders each layer, then the name tag.
    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // The raw attack value is used with no partial-tick blending, unlike the game, which
        // interpolates it.
        this.model.attackTime = entity.attackAnim;
        WalkState walk = this.walks.computeIfAbsent(entity, e -> new WalkState(e.getX(), e.getZ(), e.tickCount));
        walk.update(entity);
        float ageInTicks = entity.tickCount + partialTicks;
        float limbSwing = walk.position;
        float limbSwingAmount = Math.min(1.0F, walk.speed);
        // Head look stays at zero in this stub, whereas the game takes yaw and pitch from the
        // entity's head and body rotation.
        float netHeadYaw = 0.0F;
        float headPitch = 0.0F;
        this.model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTicks);
        this.model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        this.entityRenderDispatcher.bindTexture(entity, this.getTextureLocation(entity));
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : this.layers) {
                layer.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    // Within 64 blocks (32 when sneaking) and not the local player.
    @Override
    protected boolean shouldShowName(T entity) {
        double range = entity.isShiftKeyDown() ? 32.0D : 64.0D;
        // Team visibility, invisibility, riders and the hidden-HUD option are not checked here,
        // and the local player stands in for the game's camera entity.
        return this.entityRenderDispatcher.distanceToSqr(entity) < range * range && entity != Minecraft.getInstance().player;
    }

    private static final class WalkState {
        private double x;
        private double z;
        private int tick;
        private float position;
        private float speed;

        private WalkState(double x, double z, int tick) {
            this.x = x;
            this.z = z;
            this.tick = tick;
        }

        private void update(LivingEntity entity) {
            if (entity.tickCount == this.tick) {
                return;
            }
            int ticks = Math.max(1, entity.tickCount - this.tick);
            double dx = entity.getX() - this.x;
            double dz = entity.getZ() - this.z;
            float target = Math.min((float) Math.sqrt(dx * dx + dz * dz) / ticks * 4.0F, 1.0F);
            for (int i = 0; i < Math.min(ticks, 20); i++) {
                this.speed += (target - this.speed) * 0.4F;
                this.position += this.speed;
            }
            this.x = entity.getX();
            this.z = entity.getZ();
            this.tick = entity.tickCount;
        }
    }
}
