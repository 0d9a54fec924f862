// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid owner;

    FluidState(Fluid owner) {
        this.owner = owner;
    }

    public Fluid getType() {
        return this.owner;
    }

    public boolean isEmpty() {
        return this.owner.isEmpty();
    }

    public boolean isSource() {
        return this.owner.isSource(this);
    }
}
