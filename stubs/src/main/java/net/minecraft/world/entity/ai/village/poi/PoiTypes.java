// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.entity.ai.village.poi;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;

public class PoiTypes {
    public static final ResourceKey<PoiType> HOME = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.withDefaultNamespace("home"));

    private static final List<Holder<PoiType>> TYPES = List.of(
            new Holder.Reference<>(HOME, new PoiType(state -> state.getBlock() instanceof BedBlock, 1, 1)));

    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return TYPES.stream().filter(type -> type.value().is(state)).findFirst();
    }
}
