// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.monster;

import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean huntsVillagers() {
        return true;
    }

    @Override
    protected List<ItemStack> getDeathLoot(DamageSource source) {
        // Only rotten flesh here; the game's zombies also rarely drop iron, carrots or potatoes.
        return List.of(new ItemStack(Items.ROTTEN_FLESH, random.nextInt(3)));
    }
}
