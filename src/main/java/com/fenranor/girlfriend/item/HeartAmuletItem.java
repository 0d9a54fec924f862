package com.fenranor.girlfriend.item;

import net.minecraft.world.item.Item;

public class HeartAmuletItem extends Item {
    public HeartAmuletItem(Properties properties) {
        super(properties);
    }
}
