// Stand-in for Minecraft 1.21.1 written for the girlfriend mod.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;

// The vanilla blocks the mod and the stand-in use, registered as "minecraft:<name>" on class load (air first).
// A third argument names the item the block gives when broken when it is not the block's own item.
public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRANITE = register("granite", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIORITE = register("diorite", new Block(BlockBehaviour.Properties.of()));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()), "dirt");
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block PODZOL = register("podzol", new Block(BlockBehaviour.Properties.of()), "dirt");
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of()), "air");
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().noCollission()));
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_SAND = register("red_sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(BlockBehaviour.Properties.of()), "raw_gold");
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(BlockBehaviour.Properties.of()), "raw_gold");
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of()), "raw_iron");
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(BlockBehaviour.Properties.of()), "raw_iron");
    public static final Block COAL_ORE = register("coal_ore", new Block(BlockBehaviour.Properties.of()), "coal");
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(BlockBehaviour.Properties.of()), "coal");
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block(BlockBehaviour.Properties.of()), "gold_nugget");
    public static final Block OAK_LOG = register("oak_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(BlockBehaviour.Properties.of()), "lapis_lazuli");
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(BlockBehaviour.Properties.of()), "lapis_lazuli");
    public static final Block POPPY = register("poppy", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(BlockBehaviour.Properties.of()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(BlockBehaviour.Properties.of()), "diamond");
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.of()), "diamond");
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(BlockBehaviour.Properties.of()), "redstone");
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block(BlockBehaviour.Properties.of()), "redstone");
    public static final Block MYCELIUM = register("mycelium", new Block(BlockBehaviour.Properties.of()), "dirt");
    public static final Block SNOW_BLOCK = register("snow_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHERRACK = register("netherrack", new Block(BlockBehaviour.Properties.of()));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(BlockBehaviour.Properties.of()), "emerald");
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(BlockBehaviour.Properties.of()), "emerald");
    public static final Block TRAPPED_CHEST = register("trapped_chest", new ChestBlock(BlockBehaviour.Properties.of()));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(BlockBehaviour.Properties.of()), "quartz");
    public static final Block END_STONE = register("end_stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block BARREL = register("barrel", new BarrelBlock(BlockBehaviour.Properties.of()));
    public static final Block TUFF = register("tuff", new Block(BlockBehaviour.Properties.of()));
    public static final Block CALCITE = register("calcite", new Block(BlockBehaviour.Properties.of()));
    /**
     * Never collides in this stub; in the game powder snow is solid to some entities, such as
     * those wearing leather boots.
     */
    public static final Block POWDER_SNOW = register("powder_snow", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block COPPER_ORE = register("copper_ore", new Block(BlockBehaviour.Properties.of()), "raw_copper");
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(BlockBehaviour.Properties.of()), "raw_copper");
    public static final Block DEEPSLATE = register("deepslate", new Block(BlockBehaviour.Properties.of()));

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static Block register(String name, Block block, String drop) {
        // dropId makes Block.asItem return this item, so iron ore gives raw iron and bedrock gives
        // air; in the game asItem is the block's own item and what breaking drops comes from loot
        // tables, where silk touch, fortune and counts such as lapis's several pieces apply.
        block.dropId = ResourceLocation.withDefaultNamespace(drop);
        return register(name, block);
    }
}
