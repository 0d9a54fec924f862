/*
 * Draws the best friend with the wide-arm player model, a held-item layer and one of twelve skins
 * picked by the entity's skin id. The id is clamped into the texture array, so out-of-range values
 * show the first or last skin instead of throwing.
 */
package com.fenranor.girlfriend.client;

import com.fenranor.girlfriend.GirlfriendMod;
import com.fenranor.girlfriend.entity.BestFriendEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class BestFriendRenderer extends MobRenderer<BestFriendEntity, BestFriendModel> {
    /**
     * Indexed by skin id, so order matters: index n must hold best_friend_n.png for each stored id
     * to keep its look. The length of 12 sets the valid range to 0..11.
     */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[]{
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_0.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_1.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_2.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_3.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_4.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_5.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_6.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_7.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_8.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_9.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_10.png"),
            ResourceLocation.fromNamespaceAndPath(GirlfriendMod.MODID, "textures/entity/best_friend/best_friend_11.png")
    };

    public BestFriendRenderer(EntityRendererProvider.Context context) {
        // slim=false pairs the classic-arm model with ModelLayers.PLAYER; 0.5f is the shadow
        // radius.
        super(context, new BestFriendModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        // Draws whatever the entity holds in its hands on top of the model.
        this.addLayer(new ItemInHandLayer(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(BestFriendEntity entity) {
        // Clamps the id into 0..11: an id of -3 gives 0, 15 gives 11, and 5 stays 5.
        int id = Math.max(0, Math.min(TEXTURES.length - 1, entity.getSkinId()));
        return TEXTURES[id];
    }
}
