// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
