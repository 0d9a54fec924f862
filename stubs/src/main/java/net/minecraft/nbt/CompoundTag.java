// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new HashMap<>());
    }

    protected CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Nullable
    public Tag put(String key, Tag value) {
        if (value == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    public void putByte(String key, byte value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putShort(String key, short value) {
        tags.put(key, ShortTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, FloatTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, DoubleTag.valueOf(value));
    }

    public void putString(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, ByteTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void putUUID(String key, UUID value) {
        tags.put(key, NbtUtils.createUUID(value));
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        int actual = getTagType(key);
        if (actual == type) {
            return true;
        }
        return type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    @Nullable
    private NumericTag numeric(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag : null;
    }

    public byte getByte(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0 : tag.getAsByte();
    }

    public short getShort(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0 : tag.getAsShort();
    }

    public int getInt(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0 : tag.getAsInt();
    }

    public long getLong(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0L : tag.getAsLong();
    }

    public float getFloat(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0.0F : tag.getAsFloat();
    }

    public double getDouble(String key) {
        NumericTag tag = numeric(key);
        return tag == null ? 0.0 : tag.getAsDouble();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag tag && tag.size() == 4;
    }

    public UUID getUUID(String key) {
        return NbtUtils.loadUUID(get(key));
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public CompoundTag merge(CompoundTag other) {
        for (String key : other.tags.keySet()) {
            Tag tag = other.tags.get(key);
            if (tag instanceof CompoundTag compound && tags.get(key) instanceof CompoundTag mine) {
                mine.merge(compound);
            } else {
                put(key, tag.copy());
            }
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copied = new HashMap<>();
        tags.forEach((key, tag) -> copied.put(key, tag.copy()));
        return new CompoundTag(copied);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder out = new StringBuilder("{");
        for (String key : keys) {
            if (out.length() != 1) {
                out.append(',');
            }
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key)).append(':').append(tags.get(key));
        }
        return out.append('}').toString();
    }
}
