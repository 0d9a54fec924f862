/*
 * Holds the mod's sound events in a deferred register under the girlfriend namespace. The private
 * register(String) helper builds each sound's identifier from its name and registers it under that
 * same path. The public register(IEventBus) attaches the whole register to a bus. Until it is
 * attached and registration has run, none of these suppliers holds a sound event.
 */
package com.fenranor.girlfriend.init;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "girlfriend");

    /**
     * Each name is both the registry path and the sound identifier's path.
     */
    public static final Supplier<SoundEvent> GIRLFRIEND_HI_THERE = register("entity.girlfriend.hi_there");
    public static final Supplier<SoundEvent> GIRLFRIEND_HUH = register("entity.girlfriend.huh");
    public static final Supplier<SoundEvent> GIRLFRIEND_GIGGLE = register("entity.girlfriend.giggle");
    public static final Supplier<SoundEvent> GIRLFRIEND_AMBIENT = register("entity.girlfriend.ambient");
    public static final Supplier<SoundEvent> GIRLFRIEND_HURT = register("entity.girlfriend.hurt");
    public static final Supplier<SoundEvent> GIRLFRIEND_DEATH = register("entity.girlfriend.death");
    public static final Supplier<SoundEvent> GIRLFRIEND_HAPPY = register("entity.girlfriend.happy");
    public static final Supplier<SoundEvent> GIRLFRIEND_SCARED = register("entity.girlfriend.scared");
    public static final Supplier<SoundEvent> GIRLFRIEND_COMBAT = register("entity.girlfriend.combat");
    public static final Supplier<SoundEvent> GIRLFRIEND_FOLLOW = register("entity.girlfriend.follow");

    public static final Supplier<SoundEvent> BEST_FRIEND_HEY = register("entity.best_friend.hey");

    /**
     * The class only holds static members, so it is never instantiated.
     */
    private ModSounds() {}

    private static Supplier<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("girlfriend", name);
        // A variable-range event's audible distance scales with the volume it is played at,
        // instead of being fixed.
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * This overload differs from the private helper only by parameter type; pass the mod event bus
     * here.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
