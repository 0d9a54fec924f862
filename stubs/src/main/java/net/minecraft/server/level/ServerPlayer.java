// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final MinecraftServer server;
    private int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel);
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    // A dead player comes back at the world spawn with full health, as after the respawn screen.
    @Override
    protected void tickDeath() {
        System.out.println("[death] " + getName().getString() + " died and respawned");
        dead = false;
        deathTime = 0;
        getActiveEffects().clear();
        setHealth(getMaxHealth());
        ServerLevel overworld = server.overworld();
        // The spot is always column 0,0 of the overworld, while the game respawns at a bed, an
        // anchor or the level's spawn point.
        teleportTo(overworld, 0.5D, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5D);
    }

    // Moves the player (or any entity) to a position, in another dimension if the level differs.
    public void teleportTo(ServerLevel level, double x, double y, double z) {
        changeLevel(this, level);
        teleportTo(x, y, z);
    }

    /**
     * The same entity object moves between levels here, while the game recreates non-player
     * entities in the target level.
     */
    public static void changeLevel(Entity entity, ServerLevel level) {
        if (entity.level() != level) {
            entity.level().removeEntity(entity);
            level.addFreshEntity(entity);
        }
    }
}
