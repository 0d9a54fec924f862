// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// What a trade asks for: an item and a count (itemStack is that cost as a stack).
public record ItemCost(Holder<Item> item, int count, ItemStack itemStack) {
    public ItemCost(ItemStack stack) {
        this(Holder.direct(stack.getItem()), stack.getCount(), stack.copy());
    }
}
