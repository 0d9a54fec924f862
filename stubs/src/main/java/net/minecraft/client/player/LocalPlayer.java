// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;

// The client's own player: a client copy of its server player, with the connection that sends commands to the server.
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getName().getString());
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(serverPlayer);
        this.setUUID(serverPlayer.getUUID());
        this.setId(serverPlayer.getId());
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    @Override
    public boolean hasPermissions(int level) {
        // This asks the server player directly; Minecraft uses the permission level the server
        // sent.
        return serverPlayer.hasPermissions(level);
    }
}
