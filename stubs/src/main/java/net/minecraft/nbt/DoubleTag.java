// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public long getAsLong() {
        return (long) Math.floor(data);
    }

    @Override
    public int getAsInt() {
        return (int) Math.floor(data);
    }

    @Override
    public short getAsShort() {
        return (short) ((int) Math.floor(data) & 65535);
    }

    @Override
    public byte getAsByte() {
        return (byte) ((int) Math.floor(data) & 255);
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public float getAsFloat() {
        return (float) data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
