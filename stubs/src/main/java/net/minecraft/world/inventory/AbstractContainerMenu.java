// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    // The game sends the changed slots to the client here; in this stand-in client and server share the stacks.
    public void broadcastChanges() {
    }
}
