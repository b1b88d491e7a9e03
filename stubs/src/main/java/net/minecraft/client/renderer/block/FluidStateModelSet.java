// Stand-in for the game's FluidStateModelSet: only what this mod calls.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** The baked fluid models by fluid; a fluid with none baked has null. */
public class FluidStateModelSet {
    private final Map<Fluid, FluidModel> models = new ConcurrentHashMap<>();

    public FluidModel get(FluidState state) {
        return state == null ? null : models.get(state.getType());
    }
}
