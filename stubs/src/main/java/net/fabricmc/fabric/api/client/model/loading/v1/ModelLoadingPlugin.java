// Stand-in for Fabric's ModelLoadingPlugin: only what this mod calls.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

/** A mod's say in how models load: here, a chance to replace each block state's baked model. */
public interface ModelLoadingPlugin {
    /** The plugins registered, asked in order each time models are baked. */
    List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

    void initialize(Context context);

    static void register(ModelLoadingPlugin plugin) {
        PLUGINS.add(plugin);
    }

    /** What a plugin may hook. */
    interface Context {
        /** Called with each block state's model once baked; the answer replaces it. */
        void modifyBlockModelAfterBake(AfterBakeBlock modifier);
    }

    @FunctionalInterface
    interface AfterBakeBlock {
        BlockStateModel modifyModelAfterBake(BlockStateModel model, BlockState state);
    }
}
