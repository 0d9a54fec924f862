// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

// A level's saved data by name; save() writes the dirty ones to their stored tags, from which computeIfAbsent loads again.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> stored = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = stored.get(name);
            data = tag != null ? factory.deserializer().apply(tag.getCompound("data"), RegistryAccess.EMPTY) : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag tag = new CompoundTag();
                tag.put("data", data.save(new CompoundTag(), RegistryAccess.EMPTY));
                stored.put(name, tag);
                data.setDirty(false);
            }
        });
    }

    // Forgets the loaded data, as when the world is closed; the stored tags stay.
    public void unload() {
        cache.clear();
    }
}
