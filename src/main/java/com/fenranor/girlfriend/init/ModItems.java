/*
 * Registers the mod's four items through a deferred item register under the girlfriend namespace.
 * The heart amulet is limited to one per stack and the heart bloom to sixteen. Two spawn eggs,
 * each with its own base and spot colours, point at the companion entity types from ModEntities.
 */
package com.fenranor.girlfriend.init;

import com.fenranor.girlfriend.item.HeartAmuletItem;
import com.fenranor.girlfriend.item.HeartBloomItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("girlfriend");

    public static final DeferredItem<Item> HEART_AMULET =
            ITEMS.register("heart_amulet",
                    () -> new HeartAmuletItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> HEART_BLOOM =
            ITEMS.register("heart_bloom",
                    () -> new HeartBloomItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<Item> GIRLFRIEND_SPAWN_EGG =
            ITEMS.register("girlfriend_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.GIRLFRIEND,
                            0xF3A6C8,
                            0xFFFFFF,
                            new Item.Properties()));

    public static final DeferredItem<Item> BEST_FRIEND_SPAWN_EGG =
            ITEMS.register("best_friend_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.BEST_FRIEND,
                            0x2B3038,
                            0xBFD0FF,
                            new Item.Properties()));
}
