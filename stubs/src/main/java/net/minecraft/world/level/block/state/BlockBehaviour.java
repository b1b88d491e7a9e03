// Stand-in for the game's BlockBehaviour: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block is made of and how it behaves, as its properties say. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public MapColor defaultMapColor() {
        return properties.mapColor;
    }

    /** How much of an explosion's strength the block takes before it breaks. */
    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    /** The state's collision: the whole block, or nothing for a block without collision. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** The shape that hides the faces of the blocks beside it: its collision, when the block occludes at all. */
    protected VoxelShape getOcclusionShape(BlockState state) {
        return properties.canOcclude
                ? getCollisionShape(state, net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO)
                : Shapes.empty();
    }

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        NoteBlockInstrument instrument = NoteBlockInstrument.HARP;
        PushReaction pushReaction = PushReaction.NORMAL;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean liquid;
        float explosionResistance;
        float destroyTime;
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.block.Block> id;

        private Properties() {}

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties sound(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties instrument(NoteBlockInstrument instrument) {
            this.instrument = instrument;
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        /** No collision, and so no occlusion either. */
        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        /** The block's registry id, which a block is given before it is made. */
        public Properties setId(net.minecraft.resources.ResourceKey<net.minecraft.world.level.block.Block> id) {
            this.id = id;
            return this;
        }

        /** How long the block takes to break, and as much explosion resistance. */
        public Properties strength(float strength) {
            this.destroyTime = strength;
            this.explosionResistance = strength;
            return this;
        }

        public Properties explosionResistance(float resistance) {
            this.explosionResistance = resistance;
            return this;
        }
    }
}
