/*
 * Declares the mod's two companion entity types in a deferred entity-type register under the
 * girlfriend namespace. Both are creature-category mobs with the same hitbox and tracking range.
 * The suppliers yield their types only after the register has been attached to the mod event bus
 * and registration has run.
 */
package com.fenranor.girlfriend.init;

import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "girlfriend");

    /**
     * Width 0.6 and height 1.8 match a player's hitbox. The tracking range of 8 is in chunks.
     */
    public static final Supplier<EntityType<GirlfriendEntity>> GIRLFRIEND =
            ENTITY_TYPES.register("girlfriend",
                    () -> EntityType.Builder.of(GirlfriendEntity::new, MobCategory.CREATURE)
                            .sized(0.6f, 1.8f)
                            .clientTrackingRange(8)
                            .build("girlfriend"));

    /**
     * The registry name and the name passed to build must stay identical for each type.
     */
    public static final Supplier<EntityType<BestFriendEntity>> BEST_FRIEND =
            ENTITY_TYPES.register("best_friend",
                    () -> EntityType.Builder.of(BestFriendEntity::new, MobCategory.CREATURE)
                            .sized(0.6f, 1.8f)
                            .clientTrackingRange(8)
                            .build("best_friend"));
}
