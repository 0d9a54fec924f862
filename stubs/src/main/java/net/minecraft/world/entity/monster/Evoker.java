// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Evoker extends SpellcasterIllager {
    public Evoker(EntityType<? extends Evoker> type, Level level) {
        super(type, level);
    }
}
