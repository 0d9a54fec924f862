// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected NumericTag() {
    }

    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract short getAsShort();

    public abstract byte getAsByte();

    public abstract double getAsDouble();

    public abstract float getAsFloat();

    public abstract Number getAsNumber();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getAsNumber().equals(((NumericTag) o).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
