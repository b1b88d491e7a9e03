// Stand-in for the game's Block: only what this mod and the stand-in game call.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements net.neoforged.neoforge.common.extensions.IBlockExtension {
    /** Every block state made so far, by its id. */
    private static final List<BlockState> STATES = new ArrayList<>();

    private final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block() {
        this(BlockBehaviour.Properties.of());
    }

    /** Makes every state of the block, each with the next state id. */
    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        Blocks.bootstrap(); // air is made first, so it holds state id 0
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create((block, values) -> {
            BlockState state = new BlockState(block, STATES.size(), values);
            STATES.add(state);
            return state;
        });
        this.defaultState = stateDefinition.any();
    }

    /** Names the block's state properties; none here. */
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    /** A box in pixels, sixteen to the block. */
    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return Shapes.box(x0 / 16, y0 / 16, z0 / 16, x1 / 16, y1 / 16, z1 / 16);
    }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        return Shapes.isFullBlock(shape);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public static int getId(BlockState state) {
        return state == null ? 0 : state.id();
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < STATES.size() ? STATES.get(id) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() {
        return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    /** The item of the same id; air when the block has none. */
    public net.minecraft.world.item.Item asItem() {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this);
        net.minecraft.world.item.Item item = id == null ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(id);
        return item == null ? net.minecraft.world.item.Items.AIR : item;
    }

    /** The block's name, translated from {@code block.<namespace>.<path>}. */
    public net.minecraft.network.chat.MutableComponent getName() {
        net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this);
        return net.minecraft.network.chat.Component.translatable(
                id == null ? "block.unknown" : "block." + id.getNamespace() + "." + id.getPath());
    }
}
