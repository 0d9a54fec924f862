// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

// The client's connection: a command it sends runs on the server as its player.
public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void sendCommand(String command) {
        System.out.println("[command] /" + command);
        serverPlayer.getServer().getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }
}
