// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.tags;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

// Tag contents are the vanilla 1.21.1 data-pack ones (item ids), with nested tags expanded.
public final class ItemTags {
    /**
     * Tag contents are held in this class here, whereas the game loads them from data packs and
     * ItemTags only declares keys.
     */
    private static final Map<TagKey<Item>, Set<ResourceLocation>> MEMBERS = new HashMap<>();
    private static final String[] TIERS = {"wooden", "stone", "golden", "iron", "diamond", "netherite"};

    public static final TagKey<Item> SWORDS = bind("swords", tiered("sword"));
    public static final TagKey<Item> AXES = bind("axes", tiered("axe"));
    public static final TagKey<Item> PICKAXES = bind("pickaxes", tiered("pickaxe"));
    public static final TagKey<Item> SMALL_FLOWERS = bind("small_flowers",
            "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip", "white_tulip",
            "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower");
    public static final TagKey<Item> FLOWERS = bind("flowers",
            "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip", "white_tulip",
            "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley", "wither_rose", "torchflower",
            "sunflower", "lilac", "peony", "rose_bush", "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea",
            "mangrove_propagule", "cherry_leaves", "pink_petals", "chorus_flower", "spore_blossom");

    private ItemTags() {
    }

    // The item ids in the tag (empty for a tag this stand-in does not know).
    public static Set<ResourceLocation> members(TagKey<Item> tag) {
        return MEMBERS.getOrDefault(tag, Collections.emptySet());
    }

    public static TagKey<Item> create(ResourceLocation location) {
        return TagKey.create(Registries.ITEM, location);
    }

    private static String[] tiered(String tool) {
        String[] ids = new String[TIERS.length];
        for (int i = 0; i < TIERS.length; i++) {
            ids[i] = TIERS[i] + "_" + tool;
        }
        return ids;
    }

    private static TagKey<Item> bind(String name, String... itemIds) {
        TagKey<Item> tag = create(ResourceLocation.withDefaultNamespace(name));
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (String id : itemIds) {
            ids.add(ResourceLocation.withDefaultNamespace(id));
        }
        MEMBERS.put(tag, Collections.unmodifiableSet(ids));
        return tag;
    }
}
