// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.inventory;

import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final MerchantOffers offers;
    private final int traderLevel;
    private final int traderXp;

    public MerchantMenu(int containerId, MerchantOffers offers, int traderLevel, int traderXp) {
        super(containerId);
        this.offers = offers;
        this.traderLevel = traderLevel;
        this.traderXp = traderXp;
    }

    public MerchantOffers getOffers() {
        return offers;
    }

    public int getTraderLevel() {
        return traderLevel;
    }

    public int getTraderXp() {
        return traderXp;
    }

    /**
     * Fixed true here, as is canRestock; the game takes both from the trader.
     */
    public boolean showProgressBar() {
        return true;
    }

    public boolean canRestock() {
        return true;
    }
}
