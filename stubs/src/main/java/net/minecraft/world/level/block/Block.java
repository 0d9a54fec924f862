// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultBlockState;
    // Id of the item the block gives when broken; null means the item with the block's own id.
    @Nullable
    ResourceLocation dropId;
    @Nullable
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultBlockState = new BlockState(this);
    }

    public final BlockState defaultBlockState() {
        return this.defaultBlockState;
    }

    // The item the block gives when broken (ores give their raw item or gem); air when it gives nothing.
    @Override
    public Item asItem() {
        if (this.item == null) {
            Item air = Items.AIR;
            ResourceLocation id = this.dropId != null ? this.dropId : BuiltInRegistries.BLOCK.getKey(this);
            Item found = id == null ? null : BuiltInRegistries.ITEM.get(id);
            this.item = found == null ? air : found;
        }
        return this.item;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
