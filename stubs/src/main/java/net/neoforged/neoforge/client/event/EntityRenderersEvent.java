// Stand-in for NeoForge 21.1 written for the girlfriend mod.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    protected EntityRenderersEvent() {
    }

    // Fired on the mod bus; the dispatcher creates the registered renderers before it next renders an entity.
    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers() {
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            EntityRenderers.register(entityType, provider);
        }
    }
}
