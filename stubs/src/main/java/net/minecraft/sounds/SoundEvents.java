// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent BARREL_CLOSE = register("block.barrel.close");
    public static final SoundEvent BARREL_OPEN = register("block.barrel.open");
    public static final SoundEvent CHEST_CLOSE = register("block.chest.close");
    public static final SoundEvent CHEST_OPEN = register("block.chest.open");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent GENERIC_DEATH = register("entity.generic.death");
    public static final SoundEvent GENERIC_DRINK = register("entity.generic.drink");
    public static final SoundEvent GENERIC_EAT = register("entity.generic.eat");
    public static final SoundEvent GENERIC_HURT = register("entity.generic.hurt");
    public static final SoundEvent GRASS_BREAK = register("block.grass.break");
    public static final SoundEvent ITEM_BREAK = register("entity.item.break");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("entity.player.attack.strong");
    public static final SoundEvent PLAYER_BURP = register("entity.player.burp");
    public static final SoundEvent PLAYER_DEATH = register("entity.player.death");
    public static final SoundEvent PLAYER_HURT = register("entity.player.hurt");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final SoundEvent SKELETON_AMBIENT = register("entity.skeleton.ambient");
    public static final SoundEvent SKELETON_DEATH = register("entity.skeleton.death");
    public static final SoundEvent SKELETON_HURT = register("entity.skeleton.hurt");
    public static final SoundEvent SPLASH_POTION_BREAK = register("entity.splash_potion.break");
    public static final SoundEvent SPLASH_POTION_THROW = register("entity.splash_potion.throw");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent VILLAGER_AMBIENT = register("entity.villager.ambient");
    public static final SoundEvent VILLAGER_CELEBRATE = register("entity.villager.celebrate");
    public static final SoundEvent VILLAGER_DEATH = register("entity.villager.death");
    public static final SoundEvent VILLAGER_HURT = register("entity.villager.hurt");
    public static final SoundEvent VILLAGER_NO = register("entity.villager.no");
    public static final SoundEvent VILLAGER_TRADE = register("entity.villager.trade");
    public static final SoundEvent VILLAGER_YES = register("entity.villager.yes");
    public static final SoundEvent WOOD_BREAK = register("block.wood.break");
    public static final SoundEvent ZOMBIE_AMBIENT = register("entity.zombie.ambient");
    public static final SoundEvent ZOMBIE_DEATH = register("entity.zombie.death");
    public static final SoundEvent ZOMBIE_HURT = register("entity.zombie.hurt");

    // Loading this class registers the constants above; BuiltInRegistries calls it.
    public static void bootstrap() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
