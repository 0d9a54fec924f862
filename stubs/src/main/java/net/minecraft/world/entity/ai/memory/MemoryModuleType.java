// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.PositionTracker;

/**
 * Only six memory types exist here, far fewer than the game registers.
 */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<GlobalPos> HOME = new MemoryModuleType<>("home");
    public static final MemoryModuleType<LivingEntity> INTERACTION_TARGET = new MemoryModuleType<>("interaction_target");
    public static final MemoryModuleType<Long> LAST_SLEPT = new MemoryModuleType<>("last_slept");
    public static final MemoryModuleType<Long> LAST_WOKEN = new MemoryModuleType<>("last_woken");
    public static final MemoryModuleType<PositionTracker> LOOK_TARGET = new MemoryModuleType<>("look_target");
    public static final MemoryModuleType<WalkTarget> WALK_TARGET = new MemoryModuleType<>("walk_target");

    private final String name;

    private MemoryModuleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
