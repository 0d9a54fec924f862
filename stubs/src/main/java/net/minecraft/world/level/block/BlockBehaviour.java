// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean hasCollision;
    private final boolean isAir;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.hasCollision = properties.hasCollision;
        this.isAir = properties.isAir;
    }

    // A full cube for solid blocks, nothing for air, water, flowers and powder snow.
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Any colliding block is a full cube here, while the game returns the block's own shape,
        // so partial blocks are lower or smaller there.
        return this.hasCollision ? Shapes.block() : Shapes.empty();
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean isAir;

        public static BlockBehaviour.Properties of() {
            return new BlockBehaviour.Properties();
        }

        public BlockBehaviour.Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        public BlockBehaviour.Properties air() {
            this.isAir = true;
            return this;
        }
    }

    public abstract static class BlockStateBase {
        private final Block owner;

        protected BlockStateBase(Block owner) {
            this.owner = owner;
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return this.owner;
        }

        public boolean is(Block block) {
            return this.owner == block;
        }

        public boolean isAir() {
            return ((BlockBehaviour) this.owner).isAir;
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return this.owner.getCollisionShape(this.asState(), level, pos);
        }

        public FluidState getFluidState() {
            return this.owner.getFluidState(this.asState());
        }

        @Override
        public String toString() {
            return this.owner.toString();
        }
    }
}
