// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
