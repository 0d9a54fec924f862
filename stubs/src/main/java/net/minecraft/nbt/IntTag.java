// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public IntTag copy() {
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
        return (short) (data & 65535);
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
        return String.valueOf(data);
    }
}
