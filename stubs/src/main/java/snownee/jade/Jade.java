// Stand-in for Jade itself: loads the plugins it finds, and for a looked-at block or entity asks the
// providers registered for its class, in the order registered, and gives back their lines.
package snownee.jade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IBlockOperations;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IToggleableProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class Jade implements IWailaCommonRegistration, IWailaClientRegistration, IBlockOperations,
        IPluginConfig {
    private final Map<IBlockComponentProvider, Class<? extends Block>> blockProviders = new LinkedHashMap<>();
    private final Map<IEntityComponentProvider, Class<? extends Entity>> entityProviders = new LinkedHashMap<>();
    private final Map<Identifier, Boolean> config = new LinkedHashMap<>();
    private final Set<ResourceKey<Block>> picked = new HashSet<>();

    /** Loads the plugins: each registers what holds on both sides, then, on a client, its client parts. */
    public Jade(Iterable<IWailaPlugin> plugins, boolean client) {
        for (IWailaPlugin plugin : plugins) {
            plugin.register(this);
            if (client) {
                plugin.registerClient(this);
            }
        }
    }

    @Override
    public IBlockOperations blockOperations() {
        return this;
    }

    @Override
    public void pick(ResourceKey<Block> block) {
        picked.add(block);
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> block) {
        blockProviders.put(provider, block);
    }

    @Override
    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entity) {
        entityProviders.put(provider, entity);
    }

    @Override
    public void addConfig(Identifier key, boolean defaultValue) {
        config.putIfAbsent(key, defaultValue);
    }

    /** The player turns a toggle of Jade's config screen on or off. */
    public void set(Identifier key, boolean on) {
        config.put(key, on);
    }

    @Override
    public boolean get(Identifier key) {
        return config.getOrDefault(key, false);
    }

    /** A provider the player turned off by its uid is skipped, unless it is required. */
    private boolean shown(IToggleableProvider provider) {
        return provider.isRequired() || config.getOrDefault(provider.getUid(), true);
    }

    /**
     * The tooltip of the block looked at: none where the look passes through, at air and at blocks without an
     * outline that were not picked.
     */
    public List<String> lookAtBlock(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        boolean pickedThrough = BuiltInRegistries.BLOCK.getResourceKey(block).map(picked::contains).orElse(false);
        List<String> lines = new ArrayList<>();
        if (state.isAir() || state.getShape(level, pos).isEmpty() && !pickedThrough) {
            return lines;
        }
        for (Map.Entry<IBlockComponentProvider, Class<? extends Block>> each : blockProviders.entrySet()) {
            if (each.getValue().isInstance(block) && shown(each.getKey())) {
                each.getKey().appendTooltip(line -> lines.add(line.getString()), new BlockAccessor(pos, block), this);
            }
        }
        return lines;
    }

    /** The tooltip of the entity looked at. */
    public List<String> lookAtEntity(Entity entity) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<IEntityComponentProvider, Class<? extends Entity>> each : entityProviders.entrySet()) {
            if (each.getValue().isInstance(entity) && shown(each.getKey())) {
                each.getKey().appendTooltip(line -> lines.add(line.getString()), () -> entity, this);
            }
        }
        return lines;
    }

    private record BlockAccessor(BlockPos getPosition, Block getBlock) implements snownee.jade.api.BlockAccessor {
    }
}
