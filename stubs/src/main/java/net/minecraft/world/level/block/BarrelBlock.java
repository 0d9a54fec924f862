// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.block;

public class BarrelBlock extends Block {
    public BarrelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
