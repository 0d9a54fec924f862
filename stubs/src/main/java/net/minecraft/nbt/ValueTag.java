// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

import java.util.Arrays;

// The plain tags (byte, int, float, double, string, int array) in one class: a type id and its value.
final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    Object value() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return value instanceof int[] array ? new ValueTag(id, array.clone()) : this;
    }

    @Override
    public String getAsString() {
        return value instanceof int[] array ? Arrays.toString(array) : String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag other && id == other.id && Arrays.deepEquals(new Object[] {value}, new Object[] {other.value});
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(new Object[] {value});
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_STRING -> "\"" + value + "\"";
            case TAG_BYTE -> value + "b";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            case TAG_INT_ARRAY -> "[I;" + getAsString().substring(1);
            default -> String.valueOf(value);
        };
    }
}
