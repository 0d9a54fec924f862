// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

// Fields as in the game (the mod reaches some members by reflection): the costs are ItemCost, the result an ItemStack.
public class MerchantOffer {
    private final ItemCost baseCostA;
    private final Optional<ItemCost> costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final boolean rewardExp;
    private int specialPriceDiff;
    private int demand;
    private final float priceMultiplier;
    private final int xp;

    public MerchantOffer(ItemCost baseCostA, Optional<ItemCost> costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.rewardExp = true;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    // costB may be ItemStack.EMPTY for a one-item price.
    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(new ItemCost(costA), costB.isEmpty() ? Optional.empty() : Optional.of(new ItemCost(costB)), result, maxUses, xp, priceMultiplier);
    }

    public ItemStack getBaseCostA() {
        return this.baseCostA.itemStack();
    }

    // The first cost after demand and special price (e.g. Hero of the Village, the mod's Sweet Negotiator), 1..max stack.
    public ItemStack getCostA() {
        return this.baseCostA.itemStack().copyWithCount(this.getModifiedCostCount(this.baseCostA));
    }

    private int getModifiedCostCount(ItemCost cost) {
        int base = cost.count();
        int demandExtra = Math.max(0, (int) Math.floor(base * this.demand * this.priceMultiplier));
        int count = base + demandExtra + this.specialPriceDiff;
        return Math.max(1, Math.min(count, cost.itemStack().getMaxStackSize()));
    }

    public ItemStack getCostB() {
        return this.costB.map(ItemCost::itemStack).orElse(ItemStack.EMPTY);
    }

    public ItemStack getResult() {
        return this.result;
    }

    public int getSpecialPriceDiff() {
        return this.specialPriceDiff;
    }

    public void setSpecialPriceDiff(int specialPriceDiff) {
        this.specialPriceDiff = specialPriceDiff;
    }
}
