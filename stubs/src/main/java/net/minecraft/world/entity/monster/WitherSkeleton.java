// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.monster;

import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class WitherSkeleton extends AbstractSkeleton {
    public WitherSkeleton(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
    }

    @Override
    protected List<ItemStack> getDeathLoot(DamageSource source) {
        // Never drops a wither skeleton skull, which the game drops rarely on a player kill.
        return List.of(new ItemStack(Items.COAL, random.nextInt(2)), new ItemStack(Items.BONE, random.nextInt(3)));
    }
}
