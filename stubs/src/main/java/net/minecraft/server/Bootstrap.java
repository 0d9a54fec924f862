// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.server;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;

// Loads the game's own content into the registries before any mod registers its own.
public class Bootstrap {
    public static void bootStrap() {
        Object[] loaded = {SoundEvents.ITEM_BREAK, Blocks.AIR, Items.AIR, MobEffects.HEAL, Potions.HEALING, Attributes.MAX_HEALTH, EntityType.PLAYER};
    }
}
