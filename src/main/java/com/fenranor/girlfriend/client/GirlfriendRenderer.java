/*
 * Draws girlfriend entities with the slim player model, held items, armor and one of ten named
 * skins picked by skin id. While the entity reports mining-hidden, neither its body nor its
 * nameplate is drawn. A public static flag, when set, also hides the nameplate for every
 * girlfriend.
 */
package com.fenranor.girlfriend.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenranor.girlfriend.GirlfriendMod;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class GirlfriendRenderer extends MobRenderer<GirlfriendEntity, GirlfriendModel> {
    /**
     * Global and mutable, so it affects every renderer call. Whoever sets it must clear it again,
     * or all girlfriend nameplates stay hidden.
     */
    public static boolean SUPPRESS_PREVIEW_NAMEPLATE = false;

    /**
     * Default skin, used for skin id 0 and for any id without its own case below.
     */
    private static final ResourceLocation SIERRA = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/girlfriend.png");
    private static final ResourceLocation LUNA = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/luna.png");
    private static final ResourceLocation MIA = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/mia.png");
    private static final ResourceLocation SOFIA = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/sofia.png");
    private static final ResourceLocation EMMA = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/emma.png");
    private static final ResourceLocation VALENTINA = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/valentina.png");
    private static final ResourceLocation CAMILA = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/camila.png");
    private static final ResourceLocation ISABELLA = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/isabella.png");
    private static final ResourceLocation AVA = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/ava.png");
    private static final ResourceLocation ZOE = ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/zoe.png");

    public GirlfriendRenderer(EntityRendererProvider.Context context) {
        // slim=true with PLAYER_SLIM gives the thinner arms, and the armor models below use the
        // matching slim armor layers.
        super(context, new GirlfriendModel(context.bakeLayer(ModelLayers.PLAYER_SLIM), true), 0.5f);
        this.addLayer(new ItemInHandLayer(this, context.getItemInHandRenderer()));
        // Separate inner and outer armor models let leggings sit on a tighter layer than the other
        // armor slots.
        this.addLayer(new HumanoidArmorLayer(
                this,
                new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_SLIM_INNER_ARMOR)),
                new HumanoidModel(context.bakeLayer(ModelLayers.PLAYER_SLIM_OUTER_ARMOR)),
                context.getModelManager()
        ));
    }

    @Override
    public void render(GirlfriendEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Returning before super.render skips the model and every layer for this frame, including
        // held items and armor.
        if (entity.isMiningHidden()) {
            return;
        }
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected boolean shouldShowName(GirlfriendEntity entity) {
        // Each of the three conditions can suppress the nameplate: the entity being mining-hidden,
        // the preview flag, or the normal name rules in super.
        return !entity.isMiningHidden() && !SUPPRESS_PREVIEW_NAMEPLATE && super.shouldShowName(entity);
    }

    @Override
    public ResourceLocation getTextureLocation(GirlfriendEntity entity) {
        // Ids 1 to 9 map to named skins; 0, negative ids and anything above 9 fall to SIERRA, so
        // an id of 12 renders girlfriend.png.
        return switch (entity.getSkinId()) {
            case 1 -> LUNA;
            case 2 -> MIA;
            case 3 -> SOFIA;
            case 4 -> EMMA;
            case 5 -> VALENTINA;
            case 6 -> CAMILA;
            case 7 -> ISABELLA;
            case 8 -> AVA;
            case 9 -> ZOE;
            default -> SIERRA;
        };
    }
}
