package com.pelnolor.surface;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.BambooSaplingBlock;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BubbleColumnBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.ChorusFlowerBlock;
import net.minecraft.world.level.block.ChorusPlantBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.InfestedBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LilyPadBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.ScaffoldingBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.SpongeBlock;
import net.minecraft.world.level.block.StructureVoidBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.WetSpongeBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * The kind of material a block is, worked out from its class, sound type, note block instrument,
 * map colour and collision shape.
 */
public enum MaterialKind {
    GRASS,
    DIRT,
    SAND,
    STONE,
    SNOW,
    TOP_SNOW,
    ICE,
    /** Leaf blocks, by class or by the leaves tag. */
    LEAVES,
    /** Plants without collision that cannot be replaced in place, and cocoa, chorus, lily pads and attached stems. */
    PLANT,
    /** A {@link #PLANT} that can be replaced in place. */
    REPLACEABLE_PLANT,
    /** Cactus. */
    CACTUS,
    /** Carpets. */
    CLOTH_DECORATION,
    /** Everything not matched by another kind. */
    OTHER;

    /** Whether this kind is one of the two plant kinds. */
    public boolean plant() {
        return this == PLANT || this == REPLACEABLE_PLANT;
    }

    /**
     * The kind of material of the block's default state.
     */
    public static MaterialKind of(Block block) {
        // Only the default state is looked at; other states of the same block may give another
        // kind.
        return of(block.defaultBlockState());
    }

    /**
     * Rules are tried in order and the first match wins, so moving a check changes results;
     * carpets, snow layers and leaves are settled before any sound-based rule could claim them.
     */
    public static MaterialKind of(BlockState state) {
        Block block = state.getBlock();
        SoundType sound = state.getSoundType();
        NoteBlockInstrument instrument = state.instrument();
        if (block instanceof CactusBlock) return CACTUS;
        if (block instanceof LeavesBlock || inLeavesTag(state)) return LEAVES;
        if (block instanceof CarpetBlock) return CLOTH_DECORATION;
        if (block instanceof SnowLayerBlock) return TOP_SNOW;
        // Snow layers are already TOP_SNOW here, so only other snow-sounding blocks reach this.
        if (sound == SoundType.SNOW) return SNOW;
        // Both the ice map colour and the glass sound are needed; either alone falls through to
        // later rules.
        if (block.defaultMapColor() == MapColor.ICE && sound == SoundType.GLASS) return ICE;
        // Liquids and bubble columns are never surfaces.
        if (state.liquid() || block instanceof LiquidBlock || block instanceof BubbleColumnBlock) return OTHER;
        if (block instanceof FlowerPotBlock || block instanceof StructureVoidBlock || block instanceof ScaffoldingBlock
                || block instanceof BambooSaplingBlock) return OTHER;
        // Wet-grass-sounding blocks end here, before the plant and grass rules can match them.
        if (sound == SoundType.WET_GRASS) return OTHER;
        if (block instanceof CocoaBlock || block instanceof ChorusPlantBlock || block instanceof ChorusFlowerBlock
                || block instanceof LilyPadBlock || block instanceof AttachedStemBlock)
            return PLANT;
        // Plants: no collision, popped by pistons, and a plant sound; pressure plates look the same otherwise.
        if (noCollision(state) && state.getPistonPushReaction() == PushReaction.POPPED && plantSound(sound)
                && !(block instanceof BasePressurePlateBlock)) {
            // Replaceability is read from this state, so states of one block can land in different
            // plant kinds.
            return state.canBeReplaced()
                    ? REPLACEABLE_PLANT
                    : PLANT;
        }
        // Infested blocks are settled before the stone rule, so they never count as STONE.
        if (block instanceof InfestedBlock) return OTHER;
        if (instrument == NoteBlockInstrument.BASEDRUM || sound == SoundType.BONE_BLOCK) return STONE;
        // Only snare-instrument sand and gravel count as sand; gravel with another instrument goes
        // on to the dirt rule.
        if ((instrument == NoteBlockInstrument.SNARE && (sound == SoundType.SAND || sound == SoundType.GRAVEL))
                || sound == SoundType.SOUL_SAND)
            return SAND;
        // Sponges and TNT are settled before the grass rule, so they never count as GRASS.
        if (block instanceof SpongeBlock || block instanceof WetSpongeBlock || block instanceof TntBlock) return OTHER;
        // Grass-sounding blocks count as grass only when they have collision.
        if ((sound == SoundType.GRASS || sound == SoundType.WART_BLOCK || sound == SoundType.SHROOMLIGHT)
                && !noCollision(state)) {
            // A shape that cannot be worked out without a world counts as collision here, since
            // noCollision then gives false.
            return GRASS;
        }
        if (sound == SoundType.GRAVEL || sound == SoundType.SOUL_SOIL || sound == SoundType.ROOTED_DIRT) {
            // Blocks with these sounds and the flute instrument are left as OTHER.
            return instrument == NoteBlockInstrument.FLUTE ? OTHER : DIRT;
        }
        return OTHER;
    }

    // Whether the state is in the leaves tag; false while tags are not bound.
    private static boolean inLeavesTag(BlockState state) {
        try {
            return state.is(BlockTags.LEAVES);
        } catch (IllegalStateException tagsNotBound) { // Tags are not bound yet.
            return false;
        }
    }

    // The sound types plants use.
    private static boolean plantSound(SoundType sound) {
        return sound == SoundType.GRASS || sound == SoundType.CROP || sound == SoundType.SWEET_BERRY_BUSH
                || sound == SoundType.NETHER_SPROUTS || sound == SoundType.ROOTS || sound == SoundType.FUNGUS
                || sound == SoundType.NETHER_WART || sound == SoundType.VINE || sound == SoundType.HARD_CROP
                || sound == SoundType.STEM || sound == SoundType.WEEPING_VINES || sound == SoundType.TWISTING_VINES
                || sound == SoundType.LILY_PAD;
    }

    // Whether the state's collision shape in an empty world is empty; false when the shape needs a real world.
    private static boolean noCollision(BlockState state) {
        try {
            // The shape is asked of an empty world at the origin, so shapes that depend on
            // neighbours are taken as they would be with nothing around.
            return state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty();
        } catch (RuntimeException needsAWorld) {
            return false;
        }
    }
}
