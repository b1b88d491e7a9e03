// Stand-in for the game's BlockState: only what this mod and the stand-in game call.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final int id;
    /** The state's value of each of its block's properties. */
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, int id, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.id = id;
        this.values = values;
    }

    /** NeoForge's: whether this block, at the soil position, lets the plant grow on it. */
    public net.minecraft.util.TriState canSustainPlant(net.minecraft.world.level.BlockGetter level,
            net.minecraft.core.BlockPos soil, net.minecraft.core.Direction facing, BlockState plant) {
        return getBlock().canSustainPlant(this, level, soil, facing, plant);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** Whether the block's collision shape fills its whole cube. */
    public boolean isCollisionShapeFullBlock(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return Shapes.isFullBlock(getCollisionShape(level, pos));
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos);
    }

    /** The state's outline; the stand-in blocks' outline is their collision. */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos);
    }

    public VoxelShape getOcclusionShape() {
        return block.getOcclusionShape(this);
    }

    /** Whether the state hides whole faces: it occludes, with a whole cube. */
    public boolean isSolidRender() {
        return canOcclude() && Shapes.isFullBlock(getOcclusionShape());
    }

    /** How bright the state's corner shade is in smooth light: dark for a full collision cube. */
    public float getShadeBrightness(BlockGetter level, BlockPos pos) {
        return isCollisionShapeFullBlock(level, pos) ? 0.2F : 1.0F;
    }

    /** Whether light passes the state unhindered: it takes none away. */
    public boolean isLightPermeable() {
        return getLightDampening() == 0;
    }

    /** How much light the state takes away: all of it for a solid cube, none otherwise. */
    public int getLightDampening() {
        return isSolidRender() ? 15 : 0;
    }

    /** Whether the block is in the tag; no block is in a tag not bound. */
    public boolean is(TagKey<Block> tag) {
        for (Holder<Block> member : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
            if (member.value() == block) {
                return true;
            }
        }
        return false;
    }

    public SoundType getSoundType() {
        return block.properties.soundType;
    }

    public NoteBlockInstrument instrument() {
        return block.properties.instrument;
    }

    public PushReaction getPistonPushReaction() {
        return block.properties.pushReaction;
    }

    public boolean liquid() {
        return block.properties.liquid;
    }

    public boolean canBeReplaced() {
        return block.properties.replaceable;
    }

    public boolean canOcclude() {
        return block.properties.canOcclude;
    }

    /** The properties of the state's block. */
    public java.util.Collection<Property<?>> getProperties() {
        return java.util.Collections.unmodifiableSet(values.keySet());
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return (T) value;
    }

    /** The state of the same block with one property's value changed. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        Map<Property<?>, Comparable<?>> wanted = new java.util.HashMap<>(values);
        wanted.put(property, value);
        for (BlockState state : block.getStateDefinition().getPossibleStates()) {
            if (state.values.equals(wanted)) {
                return state;
            }
        }
        throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
    }

    /** Each property with this state's value of it. */
    public Stream<Property.Value<?>> getValues() {
        return values.entrySet().stream().map(each -> valueOf(each.getKey(), each.getValue()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> Property.Value<T> valueOf(Property<T> property, Comparable<?> value) {
        return property.value((T) value);
    }

    /** The state's id, as {@link Block#getId} answers it. */
    public int id() {
        return id;
    }

    @Override
    public String toString() {
        return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block) + "}";
    }
}
