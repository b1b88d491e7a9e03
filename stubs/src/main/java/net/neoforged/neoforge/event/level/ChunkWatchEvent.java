// Stand-in for NeoForge's ChunkWatchEvent: only what this mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.Event;

public class ChunkWatchEvent extends Event {
    private final ServerPlayer player;
    private final ChunkPos pos;

    public ChunkWatchEvent(ServerPlayer player, ChunkPos pos) {
        this.player = player;
        this.pos = pos;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** A chunk was sent to a player's client. */
    public static class Sent extends ChunkWatchEvent {
        public Sent(ServerPlayer player, ChunkPos pos) {
            super(player, pos);
        }
    }
}
