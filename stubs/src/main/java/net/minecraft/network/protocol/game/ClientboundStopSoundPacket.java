// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/**
 * Lacks the game's codec and handle method.
 */
public record ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) implements Packet<ClientGamePacketListener> {
    @Override
    public String toString() {
        return "stop sound " + name + " (" + source + ")";
    }
}
