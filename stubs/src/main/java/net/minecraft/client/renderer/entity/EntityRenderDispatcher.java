// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

// Creates the registered renderers (again whenever more are registered) and renders entities with them.
// Textures are looked up on the classpath (assets/<namespace>/<path>); a missing one is logged once.
public class EntityRenderDispatcher {
    private final Minecraft minecraft;
    private final ItemInHandRenderer itemInHandRenderer;
    private final EntityModelSet entityModels;
    private final Font font;
    private final ModelManager modelManager = new ModelManager();
    private final Map<ResourceLocation, Boolean> textures = new HashMap<>();
    private final List<String> frameLog = new ArrayList<>();
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private int rendererVersion = -1;
    @Nullable
    public Entity crosshairPickEntity;

    public EntityRenderDispatcher(Minecraft minecraft, ItemInHandRenderer itemInHandRenderer, EntityModelSet entityModels, Font font) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = itemInHandRenderer;
        this.entityModels = entityModels;
        this.font = font;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // The game builds its renderers on resource reload, but here they are rebuilt whenever
        // EntityRenderers.register has run since the last lookup, so a renderer registered later
        // still takes effect.
        if (this.rendererVersion != EntityRenderers.version()) {
            this.rendererVersion = EntityRenderers.version();
            this.renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(
                    this, this.itemInHandRenderer, this.modelManager, this.entityModels, this.font));
        }
        return (EntityRenderer<? super T>) this.renderers.get(entity.getType());
    }

    // Entities whose type has no registered renderer are skipped.
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = this.getRenderer(entity);
        if (renderer == null) {
            return;
        }
        poseStack.pushPose();
        // Only the translation and the renderer's own render run here, unlike the game, which also
        // adds the renderer's offset and draws fire and shadow.
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    public double distanceToSqr(Entity entity) {
        // Distance is measured from the local player, or taken as zero without one, while the game
        // measures from the camera.
        return this.minecraft.player == null ? 0.0D : this.minecraft.player.distanceToSqr(entity);
    }

    public void beginFrame() {
        this.frameLog.clear();
    }

    // What was rendered since beginFrame: "#<id> texture <location>" and "#<id> name tag <name>" lines.
    public List<String> renderedLastFrame() {
        return Collections.unmodifiableList(this.frameLog);
    }

    void bindTexture(Entity entity, ResourceLocation texture) {
        this.textures.computeIfAbsent(texture, EntityRenderDispatcher::findTexture);
        this.frameLog.add("#" + entity.getId() + " texture " + texture);
    }

    void noteNameTag(Entity entity, Component name) {
        this.frameLog.add("#" + entity.getId() + " name tag " + name.getString());
    }

    private static boolean findTexture(ResourceLocation texture) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = EntityRenderDispatcher.class.getClassLoader();
        }
        boolean found = loader.getResource("assets/" + texture.getNamespace() + "/" + texture.getPath()) != null;
        if (!found) {
            System.out.println("Missing texture: " + texture);
        }
        return found;
    }
}
