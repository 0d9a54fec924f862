/*
 * Records, per level, the centers of villages that have been given a companion, as packed BlockPos
 * longs in SavedData. The spawner asks isVillageAlreadyUsedNear before spawning and calls
 * markVillageUsed to record a center; save writes the set as a list of longs and load reads it
 * back.
 */
package com.fenranor.girlfriend.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class VillageCompanionVillageData extends SavedData {
    private static final String DATA_NAME = "girlfriend_used_villages";
    /**
     * Compared squared against 6400 and inclusive, so a stored center exactly 80 blocks away still
     * counts.
     */
    private static final int USED_VILLAGE_RADIUS = 80;

    private final Set<Long> usedVillageCenters = new HashSet<>();

    public static VillageCompanionVillageData get(ServerLevel level) {
        DimensionDataStorage storage = level.getDataStorage();
        return storage.computeIfAbsent(
                new Factory<>(VillageCompanionVillageData::new, VillageCompanionVillageData::load, null),
                DATA_NAME
        );
    }

    public static VillageCompanionVillageData load(CompoundTag tag, HolderLookup.Provider provider) {
        VillageCompanionVillageData data = new VillageCompanionVillageData();
        // getList yields an empty list when the key is missing or holds another type, so a new
        // save starts with no used villages.
        ListTag list = tag.getList("UsedVillages", Tag.TAG_LONG);
        for (int i = 0; i < list.size(); i++) {
            Tag element = list.get(i);
            if (element instanceof LongTag longTag) {
                data.usedVillageCenters.add(longTag.getAsLong());
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (long packed : usedVillageCenters) {
            list.add(LongTag.valueOf(packed));
        }
        tag.put("UsedVillages", list);
        return tag;
    }

    public boolean isVillageAlreadyUsedNear(BlockPos center) {
        for (long packed : usedVillageCenters) {
            BlockPos used = BlockPos.of(packed);
            // distSqr is full 3D: a center 60 blocks east and 60 up gives 3600 + 3600 = 7200,
            // which is over 6400, so it is not a match.
            if (used.distSqr(center) <= (USED_VILLAGE_RADIUS * USED_VILLAGE_RADIUS)) {
                return true;
            }
        }

        return false;
    }

    public void markVillageUsed(BlockPos center) {
        usedVillageCenters.add(center.asLong());
        setDirty();
    }
}
