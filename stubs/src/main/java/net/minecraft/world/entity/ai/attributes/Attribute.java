// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
