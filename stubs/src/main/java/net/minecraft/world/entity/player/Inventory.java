// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

// 36 main slots (0-8 the hotbar), then 4 armor slots (36 feet .. 39 head) and the offhand (40).
public class Inventory {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        if (slot < items.size()) {
            return items.get(slot);
        }
        slot -= items.size();
        return slot < armor.size() ? armor.get(slot) : offhand.get(slot - armor.size());
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) {
            items.set(slot, stack);
            return;
        }
        slot -= items.size();
        if (slot < armor.size()) {
            armor.set(slot, stack);
        } else {
            offhand.set(slot - armor.size(), stack);
        }
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    // Puts the stack into matching stacks first, then into the first empty slot; what is left stays in the stack.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Fills matching stacks from slot 0 on; the game tries the selected slot and the offhand
        // first.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack held = items.get(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                // The whole rest goes into one empty slot even past the stack limit, which the
                // game caps per slot.
                items.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    /**
     * Empty here; the game counts each change.
     */
    public void setChanged() {
    }
}
