// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface DefaultedRegistry<T> extends Registry<T> {
    @Override
    ResourceLocation getKey(T value);

    ResourceLocation getDefaultKey();
}
