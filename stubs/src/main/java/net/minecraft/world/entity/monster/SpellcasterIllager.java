// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends AbstractIllager {
    protected SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) {
        super(type, level);
    }
}
