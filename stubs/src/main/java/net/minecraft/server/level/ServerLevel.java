// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final PoiManager poiManager = new PoiManager();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private int sleepTicks;
    @Nullable
    private BiConsumer<Entity, Byte> entityEventListener;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    // One server tick: the clock, sleeping through the night, then every entity.
    public void tick() {
        gameTime++;
        dayTime++;
        List<ServerPlayer> players = players();
        // All players must sleep, at night, for 100 ticks of this level's own counter; the game
        // goes by the sleep percentage game rule and each player's sleep timer instead, and it
        // also clears rain.
        if (!players.isEmpty() && players.stream().allMatch(Player::isSleeping) && isNight()) {
            if (++sleepTicks >= 100) {
                dayTime += 24000L - Math.floorMod(dayTime, 24000L);
                players.forEach(ServerPlayer::stopSleeping);
                sleepTicks = 0;
            }
        } else {
            sleepTicks = 0;
        }
        tickEntities();
    }

    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        poiManager.remove(pos);
        PoiTypes.forState(newState).ifPresent(type -> poiManager.add(pos, type));
    }

    public void setEntityEventListener(@Nullable BiConsumer<Entity, Byte> listener) {
        this.entityEventListener = listener;
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        if (entityEventListener != null) {
            entityEventListener.accept(entity, event);
        }
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Only prints a line and returns count, while the game sends a packet to each nearby
        // player and returns how many players it reached.
        System.out.println("[particles] " + particle + " x" + count + " at " + at(x, y, z));
        return count;
    }

    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Source, volume, pitch and the excluded player are ignored; only the sound and its
        // position are announced.
        announceSound(sound, x, y, z);
    }
}
