// Stand-in for NeoForge 21.1 written for the girlfriend mod.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

// Fired on NeoForge.EVENT_BUS by Minecraft.tick().
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
