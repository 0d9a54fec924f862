// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short data;

    private ShortTag(short data) {
        this.data = data;
    }

    public static ShortTag valueOf(short data) {
        return new ShortTag(data);
    }

    @Override
    public byte getId() {
        return TAG_SHORT;
    }

    @Override
    public ShortTag copy() {
        return this;
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public int getAsInt() {
        return data;
    }

    @Override
    public short getAsShort() {
        return data;
    }

    @Override
    public byte getAsByte() {
        return (byte) (data & 255);
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "s";
    }
}
