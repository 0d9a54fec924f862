// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

// Swords and digging tools: the tier gives the durability and part of the attack damage.
public class TieredItem extends Item {
    private final Tier tier;
    private final float attackDamage;

    // attackDamage: the tool kind's damage on top of the player's own, before the tier's bonus.
    public TieredItem(Tier tier, float attackDamage, Item.Properties properties) {
        super(properties.durability(tier.getUses()));
        this.tier = tier;
        this.attackDamage = attackDamage + tier.getAttackDamageBonus();
    }

    @Override
    public float getAttackDamageBonus() {
        return this.attackDamage;
    }
}
