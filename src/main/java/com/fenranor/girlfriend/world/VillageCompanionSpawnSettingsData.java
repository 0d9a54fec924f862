/*
 * Keeps one per-level on/off flag for natural companion spawning in the level's
 * DimensionDataStorage. get returns the stored or newly created instance, load and save move the
 * flag to and from NBT, and the setter marks the data dirty only on a real change.
 */
package com.fenranor.girlfriend.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class VillageCompanionSpawnSettingsData extends SavedData {
    /**
     * Renaming it leaves flags saved under the old name unread.
     */
    private static final String DATA_NAME = "girlfriend_spawn_settings";
    private static final boolean DEFAULT_NATURAL_SPAWN_ENABLED = true;

    private boolean naturalCompanionSpawningEnabled = DEFAULT_NATURAL_SPAWN_ENABLED;

    public static VillageCompanionSpawnSettingsData get(ServerLevel level) {
        DimensionDataStorage storage = level.getDataStorage();
        // Reuses the instance already held, else runs load on saved NBT, else the constructor with
        // the default; the null means no data-fixer type.
        return storage.computeIfAbsent(
                new Factory<>(VillageCompanionSpawnSettingsData::new, VillageCompanionSpawnSettingsData::load, null),
                DATA_NAME
        );
    }

    public static VillageCompanionSpawnSettingsData load(CompoundTag tag, HolderLookup.Provider provider) {
        VillageCompanionSpawnSettingsData data = new VillageCompanionSpawnSettingsData();
        // Without the key the default true stays, so spawning starts on.
        if (tag.contains("NaturalCompanionSpawningEnabled")) {
            data.naturalCompanionSpawningEnabled = tag.getBoolean("NaturalCompanionSpawningEnabled");
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.putBoolean("NaturalCompanionSpawningEnabled", naturalCompanionSpawningEnabled);
        return tag;
    }

    public boolean isNaturalCompanionSpawningEnabled() {
        return naturalCompanionSpawningEnabled;
    }

    public void setNaturalCompanionSpawningEnabled(boolean enabled) {
        if (naturalCompanionSpawningEnabled != enabled) {
            naturalCompanionSpawningEnabled = enabled;
            setDirty();
        }
    }
}
