/*
 * Item type that adds no behavior of its own beyond the base Item.
 */
package com.fenranor.girlfriend.item;

import net.minecraft.world.item.Item;

public class HeartBloomItem extends Item {
    public HeartBloomItem(Properties properties) {
        super(properties);
    }
}
