// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
