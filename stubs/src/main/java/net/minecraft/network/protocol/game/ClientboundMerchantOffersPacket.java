// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * Lacks the game's stream codec and handle method.
 */
public record ClientboundMerchantOffersPacket(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp,
                                              boolean showProgress, boolean canRestock) implements Packet<ClientGamePacketListener> {
    @Override
    public String toString() {
        return "merchant offers for menu " + containerId + ": " + offers;
    }
}
