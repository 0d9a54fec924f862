// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
