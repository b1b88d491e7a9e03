package com.pelnolor.client.render;

import com.pelnolor.Client;
import com.pelnolor.config.ServerRules;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ErosionState;
import com.pelnolor.erosion.PhysicalDecay;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
    How far a block standing on sunk ground is drawn down with it: plants,
    carpets and snow layers settle as deep as the ground under them sank.
 */
public final class Settling {

    private Settling() {}

    /**
        The block's offset lowered by the sink of its ground, or null where it
        does not settle, so the game's own offset stays.
     */
    public static Vec3 offset(BlockState state, BlockGetter view, BlockPos pos, Vec3 gameOffset) {
        if (state == null || view == null || pos == null || !on()) return null;
        final double drop = SlabPlants.dropUnder(state, view, pos) + (settles(state.getBlock()) ? dropFor(view, pos) : 0);
        if (drop <= 0) return null;
        final Vec3 game = gameOffset == null ? new Vec3(0, 0, 0) : gameOffset;
        return new Vec3(game.x, game.y - drop, game.z);
    }

    /** Whether the block rests on the ground, so it goes down as the ground sinks. */
    public static boolean settles(Block block) {
        return PhysicalDecay.restsOnTheGround(block);
    }

    /** The sink of the ground right under the block, in blocks. */
    public static double dropFor(BlockGetter view, BlockPos pos) {
        final BlockPos ground = pos.below();
        final short record = Client.ghostRecordAt(view, ground.getX(), ground.getY(), ground.getZ());
        return ErosionState.sinkOf(record) / 16.0;
    }

    /** The server's rule while it carries one, else the file's client setting (on by default). */
    private static boolean on() {
        final String held = ServerRules.lockedValue("client", "settleOnWornGround");
        return held == null ? TrmtConfig.settleOnWornGround : Boolean.parseBoolean(held.trim());
    }
}
