// Stand-in for the game's Blocks: the vanilla blocks the stand-in world is made of.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().noCollision().replaceable());
    public static final Block STONE = register("stone", Block::new, rock(MapColor.STONE));
    public static final Block GRASS_BLOCK = register("grass_block", GrassBlock::new,
            Properties.of().mapColor(MapColor.GRASS).sound(SoundType.GRASS));
    public static final Block DIRT = register("dirt", Block::new, Properties.of().mapColor(MapColor.DIRT).sound(SoundType.GRAVEL));
    public static final Block BEDROCK = register("bedrock", Block::new, rock(MapColor.STONE).explosionResistance(3600000.0F));
    public static final Block SAND = register("sand", ColoredFallingBlock::new,
            Properties.of().mapColor(MapColor.SAND).instrument(NoteBlockInstrument.SNARE).sound(SoundType.SAND));
    public static final Block GRAVEL = register("gravel", ColoredFallingBlock::new,
            Properties.of().mapColor(MapColor.STONE).instrument(NoteBlockInstrument.SNARE).sound(SoundType.GRAVEL));
    public static final Block COARSE_DIRT = register("coarse_dirt", Block::new,
            Properties.of().mapColor(MapColor.DIRT).sound(SoundType.GRAVEL));
    public static final Block ROOTED_DIRT = register("rooted_dirt", Block::new,
            Properties.of().mapColor(MapColor.DIRT).sound(SoundType.ROOTED_DIRT));
    public static final Block PODZOL = register("podzol", SnowyDirtBlock::new,
            Properties.of().mapColor(MapColor.PODZOL).sound(SoundType.GRAVEL));
    public static final Block MYCELIUM = register("mycelium", SnowyDirtBlock::new,
            Properties.of().mapColor(MapColor.COLOR_PURPLE).sound(SoundType.GRASS));
    public static final Block DIRT_PATH = register("dirt_path", DirtPathBlock::new,
            Properties.of().mapColor(MapColor.DIRT).sound(SoundType.GRASS));
    public static final Block FARMLAND = register("farmland", FarmlandBlock::new,
            Properties.of().mapColor(MapColor.DIRT).sound(SoundType.GRAVEL));
    public static final Block MUD = register("mud", MudBlock::new,
            Properties.of().mapColor(MapColor.TERRACOTTA_CYAN).sound(SoundType.MUD));
    public static final Block RED_SAND = register("red_sand", ColoredFallingBlock::new,
            Properties.of().mapColor(MapColor.COLOR_ORANGE).instrument(NoteBlockInstrument.SNARE).sound(SoundType.SAND));
    public static final Block CLAY = register("clay", Block::new,
            Properties.of().mapColor(MapColor.CLAY).instrument(NoteBlockInstrument.FLUTE).sound(SoundType.GRAVEL));
    public static final Block COBBLESTONE = register("cobblestone", Block::new, rock(MapColor.STONE));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", Block::new, rock(MapColor.STONE));
    public static final Block ANDESITE = register("andesite", Block::new, rock(MapColor.STONE));
    public static final Block SNOW_BLOCK = register("snow_block", Block::new,
            Properties.of().mapColor(MapColor.SNOW).sound(SoundType.SNOW));
    public static final Block SNOW = register("snow", SnowLayerBlock::new, Properties.of().mapColor(MapColor.SNOW)
            .replaceable().sound(SoundType.SNOW).pushReaction(PushReaction.POPPED));
    /**
     * Ice, packed ice and blue ice are plain blocks with no friction set, unlike the game's, whose
     * friction of 0.98 (0.989 for blue ice) makes things slide.
     */
    public static final Block ICE = register("ice", Block::new,
            Properties.of().mapColor(MapColor.ICE).sound(SoundType.GLASS).noOcclusion());
    public static final Block PACKED_ICE = register("packed_ice", Block::new,
            Properties.of().mapColor(MapColor.ICE).instrument(NoteBlockInstrument.CHIME).sound(SoundType.GLASS));
    public static final Block BLUE_ICE = register("blue_ice", Block::new,
            Properties.of().mapColor(MapColor.ICE).sound(SoundType.GLASS));
    public static final Block POWDER_SNOW = register("powder_snow", Block::new,
            Properties.of().mapColor(MapColor.SNOW).sound(SoundType.POWDER_SNOW).noCollision());
    public static final Block OAK_LEAVES = register("oak_leaves", LeavesBlock::new, Properties.of().mapColor(MapColor.PLANT)
            .sound(SoundType.GRASS).noOcclusion().pushReaction(PushReaction.POPPED));
    public static final Block SHORT_GRASS = register("short_grass", TallGrassBlock::new, replaceablePlant());
    public static final Block FERN = register("fern", TallGrassBlock::new, replaceablePlant());
    public static final Block DEAD_BUSH = register("dead_bush", VegetationBlock::new, replaceablePlant().mapColor(MapColor.WOOD));
    public static final Block TALL_GRASS = register("tall_grass", DoublePlantBlock::new, replaceablePlant());
    public static final Block LARGE_FERN = register("large_fern", DoublePlantBlock::new, replaceablePlant());
    public static final Block SUNFLOWER = register("sunflower", DoublePlantBlock::new, plant());
    public static final Block DANDELION = register("dandelion", FlowerBlock::new, plant());
    public static final Block POPPY = register("poppy", FlowerBlock::new, plant());
    public static final Block BLUE_ORCHID = register("blue_orchid", FlowerBlock::new, plant());
    public static final Block ALLIUM = register("allium", FlowerBlock::new, plant());
    public static final Block AZURE_BLUET = register("azure_bluet", FlowerBlock::new, plant());
    public static final Block RED_TULIP = register("red_tulip", FlowerBlock::new, plant());
    public static final Block ORANGE_TULIP = register("orange_tulip", FlowerBlock::new, plant());
    public static final Block WHITE_TULIP = register("white_tulip", FlowerBlock::new, plant());
    public static final Block PINK_TULIP = register("pink_tulip", FlowerBlock::new, plant());
    public static final Block OXEYE_DAISY = register("oxeye_daisy", FlowerBlock::new, plant());
    public static final Block SUGAR_CANE = register("sugar_cane", SugarCaneBlock::new, plant());
    public static final Block CACTUS = register("cactus", CactusBlock::new, Properties.of().mapColor(MapColor.PLANT)
            .sound(SoundType.WOOL).pushReaction(PushReaction.POPPED));
    public static final Block BAMBOO = register("bamboo", BambooStalkBlock::new, Properties.of().mapColor(MapColor.PLANT)
            .sound(SoundType.BAMBOO).noOcclusion().pushReaction(PushReaction.POPPED));
    /**
     * rock() gives a blast resistance of 6 here, where the game's netherrack and nylium have 0.4
     * and its end stone has 9.
     */
    public static final Block NETHERRACK = register("netherrack", Block::new,
            rock(MapColor.NETHER).sound(SoundType.NETHERRACK));
    /**
     * No speed factor is set, unlike the game's soul sand, which slows those walking on it with a
     * factor of 0.4.
     */
    public static final Block SOUL_SAND = register("soul_sand", SoulSandBlock::new, Properties.of()
            .mapColor(MapColor.COLOR_BROWN).instrument(NoteBlockInstrument.COW_BELL).sound(SoundType.SOUL_SAND));
    public static final Block SOUL_SOIL = register("soul_soil", Block::new,
            Properties.of().mapColor(MapColor.COLOR_BROWN).sound(SoundType.SOUL_SOIL));
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", Block::new,
            rock(MapColor.CRIMSON_NYLIUM).sound(SoundType.NYLIUM));
    public static final Block WARPED_NYLIUM = register("warped_nylium", Block::new,
            rock(MapColor.WARPED_NYLIUM).sound(SoundType.NYLIUM));
    public static final Block END_STONE = register("end_stone", Block::new, rock(MapColor.SAND));
    public static final Block SCULK = register("sculk", Block::new,
            Properties.of().mapColor(MapColor.COLOR_BLACK).sound(SoundType.SCULK));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, wood());
    public static final Block STONE_SLAB = register("stone_slab", SlabBlock::new, rock(MapColor.STONE));
    public static final Block OAK_SLAB = register("oak_slab", SlabBlock::new, wood());
    public static final Block STONE_STAIRS = register("stone_stairs", StairBlock::new, rock(MapColor.STONE));
    public static final Block OAK_STAIRS = register("oak_stairs", StairBlock::new, wood());
    public static final Block WATER = register("water", LiquidBlock::new, Properties.of().mapColor(MapColor.WATER)
            .replaceable().noCollision().pushReaction(PushReaction.POPPED).liquid().sound(SoundType.EMPTY));
    /**
     * No light level is set, where the game's lava gives light 15, and neither liquid is tied to a
     * fluid as the game's LiquidBlock is.
     */
    public static final Block LAVA = register("lava", LiquidBlock::new, Properties.of().mapColor(MapColor.FIRE)
            .replaceable().noCollision().pushReaction(PushReaction.POPPED).liquid().sound(SoundType.EMPTY));

    static {
        // The game's own data pack fills its tags; here the leaves tag is filled with the leaves.
        BuiltInRegistries.BLOCK.bindTag(BlockTags.LEAVES, List.of(OAK_LEAVES));
    }

    private Blocks() {}

    /** A block, and its item of the same id; air's item is the game's empty hand, and liquids have none. */
    private static Block register(String name, Function<Properties, Block> maker, Properties properties) {
        // Unlike the game, where the Items class registers each block's item as a BlockItem, this
        // stub registers a plain Item of the same id here, right after the block.
        Block block = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), maker.apply(properties));
        if (!name.equals("air") && !block.defaultBlockState().liquid()) {
            Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name),
                    new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()));
        }
        return block;
    }

    /** Stone-like: a bass drum under a note block. */
    private static Properties rock(MapColor color) {
        // Only the blast resistance of 6 is set; the game's stone also has a hardness of 1.5 and
        // needs the right tool to drop anything.
        return Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASEDRUM).explosionResistance(6.0F);
    }

    private static Properties wood() {
        return Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS).sound(SoundType.WOOD);
    }

    /** A plant walked through and popped off by pistons. */
    private static Properties plant() {
        return Properties.of().mapColor(MapColor.PLANT).noCollision().sound(SoundType.GRASS).pushReaction(PushReaction.POPPED);
    }

    /** A plant that placing a block replaces. */
    private static Properties replaceablePlant() {
        return plant().replaceable();
    }

    /** Loads the class, so every vanilla block is registered. */
    public static void bootstrap() {}
}
