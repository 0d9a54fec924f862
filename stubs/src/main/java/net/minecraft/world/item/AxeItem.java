// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, float attackDamage, Item.Properties properties) {
        super(tier, attackDamage, properties);
    }
}
