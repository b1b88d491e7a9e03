package com.pelnolor.fabric;

import com.pelnolor.block.ModBlocks;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

/**
 * Wraps the baked models of the ghost blocks in {@link GhostModelFabric}, so a worn square draws
 * its wear.
 */
public final class GhostModelProvider implements ModelLoadingPlugin {

    @Override
    public void initialize(Context context) {
        context.modifyBlockModelAfterBake((model, state) ->
                model != null && ModBlocks.isGhost(state.getBlock()) ? new GhostModelFabric(model) : model);
    }
}
