// Stand-in for Fabric API's PlayerBlockBreakEvents: only what this mod calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A player breaking a block on the server: asked before (any false keeps the block), told after. */
public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = Event.createArrayBacked(Before.class,
            all -> (level, player, pos, state, entity) -> {
                for (Before listener : all) {
                    if (!listener.beforeBlockBreak(level, player, pos, state, entity)) {
                        return false;
                    }
                }
                return true;
            });
    public static final Event<After> AFTER = Event.createArrayBacked(After.class,
            all -> (level, player, pos, state, entity) -> {
                for (After listener : all) {
                    listener.afterBlockBreak(level, player, pos, state, entity);
                }
            });

    private PlayerBlockBreakEvents() {}

    @FunctionalInterface
    public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    @FunctionalInterface
    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
