// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final ArmorItem.Type type;

    /**
     * Takes no armor material, unlike the game, whose armor items get their defense and toughness
     * from one.
     */
    public ArmorItem(ArmorItem.Type type, Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    public ArmorItem.Type getType() {
        return this.type;
    }

    public EquipmentSlot getEquipmentSlot() {
        return this.type.getSlot();
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11),
        CHESTPLATE(EquipmentSlot.CHEST, 16),
        LEGGINGS(EquipmentSlot.LEGS, 15),
        BOOTS(EquipmentSlot.FEET, 13);

        private final EquipmentSlot slot;
        private final int unitDurability;

        Type(EquipmentSlot slot, int unitDurability) {
            this.slot = slot;
            this.unitDurability = unitDurability;
        }

        public EquipmentSlot getSlot() {
            return this.slot;
        }

        // Durability for a material's multiplier (iron 15, diamond 33).
        public int getDurability(int multiplier) {
            return this.unitDurability * multiplier;
        }
    }
}
