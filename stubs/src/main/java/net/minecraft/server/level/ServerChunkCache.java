// Stand-in for the game's ServerChunkCache: a server level's chunks as they stand now.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.network.PlayerChunkSender;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    /** How many chunks around its own a player sees; the stand-in's flat world keeps it small. */
    private static final int VIEW_DISTANCE = 2;

    private final ServerLevel level;
    /** The chunk each player's view is centred on. */
    private final Map<ServerPlayer, ChunkPos> viewCentres = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk when it is loaded; null otherwise, and it is not loaded for the asking. */
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null;
    }

    /**
     * A player came in or moved: the chunks that came into its view load and are marked to send,
     * those that left it are dropped, as the game's chunk map does.
     */
    public void move(ServerPlayer player) {
        if (player.connection == null) {
            return;
        }
        ChunkPos centre = new ChunkPos(player.blockPosition().getX() >> 4, player.blockPosition().getZ() >> 4);
        ChunkPos was = viewCentres.put(player, centre);
        if (centre.equals(was)) {
            return;
        }
        player.setChunkTrackingView((x, z) -> inView(centre, x, z));
        PlayerChunkSender sender = player.connection.chunkSender;
        if (was != null) {
            for (int x = was.x() - VIEW_DISTANCE; x <= was.x() + VIEW_DISTANCE; x++) {
                for (int z = was.z() - VIEW_DISTANCE; z <= was.z() + VIEW_DISTANCE; z++) {
                    if (!inView(centre, x, z)) {
                        sender.dropChunk(player, new ChunkPos(x, z));
                    }
                }
            }
        }
        for (int x = centre.x() - VIEW_DISTANCE; x <= centre.x() + VIEW_DISTANCE; x++) {
            for (int z = centre.z() - VIEW_DISTANCE; z <= centre.z() + VIEW_DISTANCE; z++) {
                if (was == null || !inView(was, x, z)) {
                    sender.markChunkPendingToSend(level.getChunk(x, z));
                }
            }
        }
    }

    /** A player left the level: its view goes. */
    public void removePlayer(ServerPlayer player) {
        viewCentres.remove(player);
        player.setChunkTrackingView(ChunkTrackingView.EMPTY);
    }

    private static boolean inView(ChunkPos centre, int x, int z) {
        return Math.abs(x - centre.x()) <= VIEW_DISTANCE && Math.abs(z - centre.z()) <= VIEW_DISTANCE;
    }
}
