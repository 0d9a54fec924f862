/*
 * Registers the mod's client-side pieces: a renderer for each of the two entity types, and a key
 * mapping whose presses open the spawn control menu. The outer class handles mod-bus setup events,
 * while the nested KeyInput class uses the default game bus and polls the same static mapping
 * after every client tick. Presses are only counted for the mapping once registerKeyMappings has
 * handed it to the game.
 */
package com.fenranor.girlfriend.client;

import com.fenranor.girlfriend.init.ModEntities;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "girlfriend", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {
    /**
     * H is only the default key. Once the mapping is registered, players can rebind it from the
     * controls list, so code should read the mapping rather than check for H.
     */
    public static final KeyMapping OPEN_SPAWN_MENU = new KeyMapping("key.girlfriend.spawn_menu", InputConstants.KEY_H, "key.categories.girlfriend");

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.GIRLFRIEND.get(), GirlfriendRenderer::new);
        event.registerEntityRenderer(ModEntities.BEST_FRIEND.get(), BestFriendRenderer::new);
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SPAWN_MENU);
    }

    @EventBusSubscriber(modid = "girlfriend", value = Dist.CLIENT)
    public static class KeyInput {
        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // The loop lets several presses counted since the last tick each open the menu once.
            // consumeClick takes one counted click per call and returns false when none are left.
            while (OPEN_SPAWN_MENU.consumeClick()) {
                ClientGuiOpener.openSpawnControlMenu();
            }
        }
    }
}
