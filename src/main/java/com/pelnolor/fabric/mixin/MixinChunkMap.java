/*
 * Tells FabricEvents which player was sent which chunk, by chunk x and z, each time a chunk is
 * sent.
 */
package com.pelnolor.fabric.mixin;

import com.pelnolor.fabric.FabricEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports each chunk sent to a player. */
@Mixin(PlayerChunkSender.class)
public abstract class MixinChunkMap
{
    /**
     * TAIL places the call just before the method returns, so the report comes after vanilla's
     * sending work.
     */
    @Inject(method = "sendChunk", at = @At("TAIL"))
    private static void trmt$watched(final ServerGamePacketListenerImpl connection, final ServerLevel level,
                                     final LevelChunk chunk, final CallbackInfo callback)
    {
        // Nothing is reported without a connection, its player and the chunk.
        if (connection != null && connection.player != null && chunk != null)
            FabricEvents.chunkWatched(connection.player, chunk.getPos().x(), chunk.getPos().z());
    }
}
