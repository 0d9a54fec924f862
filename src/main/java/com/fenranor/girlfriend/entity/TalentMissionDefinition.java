/*
 * Holds a fixed, ordered catalogue of partner missions, each a record with a goal type, a numeric
 * target, at most one referenced game object, and a display name, icon text and colour. The static
 * activeMission overloads turn three small integers (an unlocked-talent snapshot, a reroll set
 * index and a slot) into a position in that catalogue. The list order decides which mission is
 * picked; the id strings play no part in the lookup. tierForUnlocked and setStepForUnlocked derive
 * 1-based display numbers from the same snapshot. progressText formats a progress value against
 * one mission's own target. Every lookup clamps its inputs, so an out-of-range argument lands on a
 * boundary entry instead of throwing.
 */
package com.fenranor.girlfriend.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Immutable value for one mission. type decides which of the three nullable components means
 * anything. The factories below fill entityType for kills, item for deliveries and dimension for
 * dimension entries, and leave all three null for travel, nights and sleep missions. target is the
 * count that progressText treats as completion, and its unit depends on type: kills, items,
 * blocks, nights, or 1 for a dimension entry. The canonical constructor is public, so this null
 * pattern holds only for instances built through those factories.
 */
public record TalentMissionDefinition(
        String id,
        String name,
        String icon,
        int iconColor,
        TalentMissionType type,
        int target,
        @Nullable EntityType<?> entityType,
        @Nullable Item item,
        @Nullable ResourceKey<Level> dimension
) {

    /**
     * Number of distinct snapshot values the lookups accept. Inputs are clamped to
     * 0..MAX_TALENTS-1, that is 0..17, so a snapshot of 18 or more resolves exactly like 17.
     */
    public static final int MAX_TALENTS = 18;
    /**
     * Equals MAX_TALENTS / SETS_PER_TIER (18 / 3 = 6), the highest value tierForUnlocked can
     * return. No arithmetic in this file reads it, so changing only one of those values leaves it
     * out of step.
     */
    public static final int TIER_COUNT = 6;
    /**
     * Missions in one set. slot is clamped to 0..3 and is the innermost, stride-1 term of the
     * index formula in activeMission.
     */
    public static final int MISSIONS_PER_SET = 4;
    /**
     * Number of consecutive snapshot values that share a tier. tierForUnlocked divides by it and
     * setStepForUnlocked takes the remainder, so snapshots 0, 1 and 2 are tier 1 steps 1, 2 and 3,
     * and snapshot 3 starts tier 2.
     */
    public static final int SETS_PER_TIER = 3;
    /**
     * Alternative sets per step. rerollSetIndex is clamped to 0..3 and each set is
     * MISSIONS_PER_SET entries long, so reroll 2 starts 8 entries into a step's block.
     */
    public static final int REROLL_SETS_PER_STEP = 4;
    /**
     * One block of missions for each possible snapshot, so block k serves a snapshot of k talents,
     * with k from 0 to 17.
     */
    public static final int MISSION_STEPS = MAX_TALENTS;
    /**
     * Distance between step blocks in MISSIONS: 4 sets × 4 missions = 16. Step 1 therefore starts
     * at index 16 and step 17 at index 272.
     */
    public static final int MISSIONS_PER_STEP = REROLL_SETS_PER_STEP * MISSIONS_PER_SET;
    /**
     * 3 steps × 16 = 48 entries per tier, matching the way tierForUnlocked groups three snapshots.
     * Tier t (1-based) covers indices 48*(t-1) through 48*t-1; for example, tier 2 is 48..95.
     */
    public static final int MISSIONS_PER_TIER = SETS_PER_TIER * MISSIONS_PER_STEP;
    /**
     * 18 × 16 = 288, the list length the index formula is sized for. The largest index
     * activeMission can compute is 17*16 + 3*4 + 3 = 287, the last entry.
     */
    public static final int TOTAL_MISSIONS = MISSION_STEPS * MISSIONS_PER_STEP;
    /**
     * Colour constants passed as iconColor by the table below. Only the factory calls in this file
     * use them, which is why they stay private.
     */
    private static final int PINK = 0xFFFF82CD;
    private static final int RED = 0xFFFF6B6B;
    private static final int GOLD = 0xFFFFC04D;
    private static final int BLUE = 0xFF58C9FF;
    private static final int GREEN = 0xFF7CFF9A;
    private static final int PURPLE = 0xFFC884F0;
    private static final int CYAN = 0xFF1FE6D4;
    private static final int WHITE = 0xFFEEDCFF;

    /**
     * Position is the contract here. activeMission reads the entry at unlocked*16 + reroll*4 +
     * slot, so inserting, removing or reordering one line moves every later mission to another
     * step, set or slot. The 288 entries, matching TOTAL_MISSIONS, run in 18 blocks of 16, each
     * block split into four sets of four. The sNN and rM parts of each id mirror that position,
     * and the set tagged r1 sits at reroll index 0. Nothing here parses ids, so an id that
     * disagrees with its position goes unnoticed. List.of builds an unmodifiable list and rejects
     * null elements while the class initialises.
     */
    public static final List<TalentMissionDefinition> MISSIONS = List.of(
            kill("s01_r1_zombies", "Kill 15 Zombies", "\u2620", GREEN, 15, EntityType.ZOMBIE),
            kill("s01_r1_skeletons", "Kill 10 Skeletons", "\u2620", WHITE, 10, EntityType.SKELETON),
            item("s01_r1_iron", "Bring 16 Iron Ingots", "\u25a3", BLUE, 16, Items.IRON_INGOT),
            item("s01_r1_diamonds", "Bring 4 Diamonds", "\u25c6", CYAN, 4, Items.DIAMOND),
            kill("s01_r2_spiders", "Kill 10 Spiders", "\u2620", PURPLE, 10, EntityType.SPIDER),
            kill("s01_r2_creepers", "Kill 6 Creepers", "\u2620", GREEN, 6, EntityType.CREEPER),
            item("s01_r2_coal", "Bring 32 Coal", "\u25a3", WHITE, 32, Items.COAL),
            item("s01_r2_bread", "Bring 16 Bread", "\u271a", GOLD, 16, Items.BREAD),
            kill("s01_r3_husks", "Kill 10 Husks", "\u2620", GOLD, 10, EntityType.HUSK),
            kill("s01_r3_drowned", "Kill 8 Drowned", "\u2620", BLUE, 8, EntityType.DROWNED),
            item("s01_r3_copper", "Bring 32 Copper Ingots", "\u25a3", GOLD, 32, Items.COPPER_INGOT),
            travel("s01_r3_travel_500", "Travel 500 blocks with Partner", "\u27a4", PINK, 500),
            nights("s01_r4_night", "Survive 1 night near Partner", "\u263e", BLUE, 1),
            sleep("s01_r4_sleep", "Sleep in a bed near Partner", "\u262f", PINK, 1),
            item("s01_r4_beef", "Bring 16 Cooked Beef", "\u271a", GOLD, 16, Items.COOKED_BEEF),
            item("s01_r4_logs", "Bring 32 Oak Logs", "\u25a3", GREEN, 32, Items.OAK_LOG),
            kill("s02_r1_zombies", "Kill 18 Zombies", "\u2620", GREEN, 18, EntityType.ZOMBIE),
            kill("s02_r1_skeletons", "Kill 12 Skeletons", "\u2620", WHITE, 12, EntityType.SKELETON),
            item("s02_r1_gold", "Bring 8 Gold Ingots", "\u25a3", GOLD, 8, Items.GOLD_INGOT),
            item("s02_r1_redstone", "Bring 32 Redstone Dust", "\u2726", RED, 32, Items.REDSTONE),
            kill("s02_r2_slimes", "Kill 8 Slimes", "\u2620", GREEN, 8, EntityType.SLIME),
            kill("s02_r2_witches", "Kill 3 Witches", "\u2620", PURPLE, 3, EntityType.WITCH),
            item("s02_r2_lapis", "Bring 32 Lapis Lazuli", "\u25c6", BLUE, 32, Items.LAPIS_LAZULI),
            item("s02_r2_apples", "Bring 8 Apples", "\u271a", RED, 8, Items.APPLE),
            kill("s02_r3_creepers", "Kill 8 Creepers", "\u2620", GREEN, 8, EntityType.CREEPER),
            kill("s02_r3_spiders", "Kill 14 Spiders", "\u2620", PURPLE, 14, EntityType.SPIDER),
            item("s02_r3_shield", "Bring 1 Shield", "\u25a3", WHITE, 1, Items.SHIELD),
            travel("s02_r3_travel_700", "Travel 700 blocks with Partner", "\u27a4", PINK, 700),
            nights("s02_r4_nights", "Survive 2 nights near Partner", "\u263e", BLUE, 2),
            item("s02_r4_fish", "Bring 16 Cooked Cod", "\u271a", BLUE, 16, Items.COOKED_COD),
            item("s02_r4_bow", "Bring 1 Bow", "\u27a4", WHITE, 1, Items.BOW),
            item("s02_r4_arrows", "Bring 24 Arrows", "\u27a4", WHITE, 24, Items.ARROW),
            kill("s03_r1_zombies", "Kill 25 Zombies", "\u2620", GREEN, 25, EntityType.ZOMBIE),
            kill("s03_r1_skeletons", "Kill 18 Skeletons", "\u2620", WHITE, 18, EntityType.SKELETON),
            item("s03_r1_iron", "Bring 32 Iron Ingots", "\u25a3", BLUE, 32, Items.IRON_INGOT),
            item("s03_r1_diamonds", "Bring 8 Diamonds", "\u25c6", CYAN, 8, Items.DIAMOND),
            kill("s03_r2_endermen", "Kill 4 Endermen", "\u2620", PURPLE, 4, EntityType.ENDERMAN),
            kill("s03_r2_phantoms", "Kill 4 Phantoms", "\u2620", BLUE, 4, EntityType.PHANTOM),
            item("s03_r2_emeralds", "Bring 16 Emeralds", "\u25c6", GREEN, 16, Items.EMERALD),
            item("s03_r2_gcarrots", "Bring 8 Golden Carrots", "\u271a", GOLD, 8, Items.GOLDEN_CARROT),
            kill("s03_r3_pillagers", "Kill 10 Pillagers", "\u2620", RED, 10, EntityType.PILLAGER),
            kill("s03_r3_drowned", "Kill 15 Drowned", "\u2620", BLUE, 15, EntityType.DROWNED),
            item("s03_r3_honey", "Bring 8 Honey Bottles", "\u271a", GOLD, 8, Items.HONEY_BOTTLE),
            travel("s03_r3_travel_1000", "Travel 1000 blocks with Partner", "\u27a4", PINK, 1000),
            nights("s03_r4_nights", "Survive 3 nights near Partner", "\u263e", BLUE, 3),
            item("s03_r4_enderpearls", "Bring 6 Ender Pearls", "\u25ce", PURPLE, 6, Items.ENDER_PEARL),
            item("s03_r4_obsidian", "Bring 16 Obsidian", "\u25a3", PURPLE, 16, Items.OBSIDIAN),
            item("s03_r4_torch", "Bring 64 Torches", "\u2726", GOLD, 64, Items.TORCH),
            kill("s04_r1_zombies", "Kill 30 Zombies", "\u2620", GREEN, 30, EntityType.ZOMBIE),
            kill("s04_r1_skeletons", "Kill 20 Skeletons", "\u2620", WHITE, 20, EntityType.SKELETON),
            kill("s04_r1_creepers", "Kill 10 Creepers", "\u2620", GREEN, 10, EntityType.CREEPER),
            item("s04_r1_diamonds", "Bring 16 Diamonds", "\u25c6", CYAN, 16, Items.DIAMOND),
            kill("s04_r2_endermen", "Kill 8 Endermen", "\u2620", PURPLE, 8, EntityType.ENDERMAN),
            item("s04_r2_emeralds", "Bring 32 Emeralds", "\u25c6", GREEN, 32, Items.EMERALD),
            item("s04_r2_iron", "Bring 64 Iron Ingots", "\u25a3", BLUE, 64, Items.IRON_INGOT),
            item("s04_r2_gcarrots", "Bring 16 Golden Carrots", "\u271a", GOLD, 16, Items.GOLDEN_CARROT),
            kill("s04_r3_pillagers", "Kill 15 Pillagers", "\u2620", RED, 15, EntityType.PILLAGER),
            kill("s04_r3_witches", "Kill 5 Witches", "\u2620", PURPLE, 5, EntityType.WITCH),
            item("s04_r3_crossbow", "Bring 1 Crossbow", "\u27a4", WHITE, 1, Items.CROSSBOW),
            travel("s04_r3_travel_1200", "Travel 1200 blocks with Partner", "\u27a4", PINK, 1200),
            nights("s04_r4_nights", "Survive 3 nights near Partner", "\u263e", BLUE, 3),
            item("s04_r4_honey", "Bring 12 Honey Bottles", "\u271a", GOLD, 12, Items.HONEY_BOTTLE),
            item("s04_r4_arrows", "Bring 32 Arrows", "\u27a4", WHITE, 32, Items.ARROW),
            item("s04_r4_name_tag", "Bring 1 Name Tag", "\u2726", PINK, 1, Items.NAME_TAG),
            kill("s05_r1_husks", "Kill 25 Husks", "\u2620", GOLD, 25, EntityType.HUSK),
            kill("s05_r1_strays", "Kill 15 Strays", "\u2620", BLUE, 15, EntityType.STRAY),
            item("s05_r1_gold", "Bring 32 Gold Ingots", "\u25a3", GOLD, 32, Items.GOLD_INGOT),
            item("s05_r1_redstone", "Bring 64 Redstone Dust", "\u2726", RED, 64, Items.REDSTONE),
            kill("s05_r2_slimes", "Kill 16 Slimes", "\u2620", GREEN, 16, EntityType.SLIME),
            kill("s05_r2_spiders", "Kill 24 Spiders", "\u2620", PURPLE, 24, EntityType.SPIDER),
            item("s05_r2_slime", "Bring 16 Slimeballs", "\u25ce", GREEN, 16, Items.SLIME_BALL),
            item("s05_r2_lapis", "Bring 64 Lapis Lazuli", "\u25c6", BLUE, 64, Items.LAPIS_LAZULI),
            kill("s05_r3_guardians", "Kill 8 Guardians", "\u2620", CYAN, 8, EntityType.GUARDIAN),
            kill("s05_r3_drowned", "Kill 25 Drowned", "\u2620", BLUE, 25, EntityType.DROWNED),
            item("s05_r3_prismarine", "Bring 32 Prismarine Shards", "\u25c6", CYAN, 32, Items.PRISMARINE_SHARD),
            travel("s05_r3_travel_1500", "Travel 1500 blocks with Partner", "\u27a4", PINK, 1500),
            nights("s05_r4_nights", "Survive 4 nights near Partner", "\u263e", BLUE, 4),
            item("s05_r4_milk", "Bring 8 Milk Buckets", "\u271a", WHITE, 8, Items.MILK_BUCKET),
            item("s05_r4_books", "Bring 16 Books", "\u25a3", PINK, 16, Items.BOOK),
            item("s05_r4_enchant", "Bring 1 Enchanting Table", "\u2726", PURPLE, 1, Items.ENCHANTING_TABLE),
            kill("s06_r1_endermen", "Kill 12 Endermen", "\u2620", PURPLE, 12, EntityType.ENDERMAN),
            kill("s06_r1_pillagers", "Kill 25 Pillagers", "\u2620", RED, 25, EntityType.PILLAGER),
            item("s06_r1_emeralds", "Bring 48 Emeralds", "\u25c6", GREEN, 48, Items.EMERALD),
            item("s06_r1_diamonds", "Bring 24 Diamonds", "\u25c6", CYAN, 24, Items.DIAMOND),
            kill("s06_r2_ravager", "Kill 1 Ravager", "\u2620", RED, 1, EntityType.RAVAGER),
            kill("s06_r2_vindicator", "Kill 10 Vindicators", "\u2620", RED, 10, EntityType.VINDICATOR),
            item("s06_r2_totem", "Bring 1 Totem of Undying", "\u2726", GOLD, 1, Items.TOTEM_OF_UNDYING),
            travel("s06_r2_travel_1800", "Travel 1800 blocks with Partner", "\u27a4", PINK, 1800),
            kill("s06_r3_witches", "Kill 8 Witches", "\u2620", PURPLE, 8, EntityType.WITCH),
            item("s06_r3_blaze_powder", "Bring 16 Blaze Powder", "\u2726", GOLD, 16, Items.BLAZE_POWDER),
            item("s06_r3_enderpearls", "Bring 12 Ender Pearls", "\u25ce", PURPLE, 12, Items.ENDER_PEARL),
            item("s06_r3_obsidian", "Bring 32 Obsidian", "\u25a3", PURPLE, 32, Items.OBSIDIAN),
            nights("s06_r4_nights", "Survive 5 nights near Partner", "\u263e", BLUE, 5),
            item("s06_r4_gapple", "Bring 2 Golden Apples", "\u271a", GOLD, 2, Items.GOLDEN_APPLE),
            item("s06_r4_diamond_sword", "Bring 1 Diamond Sword", "\u2694", CYAN, 1, Items.DIAMOND_SWORD),
            item("s06_r4_diamond_pick", "Bring 1 Diamond Pickaxe", "\u26cf", CYAN, 1, Items.DIAMOND_PICKAXE),
            kill("s07_r1_endermen", "Kill 15 Endermen", "\u2620", PURPLE, 15, EntityType.ENDERMAN),
            kill("s07_r1_piglins", "Kill 20 Piglins", "\u2620", GOLD, 20, EntityType.PIGLIN),
            kill("s07_r1_blazes", "Kill 10 Blazes", "\u2620", GOLD, 10, EntityType.BLAZE),
            dimension("s07_r1_nether", "Enter the Nether with Partner", "\u25ce", RED, Level.NETHER),
            kill("s07_r2_ghasts", "Kill 5 Ghasts", "\u2620", WHITE, 5, EntityType.GHAST),
            item("s07_r2_blaze_rods", "Bring 12 Blaze Rods", "\u25a3", GOLD, 12, Items.BLAZE_ROD),
            item("s07_r2_pearls", "Bring 16 Ender Pearls", "\u25ce", PURPLE, 16, Items.ENDER_PEARL),
            item("s07_r2_tears", "Bring 4 Ghast Tears", "\u2726", WHITE, 4, Items.GHAST_TEAR),
            kill("s07_r3_hoglins", "Kill 10 Hoglins", "\u2620", RED, 10, EntityType.HOGLIN),
            kill("s07_r3_magma", "Kill 15 Magma Cubes", "\u2620", GOLD, 15, EntityType.MAGMA_CUBE),
            item("s07_r3_quartz", "Bring 32 Quartz", "\u25a3", WHITE, 32, Items.QUARTZ),
            travel("s07_r3_travel_2000", "Travel 2000 blocks with Partner", "\u27a4", PINK, 2000),
            nights("s07_r4_nights", "Survive 5 nights near Partner", "\u263e", BLUE, 5),
            item("s07_r4_debris", "Bring 8 Ancient Debris", "\u25a3", GOLD, 8, Items.ANCIENT_DEBRIS),
            item("s07_r4_crying", "Bring 16 Crying Obsidian", "\u25a3", PURPLE, 16, Items.CRYING_OBSIDIAN),
            item("s07_r4_soul", "Bring 32 Soul Sand", "\u25a3", WHITE, 32, Items.SOUL_SAND),
            kill("s08_r1_blazes", "Kill 18 Blazes", "\u2620", GOLD, 18, EntityType.BLAZE),
            kill("s08_r1_wither_skeletons", "Kill 10 Wither Skeletons", "\u2620", WHITE, 10, EntityType.WITHER_SKELETON),
            item("s08_r1_rods", "Bring 16 Blaze Rods", "\u25a3", GOLD, 16, Items.BLAZE_ROD),
            item("s08_r1_cream", "Bring 16 Magma Cream", "\u271a", GOLD, 16, Items.MAGMA_CREAM),
            kill("s08_r2_piglins", "Kill 25 Piglins", "\u2620", GOLD, 25, EntityType.PIGLIN),
            kill("s08_r2_hoglins", "Kill 15 Hoglins", "\u2620", RED, 15, EntityType.HOGLIN),
            item("s08_r2_gold", "Bring 64 Gold Ingots", "\u25a3", GOLD, 64, Items.GOLD_INGOT),
            item("s08_r2_blackstone", "Bring 64 Blackstone", "\u25a3", WHITE, 64, Items.BLACKSTONE),
            kill("s08_r3_ghasts", "Kill 8 Ghasts", "\u2620", WHITE, 8, EntityType.GHAST),
            item("s08_r3_tears", "Bring 8 Ghast Tears", "\u2726", WHITE, 8, Items.GHAST_TEAR),
            item("s08_r3_debris", "Bring 12 Ancient Debris", "\u25a3", GOLD, 12, Items.ANCIENT_DEBRIS),
            dimension("s08_r3_nether", "Enter the Nether with Partner", "\u25ce", RED, Level.NETHER),
            nights("s08_r4_nights", "Survive 6 nights near Partner", "\u263e", BLUE, 6),
            item("s08_r4_brewing", "Bring 1 Brewing Stand", "\u2726", GOLD, 1, Items.BREWING_STAND),
            item("s08_r4_wart", "Bring 32 Nether Wart", "\u271a", RED, 32, Items.NETHER_WART),
            travel("s08_r4_travel_2500", "Travel 2500 blocks with Partner", "\u27a4", PINK, 2500),
            kill("s09_r1_endermen", "Kill 20 Endermen", "\u2620", PURPLE, 20, EntityType.ENDERMAN),
            item("s09_r1_eyes", "Bring 12 Eyes of Ender", "\u25ce", PURPLE, 12, Items.ENDER_EYE),
            item("s09_r1_debris", "Bring 16 Ancient Debris", "\u25a3", GOLD, 16, Items.ANCIENT_DEBRIS),
            dimension("s09_r1_nether", "Enter the Nether with Partner", "\u25ce", RED, Level.NETHER),
            kill("s09_r2_blazes", "Kill 25 Blazes", "\u2620", GOLD, 25, EntityType.BLAZE),
            kill("s09_r2_wither_skel", "Kill 15 Wither Skeletons", "\u2620", WHITE, 15, EntityType.WITHER_SKELETON),
            item("s09_r2_skull", "Bring 1 Wither Skeleton Skull", "\u2620", WHITE, 1, Items.WITHER_SKELETON_SKULL),
            item("s09_r2_rods", "Bring 24 Blaze Rods", "\u25a3", GOLD, 24, Items.BLAZE_ROD),
            kill("s09_r3_guardians", "Kill 15 Guardians", "\u2620", CYAN, 15, EntityType.GUARDIAN),
            kill("s09_r3_phantoms", "Kill 8 Phantoms", "\u2620", BLUE, 8, EntityType.PHANTOM),
            item("s09_r3_membrane", "Bring 8 Phantom Membranes", "\u2726", BLUE, 8, Items.PHANTOM_MEMBRANE),
            travel("s09_r3_travel_3000", "Travel 3000 blocks with Partner", "\u27a4", PINK, 3000),
            nights("s09_r4_nights", "Survive 7 nights near Partner", "\u263e", BLUE, 7),
            item("s09_r4_diamonds", "Bring 32 Diamonds", "\u25c6", CYAN, 32, Items.DIAMOND),
            item("s09_r4_emeralds", "Bring 64 Emeralds", "\u25c6", GREEN, 64, Items.EMERALD),
            item("s09_r4_gapple", "Bring 4 Golden Apples", "\u271a", GOLD, 4, Items.GOLDEN_APPLE),
            kill("s10_r1_pillagers", "Kill 25 Pillagers", "\u2620", RED, 25, EntityType.PILLAGER),
            kill("s10_r1_ravagers", "Kill 3 Ravagers", "\u2620", RED, 3, EntityType.RAVAGER),
            item("s10_r1_totem", "Bring 1 Totem of Undying", "\u2726", GOLD, 1, Items.TOTEM_OF_UNDYING),
            item("s10_r1_diamonds", "Bring 32 Diamonds", "\u25c6", CYAN, 32, Items.DIAMOND),
            kill("s10_r2_vindicators", "Kill 20 Vindicators", "\u2620", RED, 20, EntityType.VINDICATOR),
            kill("s10_r2_evokers", "Kill 3 Evokers", "\u2620", PURPLE, 3, EntityType.EVOKER),
            item("s10_r2_emeralds", "Bring 64 Emeralds", "\u25c6", GREEN, 64, Items.EMERALD),
            item("s10_r2_crossbow", "Bring 2 Crossbows", "\u27a4", WHITE, 2, Items.CROSSBOW),
            kill("s10_r3_blazes", "Kill 30 Blazes", "\u2620", GOLD, 30, EntityType.BLAZE),
            kill("s10_r3_wither_skel", "Kill 18 Wither Skeletons", "\u2620", WHITE, 18, EntityType.WITHER_SKELETON),
            item("s10_r3_debris", "Bring 20 Ancient Debris", "\u25a3", GOLD, 20, Items.ANCIENT_DEBRIS),
            dimension("s10_r3_end", "Enter the End with Partner", "\u25ce", PURPLE, Level.END),
            nights("s10_r4_nights", "Survive 8 nights near Partner", "\u263e", BLUE, 8),
            item("s10_r4_pearls", "Bring 32 Ender Pearls", "\u25ce", PURPLE, 32, Items.ENDER_PEARL),
            travel("s10_r4_travel_3500", "Travel 3500 blocks with Partner", "\u27a4", PINK, 3500),
            item("s10_r4_saddle", "Bring 1 Saddle", "\u25a3", GOLD, 1, Items.SADDLE),
            kill("s11_r1_wither_skel", "Kill 25 Wither Skeletons", "\u2620", WHITE, 25, EntityType.WITHER_SKELETON),
            item("s11_r1_skulls", "Bring 2 Wither Skeleton Skulls", "\u2620", WHITE, 2, Items.WITHER_SKELETON_SKULL),
            item("s11_r1_soulsand", "Bring 16 Soul Sand", "\u25a3", WHITE, 16, Items.SOUL_SAND),
            item("s11_r1_debris", "Bring 24 Ancient Debris", "\u25a3", GOLD, 24, Items.ANCIENT_DEBRIS),
            kill("s11_r2_shulkers", "Kill 6 Shulkers", "\u2620", PURPLE, 6, EntityType.SHULKER),
            kill("s11_r2_endermen", "Kill 30 Endermen", "\u2620", PURPLE, 30, EntityType.ENDERMAN),
            item("s11_r2_shells", "Bring 4 Shulker Shells", "\u25a3", PURPLE, 4, Items.SHULKER_SHELL),
            dimension("s11_r2_end", "Enter the End with Partner", "\u25ce", PURPLE, Level.END),
            kill("s11_r3_guardians", "Kill 25 Guardians", "\u2620", CYAN, 25, EntityType.GUARDIAN),
            kill("s11_r3_elder", "Kill 1 Elder Guardian", "\u2620", CYAN, 1, EntityType.ELDER_GUARDIAN),
            item("s11_r3_sponges", "Bring 8 Sponges", "\u25a3", GOLD, 8, Items.SPONGE),
            item("s11_r3_prismarine", "Bring 64 Prismarine Shards", "\u25c6", CYAN, 64, Items.PRISMARINE_SHARD),
            nights("s11_r4_nights", "Survive 9 nights near Partner", "\u263e", BLUE, 9),
            travel("s11_r4_travel_4000", "Travel 4000 blocks with Partner", "\u27a4", PINK, 4000),
            item("s11_r4_totems", "Bring 2 Totems of Undying", "\u2726", GOLD, 2, Items.TOTEM_OF_UNDYING),
            item("s11_r4_gapple", "Bring 6 Golden Apples", "\u271a", GOLD, 6, Items.GOLDEN_APPLE),
            kill("s12_r1_wither", "Defeat the Wither", "\u2623", WHITE, 1, EntityType.WITHER),
            item("s12_r1_star", "Bring 1 Nether Star", "\u2726", WHITE, 1, Items.NETHER_STAR),
            kill("s12_r1_blazes", "Kill 35 Blazes", "\u2620", GOLD, 35, EntityType.BLAZE),
            kill("s12_r1_wither_skel", "Kill 25 Wither Skeletons", "\u2620", WHITE, 25, EntityType.WITHER_SKELETON),
            item("s12_r2_skulls", "Bring 3 Wither Skeleton Skulls", "\u2620", WHITE, 3, Items.WITHER_SKELETON_SKULL),
            item("s12_r2_debris", "Bring 32 Ancient Debris", "\u25a3", GOLD, 32, Items.ANCIENT_DEBRIS),
            item("s12_r2_totems", "Bring 2 Totems of Undying", "\u2726", GOLD, 2, Items.TOTEM_OF_UNDYING),
            dimension("s12_r2_end", "Enter the End with Partner", "\u25ce", PURPLE, Level.END),
            kill("s12_r3_shulkers", "Kill 10 Shulkers", "\u2620", PURPLE, 10, EntityType.SHULKER),
            item("s12_r3_elytra", "Bring 1 Elytra", "\u7ffc", BLUE, 1, Items.ELYTRA),
            item("s12_r3_shells", "Bring 8 Shulker Shells", "\u25a3", PURPLE, 8, Items.SHULKER_SHELL),
            travel("s12_r3_travel_4500", "Travel 4500 blocks with Partner", "\u27a4", PINK, 4500),
            nights("s12_r4_nights", "Survive 10 nights near Partner", "\u263e", BLUE, 10),
            item("s12_r4_diamonds", "Bring 48 Diamonds", "\u25c6", CYAN, 48, Items.DIAMOND),
            item("s12_r4_emeralds", "Bring 96 Emeralds", "\u25c6", GREEN, 96, Items.EMERALD),
            item("s12_r4_xp", "Bring 32 Experience Bottles", "\u2726", PURPLE, 32, Items.EXPERIENCE_BOTTLE),
            kill("s13_r1_wither", "Defeat the Wither", "\u2623", WHITE, 1, EntityType.WITHER),
            item("s13_r1_star", "Bring 1 Nether Star", "\u2726", WHITE, 1, Items.NETHER_STAR),
            kill("s13_r1_blazes", "Kill 40 Blazes", "\u2620", GOLD, 40, EntityType.BLAZE),
            kill("s13_r1_wither_skel", "Kill 30 Wither Skeletons", "\u2620", WHITE, 30, EntityType.WITHER_SKELETON),
            item("s13_r2_skulls", "Bring 3 Wither Skeleton Skulls", "\u2620", WHITE, 3, Items.WITHER_SKELETON_SKULL),
            item("s13_r2_elytra", "Bring 1 Elytra", "\u7ffc", BLUE, 1, Items.ELYTRA),
            item("s13_r2_debris", "Bring 40 Ancient Debris", "\u25a3", GOLD, 40, Items.ANCIENT_DEBRIS),
            kill("s13_r2_shulkers", "Kill 12 Shulkers", "\u2620", PURPLE, 12, EntityType.SHULKER),
            kill("s13_r3_evokers", "Kill 6 Evokers", "\u2620", PURPLE, 6, EntityType.EVOKER),
            kill("s13_r3_ravagers", "Kill 5 Ravagers", "\u2620", RED, 5, EntityType.RAVAGER),
            item("s13_r3_totems", "Bring 3 Totems of Undying", "\u2726", GOLD, 3, Items.TOTEM_OF_UNDYING),
            travel("s13_r3_travel_5000", "Travel 5000 blocks with Partner", "\u27a4", PINK, 5000),
            nights("s13_r4_nights", "Survive 11 nights near Partner", "\u263e", BLUE, 11),
            item("s13_r4_shells", "Bring 12 Shulker Shells", "\u25a3", PURPLE, 12, Items.SHULKER_SHELL),
            item("s13_r4_gapple", "Bring 8 Golden Apples", "\u271a", GOLD, 8, Items.GOLDEN_APPLE),
            item("s13_r4_netherite", "Bring 2 Netherite Ingots", "\u25a3", GOLD, 2, Items.NETHERITE_INGOT),
            kill("s14_r1_warden", "Kill the Warden", "\u2620", CYAN, 1, EntityType.WARDEN),
            kill("s14_r1_wither", "Defeat the Wither", "\u2623", WHITE, 1, EntityType.WITHER),
            item("s14_r1_star", "Bring 1 Nether Star", "\u2726", WHITE, 1, Items.NETHER_STAR),
            item("s14_r1_elytra", "Bring 1 Elytra", "\u7ffc", BLUE, 1, Items.ELYTRA),
            kill("s14_r2_shulkers", "Kill 16 Shulkers", "\u2620", PURPLE, 16, EntityType.SHULKER),
            kill("s14_r2_endermen", "Kill 40 Endermen", "\u2620", PURPLE, 40, EntityType.ENDERMAN),
            item("s14_r2_shells", "Bring 16 Shulker Shells", "\u25a3", PURPLE, 16, Items.SHULKER_SHELL),
            dimension("s14_r2_end", "Enter the End with Partner", "\u25ce", PURPLE, Level.END),
            kill("s14_r3_elder", "Kill 2 Elder Guardians", "\u2620", CYAN, 2, EntityType.ELDER_GUARDIAN),
            kill("s14_r3_guardians", "Kill 35 Guardians", "\u2620", CYAN, 35, EntityType.GUARDIAN),
            item("s14_r3_sponges", "Bring 16 Sponges", "\u25a3", GOLD, 16, Items.SPONGE),
            travel("s14_r3_travel_5500", "Travel 5500 blocks with Partner", "\u27a4", PINK, 5500),
            nights("s14_r4_nights", "Survive 12 nights near Partner", "\u263e", BLUE, 12),
            item("s14_r4_debris", "Bring 48 Ancient Debris", "\u25a3", GOLD, 48, Items.ANCIENT_DEBRIS),
            item("s14_r4_diamonds", "Bring 64 Diamonds", "\u25c6", CYAN, 64, Items.DIAMOND),
            item("s14_r4_totems", "Bring 4 Totems of Undying", "\u2726", GOLD, 4, Items.TOTEM_OF_UNDYING),
            kill("s15_r1_wither2", "Defeat the Wither 2 times", "\u2623", WHITE, 2, EntityType.WITHER),
            item("s15_r1_stars", "Bring 2 Nether Stars", "\u2726", WHITE, 2, Items.NETHER_STAR),
            item("s15_r1_elytras", "Bring 2 Elytras", "\u7ffc", BLUE, 2, Items.ELYTRA),
            item("s15_r1_netherite", "Bring 4 Netherite Ingots", "\u25a3", GOLD, 4, Items.NETHERITE_INGOT),
            kill("s15_r2_warden", "Kill the Warden", "\u2620", CYAN, 1, EntityType.WARDEN),
            item("s15_r2_egg", "Bring the Dragon Egg", "\u25ce", PURPLE, 1, Items.DRAGON_EGG),
            kill("s15_r2_shulkers", "Kill 20 Shulkers", "\u2620", PURPLE, 20, EntityType.SHULKER),
            item("s15_r2_shells", "Bring 20 Shulker Shells", "\u25a3", PURPLE, 20, Items.SHULKER_SHELL),
            kill("s15_r3_ravagers", "Kill 8 Ravagers", "\u2620", RED, 8, EntityType.RAVAGER),
            kill("s15_r3_evokers", "Kill 10 Evokers", "\u2620", PURPLE, 10, EntityType.EVOKER),
            item("s15_r3_totems", "Bring 5 Totems of Undying", "\u2726", GOLD, 5, Items.TOTEM_OF_UNDYING),
            travel("s15_r3_travel_6000", "Travel 6000 blocks with Partner", "\u27a4", PINK, 6000),
            nights("s15_r4_nights", "Survive 13 nights near Partner", "\u263e", BLUE, 13),
            item("s15_r4_debris", "Bring 56 Ancient Debris", "\u25a3", GOLD, 56, Items.ANCIENT_DEBRIS),
            item("s15_r4_emeralds", "Bring 128 Emeralds", "\u25c6", GREEN, 128, Items.EMERALD),
            item("s15_r4_gapple", "Bring 12 Golden Apples", "\u271a", GOLD, 12, Items.GOLDEN_APPLE),
            kill("s16_r1_warden", "Kill the Warden", "\u2620", CYAN, 1, EntityType.WARDEN),
            kill("s16_r1_wither3", "Defeat the Wither 3 times", "\u2623", WHITE, 3, EntityType.WITHER),
            item("s16_r1_stars", "Bring 3 Nether Stars", "\u2726", WHITE, 3, Items.NETHER_STAR),
            item("s16_r1_egg", "Bring the Dragon Egg", "\u25ce", PURPLE, 1, Items.DRAGON_EGG),
            item("s16_r2_elytras", "Bring 2 Elytras", "\u7ffc", BLUE, 2, Items.ELYTRA),
            item("s16_r2_diamonds", "Bring 64 Diamonds", "\u25c6", CYAN, 64, Items.DIAMOND),
            item("s16_r2_emeralds", "Bring 128 Emeralds", "\u25c6", GREEN, 128, Items.EMERALD),
            item("s16_r2_debris", "Bring 64 Ancient Debris", "\u25a3", GOLD, 64, Items.ANCIENT_DEBRIS),
            kill("s16_r3_endermen", "Kill 50 Endermen", "\u2620", PURPLE, 50, EntityType.ENDERMAN),
            kill("s16_r3_shulkers", "Kill 24 Shulkers", "\u2620", PURPLE, 24, EntityType.SHULKER),
            item("s16_r3_shells", "Bring 24 Shulker Shells", "\u25a3", PURPLE, 24, Items.SHULKER_SHELL),
            travel("s16_r3_travel_7000", "Travel 7000 blocks with Partner", "\u27a4", PINK, 7000),
            nights("s16_r4_nights", "Survive 15 nights near Partner", "\u263e", BLUE, 15),
            kill("s16_r4_elder", "Kill 3 Elder Guardians", "\u2620", CYAN, 3, EntityType.ELDER_GUARDIAN),
            item("s16_r4_totems", "Bring 6 Totems of Undying", "\u2726", GOLD, 6, Items.TOTEM_OF_UNDYING),
            item("s16_r4_netherite", "Bring 6 Netherite Ingots", "\u25a3", GOLD, 6, Items.NETHERITE_INGOT),
            kill("s17_r1_warden2", "Kill the Warden 2 times", "\u2620", CYAN, 2, EntityType.WARDEN),
            kill("s17_r1_wither3", "Defeat the Wither 3 times", "\u2623", WHITE, 3, EntityType.WITHER),
            item("s17_r1_stars", "Bring 3 Nether Stars", "\u2726", WHITE, 3, Items.NETHER_STAR),
            item("s17_r1_elytras", "Bring 3 Elytras", "\u7ffc", BLUE, 3, Items.ELYTRA),
            kill("s17_r2_shulkers", "Kill 30 Shulkers", "\u2620", PURPLE, 30, EntityType.SHULKER),
            kill("s17_r2_endermen", "Kill 64 Endermen", "\u2620", PURPLE, 64, EntityType.ENDERMAN),
            item("s17_r2_shells", "Bring 32 Shulker Shells", "\u25a3", PURPLE, 32, Items.SHULKER_SHELL),
            dimension("s17_r2_end", "Enter the End with Partner", "\u25ce", PURPLE, Level.END),
            kill("s17_r3_ravagers", "Kill 10 Ravagers", "\u2620", RED, 10, EntityType.RAVAGER),
            kill("s17_r3_evokers", "Kill 12 Evokers", "\u2620", PURPLE, 12, EntityType.EVOKER),
            item("s17_r3_totems", "Bring 8 Totems of Undying", "\u2726", GOLD, 8, Items.TOTEM_OF_UNDYING),
            travel("s17_r3_travel_8000", "Travel 8000 blocks with Partner", "\u27a4", PINK, 8000),
            nights("s17_r4_nights", "Survive 16 nights near Partner", "\u263e", BLUE, 16),
            item("s17_r4_debris", "Bring 80 Ancient Debris", "\u25a3", GOLD, 80, Items.ANCIENT_DEBRIS),
            item("s17_r4_diamonds", "Bring 96 Diamonds", "\u25c6", CYAN, 96, Items.DIAMOND),
            item("s17_r4_gapple", "Bring 16 Golden Apples", "\u271a", GOLD, 16, Items.GOLDEN_APPLE),
            kill("s18_r1_warden2", "Kill the Warden 2 times", "\u2620", CYAN, 2, EntityType.WARDEN),
            kill("s18_r1_wither4", "Defeat the Wither 4 times", "\u2623", WHITE, 4, EntityType.WITHER),
            item("s18_r1_stars", "Bring 4 Nether Stars", "\u2726", WHITE, 4, Items.NETHER_STAR),
            item("s18_r1_egg", "Bring the Dragon Egg", "\u25ce", PURPLE, 1, Items.DRAGON_EGG),
            item("s18_r2_elytras", "Bring 4 Elytras", "\u7ffc", BLUE, 4, Items.ELYTRA),
            item("s18_r2_diamonds", "Bring 128 Diamonds", "\u25c6", CYAN, 128, Items.DIAMOND),
            item("s18_r2_emeralds", "Bring 192 Emeralds", "\u25c6", GREEN, 192, Items.EMERALD),
            item("s18_r2_netherite", "Bring 8 Netherite Ingots", "\u25a3", GOLD, 8, Items.NETHERITE_INGOT),
            kill("s18_r3_endermen", "Kill 80 Endermen", "\u2620", PURPLE, 80, EntityType.ENDERMAN),
            kill("s18_r3_shulkers", "Kill 40 Shulkers", "\u2620", PURPLE, 40, EntityType.SHULKER),
            item("s18_r3_shells", "Bring 40 Shulker Shells", "\u25a3", PURPLE, 40, Items.SHULKER_SHELL),
            travel("s18_r3_travel_10000", "Travel 10000 blocks with Partner", "\u27a4", PINK, 10000),
            nights("s18_r4_nights", "Survive 18 nights near Partner", "\u263e", BLUE, 18),
            kill("s18_r4_elder", "Kill 4 Elder Guardians", "\u2620", CYAN, 4, EntityType.ELDER_GUARDIAN),
            item("s18_r4_totems", "Bring 10 Totems of Undying", "\u2726", GOLD, 10, Items.TOTEM_OF_UNDYING),
            item("s18_r4_debris", "Bring 96 Ancient Debris", "\u25a3", GOLD, 96, Items.ANCIENT_DEBRIS)
    );

    /**
     * Picks from the first set of a step, the same as calling the three-argument form with reroll
     * index 0. For example, snapshot 0 and slot 2 give index 2, the third entry of the s01 block.
     */
    public static TalentMissionDefinition activeMission(int unlockedSnapshot, int slot) {
        return activeMission(unlockedSnapshot, 0, slot);
    }

    /**
     * Maps a talent snapshot, a reroll set and a slot to one catalogue entry using only positional
     * arithmetic. Each argument is clamped first, so negative or oversized values never throw but
     * fall to the nearest valid step, set or slot. Worked case: snapshot 2, reroll 1, slot 3 gives
     * 2*16 + 1*4 + 3 = 39, the last mission of the second set in the third block
     * (s03_r2_gcarrots).
     */
    public static TalentMissionDefinition activeMission(int unlockedSnapshot, int rerollSetIndex, int slot) {
        // Clamped to 0..17; a snapshot of 25 becomes 17, the final block.
        int safeUnlocked = clamp(unlockedSnapshot, 0, MAX_TALENTS - 1);
        // Clamped to 0..3; -1 becomes 0, the first set of the step.
        int safeReroll = clamp(rerollSetIndex, 0, REROLL_SETS_PER_STEP - 1);
        // Clamped to 0..3; a slot of 9 becomes 3, the last mission in the set.
        int safeSlot = clamp(slot, 0, MISSIONS_PER_SET - 1);
        // Strides are 16 per step, 4 per set and 1 per slot, and after the clamps above the sum
        // lies in 0..287. With the raw inputs 25, -1 and 9, the clamped values 17, 0 and 3 give
        // 272 + 0 + 3 = 275.
        int missionIndex = safeUnlocked * MISSIONS_PER_STEP + (safeReroll * MISSIONS_PER_SET) + safeSlot;
        // After the input clamps the index cannot exceed 287, so this clamp only matters if the
        // list holds fewer than 288 entries; then the last entry is returned instead of get
        // throwing. With an empty list the upper bound is -1, clamp returns its minimum 0, and
        // get(0) still throws.
        return MISSIONS.get(clamp(missionIndex, 0, MISSIONS.size() - 1));
    }

    /**
     * 1-based tier for a snapshot. The clamped range 0..17 maps to 1..6: for example, 7 gives 7/3
     * = 2, so tier 3, and 18 clamps to 17, giving 5 + 1 = 6.
     */
    public static int tierForUnlocked(int unlockedSnapshot) {
        // Clamped with the same bounds as activeMission, so the tier always describes the block
        // that lookup would use.
        int safeUnlocked = clamp(unlockedSnapshot, 0, MAX_TALENTS - 1);
        // Integer division floors here because the clamp has already made the value non-negative.
        return (safeUnlocked / SETS_PER_TIER) + 1;
    }

    /**
     * 1-based position of the snapshot within its tier, always 1..3. For example, 7 gives 7 % 3 =
     * 1, so step 2, and 9 gives 0, so step 1 of tier 4. Combined with tierForUnlocked, (tier-1)*3
     * + (step-1) gives back the clamped snapshot.
     */
    public static int setStepForUnlocked(int unlockedSnapshot) {
        // Same bounds as tierForUnlocked, so the two results always describe the same snapshot.
        int safeUnlocked = clamp(unlockedSnapshot, 0, MAX_TALENTS - 1);
        // The value is non-negative after the clamp, so % cannot return a negative remainder and
        // the result stays in 1..3.
        return (safeUnlocked % SETS_PER_TIER) + 1;
    }

    /**
     * Builds the status label for this mission: "Done" once the target is reached, "Pending" for
     * dimension and sleep missions before that, and a fraction such as "7/15" for every other
     * type.
     */
    public String progressText(int progress) {
        // Clamps to 0..target, so a negative value shows as zero and an overshoot counts as
        // complete. With a target of 20, progress 25 gives "Done" and progress -3 gives "0/20".
        // With a target of 0 the clamp yields 0 and the next test returns "Done".
        int safeProgress = clamp(progress, 0, target);
        // Tested before the type check so that dimension and sleep missions also read "Done" once
        // they reach their target.
        if (safeProgress >= target) {
            return "Done";
        }
        // These two types are shown as a state rather than a count. Progress is already below
        // target in this branch, so the ternary evaluates to "Pending".
        if (type == TalentMissionType.ENTER_DIMENSION_WITH_PARTNER || type == TalentMissionType.SLEEP_NEAR_PARTNER) {
            return safeProgress >= target ? "Done" : "Pending";
        }
        // Every remaining type shows a fraction, even with a target of 1; for example, the shield
        // delivery reads "0/1" before completion.
        return safeProgress + "/" + target;
    }

    /**
     * Kill mission: only entityType is set, and target is the number of kills of that type.
     */
    private static TalentMissionDefinition kill(String id, String name, String icon, int color, int target, EntityType<?> entityType) {
        return new TalentMissionDefinition(id, name, icon, color, TalentMissionType.KILL_ENTITY, target, entityType, null, null);
    }

    /**
     * Item delivery: only item is set, and target is how many of that item are required.
     */
    private static TalentMissionDefinition item(String id, String name, String icon, int color, int target, Item item) {
        return new TalentMissionDefinition(id, name, icon, color, TalentMissionType.BRING_ITEM, target, null, item, null);
    }

    /**
     * Travel mission: the blocks argument becomes target, and no entity, item or dimension is set.
     */
    private static TalentMissionDefinition travel(String id, String name, String icon, int color, int blocks) {
        return new TalentMissionDefinition(id, name, icon, color, TalentMissionType.TRAVEL_WITH_PARTNER, blocks, null, null, null);
    }

    /**
     * The nights argument becomes target; no entity, item or dimension is set.
     */
    private static TalentMissionDefinition nights(String id, String name, String icon, int color, int nights) {
        return new TalentMissionDefinition(id, name, icon, color, TalentMissionType.SURVIVE_NIGHTS_NEAR_PARTNER, nights, null, null, null);
    }

    /**
     * Sleep mission with no referenced object. progressText shows "Pending" until progress reaches
     * target, and the table calls this factory once, with a target of 1.
     */
    private static TalentMissionDefinition sleep(String id, String name, String icon, int color, int target) {
        return new TalentMissionDefinition(id, name, icon, color, TalentMissionType.SLEEP_NEAR_PARTNER, target, null, null, null);
    }

    /**
     * Dimension mission: target is fixed at 1, so a progress of 1 completes it. dimension holds
     * the level key, and entityType and item stay null.
     */
    private static TalentMissionDefinition dimension(String id, String name, String icon, int color, ResourceKey<Level> dimension) {
        return new TalentMissionDefinition(id, name, icon, color, TalentMissionType.ENTER_DIMENSION_WITH_PARTNER, 1, null, null, dimension);
    }

    /**
     * Inclusive clamp used by every lookup above. The inner min runs first, so when min exceeds
     * max the result is min; for example, clamp(5, 0, -1) returns 0.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
