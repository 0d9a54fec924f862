// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("creative_mode_tab"));

    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = createKey("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = createKey("ingredients");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = createKey("spawn_eggs");

    /**
     * Only three of the game's tabs; combat, food and building tabs, among others, are not here.
     */
    private static final List<ResourceKey<CreativeModeTab>> ALL = List.of(TOOLS_AND_UTILITIES, INGREDIENTS, SPAWN_EGGS);

    private static ResourceKey<CreativeModeTab> createKey(String name) {
        return ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(name));
    }

    // The tabs whose contents the host builds (BuildCreativeModeTabContentsEvent per tab).
    public static List<ResourceKey<CreativeModeTab>> allTabs() {
        return ALL;
    }
}
