package com.pelnolor.fabric;

import com.pelnolor.block.ModBlocks;
import com.pelnolor.client.render.SettledModel;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

/**
 * Wraps the baked models of the ghost blocks in {@link GhostModelFabric}, so a worn square draws
 * its wear, and those of blocks that stand on the ground in {@link SettledModelFabric}, so they
 * sink with it.
 */
public final class GhostModelProvider implements ModelLoadingPlugin {

    @Override
    public void initialize(Context context) {
        context.modifyBlockModelAfterBake((model, state) -> model == null ? null
                : ModBlocks.isGhost(state.getBlock()) ? new GhostModelFabric(model)
                : SettledModel.wraps(state) ? new SettledModelFabric(model) : model);
    }
}
