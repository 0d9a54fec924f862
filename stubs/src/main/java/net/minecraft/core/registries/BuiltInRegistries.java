// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;

// Registries start empty; the owners of items, blocks, entity types, effects... register into them from their own classes.
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(Registries.ROOT);
    public static final DefaultedRegistry<Item> ITEM = create(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    public static final DefaultedRegistry<Block> BLOCK = create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    /**
     * Entity types get no default key in this stub, while the game's entity type registry is a
     * defaulted one that falls back to the pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, null);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, null);
    public static final Registry<Potion> POTION = create(Registries.POTION, null);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, null);
    public static final Registry<PoiType> POINT_OF_INTEREST_TYPE = create(Registries.POINT_OF_INTEREST_TYPE, null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);

    static {
        // Vanilla's bootstrap fills these two of this package's registries up front.
        SoundEvents.bootstrap();
        ParticleTypes.bootstrap();
    }

    private BuiltInRegistries() {
    }

    private static <T> MappedRegistry<T> create(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultKey);
        Registry.register(REGISTRY, key.location(), registry);
        return registry;
    }
}
