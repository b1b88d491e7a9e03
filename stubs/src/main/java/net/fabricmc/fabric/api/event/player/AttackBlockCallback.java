// Stand-in for Fabric API's AttackBlockCallback: only what this mod calls.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A player starts to hit a block, on the client and again on the server. The first listener that
 * does not pass decides; when all pass, the game goes on to break the block.
 */
@FunctionalInterface
public interface AttackBlockCallback {
    Event<AttackBlockCallback> EVENT = Event.createArrayBacked(AttackBlockCallback.class,
            all -> (player, level, hand, pos, face) -> {
                for (AttackBlockCallback listener : all) {
                    InteractionResult result = listener.interact(player, level, hand, pos, face);
                    if (result != InteractionResult.PASS) {
                        return result;
                    }
                }
                return InteractionResult.PASS;
            });

    InteractionResult interact(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face);
}
