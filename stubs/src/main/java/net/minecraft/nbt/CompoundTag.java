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

    public void putInt(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public void putLong(String key, long value) {
        tags.put(key, LongTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        tags.put(key, new ValueTag(TAG_FLOAT, value));
    }

    public void putDouble(String key, double value) {
        tags.put(key, new ValueTag(TAG_DOUBLE, value));
    }

    public void putString(String key, String value) {
        tags.put(key, new ValueTag(TAG_STRING, value));
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    // A UUID is stored as four ints, as the game does.
    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    // The number stored under the key, or 0 when there is none or it is not a number.
    private Number number(String key) {
        Tag tag = tags.get(key);
        if (tag instanceof LongTag longTag) {
            return longTag.getAsLong();
        }
        return tag instanceof ValueTag value && value.value() instanceof Number number ? number : 0;
    }

    public int getInt(String key) {
        // Fractional values are cut toward zero here, so -1.5 gives -1, while the game's float and
        // double tags floor them, so -1.5 gives -2; getLong does the same.
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof ValueTag tag && tag.value() instanceof String text ? text : "";
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof ValueTag tag && tag.value() instanceof int[] array && array.length == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArrayTag with length 4, but found " + tags.get(key));
        }
        int[] v = (int[]) ((ValueTag) tags.get(key)).value();
        return new UUID(((long) v[0] << 32) | (v[1] & 0xFFFFFFFFL), ((long) v[2] << 32) | (v[3] & 0xFFFFFFFFL));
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
            // A key outside the simple pattern is wrapped in double quotes with nothing escaped,
            // while the game escapes quotes and backslashes and may choose single quotes.
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : "\"" + key + "\"").append(':').append(tags.get(key));
        }
        return out.append('}').toString();
    }
}
