// Stand-in for the game's PlayerChunkSender: only what this mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Sends a player's client the chunks the server marks for it as they come into its view. */
public class PlayerChunkSender {
    private static final Logger LOG = LoggerFactory.getLogger(PlayerChunkSender.class);

    /** Chunks marked to send and not sent yet. */
    private final Set<Long> pendingChunks = new LinkedHashSet<>();

    /** A chunk came into the player's view: it goes out with the next chunks sent. */
    public void markChunkPendingToSend(LevelChunk chunk) {
        pendingChunks.add(chunk.getPos().toLong());
    }

    /** A chunk left the player's view: it is not sent, and the client forgets it. */
    public void dropChunk(ServerPlayer player, ChunkPos pos) {
        pendingChunks.remove(pos.toLong());
    }

    /** Sends the pending chunks that are still loaded, nearest to the player first. */
    public void sendNextChunks(ServerPlayer player) {
        ServerLevel level = player.level();
        BlockPos at = player.blockPosition();
        List<Long> sending = new ArrayList<>(pendingChunks);
        pendingChunks.clear();
        sending.sort(Comparator.comparingInt(key -> Math.max(Math.abs(ChunkPos.getX(key) - (at.getX() >> 4)),
                Math.abs(ChunkPos.getZ(key) - (at.getZ() >> 4)))));
        for (long key : sending) {
            LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(key), ChunkPos.getZ(key));
            if (chunk != null) {
                sendChunk(player.connection, level, chunk);
            }
        }
    }

    /** Sends one chunk: its blocks to the client of another game (the joined form); in the same game the client reads the server's. */
    private static void sendChunk(ServerGamePacketListenerImpl connection, ServerLevel level, LevelChunk chunk) {
        LOG.debug("Sent chunk {} of {} to {}", chunk.getPos(), level, connection.player.getScoreboardName());
        if (connection.remote != null) {
            connection.remote.chunk(chunk);
        }
        ServerLevel.events.chunkSent(connection.player, chunk, level);
    }
}
