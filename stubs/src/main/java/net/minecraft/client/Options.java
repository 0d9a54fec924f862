// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client;

// Only the key mappings: RegisterKeyMappingsEvent adds the mod's mappings here, as NeoForge does.
public class Options {
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
