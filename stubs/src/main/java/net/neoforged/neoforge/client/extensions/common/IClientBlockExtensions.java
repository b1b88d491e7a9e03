// Stand-in for NeoForge's IClientBlockExtensions: only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block's client behaviour; true from an effects method means the block made its own particles. */
public interface IClientBlockExtensions {
    default boolean addHitEffects(BlockState state, Level level, BlockPos pos, Direction side, ParticleEngine engine) {
        return false;
    }

    default boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine engine) {
        return false;
    }
}
