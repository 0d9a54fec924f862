// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(true, false);
    public static final Fluid WATER = new Fluid(false, true);
}
