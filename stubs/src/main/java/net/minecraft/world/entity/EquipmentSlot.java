// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity;

/**
 * Lacks Minecraft's BODY slot and ANIMAL_ARMOR type for animal armor.
 */
public enum EquipmentSlot {
    MAINHAND(Type.HAND, 0),
    OFFHAND(Type.HAND, 1),
    FEET(Type.HUMANOID_ARMOR, 0),
    LEGS(Type.HUMANOID_ARMOR, 1),
    CHEST(Type.HUMANOID_ARMOR, 2),
    HEAD(Type.HUMANOID_ARMOR, 3);

    private final Type type;
    private final int index;

    EquipmentSlot(Type type, int index) {
        this.type = type;
        this.index = index;
    }

    public Type getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public enum Type {
        HAND,
        HUMANOID_ARMOR
    }
}
