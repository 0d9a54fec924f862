// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.material;

public class Fluid {
    private final boolean empty;
    private final boolean source;
    private final FluidState defaultFluidState;

    Fluid(boolean empty, boolean source) {
        this.empty = empty;
        this.source = source;
        this.defaultFluidState = new FluidState(this);
    }

    public final FluidState defaultFluidState() {
        return this.defaultFluidState;
    }

    /**
     * Ignores the state and returns one fixed flag per fluid.
     */
    public boolean isSource(FluidState state) {
        return this.source;
    }

    protected boolean isEmpty() {
        return this.empty;
    }
}
