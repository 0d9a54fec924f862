// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
