// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i != 0) {
                out.append(',');
            }
            out.append(data[i]);
        }
        return out.append(']').toString();
    }
}
