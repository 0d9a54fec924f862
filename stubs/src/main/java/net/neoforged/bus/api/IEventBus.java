// Stand-in for NeoForge 21.1 written for the girlfriend mod.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Registers a Class's static, or an object's instance, {@link SubscribeEvent} methods. */
    void register(Object target);

    /** The event type is read from the lambda or method reference. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> T post(T event);
}
