// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() {
        super(0);
    }
}
