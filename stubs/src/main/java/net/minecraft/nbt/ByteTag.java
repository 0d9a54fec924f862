// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return data ? ONE : ZERO;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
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
        return data;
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
        return data + "b";
    }
}
