// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

public class SplashPotionItem extends ThrowablePotionItem {
    public SplashPotionItem(Item.Properties properties) {
        super(properties);
    }
}
