// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.ai.village.poi;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Predicate<BlockState> matchingStates, int maxTickets, int validRange) {
    public boolean is(BlockState state) {
        return matchingStates.test(state);
    }
}
