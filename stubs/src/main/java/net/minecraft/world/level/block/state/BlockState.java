// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BlockBehaviour;

// Blocks here have no properties, so each block has one state.
public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner) {
        super(owner);
    }

    @Override
    protected BlockState asState() {
        return this;
    }
}
