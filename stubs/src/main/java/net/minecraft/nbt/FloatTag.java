// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public long getAsLong() {
        return (long) data;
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
        return data;
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
