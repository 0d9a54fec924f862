// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

// Bakes the part trees of the layers the mod uses, with the game's pivots for the humanoid and player meshes.
public class EntityModelSet {
    /**
     * Only the player and four player-armor layers are known; each part is bare, with a pivot and
     * no cubes, while the game bakes any registered layer definition.
     */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.PLAYER)) {
            return player(false);
        }
        if (layer.equals(ModelLayers.PLAYER_SLIM)) {
            return player(true);
        }
        if (layer.equals(ModelLayers.PLAYER_INNER_ARMOR) || layer.equals(ModelLayers.PLAYER_OUTER_ARMOR)
                || layer.equals(ModelLayers.PLAYER_SLIM_INNER_ARMOR) || layer.equals(ModelLayers.PLAYER_SLIM_OUTER_ARMOR)) {
            return new ModelPart(humanoid(2.0F));
        }
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    private static Map<String, ModelPart> humanoid(float armY) {
        Map<String, ModelPart> parts = new HashMap<>();
        parts.put("head", part(0.0F, 0.0F));
        parts.put("hat", part(0.0F, 0.0F));
        parts.put("body", part(0.0F, 0.0F));
        parts.put("right_arm", part(-5.0F, armY));
        parts.put("left_arm", part(5.0F, armY));
        parts.put("right_leg", part(-1.9F, 12.0F));
        parts.put("left_leg", part(1.9F, 12.0F));
        return parts;
    }

    private static ModelPart player(boolean slim) {
        float armY = slim ? 2.5F : 2.0F;
        Map<String, ModelPart> parts = humanoid(armY);
        parts.put("ear", part(0.0F, 0.0F));
        parts.put("cloak", part(0.0F, 0.0F));
        parts.put("right_sleeve", part(-5.0F, armY));
        parts.put("left_sleeve", part(5.0F, armY));
        parts.put("right_pants", part(-1.9F, 12.0F));
        parts.put("left_pants", part(1.9F, 12.0F));
        parts.put("jacket", part(0.0F, 0.0F));
        return new ModelPart(parts);
    }

    private static ModelPart part(float x, float y) {
        ModelPart part = new ModelPart(Map.of());
        part.setPos(x, y, 0.0F);
        return part;
    }
}
