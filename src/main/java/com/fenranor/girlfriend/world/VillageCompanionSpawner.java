/*
 * Every 200 server ticks, onServerTick visits each level whose spawn flag is on and runs
 * trySpawnNearPlayerVillage for each non-spectator player. That method takes a village from home
 * POIs near the player and requires live villagers near its center. It stops if
 * VillageCompanionVillageData holds a nearby center or a companion is already homed near it.
 * Otherwise it finds a standing spot near a bed or the center, spawns a companion with a random
 * profile and the center as home, and records the center as used.
 */
package com.fenranor.girlfriend.world;

import com.fenranor.girlfriend.entity.GirlfriendEntity;
import com.fenranor.girlfriend.init.ModEntities;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class VillageCompanionSpawner {
    private static final int CHECK_INTERVAL_TICKS = 200;
    private static final int POI_SCAN_RADIUS = 48;
    private static final int SPAWN_SEARCH_RADIUS = 9;
    private static final int EXISTING_SCAN_RADIUS = 80;
    private static final int VANILLA_VILLAGER_SCAN_RADIUS = 64;
    private static final int MIN_BEDS_FOR_VILLAGE = 2;

    private VillageCompanionSpawner() {
    }

    public static boolean isNaturalCompanionSpawningEnabled(ServerLevel level) {
        return VillageCompanionSpawnSettingsData.get(level).isNaturalCompanionSpawningEnabled();
    }

    public static void setNaturalCompanionSpawningEnabled(ServerLevel level, boolean enabled) {
        VillageCompanionSpawnSettingsData.get(level).setNaturalCompanionSpawningEnabled(enabled);
    }

    public static String getNaturalSpawnStatusText(ServerLevel level) {
        return isNaturalCompanionSpawningEnabled(level) ? "ON" : "OFF";
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // Uses the server-wide tick count, so all levels are checked on the same ticks: 0, 200,
        // 400 and so on.
        if (event.getServer().getTickCount() % CHECK_INTERVAL_TICKS != 0) {
            return;
        }

        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (!isNaturalCompanionSpawningEnabled(level)) {
                continue;
            }

            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) {
                    continue;
                }

                trySpawnNearPlayerVillage(level, player);
            }
        }
    }

    private static void trySpawnNearPlayerVillage(ServerLevel level, ServerPlayer player) {
        BlockPos playerPos = player.blockPosition();
        Optional<VillageInfo> village = findVillageInfo(level, playerPos);
        if (village.isEmpty()) {
            return;
        }

        VillageInfo info = village.get();
        if (!hasVanillaVillagersNear(level, info.center())) {
            return;
        }

        VillageCompanionVillageData data = VillageCompanionVillageData.get(level);
        if (data.isVillageAlreadyUsedNear(info.center())) {
            return;
        }

        // A companion whose home lies within 48 blocks of this center claims the village;
        // recording the center lets later passes stop at the saved-set check.
        if (hasCompanionForVillage(level, info.center())) {
            data.markVillageUsed(info.center());
            return;
        }

        Optional<BlockPos> spawnPos = findSafeSpawnPos(level, info.beds(), info.center());
        if (spawnPos.isEmpty()) {
            return;
        }

        GirlfriendEntity companion = ModEntities.GIRLFRIEND.get().create(level);
        if (companion == null) {
            return;
        }

        BlockPos pos = spawnPos.get();
        // Adding 0.5 puts the entity in the middle of the block; yaw is random in 0 to 360 degrees
        // and pitch is level.
        companion.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        companion.setRandomCompanionProfile(new Random(level.getRandom().nextLong()));
        companion.setHomeVillage(info.center());
        data.markVillageUsed(info.center());
        level.addFreshEntity(companion);
    }

    private static Optional<VillageInfo> findVillageInfo(ServerLevel level, BlockPos around) {
        // Home POIs count whether claimed or not; sorting by distance to the player and capping at
        // 32 keeps the nearest beds, which also sets the order spawn spots are tried in.
        List<BlockPos> beds = level.getPoiManager()
                .getInRange(holder -> holder.is(PoiTypes.HOME), around, POI_SCAN_RADIUS, PoiManager.Occupancy.ANY)
                .map(PoiRecord::getPos)
                .sorted(Comparator.comparingDouble(pos -> pos.distSqr(around)))
                .limit(32)
                .toList();

        if (beds.size() < MIN_BEDS_FOR_VILLAGE) {
            return Optional.empty();
        }

        // Sums are long so many large coordinates cannot overflow int; the division truncates
        // toward zero, so beds at x = -3 and x = -4 give -7 / 2 = -3.
        long x = 0;
        long y = 0;
        long z = 0;
        for (BlockPos bed : beds) {
            x += bed.getX();
            y += bed.getY();
            z += bed.getZ();
        }

        BlockPos center = new BlockPos((int) (x / beds.size()), (int) (y / beds.size()), (int) (z / beds.size()));
        return Optional.of(new VillageInfo(center, beds));
    }

    private static boolean hasCompanionForVillage(ServerLevel level, BlockPos center) {
        // new AABB(center) is the single block, so inflating by 80 gives a 161-block cube around
        // it.
        AABB scan = new AABB(center).inflate(EXISTING_SCAN_RADIUS);
        return !level.getEntitiesOfClass(GirlfriendEntity.class, scan, companion -> {
            if (!companion.hasHomeVillage()) {
                return false;
            }

            // Only companions with a home count, and the squared test against 48 × 48 = 2304 is
            // strict, so a home exactly 48 blocks away does not belong to this village.
            return companion.getHomeVillagePos().distSqr(center) < (POI_SCAN_RADIUS * POI_SCAN_RADIUS);
        }).isEmpty();
    }

    private static boolean hasVanillaVillagersNear(ServerLevel level, BlockPos center) {
        AABB scan = new AABB(center).inflate(VANILLA_VILLAGER_SCAN_RADIUS);
        return !level.getEntitiesOfClass(Villager.class, scan, Villager::isAlive).isEmpty();
    }

    private static Optional<BlockPos> findSafeSpawnPos(ServerLevel level, List<BlockPos> beds, BlockPos center) {
        // Beds are tried nearest-to-player first with radius 9; only if none gives a spot does the
        // search widen to 17 around the center.
        for (BlockPos bed : beds) {
            Optional<BlockPos> nearBed = findSafeSpawnAround(level, bed, SPAWN_SEARCH_RADIUS);
            if (nearBed.isPresent()) {
                return nearBed;
            }
        }

        return findSafeSpawnAround(level, center, 17);
    }

    // Searches outward in square rings around the origin, checking a few blocks above and below each column.
    private static Optional<BlockPos> findSafeSpawnAround(ServerLevel level, BlockPos origin, int radius) {
        // r starts at 1, so the origin column itself is skipped; ring r has 8r columns, so radius
        // 9 tries up to 360 columns, each at 8 heights.
        for (int r = 1; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) != r && Math.abs(dz) != r) {
                        continue;
                    }

                    BlockPos base = origin.offset(dx, 0, dz);
                    // Runs from 3 above down to 4 below, so the highest valid spot in a column
                    // wins.
                    for (int dy = 3; dy >= -4; dy--) {
                        BlockPos pos = base.offset(0, dy, 0);
                        if (isSafeStandingPos(level, pos)) {
                            return Optional.of(pos.immutable());
                        }
                    }
                }
            }
        }

        return Optional.empty();
    }

    private static boolean isSafeStandingPos(ServerLevel level, BlockPos pos) {
        if (!level.getWorldBorder().isWithinBounds(pos)) {
            return false;
        }

        if (!level.getBlockState(pos).isAir()) {
            return false;
        }

        if (!level.getBlockState(pos.above()).isAir()) {
            return false;
        }

        if (level.getBlockState(pos.below()).isAir()) {
            return false;
        }

        // Source fluids at the feet or below are rejected; a flowing fluid below still passes,
        // since it is not air.
        return !level.getFluidState(pos).isSource() && !level.getFluidState(pos.below()).isSource();
    }

    private record VillageInfo(BlockPos center, List<BlockPos> beds) {
    }
}
