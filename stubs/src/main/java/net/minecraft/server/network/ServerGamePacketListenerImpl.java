// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerGamePacketListenerImpl(ServerPlayer player) {
        super(player);
    }
}
