// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);
}
