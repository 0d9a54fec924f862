// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractIllager extends Monster {
    protected AbstractIllager(EntityType<? extends AbstractIllager> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean huntsVillagers() {
        return true;
    }
}
