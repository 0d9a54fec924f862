// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.resources.model;

// Baked block/item models and atlases in the game; the stand-in loads none, the armor layer only keeps a reference.
public class ModelManager {
}
