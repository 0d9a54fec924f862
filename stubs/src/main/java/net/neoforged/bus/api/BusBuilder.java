// Stand-in for NeoForge 21.1 written for the girlfriend mod.
package net.neoforged.bus.api;

import net.neoforged.bus.EventBus;

public interface BusBuilder {
    static BusBuilder builder() {
        return EventBus::new;
    }

    IEventBus build();
}
