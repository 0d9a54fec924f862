// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

// Only named through ResourceKey<CreativeModeTab>; the tabs are the keys in CreativeModeTabs.
public class CreativeModeTab {
}
