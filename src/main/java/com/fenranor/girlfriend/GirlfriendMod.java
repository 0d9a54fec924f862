/*
 * Mod entry point that NeoForge constructs with the mod event bus; it connects the other classes
 * to both event buses. The item, entity type and sound registers are attached first. Mod-bus
 * listeners then fill creative tabs and attach attribute sets. Game-bus listeners hook up
 * commands, village companion spawning and talent mission tracking. The only state is the mod id
 * constant.
 */
package com.fenranor.girlfriend;

import com.fenranor.girlfriend.command.GirlfriendCommands;
import com.fenranor.girlfriend.entity.BestFriendEntity;
import com.fenranor.girlfriend.entity.GirlfriendEntity;
import com.fenranor.girlfriend.event.TalentMissionEvents;
import com.fenranor.girlfriend.init.ModEntities;
import com.fenranor.girlfriend.init.ModItems;
import com.fenranor.girlfriend.init.ModSounds;
import com.fenranor.girlfriend.world.VillageCompanionSpawner;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@Mod(GirlfriendMod.MODID)
public class GirlfriendMod {
    public static final String MODID = "girlfriend";

    public GirlfriendMod(IEventBus modEventBus) {
        // Registers are attached to the mod bus during construction so they are in place before
        // the registry events fire; attaching them later would leave these items, entities and
        // sounds unregistered.
        ModItems.ITEMS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModSounds.register(modEventBus);

        // Creative tab contents and attribute creation are mod-bus lifecycle events, so these
        // listeners go on modEventBus rather than NeoForge.EVENT_BUS.
        modEventBus.addListener(this::addCreativeItems);
        modEventBus.addListener(this::registerAttributes);

        // Command registration, ticks, deaths, damage and block interaction fire on the global
        // game bus. TalentMissionEvents takes one listener for each event type it tracks.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(VillageCompanionSpawner::onServerTick);
        NeoForge.EVENT_BUS.addListener(TalentMissionEvents::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(TalentMissionEvents::onLivingDamagePre);
        NeoForge.EVENT_BUS.addListener(TalentMissionEvents::onLivingDamagePost);
        NeoForge.EVENT_BUS.addListener(TalentMissionEvents::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(TalentMissionEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(TalentMissionEvents::onServerTick);
    }

    /**
     * Fires once per creative tab, and the key checks route each item to a single tab; for
     * example, both spawn eggs appear only under spawn eggs.
     */
    private void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModItems.HEART_AMULET.get());
        }
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(ModItems.HEART_BLOOM.get());
        }
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(ModItems.GIRLFRIEND_SPAWN_EGG.get());
            event.accept(ModItems.BEST_FRIEND_SPAWN_EGG.get());
        }
    }

    /**
     * Each custom entity type needs an attribute set here before its living entities can be
     * created; the builders come from each entity class's static createAttributes.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.GIRLFRIEND.get(), GirlfriendEntity.createAttributes().build());
        event.put(ModEntities.BEST_FRIEND.get(), BestFriendEntity.createAttributes().build());
    }

    private void registerCommands(RegisterCommandsEvent event) {
        GirlfriendCommands.register(event.getDispatcher());
    }
}
