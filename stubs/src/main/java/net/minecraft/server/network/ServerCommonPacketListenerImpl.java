// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public abstract class ServerCommonPacketListenerImpl {
    protected final ServerPlayer player;

    protected ServerCommonPacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    // The client of this stand-in shares the server's memory, so a packet is only logged.
    public void send(Packet<?> packet) {
        System.out.println("[packet to " + player.getName().getString() + "] " + packet);
    }
}
