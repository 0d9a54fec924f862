// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent ITEM_BREAK = register("entity.item.break");
    public static final SoundEvent SPLASH_POTION_BREAK = register("entity.splash_potion.break");

    // Loading this class registers the constants above; BuiltInRegistries calls it.
    public static void bootstrap() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
