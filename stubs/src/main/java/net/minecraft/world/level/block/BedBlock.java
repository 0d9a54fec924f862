// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.block;

public class BedBlock extends Block {
    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
