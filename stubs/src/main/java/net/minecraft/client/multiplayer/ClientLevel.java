// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

// The client's view of a server level: a client copy of each server entity, made by the same entity type,
// sharing its synced data and kept in step (position, rotation, name, flags, equipment; time and rain) every client tick.
public class ClientLevel extends Level {
    private final ServerLevel source;
    private final LocalPlayer player;

    public ClientLevel(ServerLevel source, LocalPlayerFactory playerFactory) {
        super(source.dimension(), true);
        this.source = source;
        this.player = playerFactory.create(this);
        this.player.getEntityData().share(player.getServerPlayer().getEntityData());
        entities.put(player.getId(), player);
        source.setEntityEventListener((entity, event) -> {
            Entity copy = getEntity(entity.getId());
            if (copy != null) {
                copy.handleEntityEvent(event);
            }
        });
    }

    public ServerLevel getSource() {
        return source;
    }

    public LocalPlayer getPlayer() {
        return player;
    }

    /**
     * In the game, entity ticking is a call separate from the level tick; here tick syncs from the
     * server level and then ticks the entities.
     */
    public void tick() {
        sync();
        tickEntities();
    }

    public void sync() {
        gameTime = source.getGameTime();
        dayTime = source.getDayTime();
        raining = source.isRaining();
        Set<Integer> seen = new HashSet<>();
        for (Entity original : source.getAllEntities()) {
            if (original.isRemoved()) {
                continue;
            }
            Entity copy = entities.get(original.getId());
            if (copy == null) {
                copy = original.getType().create(this);
                if (copy == null) {
                    continue;
                }
                copy.setId(original.getId());
                copy.setUUID(original.getUUID());
                copy.getEntityData().share(original.getEntityData());
                copyState(original, copy);
                entities.put(copy.getId(), copy);
                copy.onAddedToLevel();
            } else {
                copyState(original, copy);
            }
            seen.add(original.getId());
        }
        // Stale copies are just dropped from the map, without the removal callbacks the game runs.
        entities.values().removeIf(copy -> !seen.contains(copy.getId()));
    }

    private void copyState(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.setDeltaMovement(from.getDeltaMovement());
        to.setCustomName(from.getCustomName());
        to.setCustomNameVisible(from.isCustomNameVisible());
        to.setInvisible(from.isInvisible());
        to.setShiftKeyDown(from.isShiftKeyDown());
        to.setSprinting(from.isSprinting());
        if (from instanceof LivingEntity living && to instanceof LivingEntity copy) {
            copy.setYHeadRot(living.getYHeadRot());
            copy.hurtTime = living.hurtTime;
            copy.swinging = living.swinging;
            copy.swingTime = living.swingTime;
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (!(copy instanceof Player)) {
                    copy.setItemSlot(slot, living.getItemBySlot(slot).copy());
                }
            }
        }
        if (from instanceof Player serverPlayer && to instanceof Player copy) {
            for (int i = 0; i < serverPlayer.getInventory().getContainerSize(); i++) {
                copy.getInventory().setItem(i, serverPlayer.getInventory().getItem(i).copy());
            }
            copy.getInventory().selected = serverPlayer.getInventory().selected;
        }
    }

    public Iterable<Entity> entitiesForRendering() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player p) {
                players.add(p);
            }
        }
        return players;
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Printed instead of being added to the particle engine as in the game.
        System.out.println("[particle] " + particle + " at " + at(x, y, z));
    }

    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // As in the game, only sounds for the local player pass; they are announced, not played.
        if (except == player) {
            announceSound(sound, x, y, z);
        }
    }

    public interface LocalPlayerFactory {
        LocalPlayer create(ClientLevel level);
    }
}
