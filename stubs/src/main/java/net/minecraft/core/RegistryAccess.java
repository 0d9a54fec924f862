// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
